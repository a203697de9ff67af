/*
 * Follows an ad row from the news list into ShowWebViewActivity, and checks the toolbar title, the
 * loaded link and that Up finishes the screen.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.activity.FragmentsActivityTest.openNewsList;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.tapRow;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.utility.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewActivityTest {

    @Test
    public void aTappedAdOpensItsLinkUnderItsTitle() throws Exception {
        FragmentsActivity list = openNewsList();
        // Row 0 of the list is the "Garden Fair" ad.
        tapRow((RecyclerView) list.findViewById(R.id.fragmentRecyclerView), 0);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ShowWebViewActivity activity = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        assertEquals("Garden Fair", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        String link = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded link must start with BaseUrl cut just before "/epaper" and end with the file
        // path of ad 901.
        assertTrue(link.startsWith(UrlUtils.BaseUrl.substring(0, UrlUtils.BaseUrl.indexOf("/epaper"))));
        assertTrue(link.endsWith("/files/ad-901.html"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up here finishes the activity instead of starting another one.
        assertTrue(activity.isFinishing());
    }
}
