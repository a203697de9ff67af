// Stand-in for the Play Services class InstanceID, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Makes one random token per app instance and keeps it in the app's SharedPreferences, so the
 * same token comes back across process restarts until deleteInstanceID() forgets it.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "gms_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new InstanceID(appContext != null ? appContext : context);
    }

    /** The arguments are not used: there is one token for the whole app instance. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (LOCK) {
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                // This is a local random UUID. Play Services fetches the token over the network,
                // which can block or fail.
                token = UUID.randomUUID().toString();
                if (!preferences.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("Could not save the instance token");
                }
            }
            return token;
        }
    }

    public void deleteInstanceID() throws IOException {
        synchronized (LOCK) {
            if (!preferences.edit().remove(KEY_TOKEN).commit()) {
                throw new IOException("Could not delete the instance token");
            }
        }
    }
}
