// Stand-in for the Play Services class GoogleApiAvailability, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Always reports the services as available; the error dialog only says they are not.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Play Services checks the installed services here. This stub never does.
        return ConnectionResult.SUCCESS;
    }

    /** No error code can be resolved by the user here. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** A plain dialog saying the services are unavailable; requestCode is not used. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
