/*
 * Stand-in for the TUTK RDT channel API (a native SDK that is not served here), with only the
 * members the app calls.
 *
 * A channel rides on a session that IOTCAPIs.IOTC_Connect_ByUID_Parallel opened to the panel
 * stand-in. Each RDT_Write sends one frame as one record; each RDT_Read hands back one whole
 * received frame, copied to the start of the buffer. Channels are kept in a map by channel id.
 */
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RDTAPIs {
    public static final int RDT_OK = 0;
    /**
     * No session with that id, or it has already ended.
     */
    public static final int RDT_ER_NO_SESSION = -10001;
    public static final int RDT_ER_INVALID_ID = -10002;
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_LINK_CLOSED = -10010;

    private static final AtomicInteger nextChannelId = new AtomicInteger(0);
    private static final Map<Integer, IOTCAPIs.Session> channels = new ConcurrentHashMap<>();

    public static int RDT_Initialize() {
        return RDT_OK;
    }

    public static int RDT_DeInitialize() {
        channels.clear();
        return RDT_OK;
    }

    /**
     * Fails for a session that was refused, never made, closed or dropped by the panel.
     */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.sessions.get(sid);
        if (session == null || session.dead) {
            return RDT_ER_NO_SESSION;
        }
        int id = nextChannelId.getAndIncrement();
        channels.put(id, session);
        return id;
    }

    public static int RDT_Destroy(int rdtId) {
        return channels.remove(rdtId) != null ? RDT_OK : RDT_ER_INVALID_ID;
    }

    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) {
        IOTCAPIs.Session session = channels.get(rdtId);
        if (session == null) {
            return RDT_ER_INVALID_ID;
        }
        status.framesWaiting = session.frames.size();
        status.linkAlive = !session.dead;
        return RDT_OK;
    }

    /**
     * Returns the frame's length (cut to size), RDT_ER_TIMEOUT when no frame arrives within
     * timeoutMs, and RDT_ER_LINK_CLOSED once the link has ended or the waiting thread is
     * interrupted.
     */
    public static int RDT_Read(int rdtId, byte[] buf, int size, int timeoutMs) {
        IOTCAPIs.Session session = channels.get(rdtId);
        if (session == null) {
            return RDT_ER_INVALID_ID;
        }
        byte[] frame;
        try {
            frame = session.frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RDT_ER_LINK_CLOSED;
        }
        if (frame == null) {
            return RDT_ER_TIMEOUT;
        }
        if (frame == IOTCAPIs.Session.CLOSED) {
            // left in place for any later read
            session.frames.offer(frame);
            return RDT_ER_LINK_CLOSED;
        }
        int length = Math.min(frame.length, size);
        System.arraycopy(frame, 0, buf, 0, length);
        return length;
    }

    public static int RDT_Write(int rdtId, byte[] buf, int length) {
        IOTCAPIs.Session session = channels.get(rdtId);
        if (session == null) {
            return RDT_ER_INVALID_ID;
        }
        if (session.dead || session.write(buf, length) < 0) {
            return RDT_ER_LINK_CLOSED;
        }
        return length;
    }
}
