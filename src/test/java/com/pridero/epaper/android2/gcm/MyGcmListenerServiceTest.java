/*
 * Follows one push message from arrival to the news list under Robolectric. The user is logged in
 * and a row for news 120 is already cached. A push for news 124 is delivered by starting
 * MyGcmListenerService with the message as intent extras. The test then checks the session flags
 * the service set and the single notification it posted. Last, it opens FragmentsActivity and
 * expects the pushed title to appear in the list.
 */
package com.pridero.epaper.android2.gcm;

import static com.pridero.epaper.android2.AppTestSupport.login;
import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.activity.FragmentsActivity;
import com.pridero.epaper.android2.activity.NewsDetailActivity;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.database.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    @Test
    public void pushStoresItsRegionPostsANotificationForTheNewsAndTheNextListLoadsTheLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(app);
        // the list was shown before: a region 2 row is cached, news 124 is not
        new DatabaseHelper(app).insertNewsByRegions("Riverside", "0", "", "", "Playground upgraded", "1700068533", "120", "[\"2\"]");

        // GcmListenerService.onStartCommand copies these extras into the message data. There is no
        // "from" extra, so the sender passed to onMessageReceived is null.
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("title", "Post office moves")
                .putExtra("nid", "124").putExtra("imgUrl", "http://x/124.png").putExtra("region_tids", "[\"2\",\"3\"]");
        // The start id 1 is the id that stopSelf receives. onMessageReceived runs during this
        // call, so its effects are visible to the very next line.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        SessionManagement session = new SessionManagement(app);
        // The expected region is 2, the first tid in ["2","3"], and the load-latest flag must be
        // raised for the list.
        assertEquals(2, session.getLastViewedRegionId());
        assertTrue(session.getLoadLattest());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's PendingIntent must start NewsDetailActivity with NEWS_NID set to the
        // pushed nid 124.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(shadowOf(posted.get(0).contentIntent).isActivityIntent());
        assertEquals(NewsDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("124", opens.getStringExtra("NEWS_NID"));

        FragmentsActivity list = Robolectric.buildActivity(FragmentsActivity.class).setup().get();
        // Setting up the activity must consume the load-latest flag.
        assertFalse(session.getLoadLattest());
        // the latest of region 2 comes first, below the ad
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.fragmentRecyclerView);
        // findViewByPosition gives null until that row is laid out, hence the null check. Position
        // 0 is the ad, so the first news row is at 1, and it must show the pushed title rather
        // than the cached row for 120.
        waitFor(() -> {
            View row = rows.getLayoutManager().findViewByPosition(1);
            return row != null && ((TextView) row.findViewById(R.id.titleTextView)).getText().toString().equals("Post office moves");
        });
    }
}
