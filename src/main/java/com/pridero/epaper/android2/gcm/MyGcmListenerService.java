/*
 * Handles each incoming GCM push: it reads title, nid, image URL and region tids from the message
 * bundle, saves a last viewed region id, posts a notification that opens NewsDetailActivity, and
 * then sets the load-latest flag in SessionManagement. The message values are copied into instance
 * fields first because sendNotification reads newsNid and newsImageUrl from those fields rather
 * than from parameters, so they must be assigned before it is called.
 */
package com.pridero.epaper.android2.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.activity.NewsDetailActivity;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.database.DatabaseHelper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import org.json.JSONArray;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";


    String newsTitle, newsRegionName, newsNid, newsRegionId;
    String newsRegionIds, newsImageUrl, newsAbstract, collapse_key;
    String dateTime;

    SessionManagement sessionManagement;

    DatabaseHelper databaseHelper;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // A new SessionManagement is built for each message, before any value is saved through it.
        sessionManagement = new SessionManagement(this);

        newsTitle = data.getString("title");
        newsNid = data.getString("nid");
        newsImageUrl = data.getString("imgUrl");
        newsRegionIds = data.getString("region_tids");

        // save last viewed region id
        try {
            // Three cases: a missing region_tids key saves region 0; an empty JSON array saves
            // nothing; otherwise the first element is saved, for example "[12,7]" stores 12.
            if (newsRegionIds != null) {
                JSONArray regionNameArray = new JSONArray(newsRegionIds);
                if (regionNameArray.length() != 0) {
                    newsRegionId = regionNameArray.getString(0);
                    // Integer.valueOf throws NumberFormatException for a non-numeric first
                    // element; the catch below absorbs it, so no region is saved but the
                    // notification is still sent.
                    sessionManagement.saveLastViewedRegionId(Integer.valueOf(newsRegionId));
                }
            } else {
                sessionManagement.saveLastViewedRegionId(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try block so a malformed region list never stops the notification.
        sendNotification(newsTitle);
        sessionManagement.saveLoadLattest(true);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {

        // nextInt(8999) yields 0 to 8998, so the value falls in 1000 to 9998; it serves as both
        // request code and notification id, so successive pushes usually get separate
        // notifications and PendingIntents, while two equal draws replace one another.
        int Unique_Integer_Number = new Random().nextInt(8999) + 1000;

        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("NEWS_NID", newsNid);
        intent.putExtra("NEWS_IMAGE_URL", newsImageUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Unique_Integer_Number /*Request code*/, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Sample News")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(Unique_Integer_Number /* ID of notification */, notificationBuilder.build());
    }
}
