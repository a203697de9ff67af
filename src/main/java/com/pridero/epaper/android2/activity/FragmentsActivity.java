/*
 * Shows a scrolling list of news for the region chosen in a navigation drawer, read from a local
 * database and mixed with ads at every 11th position. onCreate builds the drawer from cached
 * regions, or starts a timer that fetches them, then shows cached news or starts
 * GetNewsByRegionTask when the database check or a saved load-latest flag asks for it. Each news
 * fetch stores new items, rebuilds newsByRegionArrayList by matching each row's region tids
 * against the selected region, and shows the news. It then chains GetAdsTask, whose onPostExecute
 * calls getAdsOnPost to merge ads into the list. The boolean fields are shared state between these
 * steps: loadMoreNotLoading holds back pull-to-refresh, paging and ad taps until a list is placed.
 * The scroll position, selected region and per-region oldest and newest item times live in
 * SessionManagement so they outlast the activity.
 */
package com.pridero.epaper.android2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.adapter.ExpandableListViewAdapter;
import com.pridero.epaper.android2.adapter.RecyclerViewAdapter;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.database.DatabaseHelper;
import com.pridero.epaper.android2.dto.AdsGetSet;
import com.pridero.epaper.android2.dto.NewsByRegionGetSet;
import com.pridero.epaper.android2.dto.NewsRegionsGetSet;
import com.pridero.epaper.android2.dto.TidsGetSet;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity and its three AsyncTask inner classes share every field below; the tasks' callbacks
 * read and write the same lists and flags as the touch, scroll and drawer listeners.
 */
public class FragmentsActivity extends AppCompatActivity {

    //Declarations
    DatabaseHelper databaseHelper;

    /**
     * Sends the POST requests of all three tasks; each task checks the returned object for null
     * before reading its "data" array.
     */
    JsonParser jsonParser;

    /**
     * jsonObject here holds only GetAdsTask's reply; the other two tasks declare their own field
     * of the same name, which hides this one inside them. newsJSONObject is the item being parsed
     * in GetNewsByRegionTask's loop.
     */
    JSONObject jsonObject, newsJSONObject;
    /**
     * The "data" array of the latest news reply; its length decides newsFound.
     */
    JSONArray dataJSONArray;

    LinearLayoutManager linearLayoutManager;

    /**
     * Keeps state across launches of this screen: the selected region id, the first visible list
     * position, the load-latest flag and each region's oldest and newest item times used for
     * refresh and paging requests.
     */
    SessionManagement sessionManagement;

    Toolbar toolbar;
    TextView toolbar_title, loadMoreTextView;
    RecyclerView fragmentRecyclerView;

    /**
     * Region name read from the database for the toolbar title when a non-zero region is selected.
     */
    String newsRegionsArrayListOneItem = null;
    /**
     * i is a shared loop counter used by the region loops in onCreate and GetNewsRegionsTask and
     * by the item loop of GetNewsByRegionTask. lastViewedRegionId mirrors the session's region id;
     * 0 selects all cached news with the app name as title.
     */
    int i = 0, lastViewedRegionId = 0;

    ProgressBar progressBarBottom;

    //Ads
    Handler handler;
    /**
     * Created only when no regions are cached; it fires the region fetch every six hours and
     * onDestroy cancels it.
     */
    Timer timer;
    /**
     * Scratch values for the ad being parsed in GetAdsTask; imageEncoded also holds the last
     * result of encodeTobase64.
     */
    String adImage, adImageimg, adTitle, adNid, adLink, imageEncoded;
    Bitmap bitmapimg;
    AdsGetSet adsGetSet;
    Array primeIdArray;

    //pagination
    int limit = 20, numberOfAds = 0, adsCounter = 0, lastFirstVisiblePositionForScroll = 0;

    /**
     * Regions read from the database, in the same order as the drawer's region children, so a
     * child position indexes this list directly.
     */
    ArrayList<NewsRegionsGetSet> newsRegionsArrayList = new ArrayList<>();
    /**
     * Cached news for the selected region, rebuilt from the database by getNewsByRegionArrayList,
     * getNewsByRegionArrayListTitle and getNewsByRegionTidsArrayList; some of them replace the
     * list object instead of refilling it.
     */
    ArrayList<NewsByRegionGetSet> newsByRegionArrayList = new ArrayList<>();
    /**
     * One entry per cached row with its region tids as JSON text and its primary id, used to pick
     * out a region's rows.
     */
    ArrayList<TidsGetSet> tidsArrayList = new ArrayList<>();
    /**
     * Ads in server order; list position p is an ad slot when p is a multiple of 11 and uses ad p
     * / 11, or ad 0 when there are fewer ads.
     */
    ArrayList<AdsGetSet> adsArrayList = new ArrayList<>();

    /**
     * Rows handed to RecyclerViewAdapter: only NewsByRegionGetSet items after showNews, news with
     * AdsGetSet items at positions 0, 11, 22 and so on after getAdsOnPost.
     */
    ArrayList<Object> arrayListOfObjects = new ArrayList<>();

    /**
     * newsRegionId is the selected region id as text; displayNews sets it, GetNewsByRegionTask
     * overwrites it with the id it requests, and getNewsByRegionArrayList branches on it.
     * region_tidsString, tidString, dateTime and primeId are per-item scratch values.
     */
    String newsRegionId, userToken, username, region_tidsString, tidString, dateTime, primeId;

    //Expandable ListView
    ExpandableListView expandableListView;
    ExpandableListViewAdapter expandableListViewAdapter;
    /**
     * Maps each header text to its children: "Region" to the region names, "Settings" to the two
     * settings entries.
     */
    HashMap<String, List<String>> expandableListViewChildItemsHashMap;
    /**
     * The header order fixes the group positions handled in the child click listener: 0 for
     * regions, 1 for settings.
     */
    List<String> expandableListViewHeaderItemsList, regionsList, settingsItemsList;

    //Navigation Drawer
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;

    RecyclerViewAdapter recyclerViewAdapter;

    DisplayMetrics metrics;
    /**
     * noOfRegions is set from the size of a region reply and bounds the per-region time pass in
     * getNewsByRegionTidsArrayList; it stays 0 when the regions came from the cache.
     */
    int widthAdView, heightAdView, complexUnitDip, noOfRegions = 0;
    int adsSizeDif, topAdView, bottomAdView;
    float widthAdViewFloat, heightAdViewFloat, topAdViewFloat, bottomAdViewFloat;

    SwipeRefreshLayout swipe_refresh_layout;

    /**
     * loadMoreNotLoading is true once a list has been placed and no load is running; pull refresh,
     * paging and ad taps test it. scrollToRefresh marks a pull refresh for newer items,
     * loadMoreRefresh a page of older ones. getNewsByRegionTaskLoader decides whether a task shows
     * the blocking dialog; nothing sets it back to true, so only the first task can show it.
     * newsFound records whether the last news reply had items.
     */
    boolean newsFound = true, nIdCheck = false, scrollToRefresh = false, loadMoreRefresh = false, getNewsByRegionTaskLoader = true, loadMoreNotLoading = false;
    /**
     * adsPoast is true once getAdsOnPost ran without an exception, so a region change rebuilds the
     * list with ads. insertedInDatabase is set when a news row is inserted and cleared once region
     * times are saved from the cache. firstTime is set during a fetch when
     * databaseHelper.checkElements() returns true.
     */
    boolean adsPoast = false, insertedInDatabase = false, firstTime = false;

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes with Base64.DEFAULT, which wraps lines;
     * AdsGetSet stores this string as its image. A null bitmap, which GetBitmapfromUrl returns on
     * failure, gives null, and GetAdsTask then drops the ad.
     */
    public String encodeTobase64(Bitmap image) {
        if (image == null) {
            imageEncoded = null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return imageEncoded;
    }

    /**
     * Order matters here: findViewByIdClass must run before any view is touched, and
     * sessionManagement before anything reads the saved region or position; regions and cached
     * news are read before deciding whether to fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);

        sessionManagement = new SessionManagement(FragmentsActivity.this);
        sessionManagement.saveDisplayScreen(true);

        findViewByIdClass();

        swipe_refresh_layout.setColorSchemeResources(R.color.DB7024);
        try {
            // Pull-to-refresh starts a fetch only when a list is settled; otherwise, or when
            // offline, it just stops the spinner so it does not keep turning.
            swipe_refresh_layout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (isConnected()) {
                                if (loadMoreNotLoading) {
                                    // Takes the position saved by scrolling so the list returns
                                    // there after the refresh rebuilds it.
                                    lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                                    scrollToRefresh = true;
                                    // The swipe spinner already shows progress, so the blocking
                                    // dialog is suppressed; clearing loadMoreNotLoading blocks a
                                    // second refresh or page until this one is placed.
                                    getNewsByRegionTaskLoader = false;
                                    loadMoreNotLoading = false;
                                    // Start offset 0 with scrollToRefresh true makes
                                    // doInBackground send the region's newest stored time with
                                    // newer set to "true".
                                    new GetNewsByRegionTask().execute("" + sessionManagement.getLastViewedRegionId(), 0, limit);
                                } else {
                                    scrollToRefresh = false;
                                    swipe_refresh_layout.setRefreshing(false);
                                }
                            } else {
                                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                scrollToRefresh = false;
                                swipe_refresh_layout.setRefreshing(false);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        lastViewedRegionId = sessionManagement.getLastViewedRegionId();
        // 57 dp converted to pixels for the ad row height; on a 2.0 density screen this is 114.
        sessionManagement.saveAdHeight(getHeightAdView());
        jsonParser = new JsonParser();

        databaseHelper = new DatabaseHelper(this);

        // Fills newsByRegionArrayList from the cache for the saved region before anything else
        // reads it.
        getNewsByRegionTidsArrayList();

        //Setting UserName and Token
        HashMap<String, String> userDetailsHashMap = sessionManagement.getLoggedInUserDetails();
        username = userDetailsHashMap.get("username");
        userToken = userDetailsHashMap.get("userToken");

        //ToolBar
        setSupportActionBar(toolbar);

        // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true only for
        // the up event of a tap, so scrolls and flings are not treated as clicks.
        final GestureDetector gestureDetector = new GestureDetector(FragmentsActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // There is no adapter until showNews or getAdsOnPost sets one, so an empty cache shows an
        // empty list.
        fragmentRecyclerView.setAdapter(null);
        fragmentRecyclerView.setHasFixedSize(true);
        // Taps are handled in onInterceptTouchEvent, where the tapped child's position picks
        // either an ad link or a news detail screen.
        fragmentRecyclerView.addOnItemTouchListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && gestureDetector.onTouchEvent(e)) {
                            if (isConnected()) {
                                // Positions 0, 11, 22 and so on are ad slots in the mixed list,
                                // and getAdsOnPost sets loadMoreNotLoading true when it places
                                // that list.
                                if (recyclerView.getChildPosition(child) % 11 == 0 && loadMoreNotLoading) {
                                    // Saving the position first lets the list return to it when
                                    // this screen is built again after the web view.
                                    lastFirstVisiblePositionForScroll = ((LinearLayoutManager) fragmentRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                    sessionManagement.saveVisiblePositionForScroll(lastFirstVisiblePositionForScroll);
                                    // The ad index is position / 11: a tap at position 22 opens ad
                                    // 2 when at least three ads are held, else ad 0, which matches
                                    // how getAdsOnPost filled that slot. An ad with a null link
                                    // also falls back to ad 0.
                                    if (adsArrayList.size() > recyclerView.getChildPosition(child) / 11) {
                                        if (adsArrayList.get(recyclerView.getChildPosition(child) / 11).getAdLink() != null) {
                                            openLink(adsArrayList.get(recyclerView.getChildPosition(child) / 11).getAdLink(), adsArrayList.get(recyclerView.getChildPosition(child) / 11).getTitle());
                                        } else {
                                            openLink(adsArrayList.get(0).getAdLink(), adsArrayList.get(0).getTitle());
                                        }
                                    } else {
                                        openLink(adsArrayList.get(0).getAdLink(), adsArrayList.get(0).getTitle());
                                    }
                                } else {
                                    try {
                                        // Any other tapped row is cast to news; if it holds an ad,
                                        // the ClassCastException is caught and the tap opens
                                        // nothing.
                                        NewsByRegionGetSet newsByRegionGetSet = (NewsByRegionGetSet) arrayListOfObjects.get(recyclerView.getChildPosition(child));
                                        Intent intent = new Intent(FragmentsActivity.this, NewsDetailActivity.class);
                                        intent.putExtra("NEWS_NID", newsByRegionGetSet.getNewsNid());
                                        intent.putExtra("NEWS_IMAGE_URL", newsByRegionGetSet.getNewsImageUrl());
                                        // NEW_TASK together with CLEAR_TASK clears the current
                                        // task, so this activity is removed and later created
                                        // again; the position saved by the scroll listener is what
                                        // restores the list then.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // Returning true consumes the tap, so the row itself does not also
                                // receive it.
                                return true;
                            } else {
                                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }
                }
        );

        linearLayoutManager = new LinearLayoutManager(this);
        fragmentRecyclerView.setLayoutManager(linearLayoutManager);
        fragmentRecyclerView.setOnScrollListener(
                new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The first fully visible position is saved on every scroll event,
                        // including upward ones; onCreate, showNews and the tasks scroll back to
                        // it.
                        lastFirstVisiblePositionForScroll = ((LinearLayoutManager) fragmentRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        sessionManagement.saveVisiblePositionForScroll(lastFirstVisiblePositionForScroll);

                        // Paging starts only on a downward scroll while a list is settled, so one
                        // page request runs at a time.
                        if (loadMoreNotLoading && dy > 0) {
                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                            // Fires when the last item is on screen: 6 visible rows starting at
                            // position 14 of 20 give 6 + 14 = 20 >= 20.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                try {
                                    if (isConnected()) {
                                        progressBarBottom.setVisibility(View.VISIBLE);
                                        getNewsByRegionTaskLoader = false;
                                        loadMoreRefresh = true;
                                        loadMoreNotLoading = false;
                                        // Refreshes the cached list first because its size is sent
                                        // as the start offset of the page request.
                                        getNewsByRegionArrayList();
                                        // loadMoreRefresh makes doInBackground send the region's
                                        // oldest stored time with an empty newer value; offline
                                        // nothing starts and the bottom bar stays hidden.
                                        new GetNewsByRegionTask().execute("" + sessionManagement.getLastViewedRegionId(), newsByRegionArrayList.size(), limit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
        try {
            lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
            // Restores the position saved in the session; showNews, getAdsOnPost and the tasks
            // repeat this after each new adapter is set.
            fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Expandable ListView
        expandableListViewHeaderItemsList = new ArrayList<String>();
        expandableListViewHeaderItemsList.add("Region");
        expandableListViewHeaderItemsList.add("Settings");

        expandableListView.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                        // Group 0 children map to newsRegionsArrayList in the same order because
                        // regionsList was built from it; group 1 children 0 and 1 are "My Profile"
                        // and "About Us".
                        switch (groupPosition) {
                            case 0:
                                // The chosen tid is saved before displayNews, which reads the
                                // region id back from the session; Integer.valueOf throws on a
                                // non-numeric tid.
                                sessionManagement.saveLastViewedRegionId(Integer.valueOf(newsRegionsArrayList.get(childPosition).getRegionTid()));
                                displayNews();
                                // Ads are laid in again only if an earlier getAdsOnPost completed;
                                // otherwise the region's news is shown without ads.
                                if (adsPoast) {
                                    getAdsOnPost();
                                }
                                break;
                            case 1:
                                switch (childPosition) {
                                    case 0:
                                        if (isConnected()) {
                                            Intent myProfileIntent = new Intent(FragmentsActivity.this, MyProfileActivity.class);
                                            startActivity(myProfileIntent);
                                        } else {
                                            Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1:
                                        if (isConnected()) {
                                            Intent aboutIntent = new Intent(FragmentsActivity.this, AboutActivity.class);
                                            startActivity(aboutIntent);
                                        } else {
                                            Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                                break;
                        }
                        drawerLayout.closeDrawers();
                        // Returning false leaves default child click handling in place after the
                        // drawer closes.
                        return false;
                    }
                }
        );

        //Navigation Drawer
        try {
            // The toggle links the toolbar's drawer button to drawerLayout; syncState sets the
            // button to match whether the drawer is open.
            actionBarDrawerToggle = new ActionBarDrawerToggle(FragmentsActivity.this, drawerLayout, toolbar, R.string.drawer_opened, R.string.drawer_closed) {
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };
            drawerLayout.setDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        newsRegionsArrayList = databaseHelper.getAllRegions();
        // Cached regions build the drawer at once; with none cached, GetNewsRegionsTask builds it
        // when its reply arrives.
        if (newsRegionsArrayList.size() > 0) {
            regionsList = new ArrayList<String>();
            for (i = 0; i < newsRegionsArrayList.size(); i++) {
                regionsList.add(newsRegionsArrayList.get(i).getRegionName());
            }
            settingsItemsList = new ArrayList<String>();
            settingsItemsList.add("My Profile");
            settingsItemsList.add("About Us");
            expandableListViewChildItemsHashMap = new HashMap<String, List<String>>();
            expandableListViewChildItemsHashMap.put(expandableListViewHeaderItemsList.get(0), regionsList);
            expandableListViewChildItemsHashMap.put(expandableListViewHeaderItemsList.get(1), settingsItemsList);
            expandableListViewAdapter = new ExpandableListViewAdapter(FragmentsActivity.this, expandableListViewHeaderItemsList, expandableListViewChildItemsHashMap);
            expandableListView.setAdapter(expandableListViewAdapter);
            expandableListView.expandGroup(0);
            expandableListView.expandGroup(1);
        } else {
            // The Timer thread may not touch views or start an AsyncTask, so each tick posts its
            // work to handler, which is created here on the main thread.
            handler = new Handler();
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // The region table is emptied before each fetch so each run
                                // refills it; offline, the table stays empty until the next tick.
                                databaseHelper.clearAllRegions();
                                if (isConnected()) {
                                    new GetNewsRegionsTask().execute();
                                } else {
                                    Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // First run at once, then every 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours, until
            // onDestroy cancels the timer.
            timer.schedule(timerTask, 0, 6 * 60 * 60 * 1000);
        }
        // Sets the toolbar title and reloads the cached news for lastViewedRegionId.
        getNewsByRegionArrayListTitle();

        // When databaseHelper.checkElements() returns true, the same test that makes
        // GetNewsByRegionTask insert every received item and set firstTime, news is fetched with
        // the cached count as start offset; otherwise the cache is shown first.
        if (databaseHelper.checkElements()) {
            if (isConnected()) {
                // The region id goes in as an Integer here and as a String elsewhere;
                // doInBackground calls toString on each parameter, so both reach the request as
                // the same text.
                new GetNewsByRegionTask().execute(lastViewedRegionId, newsByRegionArrayList.size(), limit);
            } else {
                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            displayNews();
            // The load-latest flag is one-shot: it is cleared before fetching, so it triggers a
            // single newer-items refresh.
            if (sessionManagement.getLoadLattest()) {
                sessionManagement.saveLoadLattest(false);
                if (isConnected()) {
                    scrollToRefresh = true;
                    getNewsByRegionTaskLoader = false;
                    loadMoreNotLoading = false;
                    new GetNewsByRegionTask().execute("" + sessionManagement.getLastViewedRegionId(), 0, limit);
                } else {
                    Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
            // Ads are fetched directly only on this cached path; on the fetch path
            // GetNewsByRegionTask starts GetAdsTask itself when it finishes.
            if (isConnected()) {
                try {
                    lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                    fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new GetAdsTask().execute();
            } else {
                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the session's region id into both newsRegionId and lastViewedRegionId, reloads title
     * and cache, and rebuilds the list only if the cache has rows for the region. Clearing
     * loadMoreNotLoading blocks refresh and paging until getAdsOnPost, or showNews after an empty
     * reply, settles the list again.
     */
    public void displayNews() {
        loadMoreNotLoading = false;
        newsRegionId = "" + sessionManagement.getLastViewedRegionId();
        lastViewedRegionId = sessionManagement.getLastViewedRegionId();
        getNewsByRegionArrayListTitle();
        if (newsByRegionArrayList.size() != 0) {
            numberOfAdsClass();
            showNews();
        }
    }

    /**
     * A blocking network read, called only from GetAdsTask's doInBackground; any exception is
     * printed and gives null, as does data BitmapFactory cannot decode.
     */
    public Bitmap GetBitmapfromUrl(URL url) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = url.openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens ShowWebViewActivity with the ad's link and title as the extras "adLinkOpen" and
     * "adLinkTitle".
     */
    public void openLink(String adLinkOpen, String adLinkTitle) {
        Intent intent = new Intent();
        intent.setClass(FragmentsActivity.this, ShowWebViewActivity.class);
        intent.putExtra("adLinkOpen", adLinkOpen);
        intent.putExtra("adLinkTitle", adLinkTitle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Converts 57 dp to pixels with the current display density and truncates; at density 3.0 this
     * gives 171. It writes the shared heightAdView field, which onWindowFocusChanged later reuses.
     */
    public int getHeightAdView() {
        metrics = FragmentsActivity.this.getResources().getDisplayMetrics();
        complexUnitDip = TypedValue.COMPLEX_UNIT_DIP;
        heightAdViewFloat = TypedValue.applyDimension(complexUnitDip, 57, metrics);
        heightAdView = (int) heightAdViewFloat;
        return heightAdView;
    }

    /**
     * With newsFound, copies the cached news into arrayListOfObjects and sets a new adapter after
     * each row added, so the last one set shows all rows; an empty cache leaves the old adapter.
     * Without newsFound it keeps the current rows and marks the list settled. In the newsFound
     * case loadMoreNotLoading stays false, and the following GetAdsTask and getAdsOnPost set it
     * true.
     */
    public void showNews() {//News Only
        try {
            loadMoreNotLoading = false;
            if (newsFound) {
                arrayListOfObjects.clear();
                for (int j = 0; j < newsByRegionArrayList.size(); j++) {
                    arrayListOfObjects.add(newsByRegionArrayList.get(j));
                    if (arrayListOfObjects.size() > 0) {
                        recyclerViewAdapter = new RecyclerViewAdapter(FragmentsActivity.this, arrayListOfObjects);
                        fragmentRecyclerView.setAdapter(recyclerViewAdapter);
                        fragmentRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            } else {
                loadMoreRefresh = false;
                loadMoreNotLoading = true;
            }
            lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
            fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds newsByRegionArrayList for newsRegionId: "0" reads every cached row, and any other
     * id goes through getNewsByRegionTidsArrayList, which uses the session's id. A null
     * newsRegionId throws inside the try and leaves the list cleared.
     */
    public void getNewsByRegionArrayList() {
        try {
            newsByRegionArrayList.clear();
            if (newsRegionId.equals("0")) {
                newsByRegionArrayList = databaseHelper.getAllNewsByRegion("0");
                // After an insert, the first row's created time is stored as region "0"'s max and
                // the last row's as its min, so rows are taken as newest first; these times bound
                // later refresh and page requests. An empty list throws here and leaves
                // insertedInDatabase set.
                if (insertedInDatabase) {
                    sessionManagement.saveRegionTime("0", "max", newsByRegionArrayList.get(0).getNewsCreated());
                    sessionManagement.saveRegionTime("0", "min", newsByRegionArrayList.get(newsByRegionArrayList.size() - 1).getNewsCreated());
                    insertedInDatabase = false;
                }
            } else {
                getNewsByRegionTidsArrayList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads like getNewsByRegionArrayList but keys on the lastViewedRegionId field and also sets
     * the toolbar title: the app name for 0, else the region name from the database.
     */
    public void getNewsByRegionArrayListTitle() {
        newsByRegionArrayList.clear();
        if (lastViewedRegionId == 0) {
            toolbar_title.setText(R.string.app_name);
            newsByRegionArrayList = databaseHelper.getAllNewsByRegion("0");
            if (insertedInDatabase) {
                sessionManagement.saveRegionTime("" + sessionManagement.getLastViewedRegionId(), "max", newsByRegionArrayList.get(0).getNewsCreated());
                sessionManagement.saveRegionTime("" + sessionManagement.getLastViewedRegionId(), "min", newsByRegionArrayList.get(newsByRegionArrayList.size() - 1).getNewsCreated());
                insertedInDatabase = false;
            }
        } else {
            newsRegionsArrayListOneItem = databaseHelper.getRegionNameById("" + lastViewedRegionId);
            toolbar_title.setText(newsRegionsArrayListOneItem);
            getNewsByRegionTidsArrayList();
        }
    }

    /**
     * Keys on the region id stored in the session. For 0 it loads every cached row; otherwise it
     * reads each row's region tids, a JSON array, and appends the row fetched by its primary id
     * when a tid equals the selected id as text, so tids ["2","5"] match both region 2 and region
     * 5.
     */
    public void getNewsByRegionTidsArrayList() {
        tidsArrayList.clear();
        newsByRegionArrayList.clear();
        int newsByRegionArrayListNo = 0;
        if (("" + sessionManagement.getLastViewedRegionId()).equals("0")) {
            newsByRegionArrayList = databaseHelper.getAllNewsByRegion("0");
        } else {
            try {
                tidsArrayList = databaseHelper.getAllNewsByRegionTids("0");
                int t;
                for (t = 0; t < tidsArrayList.size(); t++) {
                    String newsRegionTids = tidsArrayList.get(t).getNewsRegionTids();
                    String newsPrimId = tidsArrayList.get(t).getNewsPrimId();
                    // A tids text that does not parse as JSON throws, and the catch ends the scan
                    // with only the rows matched so far.
                    JSONArray tidsJSONArray = new JSONArray(newsRegionTids);
                    for (int w = 0; w < tidsJSONArray.length(); w++) {
                        tidString = tidsJSONArray.getString(w);
                        if (("" + sessionManagement.getLastViewedRegionId()).equals(tidString)) {
                            primeId = newsPrimId;
                            // newsByRegionArrayListNo equals the list size at this point, so each
                            // add appends in the order getAllNewsByRegionTids returned the rows.
                            newsByRegionArrayList.add(newsByRegionArrayListNo, databaseHelper.getNewsByRegionPrimId(primeId));
                            newsByRegionArrayListNo++;
                        }
                    }
                }
                // After a fetch inserted rows, min and max created times are stored. With
                // firstTime, it walks region ids 1 to noOfRegions - 1, collects each region's
                // matching rows, saves the first and last created times, and then reloads every
                // cached row; while noOfRegions is still 0 the walk does nothing.
                if (insertedInDatabase) {
                    if (firstTime) {
                        if (tidsArrayList.size() > 0) {
                            for (int allRegionFirstTime = 1; allRegionFirstTime < noOfRegions; allRegionFirstTime++) {
                                for (t = 0; t < tidsArrayList.size(); t++) {
                                    String newsRegionTids = tidsArrayList.get(t).getNewsRegionTids();
                                    String newsPrimId = tidsArrayList.get(t).getNewsPrimId();
                                    JSONArray tidsJSONArray = new JSONArray(newsRegionTids);
                                    if (tidsJSONArray.length() > 0) {
                                        for (int w = 0; w < tidsJSONArray.length(); w++) {
                                            tidString = tidsJSONArray.getString(w);
                                            if (("" + allRegionFirstTime).equals(tidString)) {
                                                primeId = newsPrimId;
                                                newsByRegionArrayList.add(newsByRegionArrayListNo, databaseHelper.getNewsByRegionPrimId(primeId));
                                                newsByRegionArrayListNo++;
                                            }
                                            if (newsByRegionArrayList.size() > 0) {
                                                sessionManagement.saveRegionTime("" + allRegionFirstTime, "max", newsByRegionArrayList.get(0).getNewsCreated());
                                                sessionManagement.saveRegionTime("" + allRegionFirstTime, "min", newsByRegionArrayList.get(newsByRegionArrayList.size() - 1).getNewsCreated());
                                            }
                                            // firstTime is cleared as soon as any tid is compared,
                                            // so a later call repeats the pass only if a fetch
                                            // sets it again.
                                            firstTime = false;
                                        }
                                    }
                                }
                                newsByRegionArrayList.clear();
                            }
                            newsByRegionArrayList = databaseHelper.getAllNewsByRegion("0");
                        }
                    } else {
                        // Without firstTime only the selected region's bounds are saved; an empty
                        // region list throws here, skipping the reset below, so insertedInDatabase
                        // stays set for the next call.
                        sessionManagement.saveRegionTime("" + sessionManagement.getLastViewedRegionId(), "max", newsByRegionArrayList.get(0).getNewsCreated());
                        sessionManagement.saveRegionTime("" + sessionManagement.getLastViewedRegionId(), "min", newsByRegionArrayList.get(newsByRegionArrayList.size() - 1).getNewsCreated());
                    }
                    insertedInDatabase = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every window focus change and reuses heightAdView and widthAdView as the group
     * indicator's left and right bounds: 235 dp and 245 dp, 470 and 490 px at density 2.0. From
     * API 18 the layout-direction-relative setter is used.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        metrics = FragmentsActivity.this.getResources().getDisplayMetrics();
        complexUnitDip = TypedValue.COMPLEX_UNIT_DIP;

        heightAdViewFloat = TypedValue.applyDimension(complexUnitDip, 235, metrics);
        heightAdView = (int) heightAdViewFloat;
        widthAdViewFloat = TypedValue.applyDimension(complexUnitDip, 245, metrics);
        widthAdView = (int) widthAdViewFloat;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(heightAdView, widthAdView);
        } else {
            expandableListView.setIndicatorBoundsRelative(heightAdView, widthAdView);
        }
    }

    /**
     * Builds the mixed list when news exists. Slots number numberOfAds plus the news count; slot 0
     * and every multiple of 11 take an ad (ad j / 11, or ad 0 when fewer ads are held) and the
     * rest take news at j minus the ads placed so far. For example, 25 news give 3 ads and 28
     * slots: ads at 0, 11 and 22, news 0 to 9 at 1 to 10, 10 to 19 at 12 to 21, 20 to 24 at 23 to
     * 27.
     */
    public void getAdsOnPost() {//News and Ads
        if (newsFound) {
            try {
                arrayListOfObjects.clear();
                adsCounter = 0;
                if (adsArrayList.size() > 0) {
                    // Recounts ads from a fresh region list, which also refreshes
                    // newsByRegionArrayList for the session's region before the slots are counted.
                    numberOfAdsClass();
                    for (int j = 0; j < numberOfAds + newsByRegionArrayList.size(); j++) {
                        if (j == 0) {
                            adsCounter++;
                            arrayListOfObjects.add(adsArrayList.get(j / 11));
                        } else {
                            if (j % 11 == 0) {
                                if (adsArrayList.size() > j / 11) {
                                    if (adsArrayList.get(j / 11) != null) {
                                        adsCounter++;
                                        arrayListOfObjects.add(adsArrayList.get(j / 11));
                                    }
                                } else {
                                    adsCounter++;
                                    arrayListOfObjects.add(adsArrayList.get(0));
                                }
                            } else {
                                // At j = 12 two ads have been placed, so slot 12 takes news 10.
                                arrayListOfObjects.add(newsByRegionArrayList.get(j - adsCounter));
                            }
                        }
                    }
                    // Stores newsRegionId under the key "newsRegionId" in a private preferences
                    // file; commit writes it synchronously.
                    SharedPreferences.Editor editor1 = getSharedPreferences("PrideRo", MODE_PRIVATE).edit();
                    editor1.putString("newsRegionId", newsRegionId);
                    editor1.commit();
                    if (arrayListOfObjects.size() > 0) {
                        recyclerViewAdapter = new RecyclerViewAdapter(FragmentsActivity.this, arrayListOfObjects);
                        fragmentRecyclerView.setAdapter(recyclerViewAdapter);
                        loadMoreRefresh = false;
                        // Placing the mixed list settles it: paging, pull refresh and ad taps
                        // become possible again.
                        loadMoreNotLoading = true;
                        fragmentRecyclerView.getAdapter().notifyDataSetChanged();
                        try {
                            lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                            fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no ads held yet, it restores the saved position and fetches them; the
                    // mixed list is built when GetAdsTask returns with ads.
                    if (isConnected()) {
                        try {
                            lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                            fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new GetAdsTask().execute();
                    } else {
                        Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                // Set even when ads were only requested, so a later region change calls this
                // method again.
                adsPoast = true;
            } catch (Exception e) {
                // An exception while building still settles the list, so the user can refresh or
                // page again.
                adsPoast = false;
                loadMoreRefresh = false;
                loadMoreNotLoading = true;
                e.printStackTrace();
            }
        } else {
            // The last reply had no news, so the region is requested again from offset 0 instead
            // of placing ads.
            if (isConnected()) {
                adsPoast = false;
                new GetNewsByRegionTask().execute("" + sessionManagement.getLastViewedRegionId(), 0, limit);
            } else {
                adsPoast = false;
                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so this is false then as
     * well as when the network is not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // a task's background work can't show a toast itself, so it is shown on the main thread
    void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FragmentsActivity.this, text, duration).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer that fetches the regions runs only while this screen lives
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Binds the view fields; onCreate calls it before any of them are used, and a view missing
     * from the layout leaves its field null.
     */
    public void findViewByIdClass() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        loadMoreTextView = (TextView) findViewById(R.id.loadMoreTextView);
        fragmentRecyclerView = (RecyclerView) findViewById(R.id.fragmentRecyclerView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }

    /**
     * Reloads the region's rows, restores the scroll position, and then sets numberOfAds to one
     * per started block of ten news, with at least one: 0 to 10 news give 1, 11 give 2, 20 give 2,
     * 21 give 3. An exception keeps the previous count.
     */
    public void numberOfAdsClass() {
        try {
            getNewsByRegionTidsArrayList();
            try {
                lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newsByRegionArrayList.size() <= 10) {
                numberOfAds = 1;
            } else if (newsByRegionArrayList.size() > 10) {
                if (newsByRegionArrayList.size() % 10 == 0) {
                    numberOfAds = newsByRegionArrayList.size() / 10;
                } else {
                    numberOfAds = newsByRegionArrayList.size() / 10 + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //GetAdsTask
    public class GetAdsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and only when the last news reply had items. It posts token and
         * username, then for each ad downloads the image, encodes it with encodeTobase64 and keeps
         * the ad only if the image decoded. Ads are appended to adsArrayList, which is not cleared
         * here, so each run adds to those already held; the outer ad fields are written from this
         * thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                if (newsFound) {
                    if (isConnected()) {
                        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                        params2.add(new BasicNameValuePair("token", userToken));
                        params2.add(new BasicNameValuePair("username", username));
                        jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlGetAds, "POST", params2);
                        if (jsonObject != null) {
                            JSONArray dataJSONArray = jsonObject.getJSONArray("data");
                            if (dataJSONArray.length() == 0) {
                                showToast("Ads not found", Toast.LENGTH_LONG);
                            } else {
                                for (int i = 0; i < dataJSONArray.length(); i++) {
                                    JSONObject adJSONObject = dataJSONArray.getJSONObject(i);
                                    adNid = adJSONObject.getString("nid");
                                    adTitle = adJSONObject.getString("title");
                                    adImage = adJSONObject.getString("image_url");
                                    adLink = adJSONObject.getString("link_url");
                                    // A malformed image_url throws here and the outer catch ends
                                    // the loop, so later ads in the reply are skipped.
                                    URL url = new URL(adImage);
                                    bitmapimg = GetBitmapfromUrl(url);
                                    adImageimg = encodeTobase64(bitmapimg);
                                    if (adImageimg != null) {
                                        adsGetSet = new AdsGetSet(adNid, adTitle, adImageimg, adLink);
                                        adsGetSet.setNid(adNid);
                                        if (adTitle == null) {
                                            adsGetSet.setTitle("दैनिक समाचार");
                                        } else {
                                            adsGetSet.setTitle(adTitle);
                                        }
                                        adsGetSet.setImageUrl(adImageimg);
                                        adsGetSet.setAdLink(adLink);
                                        adsArrayList.add(adsGetSet);
                                    }
                                }
                            }
                        }
                    } else {
                        showToast("No Internet Connection", Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result2) {
            super.onPostExecute(jsonObject);
            // with no news or no ads to place, getAdsOnPost would only ask for them again, without end
            if (isConnected() && newsFound && adsArrayList.size() > 0) {
                getAdsOnPost();
            }
        }
    }

    //GetNewsByRegionTask
    public class GetNewsByRegionTask extends AsyncTask {
        // each task keeps its own reply: the tasks run one after another, and a shared field
        // could be overwritten by the next task's reply before onPostExecute reads it
        JSONObject jsonObject;
        /**
         * A dialog is created for every task, but only one whose onPreExecute finds
         * getNewsByRegionTaskLoader true shows it.
         */
        ProgressDialog progressDialog;
        /**
         * start and limit are string copies of the request parameters; this limit hides the
         * activity's int limit inside the class.
         */
        String newsAbstract, newsImageUrl, newsTitle, newsNid, newsRegionName, start, limit;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FragmentsActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            if (getNewsByRegionTaskLoader) {
                progressDialog.show();
                getNewsByRegionTaskLoader = false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                if (isConnected()) {
                    newsRegionId = params[0].toString();
                    start = params[1].toString();
                    limit = params[2].toString();

                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    params2.add(new BasicNameValuePair("tid", newsRegionId));
                    params2.add(new BasicNameValuePair("token", userToken));
                    params2.add(new BasicNameValuePair("start", start));
                    params2.add(new BasicNameValuePair("limit", limit));
                    params2.add(new BasicNameValuePair("username", username));

                    // Refresh and paging add a time bound: a page of older items sends the
                    // region's min time with newer empty, a pull refresh sends the max time with
                    // newer "true", and a plain load sends neither. Paging takes precedence if
                    // both flags are set.
                    if (loadMoreRefresh || scrollToRefresh) {
                        getNewsByRegionArrayList();
                        if (loadMoreRefresh) {
                            params2.add(new BasicNameValuePair("newer", ""));
                            params2.add(new BasicNameValuePair("creater_time", sessionManagement.getRegionTime(newsRegionId, "min")));
                        } else {
                            params2.add(new BasicNameValuePair("newer", "true"));
                            params2.add(new BasicNameValuePair("creater_time", sessionManagement.getRegionTime(newsRegionId, "max")));
                        }
                    }
                    jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlGetNewsByRegion, "POST", params2);
                } else {
                    showToast("No Internet Connection", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(jsonObject);
            if (isConnected()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Reloads the cache so the duplicate check below compares against current rows.
                getNewsByRegionArrayList();
                try {
                    progressBarBottom.setVisibility(View.GONE);
                    scrollToRefresh = false;
                    swipe_refresh_layout.setRefreshing(false);
                    if (jsonObject != null) {
                        dataJSONArray = jsonObject.getJSONArray("data");
                        // An empty reply sets newsFound false, which makes showNews settle the
                        // list as it is and GetAdsTask skip its request.
                        if (dataJSONArray.length() == 0) {
                            newsFound = false;
                            progressDialog.dismiss();
                        } else {
                            newsFound = true;
                            for (i = 0; i < dataJSONArray.length(); i++) {
                                newsJSONObject = dataJSONArray.getJSONObject(i);
                                // Every field is read with getString, so an item missing any key
                                // throws and the catch abandons the rest of the reply, though the
                                // list is still rebuilt below.
                                newsRegionName = newsJSONObject.getString("regions");
                                newsImageUrl = newsJSONObject.getString("imgUrl");
                                newsTitle = newsJSONObject.getString("title");
                                newsAbstract = newsJSONObject.getString("abstract");
                                dateTime = newsJSONObject.getString("created");
                                newsNid = newsJSONObject.getString("nid");
                                region_tidsString = newsJSONObject.getString("region_tids");
                                // The cache is reloaded for each item, so an item inserted earlier
                                // in this loop can be seen by the duplicate check of later items.
                                getNewsByRegionArrayList();
                                if (newsByRegionArrayList.size() > 0) {
                                    // nIdCheck ends true only when no cached row has this nid;
                                    // with an empty cache the loop is skipped and nIdCheck keeps
                                    // its value from the previous item.
                                    for (int i = 0; i < newsByRegionArrayList.size(); i++) {
                                        if (newsNid.equals(newsByRegionArrayList.get(i).getNewsNid())) {
                                            nIdCheck = false;
                                            break;
                                        } else {
                                            nIdCheck = true;
                                        }
                                    }
                                }
                                // While checkElements() returns true, every item is inserted
                                // without the duplicate test and firstTime is set for the
                                // per-region time pass.
                                if (databaseHelper.checkElements()) {
                                    firstTime = true;
                                }
                                if (nIdCheck || databaseHelper.checkElements()) {
                                    // cached under region "0", the rows every list reads; a region's
                                    // list picks its rows by their region_tids
                                    databaseHelper.insertNewsByRegions(newsRegionName, "0", newsImageUrl, newsAbstract, newsTitle, dateTime, newsNid, region_tidsString);
                                    insertedInDatabase = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getNewsByRegionArrayList();
                numberOfAdsClass();
                showNews();
                try {
                    lastFirstVisiblePositionForScroll = sessionManagement.getVisiblePositionForScroll();
                    fragmentRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePositionForScroll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Started even when the reply was empty or missing; with newsFound false
                // GetAdsTask makes no request.
                new GetAdsTask().execute();
            } else {
                // Offline at this point, only the dialog is closed and neither the list nor the
                // ads are updated.
                progressDialog.dismiss();
                Toast.makeText(FragmentsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //GetNewsRegionsTask
    public class GetNewsRegionsTask extends AsyncTask<String, String, String> {
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String regionTid, regionName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FragmentsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("token", userToken));

            jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlGetNewsRegions, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() == 0) {
                        Toast.makeText(FragmentsActivity.this, "Regions not found...!", Toast.LENGTH_LONG).show();
                    } else {
                        // noOfRegions counts the regions in this reply and bounds the per-region
                        // time pass in getNewsByRegionTidsArrayList.
                        noOfRegions = jsonArray.length();
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject regionJSONObject = jsonArray.getJSONObject(i);
                            // tid and name are read with getString, which throws if a key is
                            // missing; the catch then stops inserting the remaining regions.
                            regionTid = regionJSONObject.getString("tid");
                            regionName = regionJSONObject.getString("name");
                            databaseHelper.insertRegions(regionTid, regionName);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The drawer is rebuilt from the database, not from the reply, so it shows what
            // insertRegions stored; with no regions there, regionsList keeps its earlier value,
            // null if it was never built.
            newsRegionsArrayList.clear();
            newsRegionsArrayList = databaseHelper.getAllRegions();
            if (newsRegionsArrayList.size() > 0) {
                regionsList = new ArrayList<String>();
                for (i = 0; i < newsRegionsArrayList.size(); i++) {
                    regionsList.add(newsRegionsArrayList.get(i).getRegionName());
                }
            }
            settingsItemsList = new ArrayList<String>();
            settingsItemsList.add("My Profile");
            settingsItemsList.add("About Us");
            expandableListViewChildItemsHashMap = new HashMap<String, List<String>>();
            expandableListViewChildItemsHashMap.put(expandableListViewHeaderItemsList.get(0), regionsList);
            expandableListViewChildItemsHashMap.put(expandableListViewHeaderItemsList.get(1), settingsItemsList);
            // A new adapter replaces the old one and both groups are expanded, as in onCreate.
            expandableListViewAdapter = new ExpandableListViewAdapter(FragmentsActivity.this, expandableListViewHeaderItemsList, expandableListViewChildItemsHashMap);
            expandableListView.setAdapter(expandableListViewAdapter);
            expandableListView.expandGroup(0);
            expandableListView.expandGroup(1);
        }
    }
}
