/*
 * Exercises EditDeviceActivity against a running panel and the local cloud. Adding a DC32 panel
 * stores the account with 32 zones and 32 lights and logs "Device added". Each failed add toasts
 * its reason and stores nothing, and the field checks reject bad input before any connection. A QR
 * scan fills the UID only after camera permission is granted. Editing saves only what the panel
 * accepts, and delete removes the panel from the list and the cloud. The static helpers here are
 * shared with ConnectTest.
 */
package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.lorrinor.dcodp2p.models.LightDatabaseHandler;
import com.lorrinor.dcodp2p.models.ZoneDatabaseHandler;
import com.obvotia.sampleRDT.CommApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.CloudStandIn;
import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceActivityTest {

    /**
     * Twenty characters, the length the editor accepts; other cases change its last character or
     * drop it to provoke failures.
     */
    static final String UID = "ABCDEFGHIJKLMNOPQRST";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * refused holds a second panel started with an unsupported model; tearDown stops it only if a
     * case made one.
     */
    private PanelStandIn panel, refused;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        cloud = TestHost.startCloud();
        panel = TestHost.startPanel();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
        if (refused != null) refused.stop();
        cloud.stop();
        // Cleared so that the picture path set by the QR case does not carry into later cases in
        // the same JVM.
        System.clearProperty("dcodp2p.scanner.picture");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes an account for UID straight into the database, without the editor or any panel check.
     */
    static void seed(String name, String devicePassword, String alarmPassword) {
        AccountSpec account = new AccountSpec();
        account.setName(name);
        account.setDeviceUid(UID);
        account.setDevicePassword(devicePassword);
        account.setAlarmPassword(alarmPassword);
        new DatabaseHelper(app()).addAccount(account);
    }

    /**
     * Asserts that exactly one account is stored and returns it.
     */
    static AccountSpec stored() {
        List<AccountSpec> accounts = new DatabaseHelper(app()).getAccount();
        assertEquals(1, accounts.size());
        return accounts.get(0);
    }

    static ListView deviceList(DevicesActivity devices) {
        ListView list = devices.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    /** The list row's edit button, then the editor it starts. */
    static EditDeviceActivity openEditor(DevicesActivity devices) {
        // Row 0's edit button starts EditDeviceActivity for that account.
        deviceList(devices).getChildAt(0).findViewById(R.id.btn_edit).performClick();
        return TestHost.launchNext(EditDeviceActivity.class);
    }

    /** Pairs of view id and text. */
    static void type(Activity activity, Object... idThenText) {
        // Arguments alternate between view id and text, so type(a, idName, "Home", idUid, UID)
        // sets two fields; an odd count throws on the missing text.
        for (int i = 0; i < idThenText.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idThenText[i])).setText((String) idThenText[i + 1]);
        }
    }

    /** Taps the button and runs the looper until the toast shows. */
    static void tapUntilToast(Activity activity, int button, String toast) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The looper runs for up to 10000 ms waiting for the latest toast to equal the expected
        // text.
        TestHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static String eventLog(CloudStandIn cloud) {
        // Reads the cloud's event log for UID; IO errors are rethrown unchecked so that the method
        // can be called inside idleUntil lambdas.
        try (InputStream in = new URL(cloud.baseUrl() + "/api/devices/eventlog?uuid=" + UID).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void add(EditDeviceActivity edit, String name, String uid, String devicePassword,
                     String alarmPassword, String toast) throws InterruptedException {
        type(edit, R.id.etDeviceName, name, R.id.etDeviceUID, uid,
                R.id.etDevicePassword, devicePassword, R.id.etAlarmPassword, alarmPassword);
        tapUntilToast(edit, R.id.btnSave, toast);
    }

    @Test
    public void addStoresPanelWithZonesAndLightsAndRegistersToken() throws Exception {
        // The default panel is replaced by one reporting model DC32, which the add accepts.
        panel.stop();
        panel = TestHost.startPanel("--model", "DC32");
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // btnLeft on the device list opens an empty editor for a new panel.
        devices.findViewById(R.id.btnLeft).performClick();
        EditDeviceActivity edit = TestHost.launchNext(EditDeviceActivity.class);
        type(edit, R.id.etDeviceName, "Home", R.id.etDeviceUID, UID,
                R.id.etDevicePassword, "admin", R.id.etAlarmPassword, "1234");
        edit.findViewById(R.id.btnSave).performClick();
        // Save talks to the panel before storing, and the editor finishes only once that succeeds.
        TestHost.idleUntil(edit::isFinishing, 10000);

        AccountSpec account = stored();
        assertEquals("Home", account.getName());
        assertEquals(UID, account.getDeviceUid());
        assertEquals("admin", account.getDevicePassword());
        assertEquals("1234", account.getAlarmPassword());
        int id = account.getAccId();
        // Zones and lights belong to the account whose accId equals their selectedId.
        assertEquals(32, new ZoneDatabaseHandler(app()).getZone().stream().filter(z -> z.getSelectedId() == id).count());
        assertEquals(32, new LightDatabaseHandler(app()).getLight().stream().filter(l -> l.getSelectedId() == id).count());
        TestHost.idleUntil(() -> eventLog(cloud).contains("Home: Device added"), 5000);
    }

    @Test
    public void addFailuresToastTheirReason() throws Exception {
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        // Failures are tried in turn on one editor: a UID that differs in its last character, a
        // wrong device password, a wrong alarm password, a stopped panel (-19), then panels
        // reporting BG16 and BG32.
        add(edit, "Home", "ABCDEFGHIJKLMNOPQRSX", "admin", "1234", "Invalid UID");
        add(edit, "Home", UID, "wrong", "1234", "Invalid P2P Device Password");
        add(edit, "Home", UID, "admin", "9999", "Invalid Alarm Password");
        panel.stop();
        add(edit, "Home", UID, "admin", "1234", "Device is NOT online when connecting.(-19)");
        refused = TestHost.startPanel("--model", "BG16");
        add(edit, "Home", UID, "admin", "1234", "Model BG16 is not supported. Failed to add device.");
        // After the model is refused, the connection is closed.
        assertFalse(CommApis.getInstance(edit).isConnected());
        refused.stop();
        refused = TestHost.startPanel("--model", "BG32");
        add(edit, "Home", UID, "admin", "1234", "Model BG32 is not supported. Failed to add device.");
        // No failure stores an account or closes the editor.
        assertTrue(new DatabaseHelper(app()).getAccount().isEmpty());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void fieldChecksSendNothing() throws Exception {
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        // These three are caught before any connection: an empty name, a 19-character UID and an
        // alarm password with a letter in it.
        add(edit, "", UID, "admin", "1234", "Please fill up all required fields");
        add(edit, "Home", "ABCDEFGHIJKLMNOPQRS", "admin", "1234", "Please key in your 20-character device UID");
        add(edit, "Home", UID, "admin", "12a4", "Please key in your 4-digit alarm password");
        TestHost.idle(300);
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog was shown, and the panel saw zero links.
        assertEquals(0, panel.getLinkCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrScanFillsUidOnlyWithCameraPermission() throws Exception {
        // Renders UID as a 200 by 200 QR image, with index i at x = i % 200 and y = i / 200 (i =
        // 401 is x 1, y 2), and saves it as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(UID, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        File picture = tmp.newFile("uid.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the scanner at that picture file; tearDown clears the property again.
        System.setProperty("dcodp2p.scanner.picture", picture.getPath());
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        ViewGroup content = edit.findViewById(android.R.id.content);

        edit.findViewById(R.id.imgQRCode).performClick();
        int request = shadowOf(edit).getLastRequestedPermission().requestCode;
        // Denying CAMERA in the result shows the toast and keeps the scanner view out of the
        // content.
        edit.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied. You need to allow the permission to scan QR Code for device UID.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(content.getChildAt(0) instanceof ZXingScannerView);
        shadowOf(app()).getNextStartedActivity(); // the permission request

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.imgQRCode).performClick();
        // With the permission granted, the click puts ZXingScannerView straight in as the
        // content's first child.
        assertTrue(content.getChildAt(0) instanceof ZXingScannerView);
        TestHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        // A decoded UID finishes this editor and starts a new one, whose UID field holds the
        // scanned text.
        assertTrue(edit.isFinishing());
        EditDeviceActivity scanned = TestHost.launchNext(EditDeviceActivity.class);
        assertEquals(UID, ((EditText) scanned.findViewById(R.id.etDeviceUID)).getText().toString());
    }

    @Test
    public void editStoresOnlyWhatPanelAcceptsAndRenamesInCloud() throws Exception {
        // Seeded with credentials the panel rejects, so the first save must fail.
        seed("Home", "old", "0000");
        EditDeviceActivity edit = openEditor(Robolectric.buildActivity(DevicesActivity.class).setup().get());
        assertEquals(UID, ((EditText) edit.findViewById(R.id.etDeviceUID)).getText().toString());
        assertEquals("old", ((EditText) edit.findViewById(R.id.etDevicePassword)).getText().toString());

        type(edit, R.id.etDeviceName, "Shop");
        tapUntilToast(edit, R.id.btnSave, "Invalid P2P Device Password");
        // A rejected save leaves even the name unchanged in the database.
        assertEquals("Home", stored().getName());

        type(edit, R.id.etDevicePassword, "admin", R.id.etAlarmPassword, "1234");
        edit.findViewById(R.id.btnSave).performClick();
        TestHost.idleUntil(edit::isFinishing, 10000);
        AccountSpec account = stored();
        assertEquals("Shop", account.getName());
        assertEquals("admin", account.getDevicePassword());
        assertEquals("1234", account.getAlarmPassword());
        // The cloud logs the new name as "Shop: Device renamed".
        TestHost.idleUntil(() -> eventLog(cloud).contains("Shop: Device renamed"), 5000);
    }

    @Test
    public void deleteAfterConfirmDropsPanelFromListAndCloud() throws Exception {
        seed("Home", "admin", "1234");
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        EditDeviceActivity edit = openEditor(devices.get());
        // Delete asks for confirmation; only the positive button removes the account.
        edit.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the click finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        TestHost.idleUntil(() -> eventLog(cloud).contains("Device removed"), 5000);

        // Pausing and resuming reloads the list, which must now be empty.
        devices.pause().resume();
        assertEquals(0, deviceList(devices.get()).getCount());
    }
}
