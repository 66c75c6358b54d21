/*
 * Lets the user pick a place on a map and hands it back to the calling screen as the activity
 * result. Once the map is ready, enableMyLocation asks for fine location permission and, when it
 * is granted, turns on the my-location layer. The first location fix, a tap on the map and a press
 * of the my-location button all go through addMarker, which draws one marker and reverse-geocodes
 * the point on a shared background executor. The street name and first address line fill the
 * bottom panel and are stored in selectedLocation, which the confirm button returns with
 * RESULT_OK; back, Up and confirming with nothing selected finish with RESULT_CANCELED. A refused
 * permission is remembered and reported by a dialog in onResumeFragments.
 */
package app.welritix.com.activity.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.welritix.com.R;
import app.welritix.com.utils.OkDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LocationMapActivity extends AppCompatActivity
        implements
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMapClickListener {

    private SupportMapFragment locationMap;
    private GoogleMap googleMap;
    private View locationMapPanel;
    private TextView addressShort;
    private TextView addressLong;
    private Geocoder geocoder;
    /**
     * Static, so one single-thread executor serves every instance of this activity, and lookups
     * from all instances queue behind each other in the order they were submitted.
     */
    private static final Executor GEOCODE = Executors.newSingleThreadExecutor();
    private Marker mapMarker;

    /**
     * Matched in onRequestPermissionsResult; results that arrive with any other code are ignored
     * there.
     */
    private final int LOCATION_PERMISSION_REQUEST_CODE = 28873;
    /**
     * Set when the permission request is refused and cleared by onResumeFragments as it shows the
     * dialog, so each refusal produces one dialog.
     */
    private boolean mPermissionDenied = false;
    /**
     * Never reset in this instance, so only the first location fix places a marker and moves the
     * camera, and later fixes leave the user's own pick in place.
     */
    private boolean myLocationSet = false;

    /**
     * Holds the street name and address line joined by a newline, or stays empty when the last
     * lookup found nothing; an empty value makes the confirm button cancel instead of returning a
     * result.
     */
    private String selectedLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        setupActionBar();

        locationMapPanel = findViewById(R.id.location_map_panel);
        addressShort = findViewById(R.id.location_map_address_short);
        addressLong = findViewById(R.id.location_map_address_long);
        Button confirmButton = findViewById(R.id.location_map_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isLocationSelected = selectedLocation != null && !selectedLocation.isEmpty();
                sendResult(isLocationSelected);
            }
        });

        geocoder = new Geocoder(this);

        // The map arrives asynchronously, and googleMap stays null until onMapReady, so the
        // listeners and the location layer can only be set up inside the callback.
        locationMap = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_map);
        locationMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.setOnMyLocationButtonClickListener(LocationMapActivity.this);
                googleMap.setOnMyLocationClickListener(LocationMapActivity.this);
                googleMap.setOnMapClickListener(LocationMapActivity.this);

                // Called here because its granted branch needs googleMap; while the map is still
                // null, that branch does nothing.
                enableMyLocation();
            }
        });
    }

    /**
     * Finishes the activity in every case, and the result code tells the caller whether to read
     * location_result. On cancel, the intent is still passed but carries no extra.
     */
    private void sendResult(boolean selected) {
        Intent intent = new Intent();
        if (selected) {
            intent.putExtra("location_result", selectedLocation);
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Set up the {@link androidx.appcompat.app.ActionBar}.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.location_map_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ico_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed so it cancels via sendResult as well, and
        // returning true stops the default key handling.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back never returns a selection, even when an address is showing in the panel.
        sendResult(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button, which setupActionBar shows with a close icon, cancels in the same way as
        // back.
        if (id == android.R.id.home) {
            sendResult(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(this, "onMyLocationButtonClick", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).

        Location currentLocation = googleMap.getMyLocation();
        // No fix yet: nothing to select, the default behaviour still runs.
        if (currentLocation == null) {
            return false;
        }
        // The zoom is only logged, and the marker placed below does not depend on it.
        float mapZoom = googleMap.getCameraPosition().zoom;
        Log.d("MAP", "ZOOM: " + mapZoom);
        LatLng currentLatLng = new LatLng(
                currentLocation.getLatitude(),
                currentLocation.getLongitude()
        );
        // Selects the current fix as the location, just as a tap on the map would.
        addMarker(currentLatLng);

        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Toast.makeText(this, "onMapClick", Toast.LENGTH_SHORT).show();
        // Each tap replaces the previous marker and starts a new address lookup through addMarker.
        addMarker(latLng);
    }

    /**
     * Without permission, it requests permission, through a rationale dialog first when the system
     * says one should be shown. With permission but no map yet, it does nothing. In the usual flow
     * it runs from onMapReady and then again from onRequestPermissionsResult once permission is
     * granted.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing. Show rationale and request permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Display a dialog with rationale.
                final OkDialog okDialog = new OkDialog(this);
                // The permission request waits for the dialog's button, so it starts only after
                // the user dismisses the rationale.
                okDialog.showDialog("Kami memerlukan izin akses lokasi untuk mempermudah pendaftaran Anda", "Saya Mengerti", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        okDialog.hideDialog();

                        // Permission has not been granted and must be requested.
                        ActivityCompat.requestPermissions(LocationMapActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_REQUEST_CODE);
                    }
                });
            } else {
                // Permission has not been granted and must be requested.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else if (googleMap != null) {
            // Access to the location has been granted to the app.
            googleMap.setMyLocationEnabled(true);

            // The first fix of the my-location layer selects the user's position and zooms the
            // camera to it.
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (myLocationSet)
                        return;
                    else
                        myLocationSet = true;
                    LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    addMarker(locationLatLng);
                    // Zoom level 15 frames the area around the fix, and the target is the same
                    // point as the marker.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(
                               new LatLng(location.getLatitude(), location.getLongitude())
                            )
                            .zoom(15)                   // Sets the zoom
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Permission results for any other request code are not handled by this activity.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        boolean isAllowed = false;
        // Permission counts as granted if any entry is ACCESS_FINE_LOCATION with
        // PERMISSION_GRANTED. An empty result array leaves isAllowed false, so it counts as a
        // refusal.
        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            if (!Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            isAllowed = true;
            break;
        }

        // Calling enableMyLocation again now takes its granted branch, because the permission
        // check passes.
        if (isAllowed) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        }
        else {
            // Permission was denied. Display an error message
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared before the dialog is built, so a later resume does not show a second
        // dialog for the same refusal.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            mPermissionDenied = false;

            final OkDialog okDialog = new OkDialog(this);
            okDialog.showDialog("Anda harus memasukkan lokasi secara manual tanpa izin lokasi", "Saya Mengerti", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    okDialog.hideDialog();
                }
            });
        }
    }

    private void resetMap() {
        this.googleMap.clear();
    }

    /**
     * Clearing the whole map first leaves at most one marker. Until the lookup below finishes, the
     * panel and selectedLocation still hold the previous pick, so confirming in that window
     * returns the previous address.
     */
    private void addMarker(LatLng latLng) {
        googleMap.clear();

        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_map_marker)));

        // The lookup may wait on the network, so it runs off the UI thread, one at a time, so the
        // last pick's answer is the one that stays.
        GEOCODE.execute(() -> {
            Address address = reverseGeocode(latLng);
            // Views and selectedLocation are changed only on the UI thread, the same thread where
            // the confirm button reads selectedLocation.
            runOnUiThread(() -> {
                if (address != null) {
                    locationMapPanel.setVisibility(View.VISIBLE);

                    Log.d("MAP", "addMarker: " + address.toString());
                    // When there is no street name, the panel shows "Unknown". For example, an
                    // address with only a first line is stored as "Unknown" followed by a newline
                    // and that line.
                    String mapName = address.getThoroughfare() == null ? "Unknown" : address.getThoroughfare();
                    String mapAddress = address.getAddressLine(0);
                    addressShort.setText(mapName);
                    addressLong.setText(mapAddress);
                    selectedLocation = mapName + "\n" + mapAddress;
                }
                else {
                    // A failed or empty lookup hides the panel and clears the selection, so
                    // confirm then cancels.
                    locationMapPanel.setVisibility(View.GONE);
                    selectedLocation = "";
                }
            });
        });
    }

    /**
     * Runs on the geocoding executor because getFromLocation blocks. It asks for at most one
     * address, and an IOException is printed and handled like an empty result, so the caller
     * receives the first match or null.
     */
    private Address reverseGeocode(LatLng latLng) {
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && !addresses.isEmpty()) {
            return addresses.get(0);
        }
        else {
            return null;
        }

    }

    public void onClick(View view) {

    }
}
