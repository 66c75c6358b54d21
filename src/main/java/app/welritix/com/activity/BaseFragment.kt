/*
 * Supplies subclasses with shared helpers: saved user data, the API service, loading and OK
 * dialogs, and analytics, each built lazily on first use, so first access needs the fragment
 * attached. Every error message goes through the one OK dialog. Token refresh sends the stored
 * refresh token and saves the new token fields only when the body reports status 200. Any other
 * outcome clears the login and returns to MainActivity.
 */
package app.welritix.com.activity

import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import app.welritix.com.activity.main.MainActivity
import app.welritix.com.api.DataRepository
import app.welritix.com.api.RepoApiServices
import app.welritix.com.model.RefreshTokenResponse
import app.welritix.com.prefs.UserData
import app.welritix.com.utils.LoadingDialog
import app.welritix.com.utils.OkDialog
import app.welritix.com.utils.XmlClickable

import com.google.firebase.analytics.FirebaseAnalytics

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseFragment : Fragment(), XmlClickable {

    // OBJECTS
    val userData: UserData by lazy {
        UserData(context!!)
    }
    val repoApiServices: RepoApiServices by lazy {
        DataRepository.create()
    }
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity)
    }
    val okDialog: OkDialog by lazy {
        OkDialog(activity)
    }
    val mFirebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context!!)
    }

    /**
     * Does nothing by default; subclasses override it to handle clicks wired from layouts.
     */
    override fun onXmlClick(view: View) {
        // override here
    }

    /** A missing message, e.g. of a failure or an answer without one, shows the generic error. */
    fun showToast(message: String?) {
        okDialog.showDialog(message ?: "Terjadi kesalahan, unknown error", "Kembali", View.OnClickListener { okDialog.hideDialog() })
    }

    /**
     * Only 404 and 500 get their own text; any other code, e.g. 401 or 403, shows the generic
     * error.
     */
    fun catchErrorRetrofit(code : Int){

        when(code){
            404 -> {
                showToast("Terjadi kesalahan, not found.")
            }
            500 -> {
                showToast("Terjadi kesalahan, server broken")
            }
            else -> {
                showToast("Terjadi kesalahan, unknown error")
            }
        }

    }

    fun refreshToken(){

        // the first parameter keeps its default value
        repoApiServices.postRefreshToken(refresh_token = userData.refreshToken).enqueue(object : Callback<RefreshTokenResponse>{
            override fun onResponse(call: Call<RefreshTokenResponse>, response: Response<RefreshTokenResponse>) {
                if (response.isSuccessful){
                    val re = response.body()
                    // The HTTP call can succeed while the body carries another status, e.g. 401,
                    // which still counts as a failed refresh.
                    if (re?.status != null && re.status == 200){
                        userData.apiToken = re.data?.apiToken!!
                        userData.refreshToken = re.data?.refreshToken!!
                        userData.tokenType = re.data?.tokenType!!
                        userData.expires = re.data?.expires!!
                    } else {
                        // single call log out
                        logoutStatus()
                    }
                } else {
                    // single call log out
                    logoutStatus()
                }
            }
            // Network or parsing failures end the session the same way as a refused refresh.
            override fun onFailure(call: Call<RefreshTokenResponse>, error: Throwable) {
                // single call log out
                logoutStatus()
            }
        })

    }

    fun logoutStatus(){
        userData.loggedIn = false
        // The login flag is cleared first so the user is logged out even when the fragment is
        // detached and cannot navigate.
        if (!isAdded) return
        val intent = Intent(activity, MainActivity::class.java)
        // Together these reuse an existing MainActivity and remove the activities above it.
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        activity?.finish()
    }

}
