/*
 * Runs one peer-to-peer RDT link to a device over the IOTC library and reports results to a
 * ProtocolCallback. startSess stores the UID, tag and passwords and starts a ThreadSession, which
 * connects, opens an RDT channel in slot 0 and reads it in a loop. A model frame sets
 * currentBoard, which sizes later frames, and triggers the device-password login. Other reads go
 * to onBytesReceived, which rebuilds currentAlarmStatus and runs the check methods. Each start
 * method marks a request pending, posts a timeout and writes a frame, and a check method completes
 * it on a matching reply or a status change.
 */
package com.obvotia.sampleRDT;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.lorrinor.dcodp2p.AppController;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Its flags are written from the reader thread, from Runnables on timeoutHandler's Looper and from
 * the acknowledge timer's callbacks, so a change to what one flag means must hold on all three.
 */
public class CommApis {
    /**
     * Result of the last IOTC_Initialize2 call, shared by all instances. initIOTCRDT skips
     * initialization only while it is 0, and unInitIOTCRDT puts back the starting value -13 so the
     * next initIOTCRDT runs again.
     */
    public static int ms_nIOTCInit = -13;
    /**
     * Returned by clientConnectDev whenever m_bStoped is set, even after a successful connect.
     * Being negative, it makes doClient return before creating a channel.
     */
    public static final int COMMAPIS_STOPPED = -1001;
    /**
     * Number of CommItem slots. Only slot 0 ever receives a session and a channel, but stopSess
     * releases all eight.
     */
    public static final int MAXNUM_DO_INDEX = 8;
    public static final int STATUS_INIT_SEARCH_DEV = 10;

    /**
     * The constructor fills every slot, so entries are never null here. destroyRDT_ID treats an
     * mSID or mRDT_ID of -1 as already released.
     */
    protected CommItem[] m_arrRDT_ID = new CommItem[MAXNUM_DO_INDEX];
    protected String m_strUID;
    /**
     * Cleared by startSess and set once doClient has stored the channel in slot 0.
     */
    protected boolean m_bHasClientConn = false;
    protected ThreadSession m_threadSession = null;
    /**
     * Starts true, so no loop runs before startSess. The do-while in doClient tests it after every
     * read, and clientConnectDev checks it after connecting.
     */
    boolean m_bStoped = true;
    int m_nSearchDev = STATUS_INIT_SEARCH_DEV;

    /**
     * Milliseconds each RDT_Read waits, so an idle loop notices m_bStoped about once a second.
     */
    private static final int REQUEST_DELAY = 1000;
    /**
     * Each timeout Runnable is built on first use and then reused. It fires protocolTimeOut
     * seconds after its request began unless the matching complete method removes it first.
     */
    private Runnable timeoutArmAlarm;
    private Runnable timeoutNightArmAlarm;
    private Runnable timeoutDisarmAlarm;
    private Runnable timeoutDisarmSosAlarm;
    private Runnable timeoutSosAlarm;
    private Runnable timeoutDisarmPartitionAlarm;
    private Runnable timeoutToggleHA;
    private Runnable timeoutToggleHAAllOn;
    private Runnable timeoutToggleHAAllOff;
    private Runnable timeoutToggleStatus;
    private Runnable timeoutResetPassword;
    private BluguardMessage toggleStatusMessage;
    /**
     * Pending flags, one per request kind. Each is true from its start method until its complete
     * method or its timeout Runnable clears it. While one is true, a second start of the same kind
     * writes its frame again but posts no new timeout.
     */
    private boolean isArmingAlarm;
    private boolean isNightArmingAlarm;
    private boolean isDisarmingAlarm;
    private boolean isDisarmingSosAlarm;
    private boolean isDisarmingPartitionAlarm;
    private boolean isTogglingHA;
    private boolean isTogglingHAAllOn;
    private boolean isTogglingHAAllOff;
    private boolean isTogglingStatus;
    /**
     * Set by startLogin2 and cleared only when completeLogin gets a reply. While it is set, each
     * batch with no reply and an unchanged partition status sends the alarm-password login again.
     */
    private boolean isLogining;
    private boolean isSosAlarm;
    private boolean isResetPassword;
    /**
     * Single shared object. The Context from the first getInstance call is the one kept.
     */
    private static CommApis instance;
    /**
     * True from the first tick until onFinish or a sendCommand. doClient starts the acknowledge
     * timer on a read only while it is false.
     */
    private boolean isTimerRunning;
    /**
     * While true, sendAcknowledge writes nothing and doClient starts no timer. sendCommand clears
     * it after its write, but sendTerminateLogin leaves it true, so after a terminate no
     * acknowledge goes out until a later sendCommand or startSess resets it.
     */
    private boolean isSendingCommand;
    /**
     * Set when startLogin's frame is written. Until then sendCommand drops every frame, and
     * onBytesReceived skips the status callback and all check methods.
     */
    private boolean isConnected;
    /**
     * Lets doClient send the alarm-password login only once per session. checkLoginStatus resends
     * it on its own.
     */
    private boolean sentLogin2;
    /**
     * Set by completeLogin on an accepted reply, and cleared by a refused reply or by disconnect.
     * doClient starts the acknowledge timer and the password reset only while it is true.
     */
    private boolean isLoggedIn;
    private boolean isLoggedOut;
    /**
     * Static, so it is shared by every instance. It lets sendTerminateLogin write only once per
     * session, and doClient reads it to skip the login after a refused model. startSess clears it.
     */
    private static boolean isTerminateLogin;
    /**
     * Each snapshot array keeps the request's arguments plus currentAlarmStatus as it was when the
     * request was sent. The check methods read the status by index: [1] for login, arm and night
     * arm, [0] for reset and SOS, and [2] for the three disarm kinds. The toggles also use [1],
     * and their [0] holds the requested status.
     */
    private Object[] loginState;
    private Object[] resetPasswordState;
    private Object[] armAlarmState;
    private Object[] nightArmAlarmState;
    private Object[] disarmAlarmState;
    private Object[] disarmSosAlarmState;
    private Object[] disarmPartitionAlarmState;
    private Object[] sosAlarmState;
    private Object[] toggleHAState;
    private Object[] toggleHAAllOnState;
    private Object[] toggleHAAllOffState;
    private Object[] toggleStatusState;
    /**
     * Created only in getInstance. An object made by the constructor alone has none, so its start
     * and complete methods cannot post or remove timeouts.
     */
    private Handler timeoutHandler;
    /**
     * Kept from startSess. devicePassword fills the 23-byte login and is the old password of a
     * reset. alarmPassword goes into the 13-byte login. newDevicePassword is the new password of a
     * reset started by doClient.
     */
    private String newDevicePassword;
    private String alarmPassword;
    private String devicePassword;
    /**
     * Chooses the session's duties. "AddDevice" and "UpdateDevice" get msg texts and completion
     * callbacks, and "ResetPassword" starts a reset after login. The tag must be non-null, because
     * tag.equals is called on it.
     */
    private String tag;
    private ProgressDialog dialog;
    /**
     * Context used only for the logout ProgressDialog.
     */
    private Context c;
    /**
     * Null until onBytesReceived accepts its first batch. Start methods read it at that point.
     * While it is null, the reset, SOS, arm, night-arm and disarm builders return an all-zero
     * frame of their size.
     */
    private AlarmStatus currentAlarmStatus;

    /**
     * statusCommand keeps its old literal when a batch holds no status frame, so after every
     * accepted batch lastStatusCommand equals it.
     */
    private String statusCommand = "";
    private String lastStatusCommand = "";
    /**
     * Every accepted batch overwrites statusMessage, possibly with null. lastStatusMessage carries
     * the newest status frame across batches that hold none.
     */
    private BluguardMessage statusMessage = new BluguardMessage();
    private BluguardMessage lastStatusMessage = new BluguardMessage();
    /**
     * 0 until a model frame sets 32, 16 or 9. With 0, the arm and night-arm builders return 10
     * zero bytes, and the home-automation and zone-toggle builders return 13.
     */
    private int currentBoard = 0;

    private ProtocolCallback callback;

    /**
     * Seconds before a timeout Runnable fires. It is multiplied by 1000 for postDelayed, so 5
     * gives 5000 ms.
     */
    private int protocolTimeOut = 5; // 5sec

    /**
     * Set by completeLogin on an accepted login for AddDevice or UpdateDevice. When it is set,
     * run() sends no failure callback as the thread ends.
     */
    private boolean addSuccess = false;

    /**
     * Static, and replaced by each startSess. sendCommand and sendTerminateLogin cancel it, and
     * doClient starts it on reads while logged in.
     */
    private static MyCountDownTimer acknowledgeTimer;

    private int timeoutCounter = 0;
    /**
     * Failure text reported by ThreadSession.run when a session ends without addSuccess. Each
     * stage reached overwrites it. A failed connect gives "Invalid UID" for a refused UID and its
     * own cause otherwise, "Invalid UID" also means RDT_Create failed, "Invalid P2P Device
     * Password" means a read succeeded, and "Invalid Alarm Password" means a non-model frame
     * arrived.
     */
    private String msg = "Device Added Failure";
    /**
     * Set when a reset completes, so doClient starts no second reset in the same session. A reset
     * that times out only clears isResetPassword, so the next logged-in read starts it again.
     */
    private boolean sentResetPassword = false;

    /**
     * Frame parser state kept between reads. msgLength counts the bytes in msgRaw, expectedLength
     * is the length read from the open frame's header, and isTracking is true while a frame is
     * open. startSess resets none of them.
     */
    int msgLength;
    boolean isTracking;
    List<Byte> msgRaw = new ArrayList<>();
    int expectedLength;


    /**
     * Fills every slot and initializes the libraries, but leaves timeoutHandler null; getInstance
     * supplies it.
     */
    public CommApis(Context c) {
        this.c = c;
        for (int i = 0; i < MAXNUM_DO_INDEX; i++)
            m_arrRDT_ID[i] = new CommItem();
        initIOTCRDT();
    }

    /**
     * Calls IOTC_Initialize2 and, on a non-negative result, RDT_Initialize, then stores the result
     * in the static field. Only a stored 0 skips the work, so a failed attempt is retried by the
     * next construction.
     */
    public int initIOTCRDT() {
        if (ms_nIOTCInit == 0)
            return ms_nIOTCInit;

        ms_nIOTCInit = IOTCAPIs.IOTC_Initialize2(0);
        if (ms_nIOTCInit >= 0)
            RDTAPIs.RDT_Initialize();
        return ms_nIOTCInit;
    }

    /**
     * Creates the object on the first call. Later calls ignore context and return the same object.
     */
    public static CommApis getInstance(Context context) {
        if (instance == null) {
            instance = new CommApis(context);
            // new Handler() binds to the calling thread's Looper, so the first call must come from
            // a Looper thread, and every timeout Runnable runs there.
            instance.timeoutHandler = new Handler();

        }
        return instance;
    }

    /**
     * Deinitializes RDT before IOTC, and only when initialization stored 0. It then resets the
     * marker so a later initIOTCRDT runs again.
     */
    public void unInitIOTCRDT() {
        if (ms_nIOTCInit == 0) {
            RDTAPIs.RDT_DeInitialize();
            IOTCAPIs.IOTC_DeInitialize();

            ms_nIOTCInit = -13;
        }
    }

    /**
     * Stores the credentials, resets the per-session flags and makes a new acknowledge timer, then
     * starts a reader thread only if m_threadSession is null. It always returns 0. run() does not
     * clear m_threadSession when the thread ends, so after a dropped link stopThreadSession or
     * disconnect must run before startSess can connect again. Pending request flags and isLogining
     * are not reset here.
     */
    public int startSess(String tag, String uid, String alarmPassword, String devicePassword, String newDevicePassword) {
        m_strUID = uid;
        this.newDevicePassword = newDevicePassword;
        this.alarmPassword = alarmPassword;
        this.devicePassword = devicePassword;
        this.tag = tag;

        m_bStoped = false;
        m_bHasClientConn = false;

        sentLogin2 = false;
        isConnected = false;
        isLoggedIn = false;
        isLoggedOut = false;
        isSendingCommand = false;
        addSuccess = false;
        sentResetPassword = false;
        isTerminateLogin = false;


        // Runs 10000 ms with a tick every 1000 ms. A CountDownTimer posts to the Looper of the
        // thread that creates it, so startSess must be called on a thread with a Looper.
        acknowledgeTimer = new MyCountDownTimer(10000, 1000);

        if (m_threadSession == null) {
            // The new thread reads m_strUID, tag and the passwords, which is why they are stored
            // above before it starts.
            m_threadSession = new ThreadSession();
            m_threadSession.start();
        }

        return 0;
    }

    /**
     * m_bStoped is set first, so the read loop exits after its current RDT_Read, which waits at
     * most REQUEST_DELAY, and a connect still being made is stopped. It then waits up to 50 × 40
     * ms = 2 s for the thread (unless called on that thread) before interrupting it, and releases
     * all slots under the lock.
     */
    private void stopSess() {
        int i = 0;
        int count = 0;

        m_bStoped = true;
        Log.d("Logout", "stopSess");


        IOTCAPIs.IOTC_Connect_Stop();

        if (m_threadSession != null) {
            while (!m_threadSession.mbStopedSure && m_threadSession != Thread.currentThread()) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (++count >= 50) {
                    break;
                }
            }
            if (count >= 50) {
                m_threadSession.interrupt();
            }
            // Cleared so the next startSess creates a new thread.
            m_threadSession = null;
        }

        synchronized (this) {
            // destroyRDT_ID skips handles already at -1, so slot 0, if the read loop released it
            // on an error, is not closed twice.
            for (i = 0; i < MAXNUM_DO_INDEX; i++) {
                destroyRDT_ID(m_arrRDT_ID[i]);
            }
        }
    }

    public String getUID() {
        return m_strUID;
    }

    public int getCurrentBoard() {
        return currentBoard;
    }

    /**
     * Closes the session before destroying the channel and marks each handle -1, so a second call
     * on the same slot does nothing. A null item is ignored.
     */
    protected void destroyRDT_ID(CommItem commItem) {
        if (commItem == null)
            return;

        if (commItem.mSID > -1) {
            IOTCAPIs.IOTC_Session_Close(commItem.mSID);
            commItem.mSID = -1;
        }
        if (commItem.mRDT_ID > -1) {
            RDTAPIs.RDT_Destroy(commItem.mRDT_ID);
            commItem.mRDT_ID = -1;
        }
    }

    /**
     * Interrupts the reader thread and stops the session through stopSess, so the thread has ended
     * and the slots are released before the next startSess starts a fresh thread.
     */
    public void stopThreadSession() {
        if (m_threadSession != null) {
            m_threadSession.interrupt();
            stopSess();
            m_threadSession = null;
        }
    }

    /**
     * True once onBytesReceived has accepted any batch, since currentAlarmStatus is never set back
     * to null.
     */
    public boolean checkCurrentStatus() {
        if (currentAlarmStatus != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onBytesReceived has already passed any login reply to completeLogin, which clears
     * isLogining, so in that path the first branch here does not act. If no reply came and
     * isLogining is still set, a partition status change from loginState[1] calls
     * completeLogin(null), which changes nothing. An unchanged status sends the alarm-password
     * login again, once per batch.
     */
    private void checkLoginStatus(BluguardMessage[] messages) {
        BluguardMessage loginMessage = this.findMessageInArray(messages, "*@", 9);
        if (loginMessage != null) {
            if (isLogining) {
                Log.d("Login", "reply received");
                completeLogin(loginMessage);
            }
        } else {
            if (isLogining) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.loginState[1], this.currentAlarmStatus)) {
                    Log.d("Login", "Reply Received" + this.currentAlarmStatus);
                    completeLogin(null);
                } else {
                    Log.d("Login", "Login Reply Not Received.");
                    startLogin2(this.alarmPassword);
                }
            }
        }
    }

    private void startLogin() {
        int nWrite = 0;
        int i = 0;
        byte[] res = new byte[23];
        res[0] = 0x0a;
        res[22] = 0x0d;
        res[1] = '0';
        res[2] = '6';
        res[3] = '@';
        res[4] = 'L';
        res[5] = '2';
        res[6] = '3';
        // Each char is cast to a byte, which keeps only its low 8 bits.
        for (i = 0; i < devicePassword.length(); ++i) {
            res[7 + i] = (byte) devicePassword.charAt(i);
        }
        for (i = devicePassword.length(); i < 15; ++i) {
            res[7 + i] = 0;
        }
        nWrite = RDTAPIs.RDT_Write(m_arrRDT_ID[0].mRDT_ID, res, res.length);
        if (nWrite >= 0) {
            System.out.println("nWrite value " + nWrite + " Login Device");
            Log.d("Password", "startLogin: " + nWrite);
            // isConnected becomes true after a successful write alone, before any reply, and from
            // then on sendCommand writes frames.
            isConnected = true;
        }
    }

    /**
     * Sends through sendCommand, which writes nothing before isConnected is set, but isLogining is
     * set either way. loginState keeps the status to compare against.
     */
    private void startLogin2(String alarmPassword) {
        sentLogin2 = true;
        BluguardMessage buffer = this.getLoginMessage(alarmPassword);
        this.loginState = new Object[]{alarmPassword, this.currentAlarmStatus};
        this.sendCommand(buffer.parameter);
        isLogining = true;
    }

    /**
     * Builds LF, "06", "*@", length "13", '1', the alarm password from byte 8, and CR at byte 12.
     * Up to four characters fit. Shorter passwords leave zero bytes, a fifth character overwrites
     * the CR, and a sixth throws.
     */
    private BluguardMessage getLoginMessage(String alarmPassword) {
        byte[] buffer = new byte[13];
        buffer[0] = 0x0a;
        buffer[12] = 0x0d;
        buffer[1] = '0';
        buffer[2] = '6';
        buffer[3] = '*';
        buffer[4] = '@';
        buffer[5] = '1';
        buffer[6] = '3';
        buffer[7] = '1';
        for (int i = 0; i < alarmPassword.length(); i++) {
            buffer[8 + i] = (byte) alarmPassword.charAt(i);
        }

        return new BluguardMessage(buffer);
    }

    /**
     * Writes the 9-byte "*P" frame with byte 7 '0', but only while no command write or terminate
     * has set isSendingCommand. It runs from the timer's onFinish, on the timer's Looper thread.
     */
    private void sendAcknowledge() {
        int nWrite = 0;
        byte[] res = new byte[9];
        res[0] = 0x0a;
        res[1] = '0';
        res[2] = '6';
        res[3] = '*';
        res[4] = 'P';
        res[5] = '0';
        res[6] = '9';
        res[7] = '0';
        res[8] = 0x0d;
        if (!isSendingCommand) {
            nWrite = RDTAPIs.RDT_Write(m_arrRDT_ID[0].mRDT_ID, res, res.length);
            if (nWrite >= 0) {
                System.out.println("nWrite value " + nWrite + " Send Acknowledge");
                System.out.println("Protocol Write: " + Arrays.toString(res));
            }
        }
    }

    /**
     * Shows an indeterminate "Logging out..." dialog and dismisses it after 5000 ms through a new
     * Handler, so the caller needs a Looper thread. That is normally the UI thread, which Android
     * dialogs require.
     */
    private void runProgressDailog() {
        dialog = ProgressDialog.show(c, "",
                "Logging out...", true);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 5000);
    }

    public void sendTerminateLogin() {
        if (!isTerminateLogin) {
            isSendingCommand = true;
            acknowledgeTimer.cancel();
            isLoggedOut = true;
            isTerminateLogin = true;

            int nWrite = 0;
            byte[] res = new byte[9];
            res[0] = 0x0a;
            res[1] = '0';
            res[2] = '6';
            res[3] = '@';
            res[4] = 'T';
            res[5] = '0';
            res[6] = '9';
            res[7] = 'E';
            res[8] = 0x0d;
            nWrite = RDTAPIs.RDT_Write(m_arrRDT_ID[0].mRDT_ID, res, res.length);

            if (nWrite >= 0) {
                System.out.println("nWrite value " + nWrite + " Send Terminate Login Protocol");
                System.out.println("Protocol Write: " + Arrays.toString(res));

            }
        }

    }

    /**
     * Writes nothing unless startLogin has set isConnected, yet callers still mark their request
     * pending. Around the write it sets isSendingCommand and cancels the acknowledge timer, so the
     * next logged-in read restarts the ten-second wait.
     */
    private void sendCommand(byte[] buffer) {
        if (this.isConnected) {
            isSendingCommand = true;
            acknowledgeTimer.cancel();
            isTimerRunning = false;
            System.out.println("Timer Cancel Send Acknowledge");
            int nWrite = 0;
            nWrite = RDTAPIs.RDT_Write(m_arrRDT_ID[0].mRDT_ID, buffer, buffer.length);
            if (nWrite >= 0) {
                System.out.println("nWrite value " + nWrite + " Send Command");
                // Only the header (command and length): login, disarm and password frames carry
                // passwords after it.
                System.out.println("Protocol Write: " + Arrays.toString(Arrays.copyOf(buffer, 7)));
            }

            isSendingCommand = false;
        }
    }

    /**
     * The terminate frame must go out before stopThreadSession, because that call destroys the
     * channel the frame is written on. AppController is told last.
     */
    public void disconnect() {
        isLoggedOut = true;
        isLoggedIn = false;
        sendTerminateLogin();
        stopThreadSession();
        AppController.getInstance().logout();

    }


    /**
     * Scans from the end so the newest frame in a batch wins. It matches command
     * case-insensitively and parameter length exactly, and returns a new BluguardMessage built
     * from the match's bytes. It returns null when nothing matches or the array is empty. Example:
     * two "!A" frames of 50 bytes give the second.
     */
    private BluguardMessage findMessageInArray(BluguardMessage[] messages, String messageName, int length) {
        BluguardMessage bluguardMessage = null;
        for (int i = messages.length - 1; i >= 0; i--) {
            // parameter.length is compared with whole-frame sizes, LF and CR included, such as 9
            // for a login reply or 50 for a 32-board status frame.
            if (messages[i].command.equalsIgnoreCase(messageName) && messages[i].parameter.length == length) {
                bluguardMessage = new BluguardMessage(messages[i].parameter);
                break;
            }
        }
        return bluguardMessage;
    }


    /**
     * One connect-and-read pass per session. After doClient returns it sets mbStopedSure, which
     * stopSess polls, and then reports the end through the callback.
     */
    private class ThreadSession extends Thread {
        /**
         * Receive buffer of MAXSIZE_RECVBUF bytes. doClient replaces it with a fresh one before
         * reading.
         */
        byte[] mRecvBuf;
        boolean mbStopedSure;
        private final static int MAXSIZE_RECVBUF = 1024 * 1;


        protected ThreadSession() {
            mRecvBuf = new byte[MAXSIZE_RECVBUF];
            mbStopedSure = false;
        }

        @Override
        public void run() {
            System.out.println("ThreadSession going...");
            doClient();
            // Set before the callbacks below, so a stopSess waiting on this thread can go on while
            // they run.
            mbStopedSure = true;

            System.out.println("===ThreadSession exit.");

            // For tags "AddDevice" and "UpdateDevice", callback must be set before startSess, since
            // these calls do not check it for null. onConnectionDropError follows on every exit,
            // including one after a successful add.
            if (tag.equals("AddDevice")) {

                if (!addSuccess) {
                    callback.onAddDeviceCompleted(msg, false, -1);
                }
            }

            if (tag.equals("UpdateDevice")) {
                if (!addSuccess) {
                    callback.onUpdateDeviceCompleted(msg, false, -1);
                }
            }

            if (callback != null) {
                callback.onConnectionDropError();

            }

        }

        /**
         * Connects by m_strUID using a session ID from IOTC_Get_SessionID. It returns that ID, the
         * negative connect code, or COMMAPIS_STOPPED.
         */
        private int clientConnectDev() {
            int nRet = 0;

            String lpcszUID = m_strUID;
            int nSID = IOTCAPIs.IOTC_Get_SessionID();
            Log.d("TUTK Session ID", String.valueOf(nSID));

            nRet = IOTCAPIs.IOTC_Connect_ByUID_Parallel(lpcszUID, nSID);

            if (nRet < 0) {
                String strErr = null;
                if (nRet == -20) {

                    strErr = String.format("IOTC_Connect_ByXX() is calling when connecting.(%d)", nRet);
                } else {
                    switch (nRet) {
                        case -24:
                            strErr = String.format("The device is not on listening when connecting.(%d)", nRet);
                            break;

                        case -19:
                            strErr = String.format("Device is NOT online when connecting.(%d)", nRet);
                            break;

                        case -10:
                            strErr = String.format("UID is not registered when connecting.(%d)", nRet);
                            break;

                        case -13:
                            strErr = String.format("Timeout when connecting.(%d)", nRet);
                            break;

                        case -1:
                            strErr = String.format("Server not response when connecting.(%d)", nRet);
                            break;

                        case -16:
                            strErr = String.format("Can't Get local IP when connecting.(%d)", nRet);
                            break;

                        case -15:
                            strErr = String.format("Wrong UID when connecting.(%d)", nRet);
                            break;

                        case -12:
                            strErr = String.format("Don't call IOTC_Initialize() when connecting.(%d)", nRet);
                            break;

                        case -2:
                            strErr = String.format("Can't resolved server's Domain name when connecting.(%d)", nRet);
                            break;

                        case -18:
                            strErr = String.format("Exceed the max session number when connecting.(%d)", nRet);
                            break;

                        default:
                            strErr = String.format("Failed to connect device when connecting.(%d)", nRet);
                            break;
                    }
                }
                if (strErr != null) {
                    System.out.println(strErr);
                }
                // An unknown or wrong UID keeps the "Invalid UID" text; any other failure is
                // reported with its own cause. The session ID is released.
                if (tag.equals("AddDevice") || tag.equals("UpdateDevice")) {
                    msg = (nRet == -10 || nRet == -15) ? "Invalid UID" : strErr;
                }
                IOTCAPIs.IOTC_Session_Close(nSID);
            }
            // A stop wins; otherwise a failed connect returns its negative nRet, so doClient
            // creates no RDT channel.
            if (m_bStoped) {
                return COMMAPIS_STOPPED;
            } else {
                return nRet < 0 ? nRet : nSID;
            }
        }

        /**
         * Connects, opens the RDT channel and stores it in slot 0, then reads until m_bStoped is
         * set or a read fails. Each read either handles a model frame, passes the bytes to
         * onBytesReceived, counts a timeout, or, on any other error, releases slot 0 and returns.
         */
        private void doClient() {
            int nSID = clientConnectDev();
            // Any negative value, including COMMAPIS_STOPPED, ends the thread, and run() then
            // sends the failure callbacks.
            if (nSID < 0) {
                return;
            }

            int clientRDT_ID = RDTAPIs.RDT_Create(nSID, 3000, 0);
            if (clientRDT_ID < 0) {
                IOTCAPIs.IOTC_Session_Close(nSID);
                if (tag.equals("AddDevice")) {
                    msg = "Invalid UID";

                }
                if (tag.equals("UpdateDevice")) {
                    msg = "Invalid UID";

                }
                return;
            }
            // Every write in this class goes to slot 0's channel, so commands and acknowledges
            // depend on this being set.
            m_arrRDT_ID[0].mRDT_ID = clientRDT_ID;
            m_arrRDT_ID[0].mSID = nSID;


            m_bHasClientConn = true;

            St_RDT_Status status = new St_RDT_Status();
            RDTAPIs.RDT_Status_Check(clientRDT_ID, status);

            mRecvBuf = new byte[MAXSIZE_RECVBUF];
            int nRead;
            do {

                // Blocks for up to REQUEST_DELAY ms. nRead is the byte count, RDT_ER_TIMEOUT when
                // nothing came, or another negative error.
                nRead = RDTAPIs.RDT_Read(m_arrRDT_ID[0].mRDT_ID, mRecvBuf, MAXSIZE_RECVBUF, REQUEST_DELAY);
                System.out.println("doClient(): RDT_Read(.)=" + nRead);
                if (nRead >= 0) {
                    m_arrRDT_ID[0].appendBytToFile(mRecvBuf, nRead);

                    System.out.println("Protocol Read: " + Arrays.toString(mRecvBuf));
                    if (tag.equals("AddDevice")) {
                        msg = "Invalid P2P Device Password";

                    }
                    if (tag.equals("UpdateDevice")) {
                        msg = "Invalid P2P Device Password";

                    }
                    // Bytes 4 to 6 equal to "M12" mark the model frame. Bytes 7 and 8 hold letters
                    // and bytes 9 and 10 hold digits. The digits alone choose currentBoard (32, 16
                    // or 9), which then fixes the frame sizes in parseBytesToMessage and every
                    // command builder. The letters only pick the refused models: BG32, BG16, IW09, AX09.
                    if (mRecvBuf[4] == 'M' && mRecvBuf[5] == '1' && mRecvBuf[6] == '2') {

                        // A model is refused only when tag is "AddDevice". Under any other tag the
                        // same models log in normally, and a refused board is still recorded in
                        // currentBoard. Digits other than "32", "16" and "09" leave currentBoard
                        // as it was and still lead to startLogin.
                        if (mRecvBuf[9] == '3' && mRecvBuf[10] == '2') {
                            if (mRecvBuf[7] == 'B' && mRecvBuf[8] == 'G' && tag.equals("AddDevice")) {
                                msg = "Model BG32 is not supported. Failed to add device.";
                                sendTerminateLogin();

                            }

                            currentBoard = 32;
                        }
                        else if (mRecvBuf[9] == '1' && mRecvBuf[10] == '6') {
                            if (mRecvBuf[7] == 'B' && mRecvBuf[8] == 'G') {
                                if (tag.equals("AddDevice")) {
                                    msg = "Model BG16 is not supported. Failed to add device.";
                                    sendTerminateLogin();
                                }
                            }
                            // Example: bytes 7 to 10 reading "ZZ16" reach this branch with no
                            // refusal, so currentBoard becomes 16 and startLogin follows.
                            currentBoard = 16;
                        }
                        else if (mRecvBuf[9] == '0' && mRecvBuf[10] == '9') {
                            if (mRecvBuf[7] == 'I' && mRecvBuf[8] == 'W') {
                                if (tag.equals("AddDevice")) {
                                    msg = "Model IW09 is not supported. Failed to add device.";
                                    sendTerminateLogin();
                                }
                                currentBoard = 9;
                            } else if (mRecvBuf[7] == 'A' && mRecvBuf[8] == 'X') {
                                if (tag.equals("AddDevice")) {
                                    msg = "Model AX09 is not supported. Failed to add device.";
                                    sendTerminateLogin();
                                }
                            }
                            // Sets 9 for every model with digits "09", including "AX" and any
                            // letters other than "IW".
                            currentBoard = 9;
                        }

                        // A refused model has had its terminate frame and gets no login, so the
                        // link ends and the add is reported as failed with the model text.
                        if (!isTerminateLogin) {
                            startLogin();
                        }
                    }
                    else {
                        if (tag.equals("AddDevice")) {
                            msg = "Invalid Alarm Password";
                        }

                        if (tag.equals("UpdateDevice")) {
                            msg = "Invalid Alarm Password";

                        }
                        // Only the nRead bytes just read are parsed, because the buffer still
                        // holds older bytes beyond them.
                        onBytesReceived(Arrays.copyOf(mRecvBuf, nRead));
                        // The first non-model read of a session sends the alarm-password login.
                        // After that, checkLoginStatus does any resending.
                        if (!isLoggedIn && !sentLogin2) {
                            startLogin2(alarmPassword);
                        }

                        // send ACK.

                        if (isLoggedIn) {
                            // Started on a read, the timer writes an acknowledge about ten seconds
                            // later unless a sendCommand cancels it first. isTimerRunning keeps
                            // each read from restarting a timer that is already running.
                            if (!isTimerRunning && !isSendingCommand) {
                                acknowledgeTimer.start();
                                System.out.println("Timer Start Send Acknowledge");
                            }

                            // A reset starts after login only when none is pending and none has
                            // completed, with devicePassword as the old password and
                            // newDevicePassword as the new one.
                            if (tag.equals("ResetPassword")) {
                                if (!isResetPassword) {
                                    if (!sentResetPassword) {
                                        startResetPassword(devicePassword, newDevicePassword);
                                    }
                                }
                            }


                        }
                    }


                } else if (nRead == RDTAPIs.RDT_ER_TIMEOUT) {
                    System.out.println("IOTCRDTApis.RDT_ER_TIMEOUT");
                    // A timeout only counts up, and the loop goes on to test m_bStoped.
                    timeoutCounter++;

                } else if (nRead < 0) {
                    // Any other negative read releases slot 0 and ends the thread, so run() fires
                    // onConnectionDropError.
                    synchronized (this) {
                        destroyRDT_ID(m_arrRDT_ID[0]);
                        return;
                    }
                }
            } while (!m_bStoped);
        }
    }


    /**
     * Parses the read into frames and drops the whole batch if it holds a 16-byte "!J" frame. It
     * then completes a pending login, picks the newest status frame and rebuilds
     * currentAlarmStatus. Once connected, it also reports the status and runs every check method.
     */
    protected void onBytesReceived(byte[] receivedBytes) {

        List<BluguardMessage> messages = parseBytesToMessage(receivedBytes);
        if (messages != null && !messages.isEmpty()) {
            BluguardMessage[] messageArray = messages.toArray(new BluguardMessage[messages.size()]);
            if (messageArray.length > 0 && !isErroneous(messageArray)) {
                // This login check runs even before isConnected is set, unlike checkLoginStatus
                // below.
                BluguardMessage loginMessage = findMessageInArray(messageArray, "*@", 9);
                Log.d("msgtag", "onBytesReceived: " + loginMessage);

                if (loginMessage != null) {
                    if (isLogining) {
                        System.out.println("Login Reply Received.");
                        completeLogin(loginMessage);
                    }


                }


                // Order matters: "#A" is tried at 32 bytes before 21. Each length matches one
                // board's status frame: 50 for 32, 32 for 16, 21 for 9. When nothing matches,
                // statusMessage ends up null from the last test.
                if ((this.statusMessage = this.findMessageInArray(messageArray, "!A", 50)) != null) {
                    this.statusCommand = "!A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, ">A", 50)) != null) {
                    this.statusCommand = ">A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, "#A", 32)) != null) {
                    this.statusCommand = "#A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, "=A", 32)) != null) {
                    this.statusCommand = "=A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, "#A", 21)) != null) {
                    this.statusCommand = "#A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, "(A", 21)) != null) {
                    this.statusCommand = "(A";
                } else if ((this.statusMessage = this.findMessageInArray(messageArray, ")A", 21)) != null) {
                    this.statusCommand = ")A";
                }

                if (this.statusMessage != null) {
                    System.out.println("Update 12");
                    this.lastStatusMessage = this.statusMessage;
                }

                // statusCommand starts as "" and is only ever given literals, so it is never
                // null. lastStatusMessage also starts non-null and takes only non-null values. An
                // AlarmStatus is therefore rebuilt on every accepted batch, from the initial empty
                // message and "" until a status frame arrives.
                if (this.statusCommand != null) {
                    this.lastStatusCommand = this.statusCommand;
                }

                if (this.lastStatusMessage != null && this.lastStatusCommand != null) {
                    System.out.println("Polling success! Connected board " + currentBoard + this.statusCommand);

                    // AlarmStatus is built with currentBoard, so a status parsed before the model
                    // frame uses board 0.
                    this.currentAlarmStatus = new AlarmStatus(this.lastStatusMessage, this.lastStatusCommand, currentBoard);

                }

                if (isConnected) {
                    if (this.callback != null) {

                        // callback is checked for null here, but the completion callbacks reached
                        // below use it without a check.
                        this.callback.onStatusPollCompleted(this.currentAlarmStatus, currentBoard);

                    }

                    // Runs after the status callback, so a check that completes on a status change
                    // compares against the AlarmStatus just built.
                    checkLoginStatus(messageArray);
                    checkSosAlarmStatus(messageArray);
                    // checkDisarmAlarmStatus and checkDisarmSosAlarmStatus both match a 9-byte
                    // "*A" reply, and the three home-automation checks all match "*V". So one
                    // reply completes every pending request of those kinds.
                    if (isDisarmingSosAlarm)
                        checkDisarmSosAlarmStatus(messageArray);

                    checkResetPasswordStatus(messageArray);
                    checkArmAlarmStatus(messageArray);
                    checkNightArmAlarmStatus(messageArray);
                    if (isDisarmingAlarm)
                        checkDisarmAlarmStatus(messageArray);

                    checkDisarmPartitionAlarmStatus(messageArray);
                    checkTogglingHA(messageArray);
                    checkTogglingHAAllOn(messageArray);
                    checkTogglingHAAllOff(messageArray);
                    checkTogglingStatus(messageArray);
                }

            }

        }
    }

    /**
     * Example: LF '0' '6' '*' '@' '0' '9' '1' CR opens a frame at its LF because bytes 1 and 2 are
     * "06". It takes expectedLength 9 from bytes 5 and 6 and closes at the CR, the ninth byte,
     * giving one frame.
     */
    private List<BluguardMessage> parseBytesToMessage(byte[] receivedBytes) {
        List<BluguardMessage> messages = new ArrayList<>();

        // The scan covers every byte of receivedBytes, which holds only the bytes of one read.
        // isTracking, msgRaw, msgLength and expectedLength are fields, so a frame cut off at the
        // end of one scan carries on at the start of the next call.
        for (int x = 0; x < receivedBytes.length; x++) {
            if (receivedBytes[x] == 10 && !isTracking) {
                // Keeps both length digits inside the bytes read, so a 0x0a too close to the end
                // does not start a frame.
                if (x + 6 < receivedBytes.length) {
                    String size = "";
                    size += (char) receivedBytes[x + 1];
                    size += (char) receivedBytes[x + 2];

                    // An LF not followed by "06" is ignored, and scanning goes on.
                    if (size.equals("06")) {
                        size = "";
                        size += (char) receivedBytes[x + 5];
                        size += (char) receivedBytes[x + 6];

                        // Non-digit length bytes throw NumberFormatException, which is swallowed,
                        // so the frame is tracked with the previous expectedLength.
                        try {
                            expectedLength = Integer.parseInt(size);
                        } catch (NumberFormatException nfe) {

                        }


                        isTracking = true;
                    }
                }
            }

            // An LF met while a frame is open is kept as data, because the start test needs
            // isTracking to be false.
            if (isTracking) {
                byte data = receivedBytes[x];
                msgRaw.add(data);
                msgLength++;
                // A CR closes the frame only once msgLength reaches expectedLength. So a CR inside
                // a password or bit mask, such as a mask byte of 13, does not cut the frame short.
                if (data == 13 && msgLength >= expectedLength) {
                    messages.add(new BluguardMessage(msgRaw.toArray(new Byte[msgRaw.size()])));
                    Log.d("bluguard", (char) msgRaw.get(3).byteValue() + "" + (char) msgRaw.get(4).byteValue());
                    msgRaw.clear();
                    isTracking = false;
                    msgLength = 0;
                }
            }

        }
        return messages;

    }

    public void checkResetPasswordStatus(BluguardMessage[] messages) {
        BluguardMessage resetPasswordMessage = this.findMessageInArray(messages, "@C", 9);
        if (resetPasswordMessage != null) {
            if (isResetPassword) {
                Log.d("ResetPassword", "reply received");
                completeResetPassword(resetPasswordMessage);
            }
        } else {
            if (isResetPassword) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.resetPasswordState[0], this.currentAlarmStatus)) {
                    Log.d("ResetPassword", "Reply Received");
                    completeResetPassword(null);
                } else {
                    Log.d("ResetPassword", "Reset Password Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches the SOS reply as a 10-byte "*H" frame, while the request written is 9 bytes. A
     * partition status change also completes it.
     */
    public void checkSosAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage sosMessage = this.findMessageInArray(messages, "*H", 10);
        if (sosMessage != null) {
            if (isSosAlarm) {
                Log.d("SosAlarm", "reply received");
                completeSosAlarm(sosMessage);
            }
        } else {
            if (isSosAlarm) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.sosAlarmState[0], this.currentAlarmStatus)) {
                    Log.d("SosAlarm", "Sos Alarm Status Received.");
                    completeSosAlarm(null);
                } else {
                    Log.d("SosAlarm", "Sos Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches a 9-byte "*Q" reply or a partition status change from armAlarmState[1].
     * completeArmAlarm reports success either way.
     */
    public void checkArmAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage armAlarmMessage = this.findMessageInArray(messages, "*Q", 9);
        if (armAlarmMessage != null) {
            if (isArmingAlarm) {
                Log.d("ArmAlarm", "reply received");
                completeArmAlarm(armAlarmMessage, currentAlarmStatus);
            }
        } else {
            if (isArmingAlarm) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.armAlarmState[1], this.currentAlarmStatus)) {
                    Log.d("ArmAlarm", "Arm Alarm Status Received.");
                    completeArmAlarm(null, null);
                } else {
                    Log.d("ArmAlarm", "Arm Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches a 9-byte "*R" reply, whose byte 7 decides success, or a partition status change from
     * nightArmAlarmState[1].
     */
    public void checkNightArmAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage nightAlarmMessage = this.findMessageInArray(messages, "*R", 9);
        if (nightAlarmMessage != null) {
            if (isNightArmingAlarm) {
                Log.d("NightArmAlarm", "reply received");
                completeNightArmAlarm(nightAlarmMessage, currentAlarmStatus);
            }
        } else {
            if (isNightArmingAlarm) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.nightArmAlarmState[1], this.currentAlarmStatus)) {
                    Log.d("NightArmAlarm", "Night Arm Alarm Status Received.");
                    completeNightArmAlarm(null, null);
                } else {
                    Log.d("NightArmAlarm", "Night Arm Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * A status change counts as the reply only when the status is not partitioned. A partitioned
     * status waits for the "*A" reply or the timeout. When called from onBytesReceived,
     * currentAlarmStatus is non-null because it was just built.
     */
    public void checkDisarmAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage disarmAlarmMessage = findMessageInArray(messages, "*A", 9);
        if (disarmAlarmMessage != null) {
            if (isDisarmingAlarm) {
                Log.d("DisarmAlarm", "Disarm Alarm Reply Received.");

                completeDisarmAlarm(disarmAlarmMessage);
            }
        } else {
            if (isDisarmingAlarm) {
                if (!this.currentAlarmStatus.isPartitioned && !AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.disarmAlarmState[2], this.currentAlarmStatus)) {
                    Log.d("DisarmAlarm", "Disarm Alarm Status Received.");
                    completeDisarmAlarm(null);
                } else {
                    Log.d("DisarmAlarm", "Disarm Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches a 9-byte "*X" reply or any partition status change from
     * disarmPartitionAlarmState[2], with no test for partitioning.
     */
    public void checkDisarmPartitionAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage disarmPartitionAlarmMessage = findMessageInArray(messages, "*X", 9);
        if (disarmPartitionAlarmMessage != null) {
            if (isDisarmingPartitionAlarm) {
                Log.d("DisarmAlarm", "Disarm Partition Alarm Reply Received.");
                completeDisarmPartitionAlarm(disarmPartitionAlarmMessage);
            }
        } else {
            if (isDisarmingPartitionAlarm) {
                if (!AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.disarmPartitionAlarmState[2], this.currentAlarmStatus)) {
                    Log.d("DisarmAlarm", "Disarm Partition Alarm Status Received.");
                    completeDisarmPartitionAlarm(null);
                } else {
                    Log.d("DisarmAlarm", "Disarm Partition Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * Same rules as checkDisarmAlarmStatus, applied to disarmSosAlarmState[2] and the SOS pending
     * flag.
     */
    public void checkDisarmSosAlarmStatus(BluguardMessage[] messages) {
        BluguardMessage disarmAlarmMessage = findMessageInArray(messages, "*A", 9);
        if (disarmAlarmMessage != null) {
            if (isDisarmingSosAlarm) {
                Log.d("DisarmAlarm", "Disarm Sos Alarm Reply Received.");
                completeDisarmSosAlarm(disarmAlarmMessage);
            }
        } else {
            if (isDisarmingSosAlarm) {
                if (!this.currentAlarmStatus.isPartitioned && !AlarmStatus.isPartitionStatusEqual((AlarmStatus) this.disarmSosAlarmState[2], this.currentAlarmStatus)) {
                    Log.d("DisarmAlarm", "Disarm Sos Alarm Status Received.");
                    completeDisarmSosAlarm(null);
                } else {
                    Log.d("DisarmAlarm", "Disarm Sos Alarm Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches a 9-byte "*V" reply, or a change in home-automation state by isHAEqual from
     * toggleHAState[1], the status before the request.
     */
    public void checkTogglingHA(BluguardMessage[] messages) {
        BluguardMessage toggleHAMessage = findMessageInArray(messages, "*V", 9);
        if (toggleHAMessage != null) {
            if (isTogglingHA) {
                Log.d("TogglingHA", "Toggle HA Reply Received.");
                completeToggleHA(toggleHAMessage);
            }
        } else {
            if (isTogglingHA) {
                if (!AlarmStatus.isHAEqual((AlarmStatus) this.toggleHAState[1], this.currentAlarmStatus)) {
                    Log.d("TogglingHA", "Toggle HA Status Received.");
                    completeToggleHA(null);
                } else {
                    Log.d("TogglingHA", "Toggle HA Reply Not Received.");
                }
            }
        }
    }

    /**
     * Same as checkTogglingHA for the all-on request, comparing with toggleHAAllOnState[1].
     */
    public void checkTogglingHAAllOn(BluguardMessage[] messages) {
        BluguardMessage toggleHAMessage = findMessageInArray(messages, "*V", 9);
        if (toggleHAMessage != null) {
            if (isTogglingHAAllOn) {
                Log.d("TogglingHAAllOn", "Toggle HAAllOn Reply Received.");
                completeToggleHAAllOn(toggleHAMessage);
            }
        } else {
            if (isTogglingHAAllOn) {
                if (!AlarmStatus.isHAEqual((AlarmStatus) this.toggleHAAllOnState[1], this.currentAlarmStatus)) {
                    Log.d("TogglingHAAllOn", "Toggle HAAllOn Status Received.");
                    completeToggleHAAllOn(null);
                } else {
                    Log.d("TogglingHAAllOn", "Toggle HAAllOn Reply Not Received.");
                }
            }
        }
    }

    /**
     * Same as checkTogglingHA for the all-off request, comparing with toggleHAAllOffState[1].
     */
    public void checkTogglingHAAllOff(BluguardMessage[] messages) {
        BluguardMessage toggleHAMessage = findMessageInArray(messages, "*V", 9);
        if (toggleHAMessage != null) {
            if (isTogglingHAAllOff) {
                Log.d("TogglingHAAllOff", "Toggle HAAllOff Reply Received.");
                completeToggleHAAllOff(toggleHAMessage);
            }
        } else {
            if (isTogglingHAAllOff) {
                if (!AlarmStatus.isHAEqual((AlarmStatus) this.toggleHAAllOffState[1], this.currentAlarmStatus)) {
                    Log.d("TogglingHAAllOff", "Toggle HAAllOff Status Received.");
                    completeToggleHAAllOff(null);
                } else {
                    Log.d("TogglingHAAllOff", "Toggle HAAllOff Reply Not Received.");
                }
            }
        }
    }

    /**
     * Matches a 9-byte "*B" reply or a status change by isStatusEqual from toggleStatusState[1].
     * completeToggleStatus clears the reply kept in toggleStatusMessage straight away.
     */
    public void checkTogglingStatus(BluguardMessage[] messages) {
        BluguardMessage toggleStatusReply = findMessageInArray(messages, "*B", 9);
        if (toggleStatusReply != null) {
            if (isTogglingStatus) {
                Log.d("TogglingStatus", "Toggle Status Reply Received.");
                this.toggleStatusMessage = toggleStatusReply;
                completeToggleStatus(toggleStatusReply);
            }
        } else {
            if (isTogglingStatus) {
                if (!AlarmStatus.isStatusEqual((AlarmStatus) this.toggleStatusState[1], this.currentAlarmStatus)) {
                    Log.d("TogglingStatus", "Toggle Status Status Received.");
                    completeToggleStatus(null);
                } else {
                    Log.d("TogglingStatus", "Toggle Status Status Reply Not Received.");
                }
            }
        }
    }

    /**
     * Same scheme as startArmAlarm. callback must be set before the timeout fires, as the Runnable
     * calls it without a check.
     */
    public void startResetPassword(String password, String newPassword) {
        if (!isResetPassword) {
            if (timeoutResetPassword == null) {
                timeoutResetPassword = new Runnable() {
                    @Override
                    public void run() {
                        if (isResetPassword) {
                            isResetPassword = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.ResetPassword);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutResetPassword, this.protocolTimeOut * 1000);
        }

        // resetPasswordState[0] is the status before the reset, and checkResetPasswordStatus
        // treats any change from it as a reply.
        this.resetPasswordState = new Object[]{this.currentAlarmStatus};
        BluguardMessage command = getResetPasswordMessage(this.currentAlarmStatus, password, newPassword);
        this.sendCommand(command.parameter);
        // Set after the write, so doClient's test of isResetPassword keeps the next read from
        // starting a second reset.
        isResetPassword = true;
        Log.d("ResetPassword", "Start Reset Password.");
    }

    /**
     * Posts the timeout only when no SOS request is pending, so repeat calls write the frame again
     * but keep the first deadline. Example: calls at 0 s and 3 s with no reply time out at 5 s.
     */
    public void startSosAlarm() {
        if (!isSosAlarm) {
            if (timeoutSosAlarm == null) {
                timeoutSosAlarm = new Runnable() {
                    @Override
                    public void run() {
                        if (isSosAlarm) {
                            isSosAlarm = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.Alarm);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutSosAlarm, this.protocolTimeOut * 1000);
        }

        this.sosAlarmState = new Object[]{this.currentAlarmStatus};
        BluguardMessage command = getSosAlarmMessage(this.currentAlarmStatus);
        this.sendCommand(command.parameter);
        isSosAlarm = true;
        Log.d("SosAlarm", "Start Sos Alarm.");
    }

    /**
     * Same scheme as startSosAlarm. The frame carries the partition digit only on boards 32 and
     * 16, and armAlarmState keeps the partition at [0] and the prior status at [1].
     */
    public void startArmAlarm(int partition) {
        if (!isArmingAlarm) {
            if (timeoutArmAlarm == null) {
                timeoutArmAlarm = new Runnable() {
                    @Override
                    public void run() {
                        if (isArmingAlarm) {
                            isArmingAlarm = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.Alarm);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutArmAlarm, this.protocolTimeOut * 1000);
        }

        // Each call replaces the snapshot, so a status-change completion compares with the status
        // at the latest call.
        this.armAlarmState = new Object[]{partition, this.currentAlarmStatus};
        BluguardMessage command = this.getArmAlarmMessage(this.currentAlarmStatus, partition);
        this.sendCommand(command.parameter);
        isArmingAlarm = true;
        Log.d("ArmAlarm", "Start Arm Alarm.");
    }

    /**
     * Night-arm counterpart of startArmAlarm, with its own flag, timeout and "*R" frame.
     */
    public void startNightArmAlarm(int partition) {
        if (!isNightArmingAlarm) {
            if (timeoutNightArmAlarm == null) {
                timeoutNightArmAlarm = new Runnable() {
                    @Override
                    public void run() {
                        if (isNightArmingAlarm) {
                            isNightArmingAlarm = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.Alarm);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutNightArmAlarm, this.protocolTimeOut * 1000);
        }

        this.nightArmAlarmState = new Object[]{partition, this.currentAlarmStatus};
        BluguardMessage command = getNightArmAlarmMessage(this.currentAlarmStatus, partition);
        this.sendCommand(command.parameter);
        isNightArmingAlarm = true;
        Log.d("NightArmAlarm", "Start Night Arm Alarm.");
    }

    /**
     * The frame carries only the first four password characters. partition is kept in
     * disarmAlarmState and is not sent, and the timeout reports TimeOutType.ToggleAlarm.
     */
    public void startDisarmAlarm(String password, int partition) {
        if (!isDisarmingAlarm) {
            if (timeoutDisarmAlarm == null) {
                timeoutDisarmAlarm = new Runnable() {
                    @Override
                    public void run() {
                        if (isDisarmingAlarm) {
                            isDisarmingAlarm = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.ToggleAlarm);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutDisarmAlarm, this.protocolTimeOut * 1000);
        }

        this.disarmAlarmState = new Object[]{password, partition, this.currentAlarmStatus};
        BluguardMessage command = this.getDisarmAlarmMessage(this.currentAlarmStatus, password);
        this.sendCommand(command.parameter);
        isDisarmingAlarm = true;
        Log.d("DisarmAlarm", "Start Disarm Alarm");
    }

    /**
     * Writes the same "*A" frame as startDisarmAlarm and differs only in its flag, its snapshot
     * and its timeout type, ToggleSos.
     */
    public void startDisarmSosAlarm(String password, int partition) {
        if (!isDisarmingSosAlarm) {
            if (timeoutDisarmSosAlarm == null) {
                timeoutDisarmSosAlarm = new Runnable() {
                    @Override
                    public void run() {
                        if (isDisarmingSosAlarm) {
                            isDisarmingSosAlarm = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.ToggleSos);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutDisarmSosAlarm, this.protocolTimeOut * 1000);
        }

        this.disarmSosAlarmState = new Object[]{password, partition, this.currentAlarmStatus};
        BluguardMessage command = getDisarmAlarmMessage(this.currentAlarmStatus, password);
        this.sendCommand(command.parameter);
        isDisarmingSosAlarm = true;
        Log.d("DisarmAlarm", "Start Disarm Sos Alarm");
    }

    /**
     * Acts only on a known, partitioned status. Otherwise it logs and returns with no frame, flag,
     * timeout or callback.
     */
    public void startDisarmPartitionAlarm(String password, int partition) {
        if (this.currentAlarmStatus != null && this.currentAlarmStatus.isPartitioned) {
            if (!isDisarmingPartitionAlarm) {
                if (timeoutDisarmPartitionAlarm == null) {
                    timeoutDisarmPartitionAlarm = new Runnable() {
                        @Override
                        public void run() {
                            if (isDisarmingPartitionAlarm) {
                                isDisarmingPartitionAlarm = false;
                                callback.onRequestTimedOut(ProtocolCallback.TimeOutType.ToggleAlarm);
                            }
                        }
                    };
                }
                timeoutHandler.postDelayed(timeoutDisarmPartitionAlarm, this.protocolTimeOut * 1000);
            }

            this.disarmPartitionAlarmState = new Object[]{password, partition, this.currentAlarmStatus};
            // The partitioned test above makes getDisarmPartitionMessage return non-null here.
            BluguardMessage command = getDisarmPartitionMessage(this.currentAlarmStatus, partition);
            this.sendCommand(command.parameter);
            isDisarmingPartitionAlarm = true;
            Log.d("DisarmAlarm", "Start Disarm Partition Alarm: " + partition);
        } else {
            Log.e("DisarmPartitionAlarm", "Current alarm has no partition.");
        }
    }

    /**
     * Unlike the alarm methods, this takes the snapshot before the pending test. [0] is the
     * requested light state, which is what the frame encodes.
     */
    public void startToggleHA(AlarmStatus newStatus) {
        this.toggleHAState = new Object[]{newStatus, this.currentAlarmStatus};
        if (!isTogglingHA) {
            if (timeoutToggleHA == null) {
                timeoutToggleHA = new Runnable() {
                    @Override
                    public void run() {
                        if (isTogglingHA) {
                            isTogglingHA = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.HomeAutomation);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutToggleHA, this.protocolTimeOut * 1000);
        }

        // getToggleHAMessage reads newStatus.lightsStatus on boards 32, 16 and 9, so newStatus
        // must be non-null once a board is known.
        this.sendCommand(getToggleHAMessage(newStatus).parameter);
        isTogglingHA = true;
        Log.d("TogglingHA", "Start TogglingHA");
    }

    /**
     * newStatus is kept in the snapshot but not used by the frame, which turns every light on.
     */
    public void startToggleHAAllOn(AlarmStatus newStatus) {
        this.toggleHAAllOnState = new Object[]{newStatus, this.currentAlarmStatus};
        if (!isTogglingHAAllOn) {
            if (timeoutToggleHAAllOn == null) {
                timeoutToggleHAAllOn = new Runnable() {
                    @Override
                    public void run() {
                        if (isTogglingHAAllOn) {
                            isTogglingHAAllOn = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.HomeAutomationAllOn);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutToggleHAAllOn, this.protocolTimeOut * 1000);
        }

        this.sendCommand(getToggleHAAllOnMessage().parameter);
        isTogglingHAAllOn = true;
        Log.d("TogglingHAAllOn", "Start TogglingHAAllOn");
    }

    /**
     * Same as startToggleHAAllOn, except the frame turns every light off.
     */
    public void startToggleHAAllOff(AlarmStatus newStatus) {
        this.toggleHAAllOffState = new Object[]{newStatus, this.currentAlarmStatus};
        if (!isTogglingHAAllOff) {
            if (timeoutToggleHAAllOff == null) {
                timeoutToggleHAAllOff = new Runnable() {
                    @Override
                    public void run() {
                        if (isTogglingHAAllOff) {
                            isTogglingHAAllOff = false;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.HomeAutomationAllOff);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutToggleHAAllOff, this.protocolTimeOut * 1000);
        }

        this.sendCommand(getToggleHAAllOffMessage().parameter);
        isTogglingHAAllOff = true;
        Log.d("TogglingHAAllOff", "Start TogglingHAAllOff");
    }

    /**
     * The frame is built from newStatus's zone states. The timeout also clears toggleStatusMessage
     * and reports TimeOutType.ZoneStatus.
     */
    public void startToggleStatus(AlarmStatus newStatus) {
        this.toggleStatusState = new Object[]{newStatus, this.currentAlarmStatus};
        if (!isTogglingStatus) {
            if (timeoutToggleStatus == null) {
                timeoutToggleStatus = new Runnable() {
                    @Override
                    public void run() {
                        if (isTogglingStatus) {
                            isTogglingStatus = false;
                            toggleStatusMessage = null;
                            callback.onRequestTimedOut(ProtocolCallback.TimeOutType.ZoneStatus);
                        }
                    }
                };
            }
            timeoutHandler.postDelayed(timeoutToggleStatus, this.protocolTimeOut * 1000);
        }

        // newStatus must be non-null once currentBoard is set, because the builder reads its zone
        // arrays.
        this.sendCommand(getToggleStatusMessage(newStatus).parameter);
        isTogglingStatus = true;
        Log.d("TogglingStatus", "Start Toggling Status.");
    }

    public BluguardMessage getResetPasswordMessage(AlarmStatus currentStatus, String oldPassword, String newPassword) {
        byte[] buffer = new byte[38];
        if (currentStatus != null) {
            buffer[0] = 0x0a;
            buffer[37] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '@';
            buffer[4] = 'C';
            buffer[5] = '3';
            buffer[6] = '8';

            for (int i = 0; i < oldPassword.length(); i++) {
                buffer[7 + i] = (byte) oldPassword.charAt(i);
            }

            // padding
            for (int i = oldPassword.length(); i < 15; i++) {
                buffer[7 + i] = 0x00;
            }

            for (int i = 0; i < newPassword.length(); i++) {
                buffer[22 + i] = (byte) newPassword.charAt(i);
            }

            // padding
            for (int i = newPassword.length(); i < 15; i++) {
                buffer[22 + i] = 0x00;
            }
        }
        return new BluguardMessage(buffer);
    }

    /**
     * 9-byte "*H" frame with byte 7 '0', or all zero when currentStatus is null.
     */
    private BluguardMessage getSosAlarmMessage(AlarmStatus currentStatus) {
        byte[] buffer = new byte[9];
        if (currentStatus != null) {
            buffer[0] = 0x0a;
            buffer[8] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'H';
            buffer[5] = '0';
            buffer[6] = '9';
            buffer[7] = '0';
        }
        return new BluguardMessage(buffer);
    }

    /**
     * Boards 32 and 16 get 10 bytes with length "10" and the partition as an ASCII digit at byte
     * 8, so partition 2 gives '2'. A partition outside 1 to 4 leaves byte 8 zero. Board 9 uses
     * length "09" and has no partition byte. A null status or an unknown board leaves every byte
     * zero.
     */
    public BluguardMessage getArmAlarmMessage(AlarmStatus currentStatus, int partition) {

        byte[] buffer = new byte[10];
        if (this.currentBoard == 32 || this.currentBoard == 16) {
            if (currentStatus != null) {
                int partitionNumber = 0;
                if (partition == 1) {
                    partitionNumber = '1';
                } else if (partition == 2) {
                    partitionNumber = '2';
                } else if (partition == 3) {
                    partitionNumber = '3';
                } else if (partition == 4) {
                    partitionNumber = '4';
                }
                buffer[0] = 0x0a;
                buffer[9] = 0x0d;
                buffer[1] = '0';
                buffer[2] = '6';
                buffer[3] = '*';
                buffer[4] = 'Q';
                buffer[5] = '1';
                buffer[6] = '0';
                buffer[7] = '0';
                buffer[8] = (byte) partitionNumber;
            }
        } else if (this.currentBoard == 9) {
            if (currentStatus != null) {
                buffer[0] = 0x0a;
                buffer[8] = 0x0d;
                buffer[1] = '0';
                buffer[2] = '6';
                buffer[3] = '*';
                buffer[4] = 'Q';
                buffer[5] = '0';
                buffer[6] = '9';
                buffer[7] = '0';
            }
        }

        return new BluguardMessage(buffer);
    }

    /**
     * Same layout as getArmAlarmMessage, with command "*R".
     */
    public BluguardMessage getNightArmAlarmMessage(AlarmStatus currentStatus, int partition) {

        byte[] buffer = new byte[10];
        if (this.currentBoard == 32 || this.currentBoard == 16) {
            if (currentStatus != null) {
                int partitionNumber = 0;
                if (partition == 1) {
                    partitionNumber = '1';
                } else if (partition == 2) {
                    partitionNumber = '2';
                } else if (partition == 3) {
                    partitionNumber = '3';
                } else if (partition == 4) {
                    partitionNumber = '4';
                }
                buffer[0] = 0x0a;
                buffer[9] = 0x0d;
                buffer[1] = '0';
                buffer[2] = '6';
                buffer[3] = '*';
                buffer[4] = 'R';
                buffer[5] = '1';
                buffer[6] = '0';
                buffer[7] = '0';
                buffer[8] = (byte) partitionNumber;
            }
        } else if (this.currentBoard == 9) {
            if (currentStatus != null) {
                buffer[0] = 0x0a;
                buffer[8] = 0x0d;
                buffer[1] = '0';
                buffer[2] = '6';
                buffer[3] = '*';
                buffer[4] = 'R';
                buffer[5] = '0';
                buffer[6] = '9';
                buffer[7] = '0';
            }
        }

        return new BluguardMessage(buffer);
    }

    /**
     * Builds LF, "06", "*A", length "13", '1', exactly four password characters at bytes 8 to 11,
     * and CR. password needs at least four characters, and any after the fourth are ignored.
     */
    public BluguardMessage getDisarmAlarmMessage(AlarmStatus currentStatus, String password) {

        byte[] buffer = new byte[13];
        if (currentStatus != null) {
            buffer[0] = 0x0a;
            buffer[12] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'A';
            buffer[5] = '1';
            buffer[6] = '3';
            buffer[7] = '1';
            for (int i = 0; i < 4; i++) {
                buffer[8 + i] = (byte) password.charAt(i);
            }
        }

        return new BluguardMessage(buffer);
    }

    /**
     * Returns null when partition is 0 and the status is null or not partitioned. Otherwise it
     * returns a 10-byte "*X" frame with the partition digit at byte 8, which is zero for a
     * partition outside 1 to 4.
     */
    public BluguardMessage getDisarmPartitionMessage(AlarmStatus currentStatus, int partition) {

        BluguardMessage preMessage = null;
        if (partition != 0 || (currentStatus != null && currentStatus.isPartitioned)) {

            byte[] buffer = new byte[10];
            int partitionNumber = 0;
            if (partition == 1) {
                partitionNumber = '1';
            } else if (partition == 2) {
                partitionNumber = '2';
            } else if (partition == 3) {
                partitionNumber = '3';
            } else if (partition == 4) {
                partitionNumber = '4';
            }

            buffer[0] = 0x0a;
            buffer[9] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'X';
            buffer[5] = '1';
            buffer[6] = '0';
            buffer[7] = '0';
            buffer[8] = (byte) partitionNumber;
            preMessage = new BluguardMessage(buffer);
        }


        return preMessage;
    }

    /**
     * Packs the lights into bit masks: bit i of mask byte k is lightsStatus[8k+i].status, so each
     * status must be 0 or 1. Example: lights 0 and 2 on give 1 + 4 = 5, and light 7 on gives 128,
     * stored as byte -128 and sent as 0x80. Board 32 sends four masks with length "13", board 16
     * two with "11", and board 9 one with "10". Any other board gives 13 zero bytes.
     */
    public BluguardMessage getToggleHAMessage(AlarmStatus status) {
        byte[] buffer = new byte[13];

        if (this.currentBoard == 32) {

            buffer = new byte[13];
            buffer[0] = 0x0a;
            buffer[12] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '3';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;
            byte zone3 = 0x00;
            byte zone4 = 0x00;

            for (int i = 0; i < 32; i++) {
                if (i < 8) {
                    zone1 |= status.lightsStatus[i].status * (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {

                    zone2 |= status.lightsStatus[i].status * (int) Math.pow(2, i - 8);
                } else if (i >= 16 && i < 24) {
                    zone3 |= status.lightsStatus[i].status * (int) Math.pow(2, i - 16);
                } else if (i >= 24 && i < 32) {
                    zone4 |= status.lightsStatus[i].status * (int) Math.pow(2, i - 24);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
            buffer[10] = zone3;
            buffer[11] = zone4;
        } else if (this.currentBoard == 16) {

            buffer = new byte[11];
            buffer[0] = 0x0a;
            buffer[10] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '1';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;

            for (int i = 0; i < 16; i++) {
                if (i < 8) {
                    zone1 |= status.lightsStatus[i].status * (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {

                    zone2 |= status.lightsStatus[i].status * (int) Math.pow(2, i - 8);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
        } else if (this.currentBoard == 9) {

            buffer = new byte[10];
            buffer[0] = 0x0a;
            buffer[9] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '0';
            buffer[7] = '0';

            byte zone1 = 0x00;

            for (int i = 0; i < 8; i++) {
                if (i < 8) {
                    zone1 |= status.lightsStatus[i].status * (int) Math.pow(2, i);
                }
            }

            buffer[8] = zone1;

        }

        return new BluguardMessage(buffer);
    }

    /**
     * Same layouts as getToggleHAMessage with every bit set: 1 + 2 + ... + 128 gives 255 in each
     * mask byte, sent as 0xFF.
     */
    public BluguardMessage getToggleHAAllOnMessage() {

        byte[] buffer = new byte[13];
        if (this.currentBoard == 32) {
            // command for all zones on.
            buffer = new byte[13];
            buffer[0] = 0x0a;
            buffer[12] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '3';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;
            byte zone3 = 0x00;
            byte zone4 = 0x00;

            for (int i = 0; i < 32; i++) {
                if (i < 8) {
                    zone1 |= (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {

                    zone2 |= (int) Math.pow(2, i - 8);
                } else if (i >= 16 && i < 24) {
                    zone3 |= (int) Math.pow(2, i - 16);
                } else if (i >= 24 && i < 32) {
                    zone4 |= (int) Math.pow(2, i - 24);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
            buffer[10] = zone3;
            buffer[11] = zone4;
        } else if (this.currentBoard == 16) {

            // command for all zones on.
            buffer = new byte[11];
            buffer[0] = 0x0a;
            buffer[10] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '1';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;

            for (int i = 0; i < 16; i++) {
                if (i < 8) {
                    zone1 |= (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {

                    zone2 |= (int) Math.pow(2, i - 8);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
        } else if (this.currentBoard == 9) {

            // command for all zones on.
            buffer = new byte[10];
            buffer[0] = 0x0a;
            buffer[9] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'V';
            buffer[5] = '1';
            buffer[6] = '0';
            buffer[7] = '0';

            byte zone1 = 0x00;

            for (int i = 0; i < 8; i++) {
                if (i < 8) {
                    zone1 |= (int) Math.pow(2, i);
                }
            }

            buffer[8] = zone1;
        }

        return new BluguardMessage(buffer);
    }

    /**
     * Same layouts with every mask byte zero. Any other board gives 13 zero bytes.
     */
    public BluguardMessage getToggleHAAllOffMessage() {

        byte[] buffer = new byte[13];
        if (this.currentBoard == 32) {
            buffer = new byte[]{
                    0x0a,
                    '0', '6',
                    '*',
                    'V', '1', '3',
                    '0', 0x00, 0x00, 0x00, 0x00,
                    0x0d
            };
        } else if (this.currentBoard == 16) {

            buffer = new byte[]{
                    0x0a,
                    '0', '6',
                    '*',
                    'V', '1', '1',
                    '0', 0x00, 0x00,
                    0x0d
            };
        } else if (this.currentBoard == 9) {

            buffer = new byte[]{
                    0x0a,
                    '0', '6',
                    '*',
                    'V', '1', '0',
                    '0', 0x00,
                    0x0d
            };
        }

        return new BluguardMessage(buffer);
    }

    /**
     * On board 32, mask byte k comes from the first eight zones of partition k+1, and board 16
     * uses partitions 1 and 2. Board 9 sends the same 11-byte header as board 16, with partition
     * 1's eight zones in byte 8 and only bit 0 of byte 9, taken from partition 2's first zone.
     * Example: zones 1 and 3 of partition 1 at status 3 give 2 + 8 = 10.
     */
    public BluguardMessage getToggleStatusMessage(AlarmStatus status) {

        byte[] buffer = new byte[13];
        if (this.currentBoard == 32) {

            buffer = new byte[13];
            buffer[0] = 0x0a;
            buffer[12] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'B';
            buffer[5] = '1';
            buffer[6] = '3';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;
            byte zone3 = 0x00;
            byte zone4 = 0x00;

            // a zone with status 3 sets its bit
            for (int i = 0; i < 32; i++) {
                if (i < 8) {
                    zone1 |= (status.partition1ZoneStatus[i].status == 3 ? 1 : 0) * (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {
                    zone2 |= (status.partition2ZoneStatus[i - 8].status == 3 ? 1 : 0) * (int) Math.pow(2, i - 8);
                } else if (i >= 16 && i < 24) {
                    zone3 |= (status.partition3ZoneStatus[i - 16].status == 3 ? 1 : 0) * (int) Math.pow(2, i - 16);
                } else if (i >= 24 && i < 32) {
                    zone4 |= (status.partition4ZoneStatus[i - 24].status == 3 ? 1 : 0) * (int) Math.pow(2, i - 24);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
            buffer[10] = zone3;
            buffer[11] = zone4;
        } else if (this.currentBoard == 16) {

            buffer = new byte[11];
            buffer[0] = 0x0a;
            buffer[10] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'B';
            buffer[5] = '1';
            buffer[6] = '1';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;

            for (int i = 0; i < 16; i++) {
                if (i < 8) {

                    zone1 |= (status.partition1ZoneStatus[i].status == 3 ? 1 : 0) * (int) Math.pow(2, i);
                } else if (i >= 8 && i < 16) {
                    zone2 |= (status.partition2ZoneStatus[i - 8].status == 3 ? 1 : 0) * (int) Math.pow(2, i - 8);
                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
        } else if (this.currentBoard == 9) {

            buffer = new byte[11];
            buffer[0] = 0x0a;
            buffer[10] = 0x0d;
            buffer[1] = '0';
            buffer[2] = '6';
            buffer[3] = '*';
            buffer[4] = 'B';
            buffer[5] = '1';
            buffer[6] = '1';
            buffer[7] = '0';

            byte zone1 = 0x00;
            byte zone2 = 0x00;

            for (int i = 0; i < 9; i++) {
                if (i < 8) {

                    zone1 |= (status.partition1ZoneStatus[i].status == 3 ? 1 : 0) * (int) Math.pow(2, i);
                } else if (i == 8) {
                    zone2 |= (status.partition2ZoneStatus[i - 8].status == 3 ? 1 : 0) * (int) Math.pow(2, i - 8);

                }
            }

            buffer[8] = zone1;
            buffer[9] = zone2;
        }

        return new BluguardMessage(buffer);
    }


    /**
     * Acts only on a reply. Byte 7 '0' means refused, and any other byte means accepted. On
     * acceptance it logs in and, for AddDevice or UpdateDevice, calls back with true, code -1 and
     * the current msg, then sets addSuccess. On refusal it clears isLogining and, if connected,
     * writes the terminate frame.
     */
    private void completeLogin(BluguardMessage loginMessage) {

        if (loginMessage != null) {

            int success;
            if (loginMessage.parameter[7] == '0') {
                success = 0;
            } else {
                success = -1;
            }
            isLogining = false;
            if (success == -1) {

                isLoggedIn = true;
                if (tag.equals("AddDevice")) {

                    callback.onAddDeviceCompleted(this.msg, true, success);
                    addSuccess = true;
                } if (tag.equals("UpdateDevice")) {

                    callback.onUpdateDeviceCompleted(this.msg, true, success);
                    addSuccess = true;
                }



            } else {
                isLoggedIn = false;
                if (isConnected()){
                    sendTerminateLogin();
                }
            }
        }
    }

    /**
     * Byte 7 of the reply equal to '0' means failure. A null reply, which comes from a status
     * change, counts as success. The callback gets code 0 on failure and -1 on success.
     */
    public void completeResetPassword(BluguardMessage resetPasswordMessage) {
        boolean success = true;
        int errorCode = 0;
        // sentResetPassword is set even on failure, so doClient does not retry a failed reset.
        isResetPassword = false;
        sentResetPassword = true;
        if (resetPasswordMessage != null) {
            if (resetPasswordMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        Log.d("ResetPassword", "Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutResetPassword);
        this.callback.onResetPasswordCompleted(success, !success ? errorCode : -1);
    }

    /**
     * Reports success whatever the reply, including a status change, and passes -1.
     */
    public void completeSosAlarm(BluguardMessage sosAlarmMessage) {
        boolean success = true;
        isSosAlarm = false;
        Log.d("SosAlarm", "Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutSosAlarm);
        this.callback.onSosAlarmCompleted(success, -1);
    }

    /**
     * Both arguments are unused, and the result is always success with -1.
     */
    private void completeArmAlarm(BluguardMessage armAlarmMessage, AlarmStatus status) {
        boolean success = true;
        isArmingAlarm = false;

        Log.d("ArmAlarm", "Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutArmAlarm);
        this.callback.onArmingAlarmCompleted(success, -1);
    }

    /**
     * Succeeds only when byte 7 is '1'. That is stricter than the disarm and toggle completions,
     * which fail only on '0': a byte 7 of '2' fails here but succeeds there. A null message counts
     * as success.
     */
    private void completeNightArmAlarm(BluguardMessage nightArmAlarmMessage, AlarmStatus status) {
        boolean success = true;
        int errorCode = 0;
        isNightArmingAlarm = false;
        if (nightArmAlarmMessage != null) {
            if (nightArmAlarmMessage.parameter[7] != 0x31) {
                success = false;
            }
        }
        Log.d("NightArmAlarm", "Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutNightArmAlarm);
        this.callback.onNightArmingAlarmCompleted(success, !success ? errorCode : -1);
    }

    /**
     * Byte 7 '0' fails, and any other byte or a status change succeeds. Failure reports code 0,
     * and success reports -1.
     */
    private void completeDisarmAlarm(BluguardMessage disarmAlarmMessage) {
        boolean success = true;
        int errorCode = 0;
        isDisarmingAlarm = false;
        if (disarmAlarmMessage != null) {
            if (disarmAlarmMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        Log.d("DisarmAlarm", "Disarm Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutDisarmAlarm);
        this.callback.onToggleAlarmCompleted(success, !success ? errorCode : -1);
    }

    /**
     * Same as completeDisarmAlarm, but reports through onToggleSosAlarmCompleted.
     */
    private void completeDisarmSosAlarm(BluguardMessage disarmSosAlarmMessage) {
        boolean success = true;
        int errorCode = 0;
        isDisarmingSosAlarm = false;
        if (disarmSosAlarmMessage != null) {
            if (disarmSosAlarmMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        Log.d("DisarmAlarm", "Disarm Sos Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutDisarmSosAlarm);
        this.callback.onToggleSosAlarmCompleted(success, !success ? errorCode : -1);
    }

    /**
     * Byte 7 '0' fails, and anything else succeeds. The code is -1 either way, and the result goes
     * through onToggleAlarmCompleted, the same as a plain disarm.
     */
    private void completeDisarmPartitionAlarm(BluguardMessage disarmPartitionAlarmMessage) {
        boolean success = true;
        isDisarmingPartitionAlarm = false;
        if (disarmPartitionAlarmMessage != null) {

            if (disarmPartitionAlarmMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        Log.d("DisarmAlarm", "Disarm Partition Complete with succeed: " + success);
        timeoutHandler.removeCallbacks(timeoutDisarmPartitionAlarm);
        this.callback.onToggleAlarmCompleted(success, -1);
    }

    /**
     * Byte 7 '0' fails, and any other byte or a state change succeeds. The code is always -1.
     */
    private void completeToggleHA(BluguardMessage newStatusMessage) {
        boolean success = true;
        isTogglingHA = false;

        if (newStatusMessage != null) {
            if (newStatusMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        timeoutHandler.removeCallbacks(timeoutToggleHA);
        callback.onToggleHACompleted(success, -1);
        Log.d("TogglingHA", "Complete TogglingHA, success " + (success ? 1 : 0));
    }

    /**
     * Reported through onToggleHACompleted, the same callback as a single toggle, so listeners
     * cannot tell the two apart.
     */
    private void completeToggleHAAllOn(BluguardMessage newStatusMessage) {
        boolean success = true;
        isTogglingHAAllOn = false;

        if (newStatusMessage != null) {
            if (newStatusMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        timeoutHandler.removeCallbacks(timeoutToggleHAAllOn);
        this.callback.onToggleHACompleted(success, -1);
        Log.d("TogglingHAAllOn", "Complete TogglingHAAllOn, success " + (success ? 1 : 0));
    }

    /**
     * Same as the all-on version, for the all-off request.
     */
    private void completeToggleHAAllOff(BluguardMessage newStatusMessage) {
        boolean success = true;
        isTogglingHAAllOff = false;

        if (newStatusMessage != null) {
            if (newStatusMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        timeoutHandler.removeCallbacks(timeoutToggleHAAllOff);
        this.callback.onToggleHACompleted(success, -1);
        Log.d("TogglingHAAllOff", "Complete TogglingHAAllOff, success " + (success ? 1 : 0));
    }

    /**
     * Clears the pending flag, the snapshot and the stored reply before reading byte 7. '0' fails,
     * and other bytes or a status change succeed.
     */
    private void completeToggleStatus(BluguardMessage newStatusMessage) {
        boolean success = true;
        isTogglingStatus = false;
        this.toggleStatusState = null;
        this.toggleStatusMessage = null;
        if (newStatusMessage != null) {
            if (newStatusMessage.parameter[7] == 0x30) {
                success = false;
            }
        }

        timeoutHandler.removeCallbacks(timeoutToggleStatus);
        this.callback.onToggleStatusCompleted(success, -1);
        Log.d("TogglingStatus", "Complete Toggling Status: " + success);
    }


    /**
     * A 16-byte "!J" frame anywhere in the batch marks it erroneous, and onBytesReceived then
     * ignores every frame in it.
     */
    public boolean isErroneous(BluguardMessage[] bluguardMessages) {
        BluguardMessage error = this.findMessageInArray(bluguardMessages, "!J", 16);
        return error != null;
    }

    /**
     * True only after startLogin's write and an accepted login reply.
     */
    public boolean isLoggedInAndConnected() {
        Log.d("Login Status", isLoggedIn + "");

        return isConnected && isLoggedIn;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Replaces any earlier callback. AddDevice and UpdateDevice sessions and every timeout
     * Runnable call it without a null check, so set it before startSess.
     */
    public void setProtocolCallBack(ProtocolCallback protocolCallBack) {
        this.callback = protocolCallBack;

    }

    /**
     * Ten-second acknowledge countdown. Its callbacks run on the Looper of the thread that built
     * it in startSess.
     */
    private class MyCountDownTimer extends CountDownTimer {
        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Marks the timer as running on every tick, so doClient does not restart it.
            isTimerRunning = true;

            System.out.println("Timer " + millisUntilFinished + " Send Acknowledge");
        }

        @Override
        public void onFinish() {
            // Cleared before the write, so the next logged-in read starts a new countdown.
            isTimerRunning = false;
            sendAcknowledge();
        }
    }


}
