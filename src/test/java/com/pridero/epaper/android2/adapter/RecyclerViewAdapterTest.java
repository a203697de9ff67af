/*
 * Tests RecyclerViewAdapter's relative date text and its ad rows. The date test pins the default
 * locale and time zone, restores them in finally, and walks ages from seconds up past a week. The
 * ad test binds one holder repeatedly and checks how many children the row has. adImage builds ad
 * data in the form the adapter decodes, and NewsDetailActivityTest uses it too.
 */
package com.pridero.epaper.android2.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pridero.epaper.android2.dto.AdsGetSet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

    @Test
    public void dateTimeIsRelativeForAWeekThenMonthDayAndTime() throws Exception {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Object>());
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // getDateTime takes Unix seconds, so the current time is converted from milliseconds.
            long now = System.currentTimeMillis() / 1000;
            // each age sits mid-range, so a second passing while the test runs changes no branch
            String seconds = adapter.getDateTime(now - 20);
            // Twenty seconds may read as 21 if the clock ticks over before the call.
            assertTrue(seconds, seconds.equals("20 sec(s) ago") || seconds.equals("21 sec(s) ago"));
            assertEquals("2 min(s) ago", adapter.getDateTime(now - 150));
            // 7500 seconds is 2 hours 5 minutes, shown in whole hours.
            assertEquals("2 hour(s) ago", adapter.getDateTime(now - 2 * 3600 - 300));
            assertEquals("Yesterday", adapter.getDateTime(now - 86400 - 3600));
            assertEquals("3 day(s) ago", adapter.getDateTime(now - 3 * 86400 - 3600));
            // exactly a week is still days, a second later the date
            String week = adapter.getDateTime(now - 604800);
            // 604800 is seven days in seconds; either result is accepted because a second may pass
            // before the call.
            assertTrue(week, week.equals("7 day(s) ago") || week.matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d:\\d\\d"));
            // 1700000000 is 14 November 2023 22:13:20 UTC, shown as month, day and time without
            // the year.
            assertEquals("Nov 14 22:13:20", adapter.getDateTime(1700000000L));
            // a month name shorter than three letters is shown whole
            Locale.setDefault(Locale.CHINESE);
            assertEquals("三月 05 07:06:40", adapter.getDateTime(1678000000L));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    /** An ad image as FragmentsActivity keeps it: Base64 of the downloaded picture. */
    public static String adImage(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank bitmap of the given size is compressed as PNG, then Base64-encoded with the
        // DEFAULT flag.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void anAdRowShowsOneImageHoweverOftenBoundAndSkipsAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> items = new ArrayList<Object>();
        items.add(new AdsGetSet("901", "Garden Fair", adImage(20, 10), "link"));
        items.add(new AdsGetSet("902", "Book Swap", null, "link"));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, items);
        // View type 1 gives an ad-row holder, which is reused for both positions.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 1);
        ViewGroup row = (ViewGroup) holder.itemView;

        adapter.bindViewHolder(holder, 0);
        // Binding the same position twice still leaves one image, so a bind does not keep adding
        // views.
        adapter.bindViewHolder(holder, 0);
        assertEquals(1, row.getChildCount());
        // Binding the ad whose image is null also leaves the row with one child.
        adapter.bindViewHolder(holder, 1);
        assertEquals(1, row.getChildCount());

        // an ad that already has the row's size is shown as it is, not recycled
        Bitmap ad = RecyclerViewAdapter.decodeBase64ToBitmap(adImage(20, 10));
        assertFalse(adapter.getResizedBitmap(ad, 20, 10).isRecycled());
    }
}
