/*
 * Profile screen fragment that shows the stored store name and routes taps on its links to the
 * edit-account, help, terms, privacy and contact screens, to the Play Store listing, or to logout.
 * Clicks arrive through onXmlClick, which picks a handler by view id. Logout clears the logged-in
 * flag and calls the logout endpoint with the stored bearer token. When the response body reports
 * status 200, it restarts MainActivity as a fresh task and finishes the host activity.
 */
package app.welritix.com.activity.profil

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer

import app.welritix.com.R
import app.welritix.com.activity.BaseFragment
import app.welritix.com.activity.main.MainActivity
import app.welritix.com.activity.profil.bantuan.HelpActivity
import app.welritix.com.activity.profil.contactus.ContactActivity
import app.welritix.com.activity.profil.edit.ProfileEditActivity
import app.welritix.com.activity.profil.privacypolicy.PrivacyActivity
import app.welritix.com.activity.profil.sk.TermsActivity
import app.welritix.com.model.LogoutResponse
import app.welritix.com.utils.Utils

import com.chibatching.kotpref.livedata.asLiveData

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Show the store name
        requireView().findViewById<TextView>(R.id.profile_store_name).text = userData.namaToko

        mFirebaseAnalytics.logEvent("ProfileFragment", Utils.createBundle("ProfileFragment"))
    }

    override fun onResume() {
        super.onResume()

        // Observing the preference as LiveData, tied to this fragment's lifecycle, keeps the label
        // in step when the stored store name changes while the fragment is showing.
        userData.asLiveData(userData::namaToko).observe(this, Observer {
            requireView().findViewById<TextView>(R.id.profile_store_name).text = it
        })
    }

    override fun onXmlClick(view: View) {
        // Ids that match no branch are ignored, so a new link needs both an id here and a handler.
        when (view.id) {
            R.id.profile_link_edit_account -> gotoEditAccount()
            R.id.profile_link_help -> gotoHelp()
            R.id.profile_link_terms -> gotoTerms()
            R.id.profile_link_privacy -> gotoPrivacy()
            R.id.profile_link_contact -> gotoContact()
            R.id.profile_link_rate_us -> gotoRateUs()
            R.id.profile_btn_logout -> logout()
        }
    }

    private fun gotoEditAccount() {
        val intent = Intent(activity, ProfileEditActivity::class.java)
        startActivity(intent)
    }

    private fun gotoHelp() {
        val intent = Intent(activity, HelpActivity::class.java)
        startActivity(intent)
    }

    private fun gotoTerms() {
        val intent = Intent(activity, TermsActivity::class.java)
        startActivity(intent)
    }

    private fun gotoPrivacy() {
        val intent = Intent(activity, PrivacyActivity::class.java)
        startActivity(intent)
    }

    private fun gotoContact() {
        val intent = Intent(activity, ContactActivity::class.java)
        startActivity(intent)
    }

    private fun gotoRateUs() {
        // The dialog is not tied to the listing opening: a Timer hides it after 2000 ms whether or
        // not the URL opened.
        loadingDialog.showDialog()

        Timer().schedule(object : TimerTask() {
            override fun run() {
                loadingDialog.hideDialog()
            }
        }, 2000)

        // Nothing opens when the fragment has no context; the listing URL is built from the app's
        // own package name.
        context?.also {
            Utils.openURL(it, "https://play.google.com/store/apps/details?id=${it.packageName}")
        }
    }

    private fun gotoHome() {
        MainActivity.clearStack()
        val intent = Intent(activity, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK makes the new MainActivity the only activity in a
            // fresh task, so Back cannot return to the screens used while logged in.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        // The logout callbacks return before this once the fragment is detached.
        activity!!.finish()
    }

    private fun logout() {
        // The flag is cleared before the request, so it stays false even when the call fails or
        // the server rejects it.
        userData.loggedIn = false

        loadingDialog.showDialog()
        repoApiServices.getLogout("application/json", "Bearer ${userData.apiToken}")
                .enqueue(object : Callback<LogoutResponse> {
                    override fun onResponse(call: Call<LogoutResponse>, response: Response<LogoutResponse>) {
                        // The dialog is hidden before the isAdded check, so it is dismissed even
                        // when the fragment has been detached; only the UI work after the check
                        // needs the fragment attached.
                        loadingDialog.hideDialog()
                        if (!isAdded) return
                        when {
                            response.isSuccessful -> {
                                // HTTP success only means a body was read; the outcome comes from
                                // the status inside the body. A 200 leads home, a 403 calls
                                // refreshToken, anything else shows the server message if there is
                                // one, and a null body shows nothing.
                                when {
                                    response.body()?.status == 200 -> gotoHome()
                                    response.body()?.status == 403 -> refreshToken()
                                    else -> response.body()?.message?.also { showToast(it) }
                                }
                            }
                            else -> catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
                        loadingDialog.hideDialog()
                        if (!isAdded) return
                        // Transport failures such as no network end here, and the user stays on
                        // this screen although loggedIn is already false.
                        showToast("Terjadi kesalahan. ${t.localizedMessage}")
                    }
                })
    }
}
