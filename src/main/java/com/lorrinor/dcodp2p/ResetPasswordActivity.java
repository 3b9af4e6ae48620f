/*
 * Screen that changes a device's password: it checks the three text fields against the current
 * password passed in the launching intent, then opens a "ResetPassword" session through the shared
 * CommApis instance and waits for its ProtocolCallback answer. onCreate must register this screen
 * as the callback before resetPassword starts a session. The fields progressDialog, handler and
 * newPassword are shared between the click path, the callbacks and the lifecycle methods. A
 * success stores the new password in DeviceManager, ends the session and returns to
 * DevicesActivity; a protocol time-out or the 10 s check ends the session and reports the failure.
 */
package com.lorrinor.dcodp2p;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.lorrinor.dcodp2p.util.DeviceManager;
import com.obvotia.sampleRDT.CommApis;
import com.tutk.IOTC.IOTCAPIs;

public class ResetPasswordActivity extends AppCompatActivity implements ProtocolCallback {
    private CommApis bluguard;
    /**
     * The first three come from the launching intent's extras; newPassword is set by resetPassword
     * and read later by onResetPasswordCompleted.
     */
    private String uuidSelected, pwSelected, alarmPassword, newPassword;
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private Button btnSubmit;
    private TextView tvCurrentPassword, tvNewPassword;
    /**
     * Static, yet reloaded from the asset on every onCreate.
     */
    private static Typeface default_font;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Carries only the delayed connection check; every pending post is removed on a successful
     * reset and in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        bluguard = CommApis.getInstance(this);
        // Must run before startSess so that onResetPasswordCompleted and onRequestTimedOut are
        // delivered to this screen.
        bluguard.setProtocolCallBack(this);
        // Requires the intent to carry extras; getExtras() returns null otherwise and this line
        // throws.
        uuidSelected = getIntent().getExtras().getString("uuid");
        pwSelected = getIntent().getExtras().getString("password");
        alarmPassword = getIntent().getExtras().getString("alarmPassword");

        default_font = Typeface.createFromAsset(getAssets(), "fonts/seravek.otf");

        tvCurrentPassword = findViewById(R.id.tvCurrentPw);
        tvCurrentPassword.setTypeface(default_font);

        tvNewPassword = findViewById(R.id.tvNewPw);
        tvNewPassword.setTypeface(default_font);

        etCurrentPassword = findViewById(R.id.etCurrentPw);
        etCurrentPassword.setTypeface(default_font);

        etNewPassword = findViewById(R.id.etNewPw);
        etNewPassword.setTypeface(default_font);

        etConfirmPassword = findViewById(R.id.etConfirmPw);
        etConfirmPassword.setTypeface(default_font);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(default_font);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        // The emptiness test uses untrimmed text, so space-only entries pass here; new "  " and
        // confirm " " both trim to "" below and count as matching.
        if (!etCurrentPassword.getText().toString().equals("") && !etNewPassword.getText().toString().equals("") &&
                !etConfirmPassword.getText().toString().equals("")) {
            if (etCurrentPassword.getText().toString().trim().equals(pwSelected)) {
                if (etNewPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
                    // An instance left by an earlier attempt is shown again with the cancelable
                    // setting it already has; otherwise a new non-cancelable one is created.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } else {
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                    final int[] ver = new int[1];
                    IOTCAPIs.IOTC_Get_Version(ver);

                    newPassword = etNewPassword.getText().toString().trim();

                    // A negative result from initIOTCRDT skips startSess, but the dialog stays up
                    // until the delayed check below clears it.
                    if (bluguard.initIOTCRDT() >= 0) {
                        bluguard.startSess("ResetPassword", uuidSelected, alarmPassword, pwSelected, newPassword);
                    }

                    // Check at 10 s (1000 * 10 ms) after submit. If the session is not logged in
                    // and connected by then, the dialog is dismissed, the session is torn down and
                    // a toast is shown. The check is posted whether or not the session was
                    // started; a success or the screen's end removes it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!bluguard.isLoggedInAndConnected()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // The terminate message is sent only when a connection exists.
                                // stopThreadSession runs in both cases.
                                if (bluguard.isConnected()) {
                                    bluguard.sendTerminateLogin();
                                }
                                bluguard.stopThreadSession();
                                Toast.makeText(ResetPasswordActivity.this, "Unable to connect to server. Please check both the settings/connection and try again.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 1000 * 10);
                } else {
                    Toast.makeText(this, "Your new password and confirm password do not match.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Your current password does not match.",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please fill up all required fields",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResetPasswordCompleted(boolean success, int errorCode) {
        // The dialog is dismissed for both outcomes, but a failure does nothing more: no message,
        // and the delayed check stays posted and may still tear the session down.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(success) {
            handler.removeCallbacksAndMessages(null);
            // Posting the toast through runOnUiThread shows it on the UI thread whichever thread
            // calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResetPasswordActivity.this, "Password successfully changed",
                            Toast.LENGTH_LONG).show();
                }
            });
            // Uses the trimmed value saved by the most recent resetPassword call.
            DeviceManager.getManager().updateDevicePassword(uuidSelected, newPassword);
            bluguard.sendTerminateLogin();
            bluguard.stopThreadSession();
            Intent i = new Intent(this, DevicesActivity.class);
            // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing DevicesActivity,
            // this one included, and delivers the intent to that instance instead of creating a
            // new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * This and the other empty callbacks below exist to satisfy ProtocolCallback; those events
     * have no effect on this screen.
     */
    @Override
    public void onAddDeviceCompleted(String deviceUid, boolean isSuccess, int errorCode) {

    }

    @Override
    public void onUpdateDeviceCompleted(String deviceUid, boolean isSuccess, int errorCode) {

    }

    @Override
    public void onToggleStatusCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onToggleAlarmCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onLoginCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onRequestTimedOut(ProtocolCallback.TimeOutType type) {
        // Time-outs of any other type are ignored here.
        if(type == ProtocolCallback.TimeOutType.ResetPassword) {
            if (progressDialog != null) {
                // The dialog is dismissed but the field keeps it, so the next resetPassword reuses
                // it through its else branch.
                progressDialog.dismiss();
            }
            // The time-out alert is kept in alertDialog so that onPause and onDestroy can dismiss
            // it; it is skipped while the activity is finishing.
            if (bluguard.checkCurrentStatus()) {
                if (!isFinishing()) {
                    alertDialog = new AlertDialog.Builder(ResetPasswordActivity.this)
                            .setTitle("Time Out")
                            .setMessage("Timed out while resetting password, please try again.")
                            .setPositiveButton("OK",
                                    null)
                            .show();
                }
            }
            // Checked independently of the block above, so both alerts can appear together; this
            // one is not stored in a field, so onPause and onDestroy do not dismiss it.
            if (!bluguard.isLoggedInAndConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("Connection Error")
                        .setMessage("Unable to connect to server. Please check both the settings/connection and try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent i2 = new Intent(ResetPasswordActivity.this, DevicesActivity.class);
                                // CLEAR_TOP without SINGLE_TOP lets a standard-mode
                                // DevicesActivity already in the stack be finished and created
                                // anew.
                                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i2);
                            }
                        }).show();
            }
            // Teardown runs on every ResetPassword time-out; unlike the delayed check, the
            // terminate message is sent without testing isConnected first.
            bluguard.sendTerminateLogin();
            bluguard.stopThreadSession();
        }
    }

    public void onPreReconnect() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onStatusPollCompleted(AlarmStatus status, int errorCode) {

    }

    @Override
    public void onArmingAlarmCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onGetEventCompleted(boolean isSuccess, int errorCode, BluguardMessage msg) {

    }

    @Override
    public void onNightArmingAlarmCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onToggleHACompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onSosAlarmCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onToggleSosAlarmCompleted(boolean isSuccess, int errorCode) {

    }

    @Override
    public void onConnectError() {

    }

    @Override
    public void onConnectionDropError() {

    }

    /**
     * Only the dialogs are cleared here; the delayed check stays posted while the screen is paused
     * and can still show its toast.
     */
    protected void onPause() {
        super.onPause();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 10 s check so it cannot run against a destroyed screen.
        handler.removeCallbacksAndMessages(null);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
