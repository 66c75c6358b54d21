/*
 * Shared base for the app's screens that subclasses use for session storage, API access, dialogs
 * and navigation. Its helper objects are lazy, so each is built on first use and belongs to one
 * activity instance. Login, profile and token-refresh answers are copied into userData, field by
 * field. refreshToken runs asynchronously and ends in logoutStatus on any failure; logoutStatus
 * clears the logged-in flag and returns to MainActivity. The navigation helpers start a detail or
 * list screen with an explicit intent and pass the item id as a string extra.
 */
package app.welritix.com.activity

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.welritix.com.activity.berita.beritadetail.ArticleDetailActivity
import app.welritix.com.activity.hadiah.RewardActivity
import app.welritix.com.activity.login.LoginActivity
import app.welritix.com.activity.main.MainActivity
import app.welritix.com.activity.produk.produkdetail.ProductDetailActivity
import app.welritix.com.activity.resep.resepdetail.RecipeDetailActivity
import app.welritix.com.activity.rewardall.RewardAllListActivity
import app.welritix.com.activity.rewardsaya.RewardSayaListActivity
import app.welritix.com.activity.storelocator.StoreLocatorActivity
import app.welritix.com.api.DataRepository
import app.welritix.com.api.RepoApiServices
import app.welritix.com.model.BeritaDetailResponse
import app.welritix.com.model.HadiahListResponse
import app.welritix.com.model.HadiahSayaResponse
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.model.ListProdukResponse
import app.welritix.com.model.ListResepResponse
import app.welritix.com.model.LoginResponse
import app.welritix.com.model.ProdukDetailResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.model.RefreshTokenResponse
import app.welritix.com.model.ResepDetailResponse
import app.welritix.com.prefs.ForgetPassData
import app.welritix.com.prefs.RegisterData
import app.welritix.com.prefs.UserData
import app.welritix.com.utils.LoadingDialog
import app.welritix.com.utils.OkDialog
import com.google.firebase.analytics.FirebaseAnalytics
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseActivity: AppCompatActivity() {

    /**
     * Lazy initialisers run on first access, after the activity has a context. Each activity gets
     * its own helper instance, so state shared between screens must live in what these helpers
     * store.
     */
    val userData: UserData by lazy {
        UserData(this)
    }
    val registerData: RegisterData by lazy {
        RegisterData(this)
    }
    val forgetPassData: ForgetPassData by lazy {
        ForgetPassData(this)
    }
    /**
     * DataRepository.create() runs once per activity instance, on the first API call from that
     * screen.
     */
    val repoApiServices: RepoApiServices by lazy {
        DataRepository.create()
    }
    val loadingDialog: LoadingDialog  by lazy {
        LoadingDialog(this)
    }
    val okDialog: OkDialog  by lazy {
        OkDialog(this)
    }
    val mFirebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(this)
    }

    /**
     * Shows a dialog, not a Toast; its single button only dismisses it. A missing message, e.g. of
     * a failure or an answer without one, shows the generic error.
     */
    fun showToast(message: String?){
        okDialog.showDialog(message ?: "Terjadi kesalahan, unknown error", "Kembali", View.OnClickListener { okDialog.hideDialog() })
    }

    /**
     * Only 404 and 500 get specific messages. Any other code, e.g. 401 or 503, gets the generic
     * message, the same text that showToast(null) shows.
     */
    fun catchErrorRetrofit(code: Int){
        when (code) {
            404 -> showToast("Terjadi kesalahan, not found.")
            500 -> showToast("Terjadi kesalahan, server broken")
            else -> showToast("Terjadi kesalahan, unknown error")
        }
    }

    /**
     * Open so that a subclass can override it. The login screen is stacked on top, and this
     * activity is not finished.
     */
    open fun gotoLogin(){
        val movement = Intent(this, LoginActivity::class.java)
        startActivity(movement)
    }

    /**
     * STATUS "none" marks a reward opened from the general list. gotoDetailHadiahSaya passes the
     * reward's own status and redeem code instead.
     */
    fun gotoDetailHadiah(reward: HadiahListResponse.Data.Reward) {
        val movement = Intent(this, RewardActivity::class.java)
        movement.putExtra("idReward", reward.id.toString())
        movement.putExtra("STATUS", "none")
        startActivity(movement)
    }

    /**
     * Sends the same extras as gotoDetailHadiah, built from a bare id; an id of 42 travels as
     * "42".
     */
    fun gotoDetailHadiahFromInbox(id : Int){
        val movement = Intent(this, RewardActivity::class.java)
        movement.putExtra("idReward", id.toString())
        movement.putExtra("STATUS", "none")
        startActivity(movement)
    }

    /**
     * Adds the REDEEM extra and uses the reward's statusText in place of "none", so the reward
     * screen gets the owner's state.
     */
    fun gotoDetailHadiahSaya(myReward: HadiahSayaResponse.Data.Reward) {
        val movement = Intent(this, RewardActivity::class.java)
        movement.putExtra("idReward", myReward.id.toString())
        movement.putExtra("REDEEM", myReward.redeemCode.toString())
        movement.putExtra("STATUS", myReward.statusText)
        startActivity(movement)
    }

    fun gotoRewardSaya() {
        val movement = Intent(this, RewardSayaListActivity::class.java)
        startActivity(movement)
    }

    fun gotoRewardAll() {
        val movement = Intent(this, RewardAllListActivity::class.java)
        startActivity(movement)
    }

    /**
     * where may be null, in which case the idStore extra is stored as null.
     */
    fun gotoDistributor(where: String?) {
        val movement = Intent(this, StoreLocatorActivity::class.java)
        movement.putExtra("idStore", where)
        startActivity(movement)
    }

    /**
     * This and the Int overload both send the id under "idProduk", so the product screen sees the
     * same extra either way.
     */
    fun gotoDetailProduk(produk: ListProdukResponse.Data.Product) {
        val movement = Intent(this, ProductDetailActivity::class.java)
        movement.putExtra("idProduk", produk.id.toString())
        startActivity(movement)
    }
    fun gotoDetailProduk(produk: Int) {
        val movement = Intent(this, ProductDetailActivity::class.java)
        movement.putExtra("idProduk", produk.toString())
        startActivity(movement)
    }

    /**
     * The three gotoDetailResep overloads accept recipes from different responses and all pass
     * only the id under "idResep".
     */
    fun gotoDetailResep(resep: ProdukDetailResponse.Data.Product.Resep) {
        val movement = Intent(this, RecipeDetailActivity::class.java)
        movement.putExtra("idResep", resep.id.toString())
        startActivity(movement)
    }

    fun gotoDetailResep(resep: ListResepResponse.Data.Recipe) {
        val movement = Intent(this, RecipeDetailActivity::class.java)
        movement.putExtra("idResep", resep.id.toString())
        startActivity(movement)
    }

    fun gotoDetailResep(resep: ResepDetailResponse.Data.Recipe.ResepSejenis) {
        val movement = Intent(this, RecipeDetailActivity::class.java)
        movement.putExtra("idResep", resep.id.toString())
        startActivity(movement)
    }

    /**
     * Both overloads pass only the article id, as a string under "idBerita".
     */
    fun gotoDetailBerita(berita: ListBeritaResponse.Data.Article) {
        val movement = Intent(this, ArticleDetailActivity::class.java)
        movement.putExtra("idBerita", berita.id.toString())
        startActivity(movement)
    }

    fun gotoDetailBerita(berita: BeritaDetailResponse.Data.Article.ArtikelLainnya) {
        val movement = Intent(this, ArticleDetailActivity::class.java)
        movement.putExtra("idBerita", berita.id.toString())
        startActivity(movement)
    }

    /**
     * Only the Up button (android.R.id.home) closes the screen. true is returned for every item,
     * so each selection is reported as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId==android.R.id.home){finish()}
        return true
    }

    /**
     * Both states drive the single lazy loadingDialog, so every show(true) needs a matching
     * show(false) to remove it.
     */
    fun showProgress(show: Boolean){
        if(show){
            loadingDialog.showDialog()
        }else{
            loadingDialog.hideDialog()
        }
    }

    /**
     * Each value is written only when it is non-null, so a field missing from the answer keeps its
     * previously stored value. loggedIn is not set here.
     */
    fun saveLoginData(loginResponse: LoginResponse) {
        loginResponse?.data?.apiToken?.also { userData.apiToken = it.toString() }
        loginResponse?.data?.refreshToken?.also { userData.refreshToken = it.toString() }
        loginResponse?.data?.tokenType?.also { userData.tokenType = it.toString() }
        loginResponse?.data?.expires?.also { userData.expires = it }

        loginResponse?.data?.store?.poin?.also { userData.poin = it }
        loginResponse?.data?.store?.namaToko?.also { userData.namaToko = it.toString() }
        loginResponse?.data?.store?.urlFotoToko?.also { userData.urlFotoToko = it.toString() }
        loginResponse?.data?.store?.tier?.also { userData.tier = it.toString() }
    }

    /**
     * Follows the same non-null rule as saveLoginData. namaToko, urlFotoToko and poin are written
     * by both methods, so whichever runs last decides them.
     */
    fun saveDetailToko(profileDetailResponse: ProfileDetailResponse) {
        profileDetailResponse?.data?.store?.namaToko?.also { userData.namaToko = it.toString() }
        profileDetailResponse?.data?.store?.nomorPonsel?.also { userData.nomorPonsel = it.toString() }
        profileDetailResponse?.data?.store?.namaPemilikToko?.also { userData.namaPemilikToko = it.toString() }
        profileDetailResponse?.data?.store?.idJenisToko?.also { userData.idJenisToko = it }
        profileDetailResponse?.data?.store?.urlFotoToko?.also { userData.urlFotoToko = it.toString() }
        profileDetailResponse?.data?.store?.lokasiTokoLatitude?.also { userData.lokasiTokoLatitude = it.toString() }
        profileDetailResponse?.data?.store?.lokasiTokoLongitude?.also { userData.lokasiTokoLongitude = it.toString() }
        profileDetailResponse?.data?.store?.lokasiTokoName?.also { userData.lokasiTokoName = it.toString() }
        profileDetailResponse?.data?.store?.lokasiTokoAddress?.also { userData.lokasiTokoAddress = it.toString() }
        profileDetailResponse?.data?.store?.poin?.also { userData.poin = it }
    }

    /**
     * enqueue returns at once, and the result arrives later in the callback. Callers cannot rely
     * on the new token being stored right after this call returns.
     */
    fun refreshToken(){
        // the first parameter keeps its default value
        val call = repoApiServices.postRefreshToken(refresh_token = userData.refreshToken)
        call.enqueue(object : Callback<RefreshTokenResponse>{
            override fun onResponse(call: Call<RefreshTokenResponse>, response: Response<RefreshTokenResponse>) {
                if(response.isSuccessful){
                    val reqBody: RefreshTokenResponse? = response.body()
                    // This status is the one in the JSON body, not the HTTP code. An HTTP 2xx
                    // answer whose body status is not 200, or that has no body, also leads to
                    // logout.
                    when(reqBody?.status){
                        200 ->{
                            userData.apiToken = reqBody?.data?.apiToken?.toString() ?: throw NullPointerException()
                            userData.refreshToken = reqBody?.data?.refreshToken?.toString() ?: throw NullPointerException()
                            userData.tokenType = reqBody?.data?.tokenType?.toString() ?: throw NullPointerException()
                            userData.expires = reqBody?.data?.expires ?: throw NullPointerException()
                        }

                        else -> logoutStatus()
                    }
                }else{
                    // A non-2xx HTTP answer, e.g. 401, ends the session.
                    logoutStatus()
                }
            }
            override fun onFailure(call: Call<RefreshTokenResponse>, error: Throwable) {
                // A network or parsing failure also logs out, so a refresh attempted while offline
                // ends the session.
                logoutStatus()
            }
        })
    }

    /**
     * Only the loggedIn flag is cleared; stored tokens and profile fields stay in userData.
     */
    fun logoutStatus(){
        userData.loggedIn = false
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it and
        // SINGLE_TOP reuses that instance. finish() also closes this activity in case it is not
        // above MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Wrapping the context here makes layout inflation in every subclass pass through ViewPump's
     * interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
