/*
 * Stand-in for the alarm panel (a device this machine lacks), for runs and tests on this machine.
 *
 * It knows one UID, a device password, a 4-digit alarm password and a model (two letters and the
 * board digits: DC32, DC16, DC09, BG16, ...; the digits pick the board 32, 16 or 9). It keeps zone,
 * partition and light state and speaks the frames the app writes and reads (0x0a, "06", two
 * command chars, two digits of total frame length, payload, 0x0d). It listens on 127.0.0.1 only,
 * for the links the IOTC/RDT stand-in (package com.tutk.IOTC) opens: every frame is one record of
 * two bytes of length (big-endian) and the frame; the first record from the app carries the UID
 * and is answered by one record of one byte, 1 (accepted) or 0 (refused, then closed). On an
 * accepted link the model frame "@M12" goes first, then:
 *   "@L" device login: right password starts a status frame of the board's layout once a second
 *        ("!A" 50 bytes for board 32, "#A" 32 for 16, "#A" 21 for 9); wrong password closes the link;
 *   "*@" alarm login, "*Q" arm, "*R" night-arm (shown as Armed), "*A" disarm all with the alarm
 *        password, "*X" disarm one partition, "*H" SOS (partition 1 to Emergency), "*V" lights,
 *        "*B" bypass / unbypass zones, "@C" change the device password: each answered by its
 *        reply frame, byte 7 '1' for success and '0' for failure;
 *   "*P" keep-alive (counted only); "@T" closes the link.
 *
 * Run: java standin.PanelStandIn [--port 7711] [--uid ABCDEFGHIJKLMNOPQRST]
 *        [--device-password admin] [--alarm-password 1234] [--model DC16] [--partitioned]
 *        [--open 1,3] [--alarm 5] [--fault battery,tel | --fault 8]
 * Zones and lights are numbered from 1. --fault names health flags reported failed (ac, timer,
 * siren, battery, cms, user, tel) or gives their bit mask (bit 0 ac ... bit 6 tel).
 * In-process: PanelStandIn.start("--port", "0", ...) picks a free port; getPort(), stop().
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PanelStandIn {
    public static final int DISARMED = 0;
    public static final int ARMED = 1;
    public static final int EMERGENCY = 2;
    public static final int ALARMS = 3;

    public static final int ZONE_CLOSE = 0;
    public static final int ZONE_OPEN = 1;
    public static final int ZONE_ALARM = 2;
    public static final int ZONE_BYPASSED = 3;

    /**
     * Health flag names in the bit order of the status byte.
     */
    private static final List<String> FAULT_NAMES =
            Arrays.asList("ac", "timer", "siren", "battery", "cms", "user", "tel");

    private final ServerSocket server;
    private final ScheduledExecutorService ticker;
    private final Set<Link> links = ConcurrentHashMap.newKeySet();

    private final String uid;
    private final String model;
    private final String alarmPassword;
    private final int board;
    private final int zoneCount;
    private final int partitionCount;
    private final int lightCount;
    private final boolean partitioned;
    private final int faults;

    private String devicePassword;
    /**
     * Zone state without bypass: close, open or alarm.
     */
    private final int[] zones = new int[32];
    private final boolean[] bypassed = new boolean[32];
    private final int[] partitions = new int[4];
    private final boolean[] lights = new boolean[32];
    private int keepAlives;

    private PanelStandIn(int port, String uid, String devicePassword, String alarmPassword,
                         String model, boolean partitioned, String open, String alarm, int faults)
            throws IOException {
        this.uid = uid;
        this.devicePassword = devicePassword;
        this.alarmPassword = alarmPassword;
        this.model = model;
        this.partitioned = partitioned;
        this.faults = faults;

        board = Integer.parseInt(model.substring(2, 4));
        if (board == 32) {
            zoneCount = 32;
            partitionCount = 4;
            lightCount = 32;
        } else if (board == 16) {
            zoneCount = 16;
            partitionCount = 2;
            lightCount = 16;
        } else if (board == 9) {
            zoneCount = 9;
            partitionCount = 1;
            lightCount = 8;
        } else {
            throw new IllegalArgumentException("model digits must be 32, 16 or 09: " + model);
        }
        for (int zone : zoneList(open)) {
            zones[zone - 1] = ZONE_OPEN;
        }
        for (int zone : zoneList(alarm)) {
            zones[zone - 1] = ZONE_ALARM;
            partitions[partitionOfZone(zone) - 1] = ALARMS;
        }

        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "panel-status");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread("panel-accept") {
            @Override
            public void run() {
                try {
                    while (true) {
                        new Link(server.accept()).start();
                    }
                } catch (IOException e) {
                    // server closed by stop()
                }
            }
        };
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        PanelStandIn panel = start(args);
        System.out.println("Panel stand-in " + panel.model + " UID " + panel.uid
                + " listening on 127.0.0.1:" + panel.getPort());
    }

    /**
     * Takes the command-line options; "--port 0" picks a free port.
     */
    public static PanelStandIn start(String... args) throws IOException {
        int port = 7711;
        String uid = "ABCDEFGHIJKLMNOPQRST";
        String devicePassword = "admin";
        String alarmPassword = "1234";
        String model = "DC16";
        boolean partitioned = false;
        String open = "";
        String alarm = "";
        int faults = 0;
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("--partitioned")) {
                partitioned = true;
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value for " + option);
            }
            String value = args[++i];
            switch (option) {
                case "--port": port = Integer.parseInt(value); break;
                case "--uid": uid = value; break;
                case "--device-password": devicePassword = value; break;
                case "--alarm-password": alarmPassword = value; break;
                case "--model": model = value; break;
                case "--open": open = value; break;
                case "--alarm": alarm = value; break;
                case "--fault": faults = faultMask(value); break;
                default: throw new IllegalArgumentException("unknown option " + option);
            }
        }
        return new PanelStandIn(port, uid, devicePassword, alarmPassword, model, partitioned, open, alarm, faults);
    }

    private static int[] zoneList(String list) {
        if (list.trim().isEmpty()) {
            return new int[0];
        }
        return Arrays.stream(list.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    private static int faultMask(String value) {
        int mask = 0;
        for (String item : value.split(",")) {
            item = item.trim().toLowerCase();
            if (item.matches("\\d+")) {
                mask |= Integer.parseInt(item);
            } else if (FAULT_NAMES.contains(item)) {
                mask |= 1 << FAULT_NAMES.indexOf(item);
            } else {
                throw new IllegalArgumentException("unknown fault " + item);
            }
        }
        return mask;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Link link : links) {
            link.close();
        }
        ticker.shutdownNow();
    }

    /**
     * 0 Disarmed, 1 Armed (also night-armed), 2 Emergency, 3 Alarms; partition from 1.
     */
    public synchronized int getPartitionStatus(int partition) {
        return partitions[partition - 1];
    }

    /**
     * 0 Close, 1 Open, 2 Alarm, 3 Bypassed, as the status frame shows it; zone from 1.
     */
    public synchronized int getZoneStatus(int zone) {
        return bypassed[zone - 1] ? ZONE_BYPASSED : zones[zone - 1];
    }

    /**
     * 1 on, 0 off; light from 1.
     */
    public synchronized int getLightStatus(int light) {
        return lights[light - 1] ? 1 : 0;
    }

    public synchronized String getDevicePassword() {
        return devicePassword;
    }

    public synchronized int getKeepAliveCount() {
        return keepAlives;
    }

    /**
     * Links currently open (accepted UID, not yet closed).
     */
    public int getLinkCount() {
        return links.size();
    }

    private int partitionOfZone(int zone) {
        return partitioned ? Math.min((zone - 1) / 8 + 1, partitionCount) : 1;
    }

    private static byte[] header(int length, char c1, char c2) {
        byte[] frame = new byte[length];
        frame[0] = 0x0a;
        frame[1] = '0';
        frame[2] = '6';
        frame[3] = (byte) c1;
        frame[4] = (byte) c2;
        frame[5] = (byte) ('0' + length / 10);
        frame[6] = (byte) ('0' + length % 10);
        frame[length - 1] = 0x0d;
        return frame;
    }

    private byte[] modelFrame() {
        byte[] frame = header(12, '@', 'M');
        for (int i = 0; i < 4; i++) {
            frame[7 + i] = (byte) model.charAt(i);
        }
        return frame;
    }

    private static byte[] reply(char c1, char c2, boolean success) {
        byte[] frame = header(9, c1, c2);
        frame[7] = (byte) (success ? '1' : '0');
        return frame;
    }

    /**
     * The status frame of the board's layout: zone and partition states as ASCII digits, the
     * health byte (bit set = OK) and the light bit masks.
     */
    private synchronized byte[] statusFrame() {
        byte[] frame;
        if (board == 32) {
            frame = header(50, '!', 'A');
            frame[7] = (byte) (partitioned ? 0x66 : 0x55);
            for (int i = 0; i < 32; i++) {
                frame[8 + i] = (byte) ('0' + getZoneStatus(i + 1));
            }
            for (int i = 0; i < 4; i++) {
                frame[40 + i] = (byte) ('0' + partitions[i]);
            }
            frame[44] = healthByte();
            putLights(frame, 45);
        } else if (board == 16) {
            frame = header(32, '#', 'A');
            frame[7] = '0';
            for (int i = 0; i < 8; i++) {
                frame[8 + i] = (byte) ('0' + getZoneStatus(i + 1));
                frame[17 + i] = (byte) ('0' + getZoneStatus(i + 9));
            }
            frame[16] = (byte) (partitioned ? 0x66 : 0x55);
            frame[25] = (byte) ('0' + partitions[0]);
            frame[26] = (byte) ('0' + partitions[1]);
            frame[27] = healthByte();
            frame[28] = '0';
            putLights(frame, 29);
        } else {
            frame = header(21, '#', 'A');
            frame[7] = '0';
            for (int i = 0; i < 9; i++) {
                frame[8 + i] = (byte) ('0' + getZoneStatus(i + 1));
            }
            frame[17] = (byte) ('0' + partitions[0]);
            frame[18] = healthByte();
            putLights(frame, 19);
        }
        return frame;
    }

    private byte healthByte() {
        return (byte) (0x7f & ~faults);
    }

    private void putLights(byte[] frame, int offset) {
        for (int i = 0; i < lightCount; i++) {
            if (lights[i]) {
                frame[offset + i / 8] |= (byte) (1 << (i % 8));
            }
        }
    }

    private static boolean bit(byte[] frame, int index) {
        return ((frame[8 + index / 8] >> (index % 8)) & 1) == 1;
    }

    /**
     * A NUL-padded text field of the frame.
     */
    private static String text(byte[] frame, int offset, int max) {
        int end = offset;
        while (end < offset + max && end < frame.length && frame[end] != 0) {
            end++;
        }
        return new String(frame, offset, end - offset, StandardCharsets.US_ASCII);
    }

    /**
     * Partition named by byte 8 of an arm or disarm frame ('1' to '4'); board 9 has only 1.
     * Returns 0 when it names none of the board's partitions.
     */
    private int partitionOf(byte[] frame) {
        if (board == 9) {
            return 1;
        }
        int partition = frame.length > 9 ? frame[8] - '0' : 0;
        return partition >= 1 && partition <= partitionCount ? partition : 0;
    }

    private void disarm(int partition) {
        partitions[partition - 1] = DISARMED;
        for (int zone = 1; zone <= zoneCount; zone++) {
            if (zones[zone - 1] == ZONE_ALARM && partitionOfZone(zone) == partition) {
                zones[zone - 1] = ZONE_CLOSE;
            }
        }
    }

    /**
     * Applies one command frame of a logged-in link and returns the reply frame, or null.
     */
    private synchronized byte[] command(String command, byte[] frame) {
        switch (command) {
            case "*@":
                return reply('*', '@', text(frame, 8, 4).equals(alarmPassword));
            case "*Q":
            case "*R": {
                int partition = partitionOf(frame);
                if (partition != 0) {
                    partitions[partition - 1] = ARMED;
                }
                return reply('*', (char) frame[4], partition != 0);
            }
            case "*A": {
                boolean right = text(frame, 8, 4).equals(alarmPassword);
                if (right) {
                    for (int partition = 1; partition <= partitionCount; partition++) {
                        disarm(partition);
                    }
                }
                return reply('*', 'A', right);
            }
            case "*X": {
                int partition = partitionOf(frame);
                if (partition != 0) {
                    disarm(partition);
                }
                return reply('*', 'X', partition != 0);
            }
            case "*H": {
                partitions[0] = EMERGENCY;
                byte[] sos = header(10, '*', 'H');
                sos[7] = '1';
                sos[8] = '1';
                return sos;
            }
            case "*V":
                for (int i = 0; i < lightCount; i++) {
                    lights[i] = bit(frame, i);
                }
                return reply('*', 'V', true);
            case "*B":
                // a set bit bypasses the zone; a clear bit restores a bypassed one
                for (int i = 0; i < zoneCount; i++) {
                    bypassed[i] = bit(frame, i);
                }
                return reply('*', 'B', true);
            case "@C": {
                boolean right = text(frame, 7, 15).equals(devicePassword);
                if (right) {
                    devicePassword = text(frame, 22, 15);
                }
                return reply('@', 'C', right);
            }
            case "*P":
                keepAlives++;
                return null;
            default:
                return null;
        }
    }

    /**
     * One accepted TCP link from the IOTC/RDT stand-in.
     */
    private class Link extends Thread {
        private final Socket socket;
        private DataOutputStream out;
        private volatile ScheduledFuture<?> status;

        Link(Socket socket) {
            super("panel-link");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                String presented = new String(read(in), StandardCharsets.US_ASCII);
                if (!presented.equals(uid)) {
                    send(new byte[]{0});
                    return;
                }
                links.add(this);
                send(new byte[]{1});
                send(modelFrame());
                boolean loggedIn = false;
                while (true) {
                    byte[] frame = read(in);
                    if (frame.length < 9) {
                        continue;
                    }
                    String command = "" + (char) frame[3] + (char) frame[4];
                    if (command.equals("@T")) {
                        return;
                    } else if (command.equals("@L")) {
                        if (!text(frame, 7, 15).equals(getDevicePassword())) {
                            return;
                        }
                        if (!loggedIn) {
                            loggedIn = true;
                            status = ticker.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        send(statusFrame());
                                    } catch (IOException e) {
                                        close();
                                    }
                                }
                            }, 0, 1000, TimeUnit.MILLISECONDS);
                        }
                    } else if (loggedIn) {
                        byte[] reply = command(command, frame);
                        if (reply != null) {
                            send(reply);
                        }
                    }
                }
            } catch (IOException e) {
                // link closed by the app
            } finally {
                close();
            }
        }

        private byte[] read(DataInputStream in) throws IOException {
            byte[] frame = new byte[in.readUnsignedShort()];
            in.readFully(frame);
            return frame;
        }

        private synchronized void send(byte[] frame) throws IOException {
            out.writeShort(frame.length);
            out.write(frame);
            out.flush();
        }

        void close() {
            if (status != null) {
                status.cancel(false);
            }
            links.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
