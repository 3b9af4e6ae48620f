/*
 * Displays and controls the alarm partitions of a connected panel. Each status poll arrives in
 * onStatusPollCompleted and is kept in latestStatus. It drives the home zone indicator, which
 * partition rows are visible, and each partition's icon, label and click action. Clicks go to
 * armAlarm, nightArmAlarm, toggleAlarm (a disarm that asks for the password) or sosAlarm; each
 * first checks for a live login and a stored status, then shows the shared progress dialog and
 * sends a command through CommApis. Completion callbacks dismiss the dialog; onRequestTimedOut
 * hides it, reports the timeout and, when the session is gone, offers a route back to
 * DevicesActivity. Results reach this class because onResume registers it with the toolbar in the
 * parent activity.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.dcodp2p.controls.ToolBar;
import com.lorrinor.dcodp2p.controls.ToolbarCallback;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvotia.sampleRDT.CommApis;

/**
 * Receives protocol results as the ToolbarCallback that onResume registers on the parent's
 * toolbar; callbacks with empty bodies are events this screen ignores.
 */
public class SecurityActivity extends Activity implements ToolbarCallback {

    /**
     * Belongs to the parent activity's layout, not this one; onResume reassigns its buttons and
     * protocol callback.
     */
    private ToolBar toolbar;

    /**
     * Connection and command object from CommApis.getInstance. Every command, the login check, the
     * board code and the user id go through it.
     */
    private CommApis bluguard;

    /**
     * Time of the last back press that only showed the warning toast. It starts at zero, so the
     * first press never closes the screen.
     */
    private long lastBackPressTime;

    private ImageView imgSOS;
    private ImageView imgHome;

    private TextView txtStatus;
    private RelativeLayout lytPartition1;
    private RelativeLayout lytPartition2;
    private RelativeLayout lytPartition3;
    private RelativeLayout lytPartition4;
    private ImageView imgPartition1NightArm;
    private ImageView imgPartition1;
    private TextView txtPartition1Status;
    private ImageView imgPartition2NightArm;
    private ImageView imgPartition2;
    private TextView txtPartition2Status;
    private ImageView imgPartition3NightArm;
    private ImageView imgPartition3;
    private TextView txtPartition3Status;
    private ImageView imgPartition4NightArm;
    private ImageView imgPartition4;
    private TextView txtPartition4Status;


    /**
     * Partition number of the last night-arm command sent; only nightArmAlarm sets it, and only
     * after the command goes out.
     */
    private int toggledNightArmPartition;

    private static Typeface default_font;
    private static Typeface default_font_bold;

    /**
     * One progress dialog shared by every command. The completion callbacks dismiss it and set it
     * to null, so the next command creates a new one. A timeout only hides it, so the next command
     * shows the same instance again; onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Most recent poll result. It is null before the first poll, after a poll that delivers null,
     * and after onDisconnected; every command method refuses to send while it is null.
     */
    private AlarmStatus latestStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_content_security);
        initUI();
        // logUser reads bluguard, which initUI assigns, so it must run after initUI.
        logUser();
    }

    private void initUI() {
        // Both fonts go into static fields, so every instance that runs initUI reloads them from
        // assets and overwrites the shared values.
        default_font = Typeface.createFromAsset(getAssets(), "fonts/seravek.otf");
        default_font_bold = Typeface.createFromAsset(getAssets(), "fonts/seravek_bold.otf");
        bluguard = CommApis.getInstance(this);
        // The toolbar is found among the parent activity's views, so this screen must be hosted
        // inside a parent activity; without one, getParent() returns null and this call throws.
        toolbar = (ToolBar) getParent().findViewById(R.id.toolbar);

        imgSOS = (ImageView) findViewById(R.id.imgSos);
        // The SOS button works before the first poll, but sosAlarm shows a toast until a status
        // has arrived. Each poll later replaces this listener with one that calls the same method.
        imgSOS.setOnClickListener(SOSOnClickListener);

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setBackgroundResource(R.drawable.ic_home);

        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setText("Ready to arm / Zone open");

        // Until the first poll, all four rows show as disarmed with the night-arm icon off, and no
        // partition or night-arm image has a click listener. onStatusPollCompleted adds the
        // listeners and may hide rows depending on the board code.
        lytPartition1 = (RelativeLayout) findViewById(R.id.lytPartition1);
        lytPartition2 = (RelativeLayout) findViewById(R.id.lytPartition2);
        lytPartition3 = (RelativeLayout) findViewById(R.id.lytPartition3);
        lytPartition4 = (RelativeLayout) findViewById(R.id.lytPartition4);
        imgPartition1 = (ImageView) findViewById(R.id.imgPartition1);
        imgPartition2 = (ImageView) findViewById(R.id.imgPartition2);
        imgPartition3 = (ImageView) findViewById(R.id.imgPartition3);
        imgPartition4 = (ImageView) findViewById(R.id.imgPartition4);

        txtPartition1Status = (TextView) findViewById(R.id.txtPartition1Status);
        txtPartition2Status = (TextView) findViewById(R.id.txtPartition2Status);
        txtPartition3Status = (TextView) findViewById(R.id.txtPartition3Status);
        txtPartition4Status = (TextView) findViewById(R.id.txtPartition4Status);

        imgPartition1NightArm = (ImageView) findViewById(R.id.imgPartition1NightArm);
        imgPartition1NightArm.setBackgroundResource(R.drawable.ic_night_disarm);
        imgPartition2NightArm = (ImageView) findViewById(R.id.imgPartition2NightArm);
        imgPartition2NightArm.setBackgroundResource(R.drawable.ic_night_disarm);
        imgPartition3NightArm = (ImageView) findViewById(R.id.imgPartition3NightArm);
        imgPartition3NightArm.setBackgroundResource(R.drawable.ic_night_disarm);
        imgPartition4NightArm = (ImageView) findViewById(R.id.imgPartition4NightArm);
        imgPartition4NightArm.setBackgroundResource(R.drawable.ic_night_disarm);

        imgPartition1.setBackgroundResource(R.drawable.ic_disarm);
        txtPartition1Status.setText(getResources().getString(R.string.disarmed));
        imgPartition2.setBackgroundResource(R.drawable.ic_disarm);
        txtPartition2Status.setText(getResources().getString(R.string.disarmed));
        imgPartition3.setBackgroundResource(R.drawable.ic_disarm);
        txtPartition3Status.setText(getResources().getString(R.string.disarmed));
        imgPartition4.setBackgroundResource(R.drawable.ic_disarm);
        txtPartition4Status.setText(getResources().getString(R.string.disarmed));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registered on every resume so protocol results come to this activity whenever it
        // returns to the front. The right toolbar button is cleared and the left one becomes
        // logout.
        toolbar.setProtocolCallback(this);
        toolbar.setRightButtonDrawable(0);
        toolbar.setRightButtonOnClickListener(null);
        toolbar.setLeftButtonDrawable(R.drawable.ic_btn_logout);
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout disconnects first and then finishes this screen.
                bluguard.disconnect();
                finish();

            }
        });

        // When the session is not live on resume, the toolbar starts its connection UI. The
        // controls here keep their last state until a new poll arrives.
        if (!bluguard.isLoggedInAndConnected()) {
            toolbar.initConnectionUI();
        }
    }

    /**
     * Field listener used only until the first successful poll replaces it with an equivalent
     * anonymous one.
     */
    private View.OnClickListener SOSOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            sosAlarm();
        }
    };

    /**
     * Sends the SOS command. There are three outcomes: live session with a stored status sends the
     * command; live without a status shows a retry toast; anything else shows a not-connected
     * toast. The progress dialog stays up until a completion callback dismisses it or a timeout
     * hides it.
     */
    private void sosAlarm() {
        if (bluguard.isLoggedInAndConnected() && latestStatus != null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "Sending Command", "Please wait...");
            } else {
                progressDialog.show();
            }
            // Unlike the arm commands, SOS takes no partition number and is sent whatever
            // isPartitioned says.
            bluguard.startSosAlarm();

        }  else if (bluguard.isLoggedInAndConnected() && latestStatus == null) {
            Toast.makeText(this, "Alarm Status is not available, please try again.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "You are currently not connected.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends night-arm for partitions 1 to 4, the values the click listeners pass. When
     * partitioning is off, only partition 1 is allowed; 2, 3 or 4 get an explanatory dialog, and
     * nothing is sent or shown as pending.
     */
    private void nightArmAlarm(int partitionNumber) {
        if (bluguard.isLoggedInAndConnected() && latestStatus != null) {
            // This guard runs before the progress dialog appears, so a refused partition does not
            // leave a dialog on screen.
            if (!latestStatus.isPartitioned && (partitionNumber == 2 || partitionNumber == 3 || partitionNumber == 4)) {
                new AlertDialog.Builder(this)
                        .setTitle("Partitioning Disabled")
                        .setMessage("You can't toggle alarm on partitions other than the first when partitioning is disabled.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(SecurityActivity.this, "Sending Command", "Please wait...");
            } else {
                progressDialog.show();
            }
            // For inputs 1 to 4, the guard above means the non-partitioned branch only ever sees
            // partition 1. Both branches therefore send the same command and record the partition.
            if (latestStatus.isPartitioned) {
                bluguard.startNightArmAlarm(partitionNumber);
                toggledNightArmPartition = partitionNumber;
            } else if (partitionNumber == 1) {
                bluguard.startNightArmAlarm(partitionNumber);
                toggledNightArmPartition = partitionNumber;
            }
        } else if (bluguard.isLoggedInAndConnected() && latestStatus == null) {
            Toast.makeText(this, "Alarm Status is not available, please try again.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "You are currently not connected.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same connection, status and partition checks and the same dialog handling as
     * nightArmAlarm, but sends the arm command. A partition image calls it while the last poll
     * reports that partition as "Disarmed".
     */
    private void armAlarm(int partitionNumber) {
        if (bluguard.isLoggedInAndConnected() && latestStatus != null) {
            if (!latestStatus.isPartitioned && (partitionNumber == 2 || partitionNumber == 3 || partitionNumber == 4)) {
                new AlertDialog.Builder(this)
                        .setTitle("Partitioning Disabled")
                        .setMessage("You can't toggle alarm on partitions other than the first when partitioning is disabled.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(SecurityActivity.this, "Sending Command", "Please wait...");
            } else {
                progressDialog.show();
            }
            // As in nightArmAlarm, the guard leaves only partition 1 for a non-partitioned panel,
            // so both branches send startArmAlarm with the clicked number.
            if (latestStatus.isPartitioned) {
                bluguard.startArmAlarm(partitionNumber);
            } else if (partitionNumber == 1) {
                bluguard.startArmAlarm(partitionNumber);
            }
        } else if (bluguard.isLoggedInAndConnected() && latestStatus == null) {
            Toast.makeText(this, "Alarm Status is not available, please try again.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "You are currently not connected.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disarms a partition, or clears an emergency or alarm, after the user re-enters the password.
     * Partition images call it while they report "Armed", "Emergency" or "Alarms". Nothing is sent
     * until Continue is pressed with a matching entry.
     */
    private void toggleAlarm(final int partition) {
        if (bluguard.isLoggedInAndConnected() && latestStatus != null) {
            if (!latestStatus.isPartitioned && (partition == 2 || partition == 3 || partition == 4)) {
                new AlertDialog.Builder(this)
                        .setTitle("Partitioning Disabled")
                        .setMessage("You can't toggle alarm on partitions other than the first when partitioning is disabled.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }

            // The status the dialog opens on; a disconnect or a null poll may clear the field
            // before Continue is pressed.
            final AlarmStatus status = latestStatus;
            final EditText input = new EditText(this);
            // Phone-class input brings up a numeric keypad, and the password transformation masks
            // the typed digits.
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            input.setHint("Password");

            input.requestFocus();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.enter_your_password));
            alertDialog.setView(input);
            alertDialog.setButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is compared with the toolbar's cached password, ignoring case.
                    // When no password is cached, every entry is rejected. A rejected entry shows
                    // a failure dialog and sends nothing.
                    if (toolbar.cachePassword == null || !input.getText().toString().equalsIgnoreCase(toolbar.cachePassword)) {
                        new AlertDialog.Builder(SecurityActivity.this)
                                .setTitle("Failed")
                                .setMessage("Invalid password.")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(SecurityActivity.this, "Sending Command", "Please wait...");
                        } else {
                            progressDialog.show();
                        }
                        // On a partitioned panel, the command depends on the status captured when
                        // the dialog opened. If partitions 1 and 2 are both "Emergency", or either
                        // is "Alarms", the SOS disarm is sent with 0 instead of the clicked
                        // partition; otherwise the clicked partition is disarmed. Example:
                        // partition 1 "Alarms", partition 2 "Armed", tap partition 2, and
                        // startDisarmSosAlarm(pwd, 0) is sent rather than a partition-2 disarm.
                        if (status.isPartitioned) {
                            if ((status.partition1Status.toString().equals("Emergency")) && (status.partition2Status.toString().equals("Emergency"))) {
                                Log.d("SosState", "Partition is in Emergency");
                                bluguard.startDisarmSosAlarm(input.getText().toString(), 0);
                            } else if ((status.partition1Status.toString().equals("Alarms")) || (status.partition2Status.toString().equals("Alarms"))) {
                                Log.d("AlarmsState", "Partition is in Alarms");
                                bluguard.startDisarmSosAlarm(input.getText().toString(), 0);
                            } else {
                                bluguard.startDisarmPartitionAlarm(input.getText().toString(), partition);
                            }
                        } else {
                            // A non-partitioned panel always disarms with 1, the only partition
                            // the guard lets through.
                            bluguard.startDisarmAlarm(input.getText().toString(), 1);
                        }

                    }

                    // Runs after both accepted and rejected entries to toggle the soft keyboard
                    // that was opened for the password field.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });
            alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel toggles the keyboard the same way before dismissing; no command is
                    // sent and no progress dialog is shown.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    dialog.dismiss();
                }
            });

            // Requests a visible keyboard as soon as the dialog opens, alongside the focus request
            // on the field.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.show();
        } else if (bluguard.isLoggedInAndConnected() && latestStatus == null) {
            Toast.makeText(this, "Alarm Status is not available, please try again.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "You are currently not connected.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // Closing needs two presses. A press more than 4000 ms after the last warning shows the
        // toast again and records the time; a press within 4000 ms closes. Example: warning at
        // 10000, press at 12500 gives 10000 < 8500, which is false, so the screen disconnects and
        // finishes; a press at 15000 gives 10000 < 11000, which is true, so it warns again.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            Toast.makeText(this, "Press back again to close this connection.", Toast.LENGTH_LONG).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The default back handling runs first, then the session is disconnected and the
            // screen finished.
            super.onBackPressed();
            bluguard.disconnect();
            finish();
        }
    }

    /**
     * This and the other completion handlers that dismiss the dialog also set it to null, so the
     * next command builds a new one. None of them reads success or code except
     * onSosAlarmCompleted.
     */
    @Override
    public void onToggleAlarmCompleted(boolean success, int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onToggleSosAlarmCompleted(boolean success, int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The events with empty bodies here and below have no effect on this screen.
     */
    @Override
    public void onToggleHACompleted(boolean success, int code) {

    }

    @Override
    public void onConnectError() {

    }

    @Override
    public void onArmingAlarmCompleted(boolean success, int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onNightArmingAlarmCompleted(boolean success, int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only this completion reports a failure to the user. The failure dialog is built inside
     * runOnUiThread, so it shows on the UI thread whichever thread delivers the result.
     */
    @Override
    public void onSosAlarmCompleted(boolean success, int code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(SecurityActivity.this)
                            .setTitle("Failed")
                            .setMessage("Error occurred while trying to send command, please try again.")
                            .setPositiveButton("OK", null)
                            .show();
                }
            });
        }
    }

    @Override
    public void onLoginCompleted(boolean success, int code) {

    }

    @Override
    public void onDisconnected() {
        // Clearing the status makes every command method show a toast instead of sending until the
        // next poll stores a status.
        latestStatus = null;
    }

    /**
     * Counts timeout callbacks since the last reset. The Alarm, ToggleAlarm and ToggleSos types
     * reset it to 0, so only other types leave it above 0. The value is only printed.
     */
    private int attempt = 0;

    @Override
    public void onRequestTimedOut(ProtocolCallback.TimeOutType timeOutType) {

        attempt = attempt + 1;
        if (timeOutType == ProtocolCallback.TimeOutType.Alarm) {
            attempt = 0;
            if (progressDialog != null) {
                progressDialog.hide();
            }
            // For an arm timeout, a partitioned panel always reports it. A non-partitioned panel
            // reports it only while the last poll still shows partition 1 as "Disarmed". With no
            // stored status, no Time Out dialog appears.
            if (latestStatus != null) {
                if (latestStatus.isPartitioned) {
                    new AlertDialog.Builder(this)
                            .setTitle("Time Out")
                            .setMessage("Timed out while arming alarm, please try again.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    if (latestStatus.partition1Status.toString().equals("Disarmed")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Time Out")
                                .setMessage("Timed out while arming alarm, please try again.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            }

            // OK opens DevicesActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
            // above an existing DevicesActivity instance in the task. This dialog can appear
            // together with the Time Out dialog.
            if (!bluguard.isLoggedInAndConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("Connection Error")
                        .setMessage("Unable to connect to server. Please check both the settings/connection and try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SecurityActivity.this, DevicesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }

        if (timeOutType == ProtocolCallback.TimeOutType.ToggleAlarm) {
            attempt = 0;
            if (progressDialog != null) {
                progressDialog.hide();
            }
            // For a toggle timeout, a partitioned panel always reports it. A non-partitioned panel
            // reports it only while the last poll still shows partition 1 as "Armed".
            if (latestStatus != null) {
                if (latestStatus.isPartitioned) {
                    new AlertDialog.Builder(this)
                            .setTitle("Time Out")
                            .setMessage("Timed out while toggling alarm, please try again.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    if (latestStatus.partition1Status.toString().equals("Armed")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Time Out")
                                .setMessage("Timed out while toggling alarm, please try again.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            }

            if (!bluguard.isLoggedInAndConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("Connection Error")
                        .setMessage("Unable to connect to server. Please check both the settings/connection and try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SecurityActivity.this, DevicesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }

        if (timeOutType == ProtocolCallback.TimeOutType.ToggleSos) {
            attempt = 0;
            if (progressDialog != null) {
                progressDialog.hide();
            }
            // For an SOS timeout, both branches check only partition 1 for "Emergency", so
            // partitioned and non-partitioned panels are handled the same way.
            if (latestStatus != null) {
                if (latestStatus.isPartitioned) {

                    if (latestStatus.partition1Status.toString().equals("Emergency")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Time Out")
                                .setMessage("Timed out while toggling alarm, please try again.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                } else {
                    if (latestStatus.partition1Status.toString().equals("Emergency")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Time Out")
                                .setMessage("Timed out while toggling alarm, please try again.")
                                .setPositiveButton("OK", null)
                                .show();
                    }

                }
            }

            // Same connection check and DevicesActivity route as for the other two timeout types.
            if (!bluguard.isLoggedInAndConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("Connection Error")
                        .setMessage("Unable to connect to server. Please check both the settings/connection and try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SecurityActivity.this, DevicesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }


        System.out.println("Attempt : " + attempt);
    }

    @Override
    public void onStatusPollCompleted(final AlarmStatus status, int result) {
        // Stored before the checks, so a null poll also disables the command methods until a later
        // poll stores a status.
        latestStatus = status;


        if (bluguard.isLoggedInAndConnected() && status != null) {

            System.out.println("partition1Status : " + status.partition1Status.toString());
            System.out.println("partition2Status : " + status.partition2Status.toString());


            // The final parameter lets the Runnable use this poll's status even if latestStatus
            // changes before the Runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Summarizes 8 zone indexes. The first index where any partition reads "Open"
                    // or "Alarm" sets Zone Open and stops the loop. An index where all four read
                    // "Close" sets Ready to Arm, which a later Open or Alarm index still
                    // overrides. Example: index 0 all Close gives Ready to Arm, then index 3 with
                    // partition 2 "Open" gives Zone Open. If no index matches either case, the
                    // previous text stays.
                    for (int i = 0; i < 8; i++) {
                        if (status.partition1ZoneStatus[i].toString().equalsIgnoreCase("Open") ||
                                status.partition1ZoneStatus[i].toString().equalsIgnoreCase("Alarm") ||
                                status.partition2ZoneStatus[i].toString().equalsIgnoreCase("Open") ||
                                status.partition2ZoneStatus[i].toString().equalsIgnoreCase("Alarm") ||
                                status.partition3ZoneStatus[i].toString().equalsIgnoreCase("Open") ||
                                status.partition3ZoneStatus[i].toString().equalsIgnoreCase("Alarm") ||
                                status.partition4ZoneStatus[i].toString().equalsIgnoreCase("Open") ||
                                status.partition4ZoneStatus[i].toString().equalsIgnoreCase("Alarm")) {
                            imgHome.setBackgroundResource(R.drawable.ic_zone_open);
                            txtStatus.setText("Zone Open");
                            break;
                        } else if (status.partition1ZoneStatus[i].toString().equalsIgnoreCase("Close") &&
                                status.partition2ZoneStatus[i].toString().equalsIgnoreCase("Close") &&
                                status.partition3ZoneStatus[i].toString().equalsIgnoreCase("Close") &&
                                status.partition4ZoneStatus[i].toString().equalsIgnoreCase("Close")) {
                            imgHome.setBackgroundResource(R.drawable.ic_zone_close);
                            txtStatus.setText("Ready to Arm");
                        }
                    }

                    Log.i("TAGGY", "getCurr: " + bluguard.getCurrentBoard());

                    //16 Board
                    if (bluguard.getCurrentBoard() == 16) {
                        lytPartition3.setVisibility(View.GONE);
                        lytPartition4.setVisibility(View.GONE);
                    } else if (bluguard.getCurrentBoard() == 9) {
                        lytPartition2.setVisibility(View.GONE);
                        lytPartition3.setVisibility(View.GONE);
                        lytPartition4.setVisibility(View.GONE);
                    }

                    // Listeners are reassigned on every poll, so each tap acts on the partition
                    // state shown at that moment.
                    imgSOS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sosAlarm();
                        }
                    });

                    // Night-arm images get listeners only after the first successful poll; taps
                    // before then do nothing.
                    imgPartition1NightArm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nightArmAlarm(1);
                        }
                    });
                    imgPartition2NightArm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nightArmAlarm(2);
                        }
                    });
                    imgPartition3NightArm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nightArmAlarm(3);
                        }
                    });
                    imgPartition4NightArm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nightArmAlarm(4);
                        }
                    });

                    // Each partition state maps to an icon, label and action. "Armed" shows the
                    // arm icon and opens the password disarm. "Disarmed" arms on tap. "Emergency"
                    // and "Alarms" share the alert icon but have different labels, and both open
                    // the password disarm. Any other state string leaves the previous icon, label
                    // and listener in place.
                    if (status.partition1Status.toString().equals("Armed")) {
                        imgPartition1.setBackgroundResource(R.drawable.ic_arm);
                        txtPartition1Status.setText(getResources().getString(R.string.armed));
                        imgPartition1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(1);
                            }
                        });
                    } else if (status.partition1Status.toString().equals("Disarmed")) {
                        imgPartition1.setBackgroundResource(R.drawable.ic_disarm);
                        txtPartition1Status.setText(getResources().getString(R.string.disarmed));
                        imgPartition1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                armAlarm(1);
                            }
                        });
                    } else if (status.partition1Status.toString().equals("Emergency")) {
                        imgPartition1.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition1Status.setText(getResources().getString(R.string.emergency));
                        imgPartition1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(1);
                            }
                        });
                    } else if (status.partition1Status.toString().equals("Alarms")) {
                        imgPartition1.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition1Status.setText(getResources().getString(R.string.alarm));
                        imgPartition1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(1);
                            }
                        });
                    }

                    // Partition 2 uses the same mapping. Its views are updated even when the board
                    // code has hidden its row.
                    if (status.partition2Status.toString().equals("Armed")) {
                        imgPartition2.setBackgroundResource(R.drawable.ic_arm);
                        txtPartition2Status.setText(getResources().getString(R.string.armed));
                        imgPartition2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(2);
                            }
                        });
                    } else if (status.partition2Status.toString().equals("Disarmed")) {
                        imgPartition2.setBackgroundResource(R.drawable.ic_disarm);
                        txtPartition2Status.setText(getResources().getString(R.string.disarmed));
                        imgPartition2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                armAlarm(2);
                            }
                        });
                    } else if (status.partition2Status.toString().equals("Emergency")) {
                        imgPartition2.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition2Status.setText(getResources().getString(R.string.emergency));
                        imgPartition2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(2);
                            }
                        });
                    } else if (status.partition2Status.toString().equals("Alarms")) {
                        imgPartition2.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition2Status.setText(getResources().getString(R.string.alarm));
                        imgPartition2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(2);
                            }
                        });
                    }

                    // Partition 3 uses the same mapping. On a non-partitioned panel, armAlarm and
                    // toggleAlarm refuse its tap with the partitioning dialog.
                    if (status.partition3Status.toString().equals("Armed")) {
                        imgPartition3.setBackgroundResource(R.drawable.ic_arm);
                        txtPartition3Status.setText(getResources().getString(R.string.armed));
                        imgPartition3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(3);
                            }
                        });
                    } else if (status.partition3Status.toString().equals("Disarmed")) {
                        imgPartition3.setBackgroundResource(R.drawable.ic_disarm);
                        txtPartition3Status.setText(getResources().getString(R.string.disarmed));
                        imgPartition3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                armAlarm(3);
                            }
                        });
                    } else if (status.partition3Status.toString().equals("Emergency")) {
                        imgPartition3.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition3Status.setText(getResources().getString(R.string.emergency));
                        imgPartition3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(3);
                            }
                        });
                    } else if (status.partition3Status.toString().equals("Alarms")) {
                        imgPartition3.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition3Status.setText(getResources().getString(R.string.alarm));
                        imgPartition3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(3);
                            }
                        });
                    }

                    // Partition 4 uses the same mapping and gets the same partition-number check
                    // as partition 3 when its tap is handled.
                    if (status.partition4Status.toString().equals("Armed")) {
                        imgPartition4.setBackgroundResource(R.drawable.ic_arm);
                        txtPartition4Status.setText(getResources().getString(R.string.armed));
                        imgPartition4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(4);
                            }
                        });
                    } else if (status.partition4Status.toString().equals("Disarmed")) {
                        imgPartition4.setBackgroundResource(R.drawable.ic_disarm);
                        txtPartition4Status.setText(getResources().getString(R.string.disarmed));
                        imgPartition4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                armAlarm(4);
                            }
                        });
                    } else if (status.partition4Status.toString().equals("Emergency")) {
                        imgPartition4.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition4Status.setText(getResources().getString(R.string.emergency));
                        imgPartition4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(4);
                            }
                        });
                    } else if (status.partition4Status.toString().equals("Alarms")) {
                        imgPartition4.setBackgroundResource(R.drawable.ic_alert);
                        txtPartition4Status.setText(getResources().getString(R.string.alarm));
                        imgPartition4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleAlarm(4);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onToggleStatusCompleted(boolean success, int code) {

    }

    @Override
    public void onGetEventCompleted(boolean success, int code, BluguardMessage response) {

    }

    @Override
    public void onAddDeviceCompleted(String deviceName, boolean success, int code) {

    }

    @Override
    public void onUpdateDeviceCompleted(String deviceName, boolean success, int code) {

    }

    @Override
    public void onResetPasswordCompleted(boolean success, int code) {

    }

    @Override
    public void onConnectionDropError() {

    }

    @Override
    public void onPreReconnect() {

    }

    @Override
    protected void onDestroy() {
        // A timed-out command only hid the progress dialog; its window goes with this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        finish();
    }

    private void logUser() {
        // Tags crash reports from this point on with the UID that CommApis reports for the current
        // session.
        FirebaseCrashlytics.getInstance().setUserId(bluguard.getUID());
    }
}
