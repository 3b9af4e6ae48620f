package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.EditDeviceActivityTest.app;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.deviceList;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.openEditor;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.seed;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.stored;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.tapUntilToast;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obvotia.sampleRDT.CommApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private PanelStandIn panel;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        panel = TestHost.startPanel();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    /**
     * Fills all three fields, then taps Submit until the expected toast appears.
     */
    private static void submit(ResetPasswordActivity reset, String current, String next, String confirm,
                               String toast) throws InterruptedException {
        type(reset, R.id.etCurrentPw, current, R.id.etNewPw, next, R.id.etConfirmPw, confirm);
        tapUntilToast(reset, R.id.btnSubmit, toast);
    }

    @Test
    public void changeChecksFieldsThenPanelAndListTakeNewPassword() throws Exception {
        seed("Home", "admin", "1234");
        EditDeviceActivity edit = openEditor(Robolectric.buildActivity(DevicesActivity.class).setup().get());
        edit.findViewById(R.id.btnChangePassword).performClick();
        ResetPasswordActivity reset = TestHost.launchNext(ResetPasswordActivity.class);

        submit(reset, "nope", "secret", "secret", "Your current password does not match.");
        submit(reset, "admin", "secret", "secret2", "Your new password and confirm password do not match.");
        TestHost.idle(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, panel.getLinkCount());

        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures console output for the successful change; the finally block restores System.out
        // even if submit fails.
        System.setOut(new PrintStream(log, true));
        try {
            submit(reset, "admin", "secret", "secret", "Password successfully changed");
        } finally {
            System.setOut(console);
        }
        // Arrays.toString gives a form like "[97, 98]" for "ab"; cutting the brackets leaves "97,
        // 98", which matches the bytes inside any printed array.
        String secret = Arrays.toString("secret".getBytes(StandardCharsets.US_ASCII));
        assertFalse(log.toString().contains(secret.substring(1, secret.length() - 1)));
        // peek leaves the queued start in place for launchNext to take.
        TestHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        assertEquals("secret", panel.getDevicePassword());
        assertEquals("secret", stored().getDevicePassword());
        DevicesActivity devices = TestHost.launchNext(DevicesActivity.class);
        // The tap falls inside the 10 s after the change; the clock then passes that mark, but not
        // the list's own 6 s check.
        TestHost.advance(5000);
        shadowOf(deviceList(devices)).performItemClick(0);
        TestHost.advance(5000);
        // The latest toast is still the one from the change, so tapping the device showed no new
        // toast.
        assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
        // The login with the new password has up to 10 s of real time to finish.
        TestHost.idleUntil(CommApis.getInstance(devices)::isLoggedInAndConnected, 10000);
    }
}
