// Stand-in for the Play Services class GoogleCloudMessaging, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
