/*
 * Broadcast receiver that logs each delivery and then calls wait with a one-second timeout,
 * logging any exception it throws; the intent itself is not read.
 */
package com.p4g.VICFires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FirebaseDataReceiver extends BroadcastReceiver{
    private final String TAG = "FirebaseDataReceiver";
    private Context myContext;
    private Intent myIntent;


    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d(TAG,"I'm in!!!");
        try{
            wait(1000);
        } catch (Exception e){
            Log.d(TAG,"help ");
        }
    }

}
