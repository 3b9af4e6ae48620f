/*
 * Disconnects the shared CommApis instance when the screen turns off and relaunches SplashScreen
 * from the given activity when it turns on.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvotia.sampleRDT.CommApis;

public class ScreenOffReceiver extends BroadcastReceiver {

    private CommApis m_commApis;
    private Activity activity = null;

    /**
     * Only the Activity constructor sets m_commApis and activity, and onReceive needs them for
     * both actions.
     */
    public ScreenOffReceiver(){

    }

    public ScreenOffReceiver(Activity context){
        m_commApis = CommApis.getInstance(context);
        activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("onReceive", "Power button is pressed.");
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            m_commApis.disconnect();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Intent i = new Intent(activity, SplashScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }
}
