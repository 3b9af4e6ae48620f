/*
 * Holds one light's on/off state; toString maps 0 to Off and 1 to On, and throws on other values.
 */
package com.lorrinor.dcodp2p.core;

public class HAStatus {
    public int status;
    public final String[] STATUSES = {"Off", "On"};

    public HAStatus(){
        this.status = 0;
    }

    public HAStatus(int status){
        this.status = status;
    }

    @Override
    public String toString(){
        return this.STATUSES[this.status];
    }
}
