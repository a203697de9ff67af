// Stand-in for the Play Services class GcmListenerService, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A message arrives as an Intent started on this service (startService): its extras are the
 * message data, and an optional "from" extra names the sender. onStartCommand hands it to
 * onMessageReceived on the calling (main) thread, then stops itself for that start id.
 */
public abstract class GcmListenerService extends Service {

    public static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle data = new Bundle();
            if (intent != null && intent.getExtras() != null) {
                data.putAll(intent.getExtras());
            }
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            // Runs on the calling thread here. Play Services calls it on a background thread.
            onMessageReceived(from, data);
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called once per message; subclasses override it. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
