/*
 * Checks the About Us path from the drawer. It opens the news list logged in and taps About Us,
 * then confirms the started intent targets AboutActivity. It builds that activity and compares the
 * HTML loaded into its WebView with the expected text.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static com.pridero.epaper.android2.activity.FragmentsActivityTest.openNewsList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.pridero.epaper.android2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutUsFromTheDrawerShowsTheServersAboutText() throws Exception {
        FragmentsActivity list = openNewsList();
        // flat position 6: Settings > About Us, below the three regions
        final ExpandableListView drawer = (ExpandableListView) list.findViewById(R.id.expandableListView);
        // The tap position below depends on exactly three region children; with another count it
        // would land on a different row.
        waitFor(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getChildrenCount(0) == 3);
        drawer.performItemClick(null, 6, 0);

        // Robolectric records the started activity instead of launching it, so the test builds
        // AboutActivity from that intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        final WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The data arrives only after the task's onPostExecute runs on the main looper, which
        // waitFor keeps turning.
        waitFor(() -> shadowOf(webView).getLastLoadData() != null);
        assertEquals("<h1>About</h1><p>Sample local news for testing.</p>", shadowOf(webView).getLastLoadData().data);
    }
}
