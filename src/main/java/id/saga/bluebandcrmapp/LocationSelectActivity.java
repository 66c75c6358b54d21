/*
 * Lets the user pick a location and returns it to whichever activity started this screen for a
 * result. The user either taps one of two fixed entries, which gives a "name\naddress" string, or
 * opens LocationMapActivity and takes back the string it returns. Typing in the search box only
 * switches between the entry list and a not-found panel, after a 500 ms pause, or at once on
 * submit. Back, the close icon, a tapped entry and every map result that carries an intent all end
 * in sendResult, which sets the result and finishes.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.welritix.com.R;

public class LocationSelectActivity extends AppCompatActivity {

    /**
     * Key for the location string, both in the result read from the map screen and in the result
     * this screen returns.
     */
    public final static String LOCATION_SET_EXTRA = "location_result";
    /**
     * Request code for the map launch; onActivityResult treats any other code as a cancel.
     */
    public final static int LOCATION_SET_REQUEST = 0x5622;

    /**
     * Runs the delayed search on the main thread; handleSearch empties its queue on each call, so
     * at most one search is pending.
     */
    private final Handler searchHandler = new Handler();
    private View panelList;
    private View panelNotFound;

    private String searchQuery = "";
    /**
     * Value sent back on success, filled either by onClick or from the map result.
     */
    private String selectedLocation = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        setupActionBar();

        // set default view to first,
        // prevent focus to search view
        findViewById(R.id.location_select_another_focus).requestFocus();

        // set on search query listener
        SearchView searchView = findViewById(R.id.location_select_search);
        // The box is cleared before the listener below is attached, so this reset does not reach
        // handleSearch.
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchQuery = s;
                handleSearch(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                handleSearch(false);
                return true;
            }
        });

        // get view references
        panelNotFound = findViewById(R.id.error_not_found);
        panelList = findViewById(R.id.location_select_scroll_view);

        // set on link click listener
        findViewById(R.id.location_select_link_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMap();
            }
        });
    }

    /**
     * Debounces typing by first dropping any pending search. Typing "a" then "b" within 500 ms
     * posts, cancels and reposts, so doSearch runs once, 500 ms after the "b". A submit cancels
     * the pending search and searches at once.
     */
    private void handleSearch(boolean immediately) {
        searchHandler.removeCallbacksAndMessages(null);

        if (immediately) doSearch();
        else searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        }, 500);
    }

    /**
     * Only whether the query is empty matters: an empty query shows the list, any other text shows
     * the not-found panel, and the entries themselves are never filtered.
     */
    private void doSearch() {
        if (searchQuery.isEmpty()) {
            panelNotFound.setVisibility(View.GONE);
            panelList.setVisibility(View.VISIBLE);
        } else {
            panelNotFound.setVisibility(View.VISIBLE);
            panelList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data intent, no result is set and the screen stays open.
        if (data == null) return;

        if (requestCode != LOCATION_SET_REQUEST) {
            // if unknown action, finish with cancelled result
            sendResult(false);

        } else if (resultCode == RESULT_OK) {
            // if request from map and result true, finish with result success
            // get load result from map
            selectedLocation = data.getStringExtra(LOCATION_SET_EXTRA);
            // An empty string from the map is returned as a cancel, not as an empty location.
            sendResult(!selectedLocation.isEmpty());

        } else {
            // finish with cancelled result
            sendResult(false);
        }
    }

    /**
     * Always finishes. isSet picks RESULT_OK with selectedLocation or RESULT_CANCELED with an empty
     * intent.
     */
    private void sendResult(boolean isSet) {
        Intent intent = new Intent();
        if (isSet) {
            intent.putExtra(LOCATION_SET_EXTRA, selectedLocation);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    private void gotoMap() {
        startActivityForResult(new Intent(this, LocationMapActivity.class), LOCATION_SET_REQUEST);
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.location_select_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up button shows a close icon, and its press reaches onOptionsItemSelected as
            // android.R.id.home, which cancels.
            actionBar.setHomeAsUpIndicator(R.drawable.ico_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On API levels above ECLAIR, the back key is routed to onBackPressed, so it ends in a
        // cancelled result instead of the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called; sendResult does the finishing, so leaving by back always returns
        // RESULT_CANCELED.
        sendResult(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            sendResult(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No listener in this class calls it; a public method taking a single View is the form an XML
     * onClick attribute needs. Tapping entry 1 with name "Store A" and address "Main St" returns
     * "Store A\nMain St". Any other view id leaves tvName null, and nothing is returned.
     */
    public void onClick(View view) {
        Log.d("LOCSEL", "onClick: ");
        TextView tvName = null;
        TextView tvAddress = null;

        switch (view.getId()) {
            case R.id.location_select_1:
                tvName = findViewById(R.id.location_select_1_name);
                tvAddress = findViewById(R.id.location_select_1_address);
                break;
            case R.id.location_select_2:
                tvName = findViewById(R.id.location_select_2_name);
                tvAddress = findViewById(R.id.location_select_2_address);
                break;
        }

        if (tvName != null) {
            // make result location name
            selectedLocation = tvName.getText().toString()
                    + '\n'
                    + tvAddress.getText().toString();

            Log.d("LOCSEL", "sel: " + selectedLocation);
            // send result location name
            sendResult(true);
        }
        Log.d("LOCSEL", "AFTRE");
    }
}
