/*
 * Stand-in for the TUTK IOTC session API (a native SDK that is not served here), with only the
 * members the app calls.
 *
 * Connect-by-UID opens a TCP link to the panel stand-in at the address in the Java system property
 * "dcodp2p.panel.address" (host:port, default "127.0.0.1:7711") and presents the UID. On the link
 * every frame travels as one record: two bytes of length (big-endian), then the frame. The first
 * record, from this side, carries the UID; the panel answers with one record of one byte, 1 to
 * accept or 0 to refuse. After that a reader thread queues each incoming record for
 * RDTAPIs.RDT_Read. Sessions are kept in a map by session id.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    public static final String PANEL_ADDRESS_PROPERTY = "dcodp2p.panel.address";

    public static final int IOTC_OK = 0;
    /**
     * The panel refused the UID (the app reads -10 as "UID is not registered").
     */
    public static final int IOTC_UID_REFUSED = -10;
    /**
     * The panel could not be reached (the app reads -19 as "Device is NOT online").
     */
    public static final int IOTC_PANEL_OFFLINE = -19;

    /**
     * Version reported by IOTC_Get_Version: 1.0.0.0, one byte per part.
     */
    private static final int VERSION = 0x01000000;

    private static final int CONNECT_TIMEOUT = 3000;

    private static final AtomicInteger nextSessionId = new AtomicInteger(0);
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<Integer, Socket> connecting = new ConcurrentHashMap<>();

    /**
     * One link to the panel. Records read by the reader thread wait in frames; CLOSED is queued
     * once the link ends.
     */
    static class Session {
        static final byte[] CLOSED = new byte[0];

        final Socket socket;
        final DataOutputStream out;
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        volatile boolean dead;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void startReader(final DataInputStream in) {
            Thread reader = new Thread("IOTC-session-reader") {
                @Override
                public void run() {
                    try {
                        while (true) {
                            byte[] frame = new byte[in.readUnsignedShort()];
                            in.readFully(frame);
                            frames.offer(frame);
                        }
                    } catch (IOException e) {
                        // link closed by either side
                    }
                    dead = true;
                    frames.offer(CLOSED);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }

        synchronized int write(byte[] buf, int length) {
            try {
                out.writeShort(length);
                out.write(buf, 0, length);
                out.flush();
                return length;
            } catch (IOException e) {
                return -1;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_OK;
    }

    public static int IOTC_DeInitialize() {
        for (Integer sid : sessions.keySet()) {
            IOTC_Session_Close(sid);
        }
        return IOTC_OK;
    }

    public static void IOTC_Get_Version(int[] version) {
        version[0] = VERSION;
    }

    public static int IOTC_Get_SessionID() {
        return nextSessionId.getAndIncrement();
    }

    /**
     * Returns sid once the panel accepts the UID, IOTC_PANEL_OFFLINE when the panel cannot be
     * reached and IOTC_UID_REFUSED when it refuses the UID.
     */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        String address = System.getProperty(PANEL_ADDRESS_PROPERTY, "127.0.0.1:7711");
        int colon = address.lastIndexOf(':');
        Socket socket = new Socket();
        connecting.put(sid, socket);
        try {
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            Session session = new Session(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] uidBytes = uid.getBytes(StandardCharsets.US_ASCII);
            session.write(uidBytes, uidBytes.length);
            byte[] answer = new byte[in.readUnsignedShort()];
            in.readFully(answer);
            if (answer.length != 1 || answer[0] != 1) {
                session.close();
                return IOTC_UID_REFUSED;
            }
            socket.setSoTimeout(0);
            session.startReader(in);
            sessions.put(sid, session);
            return sid;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e1) {
                // nothing to release
            }
            return IOTC_PANEL_OFFLINE;
        } finally {
            connecting.remove(sid);
        }
    }

    /**
     * Aborts the connections still being made; the connect calls then fail.
     */
    public static void IOTC_Connect_Stop() {
        for (Socket socket : connecting.values()) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void IOTC_Session_Close(int sid) {
        Session session = sessions.remove(sid);
        if (session != null) {
            session.close();
        }
    }
}
