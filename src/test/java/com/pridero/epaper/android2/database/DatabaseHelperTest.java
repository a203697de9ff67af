/*
 * Runs DatabaseHelper against a real SQLite database under Robolectric and checks what each query
 * returns. One test fills the region table and reads it back in insertion order and by tid. The
 * other inserts five news rows, one of which repeats a nid, and checks the reads by region id,
 * region name, tid list and primary id, including newest-first order by the timestamp argument.
 */
package com.pridero.epaper.android2.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridero.epaper.android2.dto.NewsByRegionGetSet;
import com.pridero.epaper.android2.dto.NewsRegionsGetSet;
import com.pridero.epaper.android2.dto.TidsGetSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own helper.
     */
    final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Keeps the nids in the list's order so that the asserts also check the sorting.
     */
    static List<String> nids(List<NewsByRegionGetSet> news) {
        List<String> nids = new ArrayList<String>();
        for (NewsByRegionGetSet n : news) {
            nids.add(n.getNewsNid());
        }
        return nids;
    }

    @Test
    public void regionsAreListedAndNamedByTid() {
        db.insertRegions("1", "Hillside");
        db.insertRegions("2", "Riverside");

        List<NewsRegionsGetSet> regions = db.getAllRegions();
        assertEquals(2, regions.size());
        assertEquals("1", regions.get(0).getRegionTid());
        assertEquals("Riverside", regions.get(1).getRegionName());
        assertEquals("Riverside", db.getRegionNameById("2"));
        // An unknown tid gives the empty string rather than null.
        assertEquals("", db.getRegionNameById("9"));
    }

    @Test
    public void newsIsReadByRegionIdNameAndTidsNewestFirst() {
        // checkElements reports true while no news row exists and false after the inserts.
        assertTrue(db.checkElements());
        db.insertNewsByRegions("Hillside", "0", "u1", "a1", "Old", "1700000000", "101", "[\"1\"]");
        db.insertNewsByRegions("Riverside", "0", "u3", "a3", "New", "1700007214", "103", "[\"2\",\"3\"]");
        db.insertNewsByRegions("Hillside", "0", "u2", "a2", "Mid", "1700003607", "102", "[\"1\"]");
        db.insertNewsByRegions("Riverside", "2", "u4", "a4", "Region", "1700010821", "104", "[\"2\"]");
        db.insertNewsByRegions("Riverside", "2", "u5", "a5", "Again", "1700014428", "103", "[\"2\"]");
        assertFalse(db.checkElements());

        // Region id 0 holds 101, 103 and 102, and they come back in order of time: 1700007214 >
        // 1700003607 > 1700000000.
        assertEquals(List.of("103", "102", "101"), nids(db.getAllNewsByRegion("0")));
        // The fifth insert reuses nid 103 under region 2, yet only 104 comes back here and 103
        // keeps the title "New" below, so a repeated nid must leave the first row in place.
        assertEquals(List.of("104"), nids(db.getAllNewsByRegion("2")));
        assertEquals(List.of("102", "101"), nids(db.getNewsByRegionName("Hillside")));

        // Three rows come back, and the first carries the tids of nid 103, the newest row, whose
        // primary id is then resolved below.
        List<TidsGetSet> tids = db.getAllNewsByRegionTids("2");
        assertEquals(3, tids.size());
        assertEquals("[\"2\",\"3\"]", tids.get(0).getNewsRegionTids());
        NewsByRegionGetSet news = db.getNewsByRegionPrimId(tids.get(0).getNewsPrimId());
        assertEquals("103", news.getNewsNid());
        assertEquals("New", news.getNewsTitle());
        assertEquals("Riverside", news.getNewsRegionName());
        // An unknown primary id gives null, not an empty object.
        assertNull(db.getNewsByRegionPrimId("999"));
    }
}
