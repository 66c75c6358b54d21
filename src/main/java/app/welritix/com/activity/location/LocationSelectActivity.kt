/*
 * Lets the user pick a store location and returns it to the calling screen. Submitting text in the
 * SearchView runs a place search through mapsApiServices, and the candidates fill a RecyclerView
 * of AlamatItem rows. Tapping a row copies that place into registerData and ends the screen with
 * the result. The map button opens LocationMapActivity instead, and the text it returns is
 * submitted as a new search. sendResult always closes the screen, either with RESULT_OK and a
 * "location_result" extra or with RESULT_CANCELED.
 */
package app.welritix.com.activity.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.location.item.AlamatItem
import app.welritix.com.activity.location.item.AlamatListener
import app.welritix.com.api.MapsApiServices
import app.welritix.com.api.MapsRepository
import app.welritix.com.model.MapsResponse
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

class LocationSelectActivity : BaseActivity() {

    private var panelNotFound: View? = null
    private var panelList: View? = null

    private var searchQuery = ""
    /**
     * Text returned under "location_result". It is set either from a tapped candidate or from the
     * map screen's reply.
     */
    private var selectedLocation = ""

    /**
     * The Retrofit service is built on first use, which is the first submitted search.
     */
    val mapsApiServices: MapsApiServices by lazy {
        MapsRepository.create()
    }

    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_select)
        setupActionBar()
        (findViewById<LinearLayout>(R.id.location_select_another_focus)).requestFocus()

        searchView = findViewById(R.id.location_select_search)
        searchView.also {
            it.setQuery("", false)
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // An empty submit is ignored. Returning true marks the event as handled in both
                // cases.
                override fun onQueryTextSubmit(query: String): Boolean {
                    if (query.isNotEmpty()) {
                        handleSearch(query)
                    }
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    searchQuery = newText
                    return true
                }
            })
        }

        panelNotFound = findViewById(R.id.error_not_found)
        panelList = findViewById(R.id.location_container_view)

        findViewById<LinearLayout>(R.id.location_select_link_map).setOnClickListener {
            mFirebaseAnalytics.logEvent(
                "click_action",
                Utils.createActionBundle("MapButton")
            )
            gotoMap()
        }

        mFirebaseAnalytics.logEvent(
            "Location",
            Utils.createBundle("Location")
        )
    }

    /**
     * The request runs asynchronously. Its callback either shows the not-found panel, fills the
     * list through populateResult, or reports an error.
     */
    fun handleSearch(query: String) {
        mapsApiServices.searchPlaces(
            query,
            key = getString(R.string.google_maps_key)
        ).enqueue(object : retrofit2.Callback<MapsResponse> {
            override fun onResponse(
                call: retrofit2.Call<MapsResponse>,
                response: retrofit2.Response<MapsResponse>
            ) {
                // The progress indicator is hidden on both the response path and the failure path.
                showProgress(false)
                if (response.isSuccessful) {
                    response.body()?.let { maps ->
                        maps.candidates?.let {
                            // An empty candidate list shows the not-found panel and leaves the
                            // previous list as it was.
                            if (it.isEmpty()) {
                                panelNotFound?.visible()
                            } else {
                                panelNotFound?.gone()
                                populateResult(response.body()!!)
                            }
                        } ?: throw NullPointerException()
                    } ?: throw NullPointerException()
                } else {
                    // Any non-2xx HTTP status is passed on to catchErrorRetrofit.
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: retrofit2.Call<MapsResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.message)
            }
        })
    }

    fun populateResult(mapsResponse: MapsResponse) {

        // Each search builds a fresh adapter and attaches it to the list, which replaces any
        // earlier results.
        val locAdapter = GroupAdapter<GroupieViewHolder>()

        if(locAdapter.itemCount > 0){
            locAdapter.clear()
        }

        findViewById<RecyclerView>(R.id.rv_location).apply {
            layoutManager = LinearLayoutManager(this@LocationSelectActivity)
            adapter = locAdapter
        }

        mapsResponse.candidates?.let {

            it.forEach { candidate ->

                val listener = object : AlamatListener{
                    override fun onListClicked(candidate: MapsResponse.Candidate) {
                        // The chosen place is copied into registerData before the screen closes.
                        // Latitude and longitude are stored as strings.
                        registerData.lokasiTokoName = candidate.name!!
                        registerData.lokasiTokoAlamat = candidate.formattedAddress!!
                        registerData.lokasiTokoPlaceId = candidate.placeId!!
                        registerData.lokasiTokoLat = candidate.geometry?.location?.lat!!.toString()
                        registerData.lokasiTokoLong = candidate.geometry?.location?.lng!!.toString()

                        // For example, name "Toko A" and address "Jl. B 1" give "Toko A Jl. B 1".
                        // The joining space keeps the text non-empty, so this path sends
                        // RESULT_OK.
                        selectedLocation = StringBuilder()
                            .append(candidate.name!!)
                            .append(' ')
                            .append(candidate.formattedAddress!!)
                            .toString()
                        sendResult(selectedLocation.isNotEmpty())
                        
                    }
                }

                locAdapter.add(
                    AlamatItem(
                        candidate!!,
                        listener
                    )
                )
            }
        }
        
        
        
        locAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When there is no data, the method returns without calling sendResult, so the screen
        // stays open.
        data ?: return
        when(requestCode) {
            // On OK, setQuery with submit set to true fires onQueryTextSubmit, which searches for
            // the map's text. Any other result code, or an unknown request code, cancels and
            // closes the screen.
            Konstanta.LOCATION_SET_REQUEST -> if(resultCode == Activity.RESULT_OK) {
                selectedLocation = data.getStringExtra("location_result")!!
                searchView.setQuery(selectedLocation, true)
            } else {
                sendResult(false)
            }
            else -> sendResult(false)
        }
    }

    /**
     * The extra is added only when isSet is true. The intent is attached in both cases, and finish
     * always runs.
     */
    private fun sendResult(isSet: Boolean) {
        val intent = Intent()
        if(isSet) {
            intent.putExtra("location_result", this.selectedLocation)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }


    /**
     * The request code here is the one onActivityResult matches to handle the map's reply.
     */
    fun gotoMap() {
        startActivityForResult(
            Intent(this, LocationMapActivity::class.java), Konstanta.LOCATION_SET_REQUEST
        )
    }

    private fun setupActionBar() {
        findViewById<Toolbar>(R.id.location_select_toolbar).also {
            setSupportActionBar(it)
            supportActionBar?.apply {
                // Shows a close icon in place of the default up arrow.
                setHomeAsUpIndicator(R.drawable.ico_close)
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }
}
