/*
 * Checks MapViewActivity, which geocodes the place passed in the "LOCATION" extra and shows it on
 * a Google map. A Geocoder shadow serves lookups from a static table the tests fill, so a place
 * missing from the table yields an empty list. One test traces a found place into a marker and the
 * camera target. It then catches the Up navigation by swapping the system's activity client
 * controller for a proxy. The other test checks the toast and the empty map for an unknown place.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pridero.epaper.android2.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewActivityTest.ShadowPlaceGeocoder.class)
public class MapViewActivityTest {

    /** Answers the synchronous lookup from PLACES; Robolectric's own shadow only answers the listener one. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Static, so it is shared across tests and is not cleared here; each test uses its own
         * place name.
         */
        static final Map<String, List<Address>> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> found = PLACES.get(locationName);
            // A name that is not in the table gives an empty list, not null, which is the case the
            // unknown-place test relies on.
            return found == null ? new ArrayList<Address>() : found;
        }
    }

    /**
     * Puts the place name in the "LOCATION" extra and runs the activity up to resumed.
     */
    static MapViewActivity openMap(String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("LOCATION", location);
        return Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
    }

    static GoogleMap map(MapViewActivity activity) {
        // The map is taken from the fragment found by its layout id, so the map's markers and
        // camera target can be read.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapViewFragment)).getMap();
    }

    @Test
    public void marksTheFirstMatchMovesTheCameraThereAndGoesUpToTheNewsList() throws Exception {
        Address riverside = new Address(Locale.ENGLISH);
        riverside.setLatitude(51.5);
        riverside.setLongitude(-0.12);
        ShadowPlaceGeocoder.PLACES.put("Riverside", Collections.singletonList(riverside));
        MapViewActivity activity = openMap("Riverside");

        final GoogleMap map = map(activity);
        // The marker and camera move follow the geocoding result, so the test waits until the
        // camera has a target.
        waitFor(() -> map.getCameraTarget() != null);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(51.5, -0.12), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(51.5, -0.12), map.getCameraTarget());

        // Up asks the system, which Robolectric stands in for without keeping the intent: catch it there
        final Intent[] up = new Intent[1];
        // The real controller is read out of ActivityClient's singleton by reflection so it can be
        // put back afterwards.
        IActivityClientController system = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ActivityClient.class, "INTERFACE_SINGLETON"), "mKnownInstance");
        // The proxy expects only navigateUpTo. It keeps the Intent from its second argument and
        // reports success, and any other call fails the assertion.
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
                    assertEquals("navigateUpTo", method.getName());
                    up[0] = (Intent) args[1];
                    return true;
                }));
        try {
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        } finally {
            // Restoring in finally keeps the proxy from reaching later tests even when the click
            // assertion fails.
            ActivityClient.setActivityClientController(system);
        }
        assertEquals(FragmentsActivity.class.getName(), up[0].getComponent().getClassName());
    }

    @Test
    public void anUnknownPlaceToastsNoLocationFoundAndMarksNothing() throws Exception {
        // "Atlantis" is never put in PLACES, so the shadow returns an empty list for it.
        MapViewActivity activity = openMap("Atlantis");

        waitFor(() -> "No location found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(activity).getMarkers().isEmpty());
    }
}
