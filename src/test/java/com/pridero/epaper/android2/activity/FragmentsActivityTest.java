/*
 * Robolectric tests of the news list screen against the stub server. They cover the first load
 * with ads mixed in, the drawer's regions and settings, pull-to-refresh, loading older news at the
 * end, a connection lost mid-load and a server with no ads. Shared helpers log in and open the
 * list, read a TextView's text, and tap a row with synthetic touches. Several tests swap
 * AsyncTask's executor through ShadowPausedAsyncTask, so background work runs only when the test
 * releases it. The tests read FragmentsActivity's fields loadMoreNotLoading and arrayListOfObjects
 * directly.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.login;
import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.dto.AdsGetSet;
import com.pridero.epaper.android2.dto.NewsByRegionGetSet;

import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.database.DatabaseHelper;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FragmentsActivityTest {

    /** Logs in, opens the news list and waits until its news and ads are shown. */
    static FragmentsActivity openNewsList() throws Exception {
        login(RuntimeEnvironment.getApplication());
        final FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class).setup().get();
        // Both conditions are needed: the load must have finished, and an ad at row 0 shows the
        // ads were merged into the list.
        waitFor(() -> activity.loadMoreNotLoading && activity.arrayListOfObjects.get(0) instanceof AdsGetSet);
        return activity;
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView, which makes a wrong layout fail
        // loudly.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the list's row at the given adapter position, as a finger would. */
    static void tapRow(RecyclerView recyclerView, int position) {
        // findViewByPosition returns null for rows that are not laid out, so only rows on screen
        // can be tapped.
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same spot, so it reads as a tap and not a
        // long press or a drag.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void newsListShowsTheNewestNewsWithAdsAtRowZeroAndEveryEleventhRow() throws Exception {
        FragmentsActivity activity = openNewsList();

        assertEquals("ePaper", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        // 22 rows is 20 news plus the two ads at rows 0 and 11.
        assertEquals(22, activity.arrayListOfObjects.size());
        assertEquals("Garden Fair", ((AdsGetSet) activity.arrayListOfObjects.get(0)).getTitle());
        assertEquals("Book Swap", ((AdsGetSet) activity.arrayListOfObjects.get(11)).getTitle());
        // Newest first: the news run from nid 125 at row 1 down to 106 at row 21, skipping the ad
        // at row 11.
        assertEquals("125", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(1)).getNewsNid());
        assertEquals("106", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(21)).getNewsNid());

        final RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        final View row = recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals("Town hall tidied", text(row, R.id.titleTextView));
        // The pattern is a three-letter month, a two-digit day and a time with seconds, so the
        // test does not depend on the exact clock value.
        assertTrue(text(row, R.id.dateTimeTextView).matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Hillside", text(row, R.id.regionNameTextView));
        // the thumbnail comes from the server through Volley: 64x48, unlike the 64x64 placeholder
        waitFor(() -> ((NetworkImageView) row.findViewById(R.id.networkImageView)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((NetworkImageView) row.findViewById(R.id.networkImageView)).getDrawable()).getBitmap().getHeight() == 48);
        // The ad row keeps its image as the first child of this layout.
        RelativeLayout adLayout = (RelativeLayout) recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.adImageViewRelativeLayout);
        assertTrue(((ImageView) adLayout.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void drawerListsRegionsAndSettingsAndShowsAPickedRegionsNews() throws Exception {
        final FragmentsActivity activity = openNewsList();
        final ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Waiting for three regions makes the flat positions used below hold.
        waitFor(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getChildrenCount(0) == 3);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        assertEquals("Region", adapter.getGroup(0));
        assertEquals("Riverside", adapter.getChild(0, 1));
        assertEquals("Settings", adapter.getGroup(1));
        assertEquals("My Profile", adapter.getChild(1, 0));
        assertEquals("About Us", adapter.getChild(1, 1));

        // flat positions: Region 0, its regions 1-3, Settings 4, My Profile 5, About Us 6
        drawer.performItemClick(null, 2, 0);
        waitFor(() -> activity.arrayListOfObjects.get(0) instanceof AdsGetSet);
        assertEquals("Riverside", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        // The picked region's id, 2, is stored under lastViewedRegionId; the default 0 would mean
        // nothing was saved.
        assertEquals(2, activity.getSharedPreferences("PatrikaPreferences", 0).getInt("lastViewedRegionId", 0));
        int news = 0;
        for (Object item : activity.arrayListOfObjects) {
            if (item instanceof NewsByRegionGetSet) {
                // The check uses contains, so extra text around the region name in the field still
                // passes.
                assertTrue(((NewsByRegionGetSet) item).getNewsRegionName().contains("Riverside"));
                news++;
            }
        }
        // Without this count an empty list would pass the loop above.
        assertTrue(news > 0);

        drawer.performItemClick(null, 5, 0);
        // Flat position 5 is My Profile, which starts MyProfileActivity.
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void pullToRefreshAddsNewerNewsAndScrollingToTheEndLoadsOlderNews() throws Exception {
        // an earlier visit cached the news ranked 11th to 20th, nids 115 down to 106
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The session login returns supplies the username and token for this direct request.
        HashMap<String, String> user = login(RuntimeEnvironment.getApplication()).getLoggedInUserDetails();
        params.add(new BasicNameValuePair("username", user.get("username")));
        params.add(new BasicNameValuePair("token", user.get("userToken")));
        // tid 0 is the same region id the cached rows and region times below are stored under.
        params.add(new BasicNameValuePair("tid", "0"));
        params.add(new BasicNameValuePair("start", "10"));
        params.add(new BasicNameValuePair("limit", "10"));
        JSONArray cached = new JsonParser().makeHttpRequest(UrlUtils.UrlGetNewsByRegion, "POST", params).getJSONArray("data");
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < cached.length(); i++) {
            JSONObject news = cached.getJSONObject(i);
            databaseHelper.insertNewsByRegions(news.getString("regions"), "0", news.getString("imgUrl"), news.getString("abstract"),
                    news.getString("title"), news.getString("created"), news.getString("nid"), news.getString("region_tids"));
        }
        SessionManagement sessionManagement = new SessionManagement(RuntimeEnvironment.getApplication());
        // The reply is newest first, so index 0 gives the newest cached time (max) and index 9 the
        // oldest (min).
        sessionManagement.saveRegionTime("0", "max", cached.getJSONObject(0).getString("created"));
        sessionManagement.saveRegionTime("0", "min", cached.getJSONObject(9).getString("created"));

        final FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class).setup().get();
        waitFor(() -> activity.loadMoreNotLoading && activity.arrayListOfObjects.get(0) instanceof AdsGetSet);
        // 11 rows is the 10 cached news plus the ad at row 0; no second ad, since row 11 would
        // follow the tenth news.
        assertEquals(11, activity.arrayListOfObjects.size());
        assertEquals("115", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(1)).getNewsNid());

        // The support library keeps its refresh listener in the private field mListener; calling
        // onRefresh directly stands in for a finished pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // After the refresh the 10 newer news (125 down to 116) sit above the cached 10: 20 news
        // plus ads at rows 0 and 11 give 22.
        waitFor(() -> activity.loadMoreNotLoading && activity.arrayListOfObjects.size() == 22);
        assertEquals("125", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(1)).getNewsNid());

        ((RecyclerView) activity.findViewById(R.id.fragmentRecyclerView)).scrollBy(0, 100000);
        // 28 rows is 22 plus an ad at row 22 and five older news at rows 23 to 27, ending with nid
        // 101.
        waitFor(() -> activity.loadMoreNotLoading && activity.arrayListOfObjects.size() == 28);
        assertEquals("101", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(27)).getNewsNid());
        assertTrue(activity.arrayListOfObjects.get(22) instanceof AdsGetSet);
    }

    @Test
    public void aConnectionLostDuringTheFirstLoadClosesTheWaitDialog() throws Exception {
        login(RuntimeEnvironment.getApplication());
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertRegions("1", "Hillside");
        List<Runnable> background = new ArrayList<Runnable>();
        // Tasks are collected into the list instead of run, so the test decides when the
        // background work happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class).setup().get();
        // The wait dialog is up while the first load is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the news arrive, then the connection drops before the screen takes them
        background.remove(0).run();
        // The network goes away after the background work has finished but before its result is
        // delivered on the main thread.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Idling runs the queued onPostExecute, which must close the dialog even though the
        // connection is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoAdsTheNewsStayListedAndAdsAreAskedForOnce() throws Exception {
        login(RuntimeEnvironment.getApplication());
        List<Runnable> held = new ArrayList<Runnable>();
        // Holding the tasks started during setup lets the parser be replaced before any request is
        // sent.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class).setup().get();
        final AtomicInteger adRequests = new AtomicInteger();
        // the server has no ads to give
        activity.jsonParser = new JsonParser() {
            @Override
            public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
                // Every other URL still goes to the stub server, so the news load is real.
                if (!url.equals(UrlUtils.UrlGetAds)) {
                    return super.makeHttpRequest(url, method, params);
                }
                adRequests.incrementAndGet();
                // The fake reply is {"data": []}, an empty ad list.
                return new JSONObject(Map.of("data", new JSONArray()));
            }
        };
        // One thread runs the held tasks one after another in queue order, and any tasks started
        // later as well.
        Executor background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        held.forEach(background::execute);
        // 20 rows is 20 news with no ad rows, since none were returned.
        waitFor(() -> adRequests.get() > 0 && activity.arrayListOfObjects.size() == 20);
        // About a second of looper and wall time lets any repeated ad request show up before the
        // count is checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, adRequests.get());
        assertEquals(20, activity.arrayListOfObjects.size());
        // With no ads, the newest news sits at row 0 instead of row 1.
        assertEquals("125", ((NewsByRegionGetSet) activity.arrayListOfObjects.get(0)).getNewsNid());
    }
}
