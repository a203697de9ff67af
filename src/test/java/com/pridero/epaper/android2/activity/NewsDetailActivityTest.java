package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.login;
import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.utility.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    static NewsDetailActivity openNews(String nid) throws Exception {
        login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("NEWS_NID", nid);
        intent.putExtra("NEWS_IMAGE_URL", UrlUtils.BaseUrl.replace("epaper/api/execute?op=", "files/news-green.png"));
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.progressNewsDetail2.getVisibility() == View.GONE && activity.titleTextView.length() > 0);
        return activity;
    }

    @Test
    public void detailShowsTheNewsWithItsRegionsBodyPictureAndAds() throws Exception {
        final NewsDetailActivity activity = openNews("111");

        assertEquals("Pool cleaned", activity.titleTextView.getText().toString());
        assertTrue(activity.dateTimeTextView.getText().toString().matches("\\d\\d [A-Z][a-z]{2} 2023 \\d\\d:\\d\\d [AP]M"));
        LinearLayout regions = (LinearLayout) activity.findViewById(R.id.rlRegionName);
        assertEquals(View.VISIBLE, regions.getVisibility());
        assertEquals("Riverside  ", ((TextView) regions.getChildAt(0)).getText().toString());
        assertEquals("Lakeshore  ", ((TextView) regions.getChildAt(1)).getText().toString());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().data.startsWith("<p>Pool cleaned"));
        waitFor(() -> ((NetworkImageView) activity.findViewById(R.id.networkImageView)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((NetworkImageView) activity.findViewById(R.id.networkImageView)).getDrawable()).getBitmap().getHeight() == 48);
        // both ads are shown, each scaled to the screen's width (the placeholder is 16 pixels wide)
        assertEquals(2, activity.adsArrayListForNews.size());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[] {R.id.adImageViewLinearLayout, R.id.adImageViewLinearLayout2, R.id.adImageViewLinearLayout3}) {
            assertEquals(screenWidth, ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }

        // a tapped region opens that region's news list
        regions.getChildAt(1).performClick();
        assertEquals(3, new SessionManagement(activity).getLastViewedRegionId());
        assertEquals(FragmentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
