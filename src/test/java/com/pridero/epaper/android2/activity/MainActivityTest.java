/*
 * Drives MainActivity under Robolectric through three launch outcomes: a first start that
 * registers and opens the news list, a registration whose server cannot be reached, and a later
 * start that shows a splash before opening the list. Robolectric only records the services an
 * activity starts, so each registration test starts RegistrationIntentService itself from the
 * recorded intent. The tests then wait for the started activity or the toast, and read
 * SessionManagement from the same context to see what the registration stored.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.gcm.RegistrationIntentService;
import com.pridero.epaper.android2.parser.JsonParser;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchRegistersWithTheServerAndOpensTheNewsList() throws Exception {
        // setup() takes the activity through create, start and resume, so whatever it starts on
        // launch is already recorded by its shadow.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // The recorded intent is handed to a service built by hand; startCommand(0, 1) passes no
        // flags and start id 1.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);

        // The activity opens FragmentsActivity only after the registration reply arrives, so the
        // test polls instead of checking at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FragmentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SessionManagement sessionManagement = new SessionManagement(activity);
        assertTrue(sessionManagement.isLoggedIn());
        HashMap<String, String> user = sessionManagement.getLoggedInUserDetails();
        // The generated name and token differ on each run, so only their shape is checked: the
        // prefix "user_" and a 32-character token.
        assertTrue(user.get(SessionManagement.KEY_USERNAME).startsWith("user_"));
        assertEquals(32, user.get(SessionManagement.KEY_USER_TOKEN).length());
    }

    @Test
    public void anUnreachableServerIsReportedAndTheScreenStays() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // nothing listens on port 1 of this machine
        activity.jsonParser = new JsonParser() {
            @Override
            public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
                return super.makeHttpRequest("http://127.0.0.1:1/", method, params);
            }
        };
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);

        waitFor(() -> "Server not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(new SessionManagement(activity).isLoggedIn());
    }

    @Test
    public void laterLaunchesShowTheSplashThenTheNewsList() {
        // Saving the display-screen flag on the shared application context makes the next
        // MainActivity take the splash path instead of registering.
        new SessionManagement(RuntimeEnvironment.getApplication()).saveDisplayScreen(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Nothing has started after 3400 ms of idle main-looper time, but something has after 100
        // ms more, which places the splash delay in (3400, 3500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(FragmentsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
