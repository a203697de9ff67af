package com.pridero.epaper.android2.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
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
            long now = System.currentTimeMillis() / 1000;
            // each age sits mid-range, so a second passing while the test runs changes no branch
            String seconds = adapter.getDateTime(now - 20);
            assertTrue(seconds, seconds.equals("20 sec(s) ago") || seconds.equals("21 sec(s) ago"));
            assertEquals("2 min(s) ago", adapter.getDateTime(now - 150));
            assertEquals("2 hour(s) ago", adapter.getDateTime(now - 2 * 3600 - 300));
            assertEquals("Yesterday", adapter.getDateTime(now - 86400 - 3600));
            assertEquals("3 day(s) ago", adapter.getDateTime(now - 3 * 86400 - 3600));
            // exactly a week is still days, a second later the date
            String week = adapter.getDateTime(now - 604800);
            assertTrue(week, week.equals("7 day(s) ago") || week.matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("Nov 14 22:13:20", adapter.getDateTime(1700000000L));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
