/*
 * Launch screen that picks the next screen after a fixed 2 s wait. While it waits, it subscribes
 * to the "Notifications" topic and requests a JSON list of advertisement images. checkLastOpened
 * runs before the timer starts, so the time-window flag is ready when the timer reads it. The
 * Volley response fills aryImageUrls on its own schedule. When the timer finishes,
 * AdsImageActivity gets the URLs if any arrived and the last recorded open is at least 15 minutes
 * old (or none is stored); otherwise DevicesActivity opens.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorrinor.dcodp2p.models.JsonImage;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Read from the system property "dcodp2p.ads.url", falling back to the default given here when
     * it is unset.
     */
    private String urlGetImage = System.getProperty("dcodp2p.ads.url", "http://127.0.0.1:8711/advertisements/json");

    private ArrayList<String> aryImageUrls = new ArrayList<>();
    /**
     * The 'Z' is a literal and no time zone is set, so both format and parse use the device's
     * default zone, and they agree with each other.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Stays false on first launch and when the stored time cannot be parsed, which allows the ads
     * screen.
     */
    private boolean isLastOpenWithin15mins = false;
    private CountDownTimer cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        FirebaseMessaging.getInstance().subscribeToTopic("Notifications");
        checkLastOpened();
        requestImageUrl();
        // The decision uses whatever URLs the request has added within 2000 ms. A slower or failed
        // response leaves the list empty and leads to DevicesActivity. The 1000 ms ticks do
        // nothing. Leaving the screen before then cancels it (onDestroy).
        cdt = new CountDownTimer(2000, 1000) {
            @Override
            public void onFinish() {
                // Example: three URLs received and the last recorded open 20 minutes ago give
                // AdsImageActivity; the same URLs with an open 5 minutes ago give DevicesActivity.
                if(aryImageUrls.size() != 0 && !isLastOpenWithin15mins) {
                    Intent i = new Intent(SplashScreen.this, AdsImageActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putStringArrayListExtra("aryImageUrls", aryImageUrls);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(SplashScreen.this, DevicesActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            }
            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish from launching another screen after this one is gone; after
        // onFinish has already run, the cancel does nothing.
        cdt.cancel();
    }

    private void requestImageUrl() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlGetImage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an array of objects, each with string fields "id" and "url". URLs
                    // are copied only after every element parses, so one bad element adds none of
                    // them.
                    JSONArray responseArr = new JSONArray(response);
                    List<JsonImage> list = new ArrayList<>();

                    for(int i = 0; i < responseArr.length(); i++){
                        JsonImage jsonImage = new JsonImage();
                        JSONObject responseObj = responseArr.getJSONObject(i);
                        jsonImage.setId(responseObj.getString("id"));
                        jsonImage.setUrl(responseObj.getString("url"));
                        list.add(jsonImage);
                    }

                    for(int i = 0; i < list.size(); i++){
                        aryImageUrls.add(list.get(i).getUrl());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isInternetAvailable()){
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A new request queue is created on each call to this method.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }

    public boolean isInternetAvailable() {
        try {
            // Succeeds only if the host name resolves; the comparison with "" is never equal, so
            // any resolved address returns true and any exception returns false.
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }

    private void checkLastOpened(){
        Date date = Calendar.getInstance().getTime();
        String currTime = dateFormat.format(date);

        SharedPreferences prefs = getSharedPreferences("DateTime", Context.MODE_PRIVATE);
        String lastOpenDateTime = prefs.getString("lastOpen", "");
        // On first launch, the current time is stored and the flag stays false.
        if(TextUtils.isEmpty(lastOpenDateTime)){
            SharedPreferences.Editor editor = getSharedPreferences("DateTime", Context.MODE_PRIVATE).edit();
            editor.putString("lastOpen", currTime);
            editor.apply();
        } else {
            try {
                Date lastOpen = dateFormat.parse(lastOpenDateTime);
                // Whole minutes by integer division: a stored time of 10:00:00 with now 10:14:59
                // gives 899 s, i.e. 14 min, so it counts as within 15. At 10:15:00 it gives 15,
                // and the stored time is replaced. A clock set back gives a negative difference,
                // which also counts as within.
                long diffInMilli = date.getTime() - lastOpen.getTime();
                long diffInSec = diffInMilli / 1000;
                long diffInMin = diffInSec / 60;
                // The stored time is refreshed only at 15 minutes or more, so repeated opens
                // inside the window keep measuring from the same earlier open.
                if(diffInMin >= 15){
                    SharedPreferences.Editor editor = getSharedPreferences("DateTime", Context.MODE_PRIVATE).edit();
                    editor.putString("lastOpen", currTime);
                    editor.apply();
                    isLastOpenWithin15mins = false;
                } else {
                    isLastOpenWithin15mins = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
