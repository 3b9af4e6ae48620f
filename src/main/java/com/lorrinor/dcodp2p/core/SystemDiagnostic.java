/*
 * Groups the seven pass/fail flags decoded from the diagnostic byte of a status frame, each a
 * SystemStatus that defaults to 0 (Fail).
 */
package com.lorrinor.dcodp2p.core;

public class SystemDiagnostic {
    public SystemStatus acStatus;
    public SystemStatus timer;
    public SystemStatus siren;
    public SystemStatus battery;
    public SystemStatus cmsReporting;
    public SystemStatus userReporting;
    public SystemStatus telLineConnection;

    public SystemDiagnostic(){
        acStatus = new SystemStatus();
        timer = new SystemStatus();
        siren = new SystemStatus();
        battery = new SystemStatus();
        cmsReporting = new SystemStatus();
        userReporting = new SystemStatus();
        telLineConnection = new SystemStatus();
    }

    /**
     * Copies the flags given in bit order (ac, timer, siren, battery, cms, user, tel line); a
     * missing one stays Fail.
     */
    public SystemDiagnostic(SystemStatus[] systemStatusList){
        this();
        // The array holds references to this object's own fields, so writing newList[i].status
        // updates them; the input may have at most seven entries, or the copy throws.
        SystemStatus[] newList = {acStatus, timer, siren, battery, cmsReporting, userReporting, telLineConnection};
        for(int i = 0; i < systemStatusList.length; i++){
            if(systemStatusList[i] != null) {
                newList[i].status = systemStatusList[i].status;
            }
        }
    }

    @Override
    public String toString(){
        // Prints in alphabetical field order (ac, battery, cmsReporting, siren, telLineConnection,
        // timer, userReporting), not the bit order used elsewhere; with only AC and battery OK the
        // result is OK OK Fail Fail Fail Fail Fail.
        SystemStatus[] systemStatusList = new SystemStatus[7];
        systemStatusList[0] = this.acStatus;
        systemStatusList[1] = this.battery;
        systemStatusList[2] = this.cmsReporting;
        systemStatusList[3] = this.siren;
        systemStatusList[4] = this.telLineConnection;
        systemStatusList[5] = this.timer;
        systemStatusList[6] = this.userReporting;

        String result = "";
        for(int i = 0; i < systemStatusList.length; i++) {
            result += systemStatusList[i].toString() + " ";
        }
        return result.trim();
    }
}
