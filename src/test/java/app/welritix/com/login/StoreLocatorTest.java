/*
 * Exercises the distributor locator. It opens with "idStore" set to "nearby" and waits for its
 * five pins. The tests then check the nearby list built from the user's location, the detail card
 * with its WhatsApp, copy and directions actions, name search, pin taps and the not-found state.
 * They also check pin positions under an Indonesian default locale and the list appearing once
 * location is allowed. The default locale is saved when the instance is made and restored after
 * each test, since one test changes it.
 */
package app.welritix.com.login;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.welritix.com.R;
import app.welritix.com.activity.storelocator.StoreLocatorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreLocatorTest extends AreaTest {
    /**
     * Taken when the test instance is made, before any test body can change it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The store locator as the home screen opens it, once its distributor pins are on the map. */
    private StoreLocatorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreLocatorActivity.class).putExtra("idStore", "nearby");
        StoreLocatorActivity locator = start(StoreLocatorActivity.class, intent);
        // Tests pick markers by index, so they wait until all five are placed.
        waitFor(() -> map(locator).getMarkers().size() == 5);
        return locator;
    }

    private View detail(StoreLocatorActivity locator) {
        waitFor(() -> !rows(locator, R.id.rv_detail_distributor).isEmpty());
        return rows(locator, R.id.rv_detail_distributor).get(0);
    }

    /** The whole view lies inside the window as the screen lays it out, its label on one line. */
    private static void assertOnScreen(StoreLocatorActivity locator, View view) {
        // A new layout pass, then idling the main looper, makes sizes and positions current before
        // they are read.
        locator.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Rect visible = new Rect();
        // The visible rect must span the view's whole height, so the window edge cuts nothing off,
        // and the label must fit on one line.
        assertTrue(view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight());
        assertEquals(1, ((TextView) view).getLineCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nearbyDistributorDetailAndDirections() {
        grantAll();
        StoreLocatorActivity locator = open();
        GoogleMap map = map(locator);
        // The camera moves onto the location, and the list then fills with three distributors,
        // Sinar Jaya first.
        map.setMyLocation(location(-6.1754, 106.8272));
        assertEquals(-6.1754, map.getCameraPosition().target.latitude, 1e-9);
        waitFor(() -> rows(locator, R.id.rv_nama_distributor).size() == 3);
        View nearest = rows(locator, R.id.rv_nama_distributor).get(0);
        assertEquals("Distributor Sinar Jaya", text(nearest, R.id.location_distributor_select_1_name));

        nearest.performClick();
        View card = detail(locator);
        assertEquals("Distributor Sinar Jaya", text(card, R.id.distributor_detail_name));
        // The test runs in native graphics mode, so these size and line checks use real text
        // layout.
        for (int id : new int[]{R.id.distributor_detail_name, R.id.distributor_detail_wa, R.id.distributor_detail_direction, R.id.distributor_detail_copy}) {
            assertOnScreen(locator, card.findViewById(id));
        }
        assertEquals("Agus", text(card, R.id.distributor_detail_name_pic));
        card.findViewById(R.id.distributor_detail_wa).performClick();
        Intent wa = shadowOf(locator).getNextStartedActivity();
        // The WhatsApp intent targets that package and carries the contact as a jid extra.
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("6281311110001@s.whatsapp.net", wa.getStringExtra("jid"));
        card.findViewById(R.id.distributor_detail_copy).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Copy puts the distributor's address on the clipboard.
        assertEquals("Jl. Gunung Sahari No. 45, Jakarta Pusat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        card.findViewById(R.id.distributor_detail_direction).performClick();
        // The route arrives later. It must be one polyline that starts at the user's latitude and
        // ends at longitude 106.84.
        waitFor(() -> !map.getPolylines().isEmpty());
        assertEquals(1, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(-6.1754, route.get(0).latitude, 1e-5);
        assertEquals(106.84, route.get(route.size() - 1).longitude, 1e-5);
    }

    @Test
    public void searchByNameAndPinTap() {
        grantAll();
        StoreLocatorActivity locator = open();
        ((SearchView) locator.findViewById(R.id.distributor_search)).setQuery("bogor", true);
        waitFor(() -> rows(locator, R.id.rv_nama_distributor).size() == 1);
        assertEquals("Distributor Bogor Makmur", text(rows(locator, R.id.rv_nama_distributor).get(0), R.id.location_distributor_select_1_name));

        GoogleMap map = map(locator);
        // Tapping the second marker shows that pin's distributor in the card even though the list
        // is filtered to another name. It also moves the camera target to latitude -6.29.
        Marker pin = map.getMarkers().get(1);
        map.clickMarker(pin);
        assertEquals("CV Maju Bersama", text(detail(locator), R.id.distributor_detail_name));
        assertEquals(-6.29, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void searchWithoutMatchShowsNotFound() {
        grantAll();
        StoreLocatorActivity locator = open();
        ((SearchView) locator.findViewById(R.id.distributor_search)).setQuery("surabaya", true);
        waitFor(() -> shown(locator, R.id.error_not_found));
        assertTrue(rows(locator, R.id.rv_nama_distributor).isEmpty());
    }

    /** Coordinates come as "-6.1600": on an Indonesian phone '.' groups thousands, which must not move the pins. */
    @Test
    public void pinsStandWhereTheServerPutsThemOnIndonesianPhones() {
        Locale.setDefault(new Locale("in", "ID"));
        grantAll();
        StoreLocatorActivity locator = open();
        LatLng first = map(locator).getMarkers().get(0).getPosition();
        // Read with '.' as grouping, "-6.1600" would come out as -61600, which the 1e-9 tolerance
        // around -6.16 catches.
        assertEquals(-6.16, first.latitude, 1e-9);
        assertEquals(106.84, first.longitude, 1e-9);
    }

    @Test
    public void nearbyOnceLocationIsAllowed() {
        StoreLocatorActivity locator = open();
        GoogleMap map = map(locator);
        // Without the permission, the my-location layer stays off.
        assertFalse(map.isMyLocationEnabled());
        grantAll();
        // The permission reply is delivered by hand, after grantAll, with the request code of the
        // screen's last permission request.
        locator.onRequestPermissionsResult(shadowOf(locator).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        map.setMyLocation(location(-6.1754, 106.8272));
        // The nearby list then fills from the new location, as in the first test.
        waitFor(() -> rows(locator, R.id.rv_nama_distributor).size() == 3);
    }
}
