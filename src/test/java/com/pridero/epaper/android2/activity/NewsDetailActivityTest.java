/*
 * Exercises NewsDetailActivity, opened either from a tapped list row or, as a push notification
 * opens it, with only a "NEWS_NID" extra. openNews builds the activity and waits until the
 * progress view is gone and a title is set. The tests check the title, the date format, the region
 * links, the HTML body, the picture loaded by Volley and the ads, and which screen each tap
 * starts. The last test drives the refused-request path and calls the bitmap and date helpers
 * directly.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.login;
import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.openNewsList;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.tapRow;
import static com.pridero.epaper.android2.adapter.RecyclerViewAdapterTest.adImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    static NewsDetailActivity openNews(Intent intent) throws Exception {
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Both conditions are needed: the progress view is also hidden when loading fails, while a
        // non-empty title means the news itself arrived.
        waitFor(() -> activity.progressNewsDetail2.getVisibility() == View.GONE && activity.titleTextView.length() > 0);
        return activity;
    }

    static String nextStarted(NewsDetailActivity activity) {
        // Takes the next started intent off the shadow's queue, so consecutive calls check
        // consecutive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aTappedRowShowsItsNewsWithRegionBodyPictureAndAds() throws Exception {
        FragmentsActivity list = openNewsList();
        // Row 1 of the list is a news row; row 0 is an ad, as ShowWebViewActivityTest shows.
        tapRow((RecyclerView) list.findViewById(R.id.fragmentRecyclerView), 1);
        final NewsDetailActivity activity = openNews(shadowOf(list).getNextStartedActivity());

        assertEquals("Town hall tidied", activity.titleTextView.getText().toString());
        // Only the shape is fixed, with a two-digit day, a three-letter month, the year 2023 and a
        // 12-hour time, because the hour depends on the default time zone.
        assertTrue(activity.dateTimeTextView.getText().toString().matches("\\d\\d [A-Z][a-z]{2} 2023 \\d\\d:\\d\\d [AP]M"));
        assertEquals("Hillside", activity.regionNameTextView.getText().toString());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data.startsWith("<p>Town hall tidied"));
        // the picture comes through Volley: 64x48, unlike the 16x16 placeholder
        waitFor(() -> ((NetworkImageView) activity.findViewById(R.id.networkImageView)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((NetworkImageView) activity.findViewById(R.id.networkImageView)).getDrawable()).getBitmap().getHeight() == 48);
        // both ads are shown, each scaled to the screen's width
        assertEquals(2, activity.adsArrayListForNews.size());
        // Each ad slot's bitmap must be exactly as wide as the display in pixels.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[] {R.id.adImageViewLinearLayout, R.id.adImageViewLinearLayout2, R.id.adImageViewLinearLayout3}) {
            assertEquals(screenWidth, ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }

        // Tapping an ad opens ShowWebViewActivity; tapping the region saves its id as the last
        // viewed region and opens FragmentsActivity.
        activity.findViewById(R.id.adImageViewLinearLayout).performClick();
        assertEquals(ShowWebViewActivity.class.getName(), nextStarted(activity));
        activity.regionNameTextView.performClick();
        assertEquals(1, new SessionManagement(activity).getLastViewedRegionId());
        assertEquals(FragmentsActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void newsOfSeveralRegionsListsEachAndATappedOneOpensItsList() throws Exception {
        login(RuntimeEnvironment.getApplication());
        // as the push notification opens it
        NewsDetailActivity activity = openNews(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("NEWS_NID", "111"));

        // With more than one region, the single region label is hidden and this layout holds one
        // tappable TextView per region, each name followed by two spaces.
        LinearLayout regions = (LinearLayout) activity.findViewById(R.id.rlRegionName);
        assertEquals(View.VISIBLE, regions.getVisibility());
        assertEquals(View.GONE, activity.regionNameTextView.getVisibility());
        assertEquals("Riverside  ", ((TextView) regions.getChildAt(0)).getText().toString());
        assertEquals("Lakeshore  ", ((TextView) regions.getChildAt(1)).getText().toString());
        regions.getChildAt(1).performClick();
        // The stored value is the region's id, 3, not its position 1.
        assertEquals(3, new SessionManagement(activity).getLastViewedRegionId());
        assertEquals(FragmentsActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void adsThatFailToLoadOrNeedNoScalingAndShortMonthNamesBreakNothing() throws Exception {
        // the tasks run in turn on this thread; with no session the server refuses the news and the ads
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("NEWS_NID", "111")).setup().get();
        // jsonObject is set once the news request returns, even when it holds a refusal; idling
        // the main looper then runs the posted result handling.
        waitFor(() -> activity.jsonObject != null);
        shadowOf(Looper.getMainLooper()).idle();

        // The progress indicator is hidden even though no news arrived.
        assertEquals(View.GONE, activity.progressNewsDetail2.getVisibility());
        for (int id : new int[] {R.id.adImageViewLinearLayout, R.id.adImageViewLinearLayout2, R.id.adImageViewLinearLayout3}) {
            activity.findViewById(id).performClick();
        }
        // With no ads loaded, tapping each slot starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Bitmap ad = NewsDetailActivity.decodeBase64ToBitmap(adImage(20, 10));
        // An ad that already has the requested 20x10 size comes back without its bitmap being
        // recycled.
        assertFalse(activity.getResizedBitmap(ad, 20, 10).isRecycled());

        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.CHINESE);
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 1678000000 seconds is 5 March 2023 07:06:40 UTC; under the Chinese locale the month
            // is the locale's own name, which is shorter than three letters.
            assertTrue(activity.getDateTime(1678000000L).startsWith("05 三月 2023 "));
        } finally {
            // Locale and time-zone defaults are process-wide, so they are restored in finally
            // whatever the assertion does.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
