/*
 * Handles Firebase push messages and token refreshes. A data message with a "Message" field is
 * recorded as a FireNotification in FireGlobalData and shown as a high-priority notification for
 * its watch zone. Summary notifications follow for each watch zone, built from counts in DBHelper.
 * A new token is saved under "TokenId" in default preferences and, once WeatherGlobalData has
 * states, sent on through GetZoneData. Zone notifications use ids from 10 upward kept in
 * watchZoneId, and summaries use 1000 plus the zone's list position.
 */
package com.p4g.VICFires;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.p4g.FiresLibrary.DBHelper;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.FireNotification;
import com.p4g.FiresLibrary.GetZoneData;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.WeatherLibrary.WeatherGlobalData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static and bumped for every notification so each PendingIntent gets its own request code and
     * is not reused with an earlier intent.
     */
    public static int requestCode=0;
    int summaryCode = 1000;
    int notifCode= 9;
    /**
     * Maps each watch zone name to a fixed notification id, so a new message for the same zone
     * replaces the zone's earlier notification. The map lives only as long as this service
     * instance.
     */
    HashMap<String, Integer> watchZoneId = new HashMap<String, Integer>();

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        Log.d( TAG, "From: " + remoteMessage.getFrom() );

        // Data messages without a "Message" field are ignored entirely.
        if ( remoteMessage.getData().get( "Message" ) != null ) {
            if (FireGlobalData.getInstance() != null ) {

                FireNotification fireNotification = new FireNotification();
                fireNotification.message = remoteMessage.getData().get("Message");

                if (remoteMessage.getData().get("FireId") != null){
                    fireNotification.fireId = remoteMessage.getData().get("FireId");
                }

                if (remoteMessage.getData().get("WatchZone") != null){
                    fireNotification.watchZone = remoteMessage.getData().get("WatchZone");
                }

                if (remoteMessage.getData().get("IncidentDate") != null) {
                    String d = remoteMessage.getData().get("IncidentDate");
                    try {
                        // An unparsable date falls back to the current time; an absent one leaves
                        // reportDate unset.
                        fireNotification.reportDate = FireNotification.outFormat.parse(d);
                    }
                    catch (Exception e){
                        fireNotification.reportDate = Calendar.getInstance().getTime();
                    }
                }

                FireGlobalData.getInstance().addNotification(fireNotification);
            }

            String messageBody = remoteMessage.getData().get("Message");
            String msgType = remoteMessage.getData().get("Type");
            String watchZone = remoteMessage.getData().get("WatchZone");

            sendNotification(messageBody, msgType, watchZone);

        }
    }

    private void sendNotification( String messageBody, String msgType, String watchZone ) {



        Intent intent;
        intent = new Intent(this, VicMainActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("Type", "FireNotification");

        requestCode ++;
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity( this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);


        ArrayList<WatchZone> watchZoneData = FireGlobalData.getInstance().getWatchZoneData();

        int summaryId = summaryCode;

        Uri defaultSoundUri= Uri.parse( "android.resource://" + this.getBaseContext().getPackageName() + "/" + R.raw.notification);
        String title = "Latest for Watch Zone: " +  watchZone  ;

        // A message with no WatchZone uses the null key, which HashMap allows, so all such
        // messages share one id. The first zone seen gets id 10.
        if ( watchZoneId.get( watchZone ) == null ) {
            notifCode++;
            watchZoneId.put( watchZone, notifCode);
        }

        NotificationManager mNotificationManager =  ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
        // The channel id is the app's short name plus the zone. Creating an existing channel again
        // keeps its earlier importance, sound and vibration and updates only its name.
        String channelId =  App.appType.shortName() + watchZone;
        String channelName =  App.appType.appTitle() + " " + watchZone;;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel mChannel = new NotificationChannel( channelId, channelName, NotificationManager.IMPORTANCE_HIGH );

            mChannel.enableLights( true );
            mChannel.setLightColor( Color.RED );
            mChannel.enableVibration( true );
            mChannel.setVibrationPattern( new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 } );
            mChannel.setShowBadge( true );
            // From API 26 the channel's sound plays, not the one set on the builder.
            mChannel.setSound( defaultSoundUri, new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_NOTIFICATION ).build() );
            mNotificationManager.createNotificationChannel( mChannel );

        }

        NotificationCompat.Builder notificationBuilder ;

        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon( App.appType.notificationLogo())
                .setColor( Color.CYAN )
                .setContentTitle( title )
                .setContentText( messageBody )
                .setAutoCancel( true )
                .setPriority( Notification.PRIORITY_MAX )
                .setGroup(watchZone)
                .setSound( defaultSoundUri )
                .setContentIntent( pendingIntent );
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText( messageBody);
        notificationBuilder.setStyle( bigTextStyle );
        mNotificationManager.notify( watchZoneId.get( watchZone ), notificationBuilder.build() );


        //summary
        DBHelper db;


        // Every zone takes the next summary id even when its count is zero, so a zone's summary id
        // is fixed by its list position. For zones [A, B, C] with counts 2, 0 and 1, A gets id
        // 1000 "2 notifications", B gets nothing and C gets id 1002 "1 notification".
        for (WatchZone wz: watchZoneData) {

            db = new DBHelper(MyFirebaseMessagingService.this);
            int notCount = db.numberOfNotificationsForWatchZone(wz.name);

            if (notCount > 0) {

                title = "Watch Zone: " + wz.name + " summary";
                String add = "notifications";
                if (notCount == 1){
                    add = "notification";
                }

                messageBody = String.valueOf(notCount) + " " + add + " for Watch Zone. Tap here to open app.";



                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

                    // This equals the per-zone channel id built earlier when the zone names match,
                    // so the summary then shares that existing channel.
                    channelId =  App.appType.shortName() + wz.name;
                    channelName =  App.appType.appTitle() + " " + wz.name + " Summary";

                    NotificationChannel mChannel = new NotificationChannel( channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT );


                    mChannel.enableLights( true );
                    mChannel.setLightColor( Color.RED );
                    mChannel.enableVibration( true );
                    mChannel.setVibrationPattern( new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 } );
                    mChannel.setShowBadge( true );
                    mNotificationManager.createNotificationChannel( mChannel );

                }

                NotificationCompat.Builder notificationBuilderS = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon( App.appType.notificationLogo())
                        .setColor( Color.CYAN )
                        .setContentTitle( title )
                        .setContentText( messageBody )
                        .setAutoCancel( true )
                        .setPriority( Notification.PRIORITY_MAX )
                        .setGroup(wz.name)
                        .setContentIntent( pendingIntent );
                // The same BigTextStyle object is reused, with its text replaced by the summary
                // message.
                bigTextStyle.bigText( messageBody);
                notificationBuilderS.setStyle( bigTextStyle );
                mNotificationManager.notify( summaryId, notificationBuilderS.build() );
            }

            summaryId = summaryId + 1;

        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token: " + token);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.remove("TokenId");
        editor.putString("TokenId", token);
        // commit writes to disk before returning, so the token is saved before the zone request
        // below starts.
        editor.commit();

        if (token != null){
            // Watch zones are registered with the new token only once WeatherGlobalData has loaded
            // at least one state.
            if (WeatherGlobalData.getInstance().getStates().size() > 0){
                GetZoneData getZone = new GetZoneData(getBaseContext());
                getZone.executeRequest(token);
            }
        }

    }

}
