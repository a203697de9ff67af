package com.pridero.epaper.android2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** What the tests share: waiting on the app's threads, and a logged-in session on the stub server. */
public final class AppTestSupport {

    static {
        // On Android, URL.getContent() of an http image answers its InputStream, which the detail
        // screen's ads read; the JVM under Robolectric answers an AWT image source instead.
        try {
            // The factory ignores the MIME type, so every content type answers the raw stream,
            // which the reader owns and closes.
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // each Robolectric sandbox loads this class anew; the JVM keeps the first factory
        }
    }

    /**
     * Static helpers only; never instantiated.
     */
    private AppTestSupport() {
    }

    /**
     * Runs the main looper, letting the app's AsyncTasks, timers and Volley threads work, until the
     * condition holds. The looper's clock moves on as the real one does, so delayed posts run too.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Thirty seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round moves the paused main looper 20 ms and runs what is due, then sleeps 20
            // ms so the background threads keep pace with it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition runs on the test thread after the posts of that round; an exception it
            // throws ends the wait.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Registers a new device with the stub server and saves the login session as MainActivity does. */
    public static SessionManagement login(Context context) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device_type", "android"));
        // A random callback token, so each test registers as a new device.
        params.add(new BasicNameValuePair("callback_token", UUID.randomUUID().toString()));
        JSONObject reply = new JsonParser().makeHttpRequest(UrlUtils.UrlRegisterWithServer, "POST", params);
        SessionManagement sessionManagement = new SessionManagement(context);
        // A null reply, when the stub server is down, throws here; the order is token, rid,
        // username.
        sessionManagement.initiateLoginSession(reply.getString("token"), reply.getString("rid"), reply.getString("username"));
        return sessionManagement;
    }
}
