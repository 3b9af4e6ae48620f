package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.PanelTabs.comm;
import static com.lorrinor.dcodp2p.PanelTabs.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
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

    private void awaitLinks(int count) throws Exception {
        TestHost.idleUntil(() -> panel.getLinkCount() == count, 5000);
    }

    @Test
    public void logoutButtonAndDoubleBackCloseTheSession() throws Exception {
        int accId = PanelTabs.saveAccount();
        BluGuardProto2Activity host = PanelTabs.open(accId);
        host.findViewById(R.id.btnLeft).performClick();
        awaitLinks(0);
        assertTrue(host.isFinishing());

        host = PanelTabs.open(accId);
        // The first back press keeps the session: after 300 ms the link is still open and the
        // activity is not finishing; only the second press closes both.
        host.onBackPressed();
        TestHost.idle(300);
        assertEquals(1, panel.getLinkCount());
        assertFalse(host.isFinishing());
        host.onBackPressed();
        awaitLinks(0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void panelGoingAwayShowsConnectionDropped() throws Exception {
        BluGuardProto2Activity host = PanelTabs.open();
        panel.stop();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertEquals("Connection Dropped.", latestDialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // advance(0) runs what the button click posted without moving the fake clock.
        TestHost.advance(0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void keepAliveGoesOutAfterTenQuietSeconds() throws Exception {
        PanelTabs.open();
        // 9 s of fake time plus a short real-time idle: no keep-alive yet.
        TestHost.advance(9000);
        TestHost.idle(300);
        assertEquals(0, panel.getKeepAliveCount());
        TestHost.advance(2000);
        TestHost.idleUntil(() -> panel.getKeepAliveCount() == 1, 3000);
    }

    @Test
    public void screenOffDropsSessionAndScreenOnRestartsAtSplash() throws Exception {
        BluGuardProto2Activity host = PanelTabs.open();
        host.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitLinks(0);
        assertFalse(comm().isLoggedInAndConnected());
        host.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // advance(0) runs the splash start that the screen-on handling posted.
        TestHost.advance(0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolbarConnectLogsInAgain() throws Exception {
        BluGuardProto2Activity host = PanelTabs.open();
        comm().disconnect();
        awaitLinks(0);
        // Waiting for the dialog that the drop posts means the dialog taken after connect() is the
        // one connect() shows.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        PanelTabs.toolbar(host).connect();
        Dialog connecting = ShadowDialog.getLatestDialog();
        TestHost.idleUntil(() -> comm().isLoggedInAndConnected(), 5000);
        assertEquals(1, panel.getLinkCount());
        // After 5 s of fake time the connecting dialog must be dismissed, and no newer dialog may
        // have replaced it.
        TestHost.advance(5000);
        assertFalse(connecting.isShowing());
        assertSame(connecting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disconnectWhilePanelIsSlowToAnswerDropsTheLink() throws Exception {
        // A loopback socket with backlog 1 accepts the app's connection but never answers, so the
        // login stays in progress.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("dcodp2p.panel.address", "127.0.0.1:" + slow.getLocalPort());
            comm().startSess("DeviceLogin", PanelTabs.UID, "1234", "admin", "");
            Socket link = slow.accept();
            // If the app's end has not closed within 1 s, readAllBytes throws
            // SocketTimeoutException and the test fails.
            link.setSoTimeout(1000);
            comm().disconnect();
            link.getInputStream().readAllBytes(); // the app's end closes well before its own 3 s wait
        }
    }
}
