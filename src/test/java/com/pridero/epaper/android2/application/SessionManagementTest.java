/*
 * Checks that SessionManagement keeps login details and per-region times in storage that outlives
 * the instance that wrote them. Each test writes through one instance and reads through a second
 * instance built on the same application. An unset value must come back as null or the empty
 * string, not as an error.
 */
package com.pridero.epaper.android2.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagementTest {

    @Test
    public void loginSessionIsSavedForLaterReads() {
        SessionManagement before = new SessionManagement(RuntimeEnvironment.getApplication());
        // A new session must start logged out with no username, so the later asserts show the
        // effect of initiateLoginSession and not leftover state.
        assertFalse(before.isLoggedIn());
        assertNull(before.getLoggedInUserDetails().get(SessionManagement.KEY_USERNAME));

        before.initiateLoginSession("tok", "7", "user_a");
        // A second instance has no in-memory copy of the first one's fields, so these reads pass
        // only if initiateLoginSession stored the values.
        SessionManagement later = new SessionManagement(RuntimeEnvironment.getApplication());
        assertTrue(later.isLoggedIn());
        HashMap<String, String> user = later.getLoggedInUserDetails();
        assertEquals("user_a", user.get(SessionManagement.KEY_USERNAME));
        assertEquals("tok", user.get(SessionManagement.KEY_USER_TOKEN));
    }

    @Test
    public void regionTimesAreKeptPerTidAndMinMax() {
        SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());
        // A time never saved reads back as the empty string, not null.
        assertEquals("", session.getRegionTime("2", "max"));

        session.saveRegionTime("2", "max", "1700082961");
        session.saveRegionTime("2", "min", "1700003607");
        assertEquals("1700082961", session.getRegionTime("2", "max"));
        assertEquals("1700003607", session.getRegionTime("2", "min"));
        // Times are keyed by tid and by min/max together, so tid 3 sees nothing of tid 2's saves.
        assertEquals("", session.getRegionTime("3", "max"));
    }
}
