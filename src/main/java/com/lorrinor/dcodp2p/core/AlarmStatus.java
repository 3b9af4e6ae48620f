/*
 * Decodes a raw status frame into partition, zone, diagnostic and light states, and compares two
 * such snapshots. The constructor reads the BluguardMessage byte array at fixed offsets, chosen by
 * the parameter length (32, 16 or 9) and the two-character command. Any other combination leaves
 * the all-zero defaults. The copy constructor takes a deep snapshot of a decoded status, so a
 * later poll can be checked against it with the static isHAEqual, isStatusEqual and
 * isPartitionStatusEqual helpers.
 */
package com.lorrinor.dcodp2p.core;

import android.util.Log;

import java.util.Arrays;

public class AlarmStatus {

    /**
     * Log tag for the raw-byte dump printed on every parse.
     */
    private static final String TAG = "bytes";

    public PartitionStatus partition1Status;
    public PartitionStatus partition2Status;
    public PartitionStatus partition3Status;
    public PartitionStatus partition4Status;
    /**
     * Eight zones per partition; the 32-zone layout fills all four arrays, while the smaller
     * layouts fill only the first one or two.
     */
    public ZoneStatus[] partition1ZoneStatus;
    public ZoneStatus[] partition2ZoneStatus;
    public ZoneStatus[] partition3ZoneStatus;
    public ZoneStatus[] partition4ZoneStatus;
    public boolean isPartitioned;
    public SystemDiagnostic systemDiagnostic;

    /**
     * 32 on/off light states, one per bit of up to four bytes in the frame.
     */
    public HAStatus[] lightsStatus;

    /**
     * Builds an all-zero state with every element allocated, so decoding and copying can write
     * status fields without null checks.
     */
    private AlarmStatus() {
        partition1Status = new PartitionStatus();
        partition2Status = new PartitionStatus();
        partition3Status = new PartitionStatus();
        partition4Status = new PartitionStatus();

        partition1ZoneStatus = new ZoneStatus[8];
        partition2ZoneStatus = new ZoneStatus[8];
        partition3ZoneStatus = new ZoneStatus[8];
        partition4ZoneStatus = new ZoneStatus[8];

        for (int i = 0; i < partition1ZoneStatus.length; i++) {
            partition1ZoneStatus[i] = new ZoneStatus();
            partition2ZoneStatus[i] = new ZoneStatus();
            partition3ZoneStatus[i] = new ZoneStatus();
            partition4ZoneStatus[i] = new ZoneStatus();
        }

        isPartitioned = false;

        systemDiagnostic = new SystemDiagnostic();

        lightsStatus = new HAStatus[32];
        for (int i = 0; i < lightsStatus.length; i++){
            lightsStatus[i] = new HAStatus();
        }
    }

    /**
     * Deep copy: the fresh objects built by this() receive only the int status values, so a change
     * to the copy never alters the source, and the reverse also holds.
     */
    public AlarmStatus (AlarmStatus status){
        this();
        partition1Status.status = status.partition1Status.status;
        partition2Status.status = status.partition2Status.status;
        partition3Status.status = status.partition3Status.status;
        partition4Status.status = status.partition4Status.status;
        for (int i = 0; i < partition1ZoneStatus.length; i++) {
            partition1ZoneStatus[i].status = status.partition1ZoneStatus[i].status;
            partition2ZoneStatus[i].status = status.partition2ZoneStatus[i].status;
            partition3ZoneStatus[i].status = status.partition3ZoneStatus[i].status;
            partition4ZoneStatus[i].status = status.partition4ZoneStatus[i].status;
        }
        isPartitioned = status.isPartitioned;
        systemDiagnostic.acStatus.status = status.systemDiagnostic.acStatus.status;
        systemDiagnostic.battery.status = status.systemDiagnostic.battery.status;
        systemDiagnostic.cmsReporting.status = status.systemDiagnostic.cmsReporting.status;
        systemDiagnostic.siren.status = status.systemDiagnostic.siren.status;
        systemDiagnostic.telLineConnection.status = status.systemDiagnostic.telLineConnection.status;
        systemDiagnostic.timer.status = status.systemDiagnostic.timer.status;
        systemDiagnostic.userReporting.status = status.systemDiagnostic.userReporting.status;
        for (int i = 0; i < lightsStatus.length; i++){
            lightsStatus[i].status = status.lightsStatus[i].status;
        }
    }

    /**
     * Offsets index the whole frame, header included, as BluguardMessage keeps it. The array must
     * be at least 49, 31 or 20 bytes long for lengths 32, 16 and 9, or indexing throws. A length
     * or command outside the listed pairs leaves the defaults, so an unrecognised frame reads as
     * the all-zero state.
     */
    private AlarmStatus(byte[] parameter, String command, int parameterLength){
        this();
        Log.d(TAG, "AlarmStatus: " + Arrays.toString(parameter));
        byte lightsStatus1, lightsStatus2, lightsStatus3, lightsStatus4;
        if (parameterLength == 32){
            if(command.equals(">A") || command.equals("!A")) {
                // Byte 7 marks partitioning: 0x55 means not partitioned, 0x66 means partitioned,
                // and any other value is read from bit 0.
                if(parameter[7] == 0x55 || parameter[7] == 0x66) {
                    this.isPartitioned = parameter[7] != 0x55;
                }else {
                    this.isPartitioned = (parameter[7] & 0x01) == 0x01;
                }
                // Bytes 8 to 39 hold one zone each, eight per partition, with the state in the low
                // nibble; for example, partition 4 zone 0 comes from byte 32 (i = 1, 1 + 7 + 24).
                for (int i = 1; i < 9; i++) {
                    this.partition1ZoneStatus[i-1].status = parameter[i+7] & 0x0f;
                    this.partition2ZoneStatus[i-1].status = parameter[i+7+8] & 0x0f;
                    this.partition3ZoneStatus[i-1].status = parameter[i+7+16] & 0x0f;
                    this.partition4ZoneStatus[i-1].status = parameter[i+7+24] & 0x0f;
                }
                // Partition states arrive as ASCII digits, so subtracting 0x30 gives the number:
                // '2' (0x32) becomes 2, shown as Emergency.
                this.partition1Status.status = parameter[40] - 0x30;
                this.partition2Status.status = parameter[41] - 0x30;
                this.partition3Status.status = parameter[42] - 0x30;
                this.partition4Status.status = parameter[43] - 0x30;
                // Bit n of byte 44 feeds one diagnostic flag: bit 0 acStatus, 1 timer, 2 siren, 3
                // battery, 4 cmsReporting, 5 userReporting, 6 telLineConnection; bit 7 is not
                // read. Masking after the shift drops any sign extension of the signed byte.
                byte systemStatus = parameter[44];
                this.systemDiagnostic.acStatus.status = systemStatus & 0x01;
                this.systemDiagnostic.timer.status = systemStatus >> 1 & 0x01;
                this.systemDiagnostic.siren.status = systemStatus >> 2 & 0x01;
                this.systemDiagnostic.battery.status = systemStatus >> 3 & 0x01;
                this.systemDiagnostic.cmsReporting.status = systemStatus >> 4 & 0x01;
                this.systemDiagnostic.userReporting.status = systemStatus >> 5 & 0x01;
                this.systemDiagnostic.telLineConnection.status = systemStatus >> 6 & 0x01;

                lightsStatus1 = parameter[45];
                lightsStatus2 = parameter[46];
                lightsStatus3 = parameter[47];
                lightsStatus4 = parameter[48];
                // Bit i of lights byte k sets light 8k + i, so bit 3 of byte 46 (k = 1) is light
                // 11.
                for(int i = 0; i < 8; i++){
                    this.lightsStatus[i].status = (0x01 & (lightsStatus1 >> i));
                    this.lightsStatus[i+8].status = (0x01 & (lightsStatus2 >> i));
                    this.lightsStatus[i+16].status = (0x01 & (lightsStatus3 >> i));
                    this.lightsStatus[i+24].status = (0x01 & (lightsStatus4 >> i));
                }
            }
        }else if (parameterLength == 16){
            if(command.equals("#A") || command.equals("=A")) {

                // In this layout the partition byte sits between the zone blocks: partition 1
                // zones use bytes 8 to 15, byte 16 is the partition marker, and partition 2 zones
                // use bytes 17 to 24 (i + 7 + 9).
                for (int i = 1; i < 9; i++) {
                    this.partition1ZoneStatus[i-1].status = parameter[i+7] & 0x0f;
                    this.partition2ZoneStatus[i-1].status = parameter[i+7+9] & 0x0f;
                }
                if(parameter[16] == 0x55 || parameter[16] == 0x66) {
                    this.isPartitioned = parameter[16] != 0x55;
                }else {
                    this.isPartitioned = (parameter[16] & 0x01) == 0x01;
                }
                // Partition states are at 25 and 26, diagnostics at 27 and lights at 29 and 30;
                // byte 28 is not read, and lights 16 to 31 stay off.
                this.partition1Status.status = parameter[25] - 0x30;
                this.partition2Status.status = parameter[26] - 0x30;
                byte systemStatus = parameter[27];
                this.systemDiagnostic.acStatus.status = systemStatus & 0x01;
                this.systemDiagnostic.timer.status = systemStatus >> 1 & 0x01;
                this.systemDiagnostic.siren.status = systemStatus >> 2 & 0x01;
                this.systemDiagnostic.battery.status = systemStatus >> 3 & 0x01;
                this.systemDiagnostic.cmsReporting.status = systemStatus >> 4 & 0x01;
                this.systemDiagnostic.userReporting.status = systemStatus >> 5 & 0x01;
                this.systemDiagnostic.telLineConnection.status = systemStatus >> 6 & 0x01;

                lightsStatus1 = parameter[29];
                lightsStatus2 = parameter[30];
                for(int i = 0; i < 8; i++){
                    this.lightsStatus[i].status = (0x01 & (lightsStatus1 >> i));
                    this.lightsStatus[i+8].status = (0x01 & (lightsStatus2 >> i));
                }
            }
        }else if(parameterLength == 9){
            // Nine-zone layout: eight zones for partition 1, plus a single zone 0 for partition 2
            // at byte 16; isPartitioned stays false and only partition 1 gets a state.
            if(command.equals("(A") || command.equals("#A") || command.equals(")A")) {
                for (int i = 1; i < 9; i++) {
                    this.partition1ZoneStatus[i - 1].status = parameter[i + 7] & 0x0f;
                }
                this.partition2ZoneStatus[0].status = parameter[16] & 0x0f;

                this.partition1Status.status = parameter[17] - 0x30;
                byte systemStatus = parameter[18];
                this.systemDiagnostic.acStatus.status = systemStatus & 0x01;
                this.systemDiagnostic.timer.status = systemStatus >> 1 & 0x01;
                this.systemDiagnostic.siren.status = systemStatus >> 2 & 0x01;
                this.systemDiagnostic.battery.status = systemStatus >> 3 & 0x01;
                this.systemDiagnostic.cmsReporting.status = systemStatus >> 4 & 0x01;
                this.systemDiagnostic.userReporting.status = systemStatus >> 5 & 0x01;
                this.systemDiagnostic.telLineConnection.status = systemStatus >> 6 & 0x01;

                // There is only one lights byte here, so lights 8 to 31 keep their default off.
                lightsStatus1 = parameter[19];
                for (int i = 0; i < 8; i++) {
                    this.lightsStatus[i].status = (0x01 & (lightsStatus1 >> i));
                }
            }
        }
    }

    /**
     * Passes the message's full byte array, not a trimmed payload, which is why the offsets above
     * count from the frame's first byte.
     */
    public AlarmStatus(BluguardMessage message, String command, int parameterLength){
        this(message.parameter, command, parameterLength);
    }

    /**
     * Returns false at the first of the 32 lights whose on/off state differs; partitions, zones
     * and diagnostics are not compared.
     */
    public static boolean isHAEqual(AlarmStatus previousAlarmStatus, AlarmStatus newAlarmStatus){
        for (int i = 0; i < 32; i++){
            if(previousAlarmStatus.lightsStatus[i].status != newAlarmStatus.lightsStatus[i].status){
                return false;
            }
        }
        return true;
    }

    /**
     * Walks zone indices 0 to 31, mapping i to partition i / 8 + 1 and zone i % 8, so i = 19
     * checks partition 3 zone 3; it stops at the first difference.
     */
    public static boolean isStatusEqual(AlarmStatus previousAlarmStatus, AlarmStatus newAlarmStatus) {
        for (int i = 0; i < 32; i++) {
            if (i >= 0 && i < 8) {
                if (previousAlarmStatus.partition1ZoneStatus[i].status != newAlarmStatus.partition1ZoneStatus[i].status)
                    return false;
            } else if (i >= 8 && i < 16) {
                if (previousAlarmStatus.partition2ZoneStatus[i - 8].status != newAlarmStatus.partition2ZoneStatus[i - 8].status)
                    return false;
            } else if (i >= 16 && i < 24) {
                if (previousAlarmStatus.partition3ZoneStatus[i - 16].status != newAlarmStatus.partition3ZoneStatus[i - 16].status)
                    return false;
            } else if (i >= 24 && i < 32) {
                if (previousAlarmStatus.partition4ZoneStatus[i - 24].status != newAlarmStatus.partition4ZoneStatus[i - 24].status)
                    return false;
            }
        }
        return true;
    }

    /**
     * Compares only the four partition states; none of the three helpers looks at isPartitioned or
     * the diagnostics.
     */
    public static boolean isPartitionStatusEqual(AlarmStatus previousAlarmStatus, AlarmStatus newAlarmStatus){
        return previousAlarmStatus.partition1Status.status == newAlarmStatus.partition1Status.status
                && previousAlarmStatus.partition2Status.status == newAlarmStatus.partition2Status.status
                && previousAlarmStatus.partition3Status.status == newAlarmStatus.partition3Status.status
                && previousAlarmStatus.partition4Status.status == newAlarmStatus.partition4Status.status;
    }
 }
