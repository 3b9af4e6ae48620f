/*
 * Shared helpers for the tab-host tests, all built on the process-wide CommApis instance that
 * comm() returns. open() keeps a strict order: it saves the account, commits the selected account
 * id and UID to the default preferences, starts the login and waits up to 8 s for it, and only
 * then builds the tab host. The other helpers switch tabs, read views and dialogs, and press
 * buttons. Each helper that clicks advances the fake clock by zero, so work the click posted runs
 * before the caller checks anything.
 */
package com.lorrinor.dcodp2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrinor.dcodp2p.controls.ToolBar;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.obvotia.sampleRDT.CommApis;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the tab host: the saved panel, the login DevicesActivity starts, dialogs. */
final class PanelTabs {
    static final String UID = EditDeviceActivityTest.UID;

    private PanelTabs() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This is the singleton that TestHost.resetApp clears, so each test gets a fresh one.
     */
    static CommApis comm() {
        return CommApis.getInstance(app());
    }

    /** Saves the stand-in's account (default UID and passwords) and returns its id. */
    static int saveAccount() {
        EditDeviceActivityTest.seed("Home", "admin", "1234");
        // Looks up, by UID, the row that seed just wrote, to get its generated id.
        return new DatabaseHelper(app()).findAccount(UID).getAccId();
    }

    /** Selects the account and logs in as DevicesActivity does, then opens the tab host. */
    static BluGuardProto2Activity open(int accId) throws Exception {
        // commit() stores the values synchronously, before the login and the tab host read them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("final_accid", accId).putString("device_uid", UID).commit();
        comm().startSess("DeviceLogin", UID, "1234", "admin", "");
        // Login runs on background threads, so this waits in real time rather than on the fake
        // clock.
        TestHost.idleUntil(() -> comm().isLoggedInAndConnected(), 8000);
        return Robolectric.buildActivity(BluGuardProto2Activity.class).setup().get();
    }

    static BluGuardProto2Activity open() throws Exception {
        return open(saveAccount());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T tab(BluGuardProto2Activity host, int index) {
        // The cast is unchecked: if T does not match the tab's activity, a ClassCastException is
        // thrown where the caller assigns the result.
        host.getTabHost().setCurrentTab(index);
        return (T) host.getCurrentActivity();
    }

    static ToolBar toolbar(Activity host) {
        return (ToolBar) host.findViewById(R.id.toolbar);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits in real time until the view shows the text. */
    static void awaitText(Activity activity, int id, String expected) throws Exception {
        TestHost.idleUntil(() -> expected.equals(text(activity, id)), 8000);
    }

    static void awaitGone(Activity activity, int id) throws Exception {
        TestHost.idleUntil(() -> activity.findViewById(id).getVisibility() == View.GONE, 8000);
    }

    static void click(View view) {
        view.performClick();
        // Runs work the click posted, without moving the fake clock.
        TestHost.advance(0);
    }

    static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    /** Types into the open password dialog and presses Continue. */
    static void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.advance(0);
    }
}
