/*
 * Launch screen that takes one of two paths, picked by a session flag. With the flag set, it waits
 * 3.5 seconds and opens FragmentsActivity. Otherwise it starts GCM registration if Play Services
 * are usable, then polls once a second on the main thread for the token that registration stores
 * in SessionManagement. When a token appears, ConnectToAppServerTask posts it to the app server,
 * and a reply carrying "rid" starts a login session and opens FragmentsActivity. The token and
 * parser fields are shared by the poll and the task, and both are set only on the registration
 * path.
 */
package com.pridero.epaper.android2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.gcm.RegistrationIntentService;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Request code passed to the Play Services error dialog so that its result can be told apart
     * from other requests.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created only on the registration path, and ConnectToAppServerTask uses it, so the task is
     * started only from that path.
     */
    JsonParser jsonParser;
    SessionManagement sessionManagement;
    /**
     * The poll writes this on the main thread just before executing the task, and the task's
     * background thread then reads it as the callback_token parameter.
     */
    String gcmRegistrationToken;
    ProgressBar progressBar;

    /**
     * Set only on the splash path and read by the delayed runnable in splashScreen, so that
     * runnable must not run before this is assigned.
     */
    Intent intent;

    /**
     * The Timer ticks on its own thread, while the handler is created in onCreate on the main
     * thread, so each tick's view work is posted back to the main thread.
     */
    Timer timer;
    TimerTask timerTask;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManagement = new SessionManagement(MainActivity.this);

        progressBar= (ProgressBar) findViewById(R.id.progressBar);

        // True sends the user on after the splash with no registration or server call, and false
        // runs the registration and polling flow.
        if(sessionManagement.getDisplayScreen()){
            // provide splashscreen for 3.5seconds
            progressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);

            intent = new Intent(MainActivity.this, FragmentsActivity.class);
            splashScreen(3500);

        }else{
            jsonParser = new JsonParser();

            // Start IntentService to register this application with GCM.
            if(checkPlayServices()){
                // Local variable that shadows the intent field, so the splash intent is left
                // untouched.
                Intent intent = new Intent(MainActivity.this, RegistrationIntentService.class);
                startService(intent);
            }

            // Task that executes every second until the GCM token is available
            handler = new Handler();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Shown on every tick, including the first one at time 0, so the
                                // bar stays visible while the token is awaited.
                                progressBar.setVisibility(View.VISIBLE);
                                // Get GCM registration token
                                gcmRegistrationToken = sessionManagement.getGcmRegistrationToken();
                                // Check if gcmRegistrationToken is available
                                if(gcmRegistrationToken != null && !gcmRegistrationToken.isEmpty()) {
                                    // Make a connection to the app server by posting request parameters
                                    new ConnectToAppServerTask().execute();
                                    // Stops the ticks and the timer's thread. If no token is ever
                                    // stored, polling goes on until the screen is destroyed.
                                    timer.cancel();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // First parameter is the code to execute,
            // 2nd parameter is the delay time in milliseconds
            // 3rd parameter is the delay between each execution
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable error shows the
     * platform's resolution dialog and any other error shows a toast; both return false, which
     * skips starting the registration service while polling still runs.
     */
    private boolean checkPlayServices() {
        boolean available = false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(MainActivity.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(MainActivity.this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(MainActivity.this, "This device does not support play services", Toast.LENGTH_SHORT).show();
            }
        }else{
            available = true;
        }
        return available;
    }

    /**
     * Posts device_type "android" and the stored token to the registration URL off the main
     * thread, and keeps the reply in jsonObject for onPostExecute to read on the main thread.
     */
    public class ConnectToAppServerTask extends AsyncTask<String, String, String> {

        String userToken;
        String rid, username;
        JSONObject jsonObject;

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("device_type", "android"));
            params.add(new BasicNameValuePair("callback_token", gcmRegistrationToken));

            String url = UrlUtils.UrlRegisterWithServer;
            // Getting JSON from url
            jsonObject = jsonParser.makeHttpRequest(url, "POST", params);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressBar.isShown()){
                progressBar.setVisibility(View.GONE);
            }
            try {
                if(jsonObject != null){
                    // Only "rid" is checked. If "token" or "username" is missing, getString throws
                    // and the catch shows the same "Server not found" toast. A reply without "rid"
                    // shows nothing and leaves the user on this screen.
                    if(jsonObject.has("rid")){

                        userToken = jsonObject.getString("token");
                        rid = jsonObject.getString("rid");
                        username = jsonObject.getString("username");
                        sessionManagement.initiateLoginSession(userToken, rid, username);
                        Intent intent = new Intent(MainActivity.this, FragmentsActivity.class);
                        // CLEAR_TOP with NEW_TASK reuses an existing FragmentsActivity and removes
                        // the activities above it, and this screen is not finished here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(MainActivity.this, "Server not found", Toast.LENGTH_LONG).show();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Server not found", Toast.LENGTH_LONG).show();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Server not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created only on the registration path, so it is null after a splash.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The new Handler uses the looper of the calling thread, here the main thread.
     */
    public void splashScreen(int delayMillis) {
        // Handler will be used to execute a task after delayMillis milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the fragments activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from FragmentsActivity
                // does not return to it.
                finish();
            }
        }, delayMillis);
    }
}
