/*
 * Shows distributors on a map and in a sliding-up panel that swaps between a result list and one
 * distributor's detail. When the map fragment is ready, marker clicks are routed here, the
 * location layer is switched on (asking for permission if needed) and each distributor from the
 * locator endpoint becomes a pin tagged with its id. A submitted search, a location picked in
 * another screen, or a launch with the "nearby" extra fills the list through populateResult.
 * Picking a row or a pin fetches that distributor's detail, centres the map on it and lowers the
 * panel. From the detail, a directions request draws a route from the user's first location fix to
 * the distributor.
 */
package app.welritix.com.activity.storelocator

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.storelocator.item.DetailDistributorItem
import app.welritix.com.activity.storelocator.item.DetailDistributorListener
import app.welritix.com.activity.storelocator.item.DirectionDistributorListener
import app.welritix.com.activity.storelocator.item.DistributorItem
import app.welritix.com.activity.storelocator.item.DistributorListener
import app.welritix.com.api.MapsApiServices
import app.welritix.com.api.MapsRepository
import app.welritix.com.model.DetailDistributorResponse
import app.welritix.com.model.DistributorListResponse
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.OkDialog
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreLocatorActivity : BaseActivity(), GoogleMap.OnMarkerClickListener {

    /**
     * Links the permission request to its result: onRequestPermissionsResult reacts only when the
     * same code comes back.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 28873

    /**
     * The list section of the panel. Row clicks, marker clicks and the detail's back action swap
     * its visibility with detailContent.
     */
    private var listContent: LinearLayout? = null
    private var detailContent: LinearLayout? = null

    private lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    private var searchQuery = ""

    private lateinit var searchView: SearchView
    /**
     * Location string returned by the picker screen. It is put into the search view, and
     * sendResult returns it when called with true.
     */
    private var selectedLocation: String = ""

    private var geocoder: Geocoder? = null
    private var locationMap: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null

    private var panelNotFound: View? = null
    private var panelList: View? = null

    private var mPermissionDenied = false
    /**
     * Set on the first location fix. Later fixes leave the camera, myLatLng and the nearby search
     * alone.
     */
    private var myLocationSet = false
    /**
     * Null until the first fix. initNearBy and viewDirection dereference it with !!, so both need
     * a fix to have arrived.
     */
    private var myLatLng: LatLng? = null

    /**
     * The layout's own anchor point, saved before the detail view changes it to 0.15 and restored
     * when the user leaves the detail.
     */
    private var defaultAnchorPoint = 1f

    /**
     * Pins added by prosesDistributorToMap. Each one's tag holds its distributor id, which
     * onMarkerClick turns back into an Int.
     */
    private var listMarkerDistributor = mutableListOf<Marker>()

    val mapsApiServices: MapsApiServices by lazy {
        MapsRepository.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_locator)
        setupActionBar()
        listContent = findViewById(R.id.listView)
        detailContent = findViewById(R.id.search_content2)
        slidingUpPanelLayout = findViewById(R.id.sliding_layout)
        // Read before any handler changes the anchor, so it keeps the value from the layout.
        defaultAnchorPoint = slidingUpPanelLayout.anchorPoint
        // Moves initial focus onto another layout, so the search view does not start out focused.
        findViewById<LinearLayout>(R.id.store_location_select_another_focus).requestFocus()
        searchView = findViewById(R.id.distributor_search)
        searchView.setQuery("", false)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Empty submissions are ignored. A non-empty one opens the panel first, so results
                // land in the expanded panel.
                if (query.isNotEmpty()) {
                    slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    handleSearch(query)
                }
                // Returning true marks the submit as handled by this listener.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText

                return true
            }
        })

        panelNotFound = findViewById(R.id.error_not_found)
        panelList = findViewById(R.id.rv_nama_distributor)

        geocoder = Geocoder(this)
        locationMap = supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        // The marker listener, the location layer and the distributor pins are wired only once the
        // map exists.
        // enableMyLocation does nothing to the map while googleMap is still null.
        locationMap!!.getMapAsync { map ->
            googleMap = map
            // Hook up clicks on the map.
            googleMap!!.setOnMarkerClickListener(this)
            // Enable the location layer. Request the location permission if needed.
            enableMyLocation()
            initDistributor()
        }
        // Logs one analytics event each time the screen is created.
        mFirebaseAnalytics.logEvent("DistributorLocator", Utils.createBundle("DistributorLocator"))
    }

    fun initNearBy(){
        // Searches near the saved fix. Status 200 with distributors opens the panel and fills the
        // list. Status 200 with an empty or missing list shows the not-found view. A successful
        // HTTP response with any other status changes nothing on screen.
        repoApiServices.getNearByDistributorLocator(myLatLng!!.latitude,myLatLng!!.longitude).enqueue(object : Callback<DistributorListResponse>{
            override fun onResponse(call: Call<DistributorListResponse>, response: Response<DistributorListResponse>) {
                showProgress(false)
                if(response.isSuccessful){
                    if(response.body()?.status == 200){
                        if(!response.body()!!.data?.distributor.isNullOrEmpty()){

                            slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                            populateResult(response.body()!!)
                        }else{
                            panelNotFound?.visible()
                        }
                    }
                }else{
                    // Non-2xx HTTP codes go to the base activity's error handling.
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<DistributorListResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.message)
            }

        })
    }

    /**
     * Has three paths: no permission with a rationale due, no permission without one, or
     * permission granted. Only the granted path touches the map, and only once googleMap exists.
     */
    private fun enableMyLocation() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // In the rationale case the system request waits until the user taps the dialog's
            // button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                val ok = OkDialog(this)
                ok.showDialog("Kami memerlukan izin akses lokasi untuk mempermudah pendaftaran Anda",
                        "Saya Mengerti",
                        View.OnClickListener {
                            ok.hideDialog()
                            ActivityCompat.requestPermissions(
                                    this@StoreLocatorActivity,
                                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                                    LOCATION_PERMISSION_REQUEST_CODE
                            )
                        }
                )

            } else {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_CODE
                )
            }

        } else if (googleMap != null) {

            // Needs the fine-location permission, which the enclosing branch has confirmed.
            googleMap!!.isMyLocationEnabled = true

            // Runs on every fix, but the myLocationSet guard lets only the first one through.
            googleMap!!.setOnMyLocationChangeListener() {
                if (myLocationSet) {
                    return@setOnMyLocationChangeListener
                }
                myLocationSet = true

                myLatLng = LatLng(it.latitude, it.longitude)
                // Zoom 15 centres the camera closely on the user's position.
                val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(it.latitude, it.longitude))
                        .zoom(15f)
                        .build()

                googleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                // Only an intent carrying idStore equal to "nearby" starts the nearby search. It
                // starts here because it needs myLatLng.
                if(intent.getStringExtra("idStore") == "nearby"){
                    print("di init dari nearby")
                    initNearBy()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the user allows location, the location layer and the first fix are set up as on a later open.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation()
        }
    }

    fun viewDirection(distributor: DetailDistributorResponse.Data.Distributor){
        if(googleMap != null){
            val lat = distributor.latitude!!.toDouble()
            val lng = distributor.longitude!!.toDouble()

            val destination = LatLng(lat,lng)

            // Routes from the first fix saved in myLatLng, not the live position.
            val url = getURL(myLatLng!!,destination)
            val lines = mutableListOf<List<LatLng>>()

            val listener = com.android.volley.Response.Listener<String> {

                val root = JSONObject(it)
                // Any status other than "OK" draws nothing.
                if(root.getString("status") == "OK"){
                    // Uses only the first route and its first leg.
                    val route = root.getJSONArray("routes").getJSONObject(0)

                    val leg = route.getJSONArray("legs").getJSONObject(0)
                    val steps = leg.getJSONArray("steps")
                    val polylineOptions = PolylineOptions()
                    polylineOptions.color(Color.RED)
                    polylineOptions.width(7.5f)

                    // Each step's encoded polyline is decoded and appended in order, so one
                    // polyline joins all steps. For example, steps decoding to 4, 2 and 5 points
                    // give an 11-point line.
                    for(i in 0 until steps.length()){
                        val encodedPoints = steps.getJSONObject(i).getJSONObject("polyline").getString("points")
                        val stepPoints = PolyUtil.decode(encodedPoints)
                        lines.add(stepPoints)
                        // lines starts empty and grows by one per step, so lines[i] is the list
                        // just added.
                        polylineOptions.addAll(lines[i])
                    }

                    // Each call adds a new polyline without removing earlier ones.
                    googleMap!!.addPolyline(polylineOptions)
                }

            }

            val error = com.android.volley.Response.ErrorListener {

            }

            val jsonRequest = object : StringRequest(Request.Method.GET,url,listener,error){}
            // A new Volley queue is created for each directions request.
            val queue = Volley.newRequestQueue(this)
            queue.add(jsonRequest)


        }
    }

    /**
     * Builds a GET query from both points. For example, from (1.5, 103.8) to (1.6, 103.9) it gives
     * json?origin=1.5,103.8&destination=1.6,103.9&sensor=false&key=…, appended to the base
     * address.
     */
    private fun getURL(from : LatLng, to : LatLng) : String {
        val origin = "origin=" + from.latitude + "," + from.longitude
        val dest = "destination=" + to.latitude + "," + to.longitude
        val sensor = "sensor=false"
        val divider = "&"
        val key = "key=YOUR_MAPS_API_KEY"
        val params = "$origin$divider$dest$divider$sensor$divider$key"
        val output = "json"
        // The system property welritix.directions.url overrides the base address. Without it, the
        // default in the code is used.
        return System.getProperty("welritix.directions.url", "https://maps.googleapis.com/maps/api/directions/") + "$output?$params"
    }

    /**
     * Called only from the getMapAsync callback, so googleMap is set when prosesDistributorToMap
     * runs.
     */
    fun initDistributor(){
        repoApiServices.getDistributorLocator().enqueue(object : Callback<DistributorListResponse> {
            override fun onResponse(
                call: Call<DistributorListResponse>,
                response: Response<DistributorListResponse>
            ) {
                if(response.isSuccessful){
                    if(response.body()?.status == 200){
                        if(!response.body()!!.data?.distributor.isNullOrEmpty()){
                            prosesDistributorToMap(response.body()!!)
                        }
                    }
                }else{
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<DistributorListResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.message)
            }

        })
    }

    /**
     * Adds one pin per distributor. A null latitude, longitude or entry throws.
     */
    fun prosesDistributorToMap(distributorsResponse: DistributorListResponse){

        distributorsResponse.data?.distributor?.forEach {
            val lat = it?.latitude!!.toDouble()
            val lng = it?.longitude!!.toDouble()
            listMarkerDistributor.add(
                    googleMap!!.addMarker(MarkerOptions().position(LatLng(lat,lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_distributor)))
            )
            if(listMarkerDistributor.size > 0){
                // Tags the marker just added with the distributor's id, which onMarkerClick reads
                // back.
                listMarkerDistributor[listMarkerDistributor.size - 1].tag = it!!.id
            }
        }
    }

    /**
     * Sends the query to the locator endpoint. The result handling matches initNearBy, except the
     * panel was already opened on submit.
     */
    fun handleSearch(query: String) {
        repoApiServices.getDistributorLocator(query).enqueue(object: Callback<DistributorListResponse> {
            override fun onResponse(call: Call<DistributorListResponse>, response: Response<DistributorListResponse>) {
                showProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.status == 200) {
                        if (!response.body()!!.data?.distributor.isNullOrEmpty()) {
                            populateResult(response.body()!!)
                        } else {
                            panelNotFound?.visible()
                        }
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<DistributorListResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.message)
            }

        })
    }

    /**
     * Each call sets a new adapter on the RecyclerView, so earlier results are replaced rather
     * than merged.
     */
    fun populateResult(distributorsResponse: DistributorListResponse) {

        val adapter = GroupAdapter<ViewHolder>()
        if(adapter.itemCount > 0){
            adapter.clear()
        }
        findViewById<RecyclerView>(R.id.rv_nama_distributor).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            this.adapter  = adapter
            isNestedScrollingEnabled = false
        }

        distributorsResponse.data?.distributor?.forEach {

            val listener = object : DistributorListener{
                override fun onListClicked(distributor: DistributorListResponse.Data.Distributor) {
                    listContent!!.gone()
                    detailContent!!.visible()
                    // The 0.15 anchor with touch disabled keeps the panel low and fixed while the
                    // detail loads. The detail's back action undoes all three settings.
                    slidingUpPanelLayout.anchorPoint = 0.15f
                    slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                    slidingUpPanelLayout.setTouchEnabled(false)
                    initDetailDistributor(distributor.id!!)
                }

            }
            // Null entries in the list throw at it!!.
            adapter.add(
                    DistributorItem(it!!,listener)
            )

        }

        adapter.notifyDataSetChanged()
    }

    /**
     * The endpoint takes the id as a string.
     */
    fun initDetailDistributor(id:Int) {
        repoApiServices.getDetailDistributorLocator(id.toString()).enqueue(object : Callback<DetailDistributorResponse>{
            override fun onResponse(call: Call<DetailDistributorResponse>, response: Response<DetailDistributorResponse>) {
                showProgress(false)
                if(response.isSuccessful){
                    if(response.body()?.status == 200){
                        // Any status other than 200 leaves the detail area unchanged.
                        prosesDetailDistributor(response.body()!!)
                    }
                }else{
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<DetailDistributorResponse>, t: Throwable) {

                showProgress(false)
                showToast(t.message)
            }

        })
    }

    /**
     * Jumps the camera to the distributor without animation, then shows one detail row in a
     * freshly set adapter.
     */
    fun prosesDetailDistributor(detailResponse: DetailDistributorResponse){
        val lat = detailResponse.data?.distributor?.latitude!!.toDouble()
        val lng = detailResponse.data?.distributor?.longitude!!.toDouble()
        val location = LatLng(lat,lng)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(location))
        val adapter = GroupAdapter<ViewHolder>()
        findViewById<RecyclerView>(R.id.rv_detail_distributor).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            this.adapter  = adapter
            isNestedScrollingEnabled = false
        }

        val data = detailResponse.data?.distributor

        // The back action restores the list view, the saved anchor point and touch dragging.
        val listener = object : DetailDistributorListener{
            override fun onClicked() {
                detailContent!!.gone()
                listContent!!.visible()
                slidingUpPanelLayout.anchorPoint = defaultAnchorPoint
                slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                slidingUpPanelLayout.setTouchEnabled(true)
            }

        }

        val listenerDirection = object : DirectionDistributorListener{
            override fun onClickedDirection() {

                // Draws directions to the distributor shown in this detail.
                viewDirection(detailResponse.data?.distributor!!)
            }

        }

        adapter.add(
                DetailDistributorItem(data!!,listener,listenerDirection)
        )
    }

    /**
     * Request LOCATION_SET_REQUEST with RESULT_OK puts the chosen location into the search view. Passing true to
     * setQuery submits it, which runs handleSearch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result without data returns early, so the activity stays open.
        if (data == null)
            return

        when (requestCode) {
            Konstanta.LOCATION_SET_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedLocation = data.getStringExtra("location_result")!!
                    searchView.setQuery(selectedLocation, true)
                } else {
                    // A cancelled picker result, or any other request code, closes this screen as
                    // cancelled.
                    sendResult(false)
                }
            }

            else -> {
                sendResult(false)
            }
        }
    }

    /**
     * Both calls here pass false, so this screen finishes with RESULT_CANCELED and an empty
     * intent.
     */
    private fun sendResult(isSet: Boolean) {
        val returnIntent = Intent()
        if (isSet) {
            returnIntent.putExtra("location_result", selectedLocation)
            this.setResult(Activity.RESULT_OK, returnIntent)
        } else {
            this.setResult(Activity.RESULT_CANCELED, returnIntent)
        }

        finish()
    }

    private fun setupActionBar() {
        val toolbar: Toolbar = findViewById(R.id.distributor_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.icobutton_back)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Acts only while the list is showing. A pin tapped during the detail view is ignored here.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (listContent!!.visibility == View.VISIBLE) {
            listContent!!.gone()
            detailContent!!.visible()
            slidingUpPanelLayout.anchorPoint = 0.15f
            slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
            slidingUpPanelLayout.setTouchEnabled(false)
            // The tag set in prosesDistributorToMap is turned back into the distributor id.
            initDetailDistributor(marker!!.tag.toString().toInt())
        }
        // Returning false lets the map run its default marker behaviour as well.
        return false
    }

}
