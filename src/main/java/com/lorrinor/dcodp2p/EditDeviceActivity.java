/*
 * Lets the user add a new device or edit a stored one. It fills a form from intent extras or the
 * local database, checks it, and opens a session through CommApis. When that session reports back,
 * it writes the account to the local database and tells the notification server. Control runs
 * save() → startDeviceSession() → bluguard.startSess(...) and returns later through
 * onAddDeviceCompleted or onUpdateDeviceCompleted, which share mAccount and progressDialog with
 * the starting code. isEditing picks add or update at each step and also locks the UID field and
 * the QR scanner. A scanned QR code relaunches this activity with the UID as the "qrcode" extra.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.lorrinor.dcodp2p.util.DeviceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.Result;
import com.obvotia.sampleRDT.CommApis;
import com.tutk.IOTC.IOTCAPIs;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class EditDeviceActivity extends Activity implements ZXingScannerView.ResultHandler, ProtocolCallback {

    /**
     * Account being added or edited. onCreate replaces it with the database row when editing,
     * save() fills it from the form, and the completion callbacks read it again to store it.
     */
    private AccountSpec mAccount;
    /**
     * Used here only to remove a device by uuid when the user confirms deletion.
     */
    private DeviceManager dm;

    private EditText etDeviceName, etDeviceUID, etDevicePassword, etAlarmPassword;
    private Button btnSave, btnCancel, btnDelete;
    private ImageView btnReset, imgQRCode;
    private TextView tvDeviceName, tvDeviceUID, tvDevicePassword, tvAlarmPassword;
    /**
     * uuid, devicePassword and alarmPassword come from intent extras, not the form, and the delete
     * and reset-password actions use them. deviceName is set from the stored account when editing
     * and again on save, and goes out as device_name in every notification-server request.
     */
    private String deviceName, uuid, devicePassword, alarmPassword;
    /**
     * Stays false when the "editing" extra or the whole extras bundle is missing, so the screen
     * then works in add mode.
     */
    private boolean isEditing;
    /**
     * Whole-string pattern of exactly four digits: "0427" passes, while "427", "04275" and "04a7"
     * fail.
     */
    private String format_pw = "^[0-9]{4}$";

    /**
     * Obtained once in onCreate through getInstance and used for every session call and for
     * stopping the session in the callbacks.
     */
    private CommApis bluguard;
    /**
     * Shared by startDeviceSession, its 10-second timeout and both completion callbacks. Each of
     * them sets it to null after dismissing, so the next save builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    private Typeface default_font;
    private Typeface default_font_bold;

    /**
     * Database key of the account to load in edit mode; Bundle.getInt yields 0 when the
     * "account_id" extra is absent.
     */
    private int accountId;

    /**
     * Null until the QR button is tapped with camera permission granted, which is why onPause
     * checks it before stopping the camera.
     */
    private ZXingScannerView mScannerView;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the camera request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);

        // create class object
        bluguard = CommApis.getInstance(this);
        // Registers this activity as the callback target, so the outcome of the session started in
        // startDeviceSession() arrives in onAddDeviceCompleted or onUpdateDeviceCompleted.
        bluguard.setProtocolCallBack(this);

        mAccount = new AccountSpec();

        dm = DeviceManager.getManager();

        default_font = Typeface.createFromAsset(getAssets(), "fonts/seravek.otf");
        default_font_bold = Typeface.createFromAsset(getAssets(), "fonts/seravek_bold.otf");

        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvDeviceName.setTypeface(default_font_bold);
        tvDeviceUID = (TextView) findViewById(R.id.tvDeviceUID);
        tvDeviceUID.setTypeface(default_font_bold);
        tvDevicePassword = (TextView) findViewById(R.id.tvDevicePassword);
        tvDevicePassword.setTypeface(default_font_bold);
        tvAlarmPassword = (TextView) findViewById(R.id.tvAlarmPassword);
        tvAlarmPassword.setTypeface(default_font_bold);

        etDeviceName = (EditText) findViewById(R.id.etDeviceName);
        etDeviceName.setTypeface(default_font);
        etDeviceUID = (EditText) findViewById(R.id.etDeviceUID);
        etDeviceUID.setTypeface(default_font);
        etDevicePassword = (EditText) findViewById(R.id.etDevicePassword);
        etDevicePassword.setTypeface(default_font);
        etAlarmPassword = (EditText) findViewById(R.id.etAlarmPassword);
        etAlarmPassword.setTypeface(default_font);

        // The "qrcode" extra is set by handleResult and only pre-fills the UID field. The other
        // extras come from the screen that opens this activity for editing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("qrcode") != null) {
                etDeviceUID.setText(extras.getString("qrcode"));
            }
            accountId = extras.getInt("account_id");
            uuid = extras.getString("uuid");
            devicePassword = extras.getString("devicePassword");
            alarmPassword = extras.getString("alarmPassword");
            isEditing = extras.getBoolean("editing", false);
        }

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode there is nothing stored to remove, so Delete just closes the screen
                // like Cancel.
                if (isEditing) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditDeviceActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage("Confirm to delete such device?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                // Works on the uuid extra, not the UID field text. finish()
                                // follows at once and does not wait for the token request, which
                                // Volley sends in the background.
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove the account from device manager
                                    dm.deleteDevice(uuid);

                                    // Delete notification token
                                    deleteNotificationToken();

                                    Toast.makeText(EditDeviceActivity.this, "Device deleted successfully.",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            });

                    builder.show();
                } else {
                    finish();
                }
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnReset = (ImageView) findViewById(R.id.btnChangePassword);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the values received as extras, not anything typed into the form, so
                // unsaved edits are not passed on.
                Intent showReset = new
                        Intent(EditDeviceActivity.this,
                        ResetPasswordActivity.class);

                showReset.putExtra("uuid", uuid);
                showReset.putExtra("password", devicePassword);
                showReset.putExtra("alarmPassword", alarmPassword);

                startActivity(showReset);
            }
        });

        imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
        imgQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission a tap only asks for it. The user must tap again after
                // granting, because onRequestPermissionsResult shows a toast and does not open the
                // scanner.
                if(!checkPermission()) {
                    requestPermission();
                }else {
                    mScannerView = new ZXingScannerView(EditDeviceActivity.this);   // Programmatically initialize the scanner view
                    // Replaces the whole form layout. The form is not shown again in this
                    // instance, because handleResult starts a new activity and finishes this one.
                    setContentView(mScannerView);                // Set the scanner view as the content view
                    mScannerView.setResultHandler(EditDeviceActivity.this);
                    mScannerView.startCamera();

                }
            }
        });

        // Edit mode loads the stored account and uses its values for the form instead of the
        // extras.
        if (isEditing) {
            DatabaseHelper db = new DatabaseHelper(this);
            mAccount = db.findAccountById(accountId);

            etDeviceName.setText(mAccount.getName());
            deviceName = mAccount.getName();
            etDeviceUID.setText(mAccount.getDeviceUid());
            // The UID cannot change while editing, so the update session and database update
            // always target the stored device.
            etDeviceUID.setEnabled(false);
            etDeviceUID.setTextColor(Color.GRAY);
            imgQRCode.setEnabled(false);    // disable the scan QR Code button
            // A null stored password leaves the field empty, which save() then rejects as a
            // missing required field.
            if(mAccount.getDevicePassword() != null) {
                etDevicePassword.setText(mAccount.getDevicePassword());
            }
            if(mAccount.getAlarmPassword() !=null){
                etAlarmPassword.setText(mAccount.getAlarmPassword());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only the first result is read, because requestPermission asks for CAMERA alone. After a
     * denial, if the system still allows asking again, a dialog offers to repeat the request;
     * otherwise only the toast appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted){
                        Toast.makeText(this, "Permission granted. You can start scanning QR Code for device UID.", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, "Permission denied. You need to allow the permission to scan QR Code for device UID.", Toast.LENGTH_LONG).show();
                        // Activity.shouldShowRequestPermissionRationale and requestPermissions
                        // exist only from API 23, hence the version guard.
                        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                showMessageOKCancel("You need to allow Bluguard P2P to access the permission",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[] {android.Manifest.permission.CAMERA},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    //Show dailog when user have denied the permission
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(EditDeviceActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Checks run in this order: all four fields non-empty, then the UID is exactly 20 characters
     * after trimming, then the alarm password matches format_pw. The device password is only
     * required to be non-empty. The UID is used and stored trimmed, as the length check reads it.
     */
    private void save() {
        // Emptiness is tested on the raw text, so a field of only spaces counts as filled here. A
        // UID of spaces still fails the next check, because it trims to length 0.
        if (etDeviceName.getText().toString().equals("") || etDeviceUID.getText().toString().equals("")
                || etDevicePassword.getText().toString().equals("") || etAlarmPassword.getText().toString().equals("")) {
            Toast.makeText(this, "Please fill up all required fields",
                    Toast.LENGTH_LONG).show();
        } else {
            // A 20-character UID typed with a trailing space has length 21 but trims to 20, so it
            // passes.
            if (etDeviceUID.getText().toString().trim().length() != 20) {
                Toast.makeText(this, "Please key in your 20-character device UID",
                        Toast.LENGTH_LONG).show();
            } else {
                if (!etAlarmPassword.getText().toString().matches(format_pw)) {
                    Toast.makeText(this, "Please key in your 4-digit alarm password",
                            Toast.LENGTH_LONG).show();
                }else {
                    // mAccount can be null only if the database lookup in onCreate returned null;
                    // a fresh AccountSpec is used in that case.
                    if (mAccount == null) mAccount = new AccountSpec();
                    // Set here so the notification request sent from the completion callback
                    // carries the newly entered name.
                    deviceName = etDeviceName.getText().toString();
                    mAccount.setName(etDeviceName.getText().toString());
                    mAccount.setDeviceUid(etDeviceUID.getText().toString().trim());
                    mAccount.setDevicePassword(etDevicePassword.getText().toString());
                    mAccount.setAlarmPassword(etAlarmPassword.getText().toString());
                    Log.d("Adding device", etDeviceName.getText().toString());
                    Log.d("Adding device", etDeviceUID.getText().toString());

                    // Only starts the session. The database write happens later, in
                    // onAddDeviceCompleted or onUpdateDeviceCompleted.
                    startDeviceSession();
                }
            }
        }
    }

    /**
     * Both branches run the same steps; they differ only in the dialog text and the session name
     * passed to startSess, "UpdateDevice" or "AddDevice".
     */
    private void startDeviceSession() {
        if (isEditing) {
            // Reuses an existing dialog if a previous attempt left one, otherwise creates a
            // non-cancellable one so the user cannot leave it while the session runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Updating device...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog.setMessage("Updating device...");
                progressDialog.show();
            }

            int rdt_ver[] = new int[1];
            IOTCAPIs.IOTC_Get_Version(rdt_ver);

            // A negative result from initIOTCRDT skips startSess. No completion callback then
            // arrives, and only the timeout below closes the dialog.
            if (bluguard.initIOTCRDT() >= 0) {
                bluguard.startSess("UpdateDevice", mAccount.getDeviceUid(),
                        mAccount.getAlarmPassword(), mAccount.getDevicePassword(), "");
            }

            // The Handler is created on the main thread, since save() runs from a click, so the
            // check runs there 10000 ms later. It only closes the dialog, and only if the session
            // is not logged in and connected; a connected session keeps the dialog until its
            // callback dismisses it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!bluguard.isLoggedInAndConnected()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }, 10000);
        } else {
            // Same steps as the edit branch, with the "AddDevice" session name.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Adding device...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog.setMessage("Adding device...");
                progressDialog.show();
            }

            int rdt_ver[] = new int[1];
            IOTCAPIs.IOTC_Get_Version(rdt_ver);

            if (bluguard.initIOTCRDT() >= 0) {
                bluguard.startSess("AddDevice", mAccount.getDeviceUid(),
                        mAccount.getAlarmPassword(), mAccount.getDevicePassword(), "");
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!bluguard.isLoggedInAndConnected()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }, 10000);

        }
    }

    /**
     * Sent as a GET request with all parameters in the query string. Each value is
     * percent-encoded, so a name like "Front Door & Co" goes out as "Front%20Door%20%26%20Co".
     */
    private void deleteNotificationToken() {
        AppController appController = AppController.getInstance();
        // Uri.encode already turns spaces in the parameters into %20, so the final replaceAll only
        // affects spaces in the server URL or API path.
        String url = (appController.getRemoteServerUrl(true) + getString(R.string.api_path) +
                "/devices/deleteToken?uuid=" + Uri.encode(uuid) + "&notif_token=" +
                Uri.encode(FirebaseInstanceId.getInstance().getToken()) + "&platform=android" +
                "&device_name=" + Uri.encode(deviceName) + "&board_type=dcod").replaceAll(" ","%20");

        StringRequest request = new StringRequest(Request.Method.GET, url,
                mUpdateNotificationListener, mNotificationErrorListener);
        appController.addToRequestQueue(request, "DeleteNotificationToken");
    }

    /**
     * Builds the same query as deleteNotificationToken, but against the addToken path and with the
     * UID passed in rather than the uuid field.
     */
    private void sendNotificationToken(String deviceUid) {
        AppController appController = AppController.getInstance();
        String url = (appController.getRemoteServerUrl(true) + getString(R.string.api_path) +
                "/devices/addToken?uuid=" + Uri.encode(deviceUid) + "&notif_token=" +
                Uri.encode(FirebaseInstanceId.getInstance().getToken()) + "&platform=android" +
                "&device_name=" + Uri.encode(deviceName) + "&board_type=dcod").replaceAll(" ","%20");

        StringRequest request = new StringRequest(Request.Method.GET, url,
                mUpdateNotificationListener, mNotificationErrorListener);
        appController.addToRequestQueue(request, "SaveNotificationToken");
    }

    /**
     * Same query shape again, against the updateDeviceName path, and sends the current deviceName
     * for the given UID.
     */
    private void updateNotificationDeviceName(String deviceUid) {
        AppController appController = AppController.getInstance();
        String url = (appController.getRemoteServerUrl(true) + getString(R.string.api_path) +
                "/devices/updateDeviceName?uuid=" + Uri.encode(deviceUid) + "&notif_token=" +
                Uri.encode(FirebaseInstanceId.getInstance().getToken()) + "&platform=android" +
                "&device_name=" + Uri.encode(deviceName) + "&board_type=dcod").replaceAll(" ","%20");

        StringRequest request = new StringRequest(Request.Method.GET, url,
                mUpdateNotificationListener, mNotificationErrorListener);
        appController.addToRequestQueue(request, "UpdateNotificationDeviceName");
    }

    /**
     * This activity reacts only to the add and update results; every other ProtocolCallback method
     * is left empty.
     */
    @Override
    public void onConnectError() {

    }

    @Override
    public void onConnectionDropError() {

    }

    /**
     * Callback for update device
     *
     * @param msg     message
     * @param success true if successful, else false
     */
    @Override
    public void onUpdateDeviceCompleted(final String msg, boolean success, int eventType) {
        // Toasts go through runOnUiThread so they are shown on the main thread, whichever thread
        // delivers this callback.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EditDeviceActivity.this, "Device is updated successfully.",
                            Toast.LENGTH_LONG).show();
                }
            });

            // mAccount holds the values save() took from the form, so the stored row gets the
            // edited name and passwords.
            DatabaseHelper db = new DatabaseHelper(this);
            db.updateAccount(mAccount);

            // Update device name on the notification server
            updateNotificationDeviceName(mAccount.getDeviceUid());

            // The login is ended before the screen closes. stopThreadSession runs on both the
            // success and failure paths.
            bluguard.sendTerminateLogin();
            bluguard.stopThreadSession();
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EditDeviceActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    bluguard.stopThreadSession();
                }
            });

        }
    }

    @Override
    public void onSosAlarmCompleted(boolean success, int eventType) {

    }

    @Override
    public void onResetPasswordCompleted(boolean success, int eventType) {

    }

    /**
     * Mirrors onUpdateDeviceCompleted, but adds a new database row and registers the notification
     * token instead of renaming.
     */
    @Override
    public void onAddDeviceCompleted(final String msg, boolean success, int eventType) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EditDeviceActivity.this, "Device is added successfully.",
                            Toast.LENGTH_LONG).show();
                }
            });

            DatabaseHelper db = new DatabaseHelper(this);
            // The account is stored only after the device confirms; a failed session leaves the
            // database untouched.
            db.addAccount(mAccount);

            sendNotificationToken(mAccount.getDeviceUid());

            // The login is ended and the session stopped before the screen closes, in the same
            // order as the update path.
            bluguard.sendTerminateLogin();
            bluguard.stopThreadSession();
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EditDeviceActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    bluguard.stopThreadSession();
                }
            });

        }
    }

    @Override
    public void onLoginCompleted(boolean success, int eventType) {

    }

    @Override
    public void onArmingAlarmCompleted(boolean success, int eventType) {

    }

    @Override
    public void onNightArmingAlarmCompleted(boolean success, int eventType) {

    }

    @Override
    public void onDisconnected() {

    }

    public void onPreReconnect() {

    }

    @Override
    public void onStatusPollCompleted(AlarmStatus status, int eventType) {

    }

    @Override
    public void onRequestTimedOut(TimeOutType type) {

    }

    @Override
    public void onToggleHACompleted(boolean success, int eventType) {

    }

    @Override
    public void onToggleStatusCompleted(boolean success, int eventType) {

    }

    @Override
    public void onToggleAlarmCompleted(boolean success, int eventType) {

    }

    @Override
    public void onToggleSosAlarmCompleted(boolean success, int eventType) {

    }

    @Override
    public void onGetEventCompleted(boolean success, int eventType, BluguardMessage message) {

    }

    /**
     * Shared by all three notification-server requests, so the "SaveNotificationToken" log tag
     * also appears for delete and rename responses. The response body is not read.
     */
    private Response.Listener<String> mUpdateNotificationListener= new Response.Listener<String>(){
        @Override
        public void onResponse(String response) {
            Log.d("SaveNotificationToken", "Registration ID Updated.");
        }
    };

    /**
     * Shared by all three requests. When the error message is exactly the authentication-challenge
     * IOException text, nothing beyond the first log line is written. Otherwise any response body
     * is logged and parsed for an integer "code"; a non-JSON body or a missing code ends in the
     * catch, which logs the exception message.
     */
    private Response.ErrorListener mNotificationErrorListener= new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("SaveNotificationToken", "Request Error: " + error.getMessage());
            if(error.getMessage() == null || !error.getMessage().equalsIgnoreCase("java.io.IOException:" +
                    " Received authentication challenge is null")) {
                if (error.networkResponse != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        Log.e("SaveNotificationToken", responseBody);
                        new JSONObject(responseBody).getInt("code");
                    } catch (Exception e) {
                        Log.e("SaveNotificationToken", e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the camera only if a scan was started, so the camera is released while the
        // activity is in the background.
        if(mScannerView != null){
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped before the relaunch so it is free for nothing else to hold.
        mScannerView.stopCamera();

        // The new instance gets only the "qrcode" extra, so isEditing is false and a scan always
        // leads to add mode. finish() removes this instance, so Back does not return to the camera
        // view.
        Intent showEditDevice = new
                Intent(EditDeviceActivity.this,
                EditDeviceActivity.class);
            showEditDevice.putExtra("qrcode", result.getText());

        startActivity(showEditDevice);
        finish();
    }
}
