/*
 * Fetches a GCM registration token for the app's sender id and stores it through
 * SessionManagement; onHandleIntent runs on the IntentService worker thread, and any failure is
 * only logged, leaving no token stored. logout deletes the instance ID on a separate new thread.
 */
package com.pridero.epaper.android2.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";
    InstanceID instanceId;

    SessionManagement sessionManagement;

    String gcmRegistrationToken;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            instanceId = InstanceID.getInstance(this);
            // getToken is a blocking network call, which is allowed here because onHandleIntent
            // runs off the main thread.
            gcmRegistrationToken = instanceId.getToken(getString(R.string.sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sessionManagement = new SessionManagement(this);
            sessionManagement.saveGcmRegistrationToken(gcmRegistrationToken);
        } catch (Exception e) {
            Log.d(TAG, "Failed to get gcm token.", e);
        }
    }

    /**
     * Returns at once; errors from deleteInstanceID are only printed, and the caller gets no
     * signal of success or completion.
     */
    public void logout() {
        instanceId = InstanceID.getInstance(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    instanceId.deleteInstanceID();
                } catch (Exception bug) {
                    bug.printStackTrace();
                }
            }
        });
        thread.start();

    }
}
