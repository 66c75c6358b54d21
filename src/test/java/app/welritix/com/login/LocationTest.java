/*
 * Tests the place picker. A text search lists places, and tapping the first row finishes the
 * screen with a "location_result" string and saves the place id and coordinates in RegisterData. A
 * point picked on the map screen comes back as the search query, so the same search-and-pick path
 * completes it. search submits a query, pickFirst waits for rows and taps the first, and result
 * checks the screen finished OK before reading the extra. The tests also cover a search with no
 * match and confirming the map without a pick.
 */
package app.welritix.com.login;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import app.welritix.com.R;
import app.welritix.com.activity.location.LocationMapActivity;
import app.welritix.com.activity.location.LocationSelectActivity;
import app.welritix.com.prefs.RegisterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocationTest extends AreaTest {

    private void search(Activity select, String query) {
        ((SearchView) select.findViewById(R.id.location_select_search)).setQuery(query, true);
    }

    /** Waits for the search results and taps the first one. */
    private void pickFirst(Activity select) {
        // rows lays the list out at a fixed size, so it counts only rows the screen would draw;
        // the wait covers the search reply arriving later.
        waitFor(() -> !rows(select, R.id.rv_location).isEmpty());
        rows(select, R.id.rv_location).get(0).findViewById(R.id.root).performClick();
    }

    private String result(Activity select) {
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        return shadowOf(select).getResultIntent().getStringExtra("location_result");
    }

    @Test
    public void searchPickReturnsPlace() {
        LocationSelectActivity select = start(LocationSelectActivity.class);
        search(select, "kebon sirih");
        waitFor(() -> !rows(select, R.id.rv_location).isEmpty());
        assertEquals("Jalan Kebon Sirih", text(rows(select, R.id.rv_location).get(0), R.id.location_select_1_name));
        pickFirst(select);
        // The result joins the place name and its address line with a space, e.g. "Jalan Kebon
        // Sirih" + " " + "Kebon Sirih, Menteng, ...".
        assertEquals("Jalan Kebon Sirih Kebon Sirih, Menteng, Jakarta Pusat, Indonesia", result(select));
        RegisterData data = new RegisterData(RuntimeEnvironment.getApplication());
        assertEquals("place-kebon-sirih", data.getLokasiTokoPlaceId());
        assertEquals("-6.1865", data.getLokasiTokoLat());
        assertEquals("106.8337", data.getLokasiTokoLong());
    }

    @Test
    public void mapPickComesBackAsSearch() throws Exception {
        grantAll();
        LocationSelectActivity select = start(LocationSelectActivity.class);
        click(select, R.id.location_select_link_map);
        LocationMapActivity mapScreen = (LocationMapActivity) next(select);
        Address address = new Address(new Locale("in", "ID"));
        address.setThoroughfare("Pasar Senen");
        address.setAddressLine(0, "Jl. Pasar Senen, Senen, Jakarta Pusat, Indonesia");
        // The map screen's private geocoder is read by reflection so its shadow can be told which
        // address a reverse lookup returns.
        Field geocoder = LocationMapActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        ((ShadowGeocoder) Shadow.extract((Geocoder) geocoder.get(mapScreen))).setFromLocation(Collections.singletonList(address));

        GoogleMap map = map(mapScreen);
        map.clickMap(new LatLng(-6.1745, 106.8430));
        // One tap leaves a single marker, and the short address shown is the Address's
        // thoroughfare.
        assertEquals(1, map.getMarkers().size());
        waitFor(() -> "Pasar Senen".equals(text(mapScreen, R.id.location_map_address_short)));
        click(mapScreen, R.id.location_map_button);
        // back hands the map screen's result to the picker as its activity result. The query then
        // holds the thoroughfare and the address line on two lines.
        back(select, mapScreen);
        assertEquals("Pasar Senen\nJl. Pasar Senen, Senen, Jakarta Pusat, Indonesia",
                ((SearchView) select.findViewById(R.id.location_select_search)).getQuery().toString());
        pickFirst(select);
        assertEquals("Pasar Senen Jl. Pasar Senen, Senen, Jakarta Pusat, Indonesia", result(select));
    }

    @Test
    public void searchWithoutMatchShowsNotFound() {
        LocationSelectActivity select = start(LocationSelectActivity.class);
        search(select, "pantai kuta");
        waitFor(() -> shown(select, R.id.error_not_found));
        assertTrue(rows(select, R.id.rv_location).isEmpty());
        // A later search that matches must hide the not-found view again.
        search(select, "kebon sirih");
        waitFor(() -> !rows(select, R.id.rv_location).isEmpty());
        assertFalse(shown(select, R.id.error_not_found));
    }

    @Test
    public void mapConfirmWithoutPickCancels() {
        grantAll();
        LocationMapActivity mapScreen = start(LocationMapActivity.class);
        // Only the my-location button is pressed and no point is picked, so confirming finishes
        // with RESULT_CANCELED.
        map(mapScreen).clickMyLocationButton();
        click(mapScreen, R.id.location_map_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mapScreen).getResultCode());
        assertTrue(mapScreen.isFinishing());
    }
}
