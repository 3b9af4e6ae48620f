/*
 * Holds one diagnostic flag: 0 prints as Fail and 1 as OK; toString throws on other values.
 */
package com.lorrinor.dcodp2p.core;

public class SystemStatus {
    public int status;
    public final String[] STATUSES = {"Fail", "OK"};

    public SystemStatus(){
        this.status = 0;
    }

    public SystemStatus(int status){
        this.status = status;
    }

    @Override
    public String toString(){
        return this.STATUSES[this.status];
    }

}
