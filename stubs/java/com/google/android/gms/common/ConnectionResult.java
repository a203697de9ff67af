// Stand-in for the Play Services class ConnectionResult, used because the
// Play Services app (the device service) is not on these machines.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
