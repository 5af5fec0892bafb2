/*
 * Broadcast receiver that, on any broadcast, starts MyFirebaseMessagingService unless
 * ActivityManager already lists a running service with the same class name.
 */
package com.p4g.VICFires;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiver extends BroadcastReceiver {
    private final String TAG = "GCMReceiver";

    public GCMReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "GCM called");
        // The instance is created only to get its class for the running check and the start
        // intent.
        MyFirebaseMessagingService myService = new MyFirebaseMessagingService();
        if(!isMyServiceRunning(myService.getClass(), context)) {
            context.startService(new Intent(context, myService.getClass()));
        }
    }

    /**
     * Scans every running service the system reports, with no cap, and compares fully qualified
     * class names; the outcome is logged either way.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }
}
