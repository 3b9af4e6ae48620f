/*
 * Receives the outcomes of protocol operations. Most methods report success, or a result object,
 * together with an int errorCode, while three argument-free ones report connection problems.
 * onRequestTimedOut names the kind of request that timed out through the nested TimeOutType enum.
 * onGetEventCompleted passes the raw BluguardMessage, and onStatusPollCompleted passes an
 * AlarmStatus.
 */
package com.lorrinor.dcodp2p.core;

public interface ProtocolCallback {
    void onDisconnected();
    void onLoginCompleted(boolean success, int errorCode);
    void onResetPasswordCompleted(boolean success, int errorCode);
    void onUpdateDeviceCompleted(String message, boolean success, int errorCode);
    void onAddDeviceCompleted(String message, boolean success, int errorCode);
    void onGetEventCompleted(boolean success, int errorCode, BluguardMessage message);
    void onArmingAlarmCompleted(boolean success, int errorCode);
    void onNightArmingAlarmCompleted(boolean success, int errorCode);
    void onToggleStatusCompleted(boolean success, int errorCode);
    void onStatusPollCompleted(AlarmStatus status, int errorCode);
    void onSosAlarmCompleted(boolean success, int errorCode);
    void onToggleAlarmCompleted(boolean success, int errorCode);
    void onToggleSosAlarmCompleted(boolean success, int errorCode);
    void onToggleHACompleted(boolean success, int errorCode);
    void onConnectError();
    void onRequestTimedOut(TimeOutType timeOutType);
    void onConnectionDropError();
    enum TimeOutType {SOS, Alarm, ToggleAlarm, ToggleSos, HomeAutomation, HomeAutomationAllOn, HomeAutomationAllOff, ZoneStatus, ResetPassword}
}
