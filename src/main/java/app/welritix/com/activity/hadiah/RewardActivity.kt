/*
 * Shows the detail of one reward and lets the user redeem it. The STATUS extra chooses the mode:
 * "none" loads the public catalogue entry through initHadiah, and any other value loads the user's
 * own redeemed reward, with its redeem code, through initHadiahSaya. Each load runs a Retrofit
 * call, then fills the same shared views from the body. Redeeming goes through prosesTukarHadiah,
 * which checks login and balance locally before it posts, and then opens RewardSuccessActivity
 * with the remaining points.
 */
package app.welritix.com.activity.hadiah

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.profil.bantuan.HelpActivity
import app.welritix.com.model.HadiahDetailResponse
import app.welritix.com.model.HadiahSayaDetailResponse
import app.welritix.com.model.RedeemHadiahResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_reward.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardActivity : BaseActivity() {

    /**
     * Reward id from the "idReward" extra, sent as the id in the detail request and again in the
     * redeem request.
     */
    private var idHadiah = ""
    /**
     * "none" means the catalogue view; it also decides whether the redeem button is shown.
     */
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        Utils.setToolbar(this)

        idHadiah = intent.getStringExtra("idReward")
        status = intent.getStringExtra("STATUS")!!

        // The code row is only made visible for an owned reward, before its detail arrives.
        if (status != "none") {
            tv_redeem_code.visible()
            initHadiahSaya()
        } else {
            initHadiah()
        }

        reward_link_phone.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardPhone"))
            try {
                // ACTION_DIAL only opens the dialer with the number filled in, using the link's
                // displayed text; if no app can handle it, the exception is caught and the tap
                // does nothing.
                val i = Intent(Intent.ACTION_DIAL)
                i.data = Uri.parse("tel:${reward_link_phone.text}")
                startActivity(i)
            } catch (e: Exception) {
            }
        }
        reward_link_email.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardEmail"))
            try {
                // A mailto: URI with ACTION_SENDTO limits the chooser to email apps.
                val i = Intent(Intent.ACTION_SENDTO)
                i.data = Uri.parse("mailto:${reward_link_email.text}")
                startActivity(i)
            } catch (e: Exception) {
            }
        }
        reward_link_help.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardHelp"))
            startActivity(Intent(this, HelpActivity::class.java))
        }

        // Logged once per onCreate, so a recreated activity logs it again.
        mFirebaseAnalytics.logEvent("Reward", Utils.createBundle("Reward"))
    }

    /**
     * Loads catalogue details without a token. Progress shows until one of the two callbacks runs.
     */
    fun initHadiah() {
        showProgress(true)
        repoApiServices.getDetailHadiah(idHadiah)
                .enqueue(object : Callback<HadiahDetailResponse> {
                    override fun onResponse(call: Call<HadiahDetailResponse>, response: Response<HadiahDetailResponse>) {
                        // Success needs both an HTTP 2xx and a status of 200 inside the body; a
                        // 2xx with another body status only shows its message.
                        if (response.isSuccessful) {
                            val datas = response.body()
                            if (datas?.status == 200) {
                                prosesDetailHadiah(datas)
                            } else {
                                // A non-200 body without a message shows the generic error.
                                showToast(datas?.message)
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                        // Hidden on every onResponse branch, so a failed body or HTTP error does
                        // not leave the spinner up.
                        showProgress(false)
                    }

                    override fun onFailure(call: Call<HadiahDetailResponse>, error: Throwable) {
                        showToast("Terjadi kesalahan, ${error.localizedMessage}")
                        showProgress(false)
                    }
                })
    }

    /**
     * Same flow as initHadiah, but the request is authorised with the user's bearer token and
     * returns the owned-reward model.
     */
    fun initHadiahSaya() {
        showProgress(true)
        repoApiServices.getDetailHadiahSaya(token = "Bearer ${userData.apiToken}", id = idHadiah)
                .enqueue(object : Callback<HadiahSayaDetailResponse> {
                    override fun onResponse(call: Call<HadiahSayaDetailResponse>, response: Response<HadiahSayaDetailResponse>) {
                        if (response.isSuccessful) {
                            val datas = response.body()
                            if (datas?.status == 200) {
                                prosesDetailHadiahSaya(datas)
                            } else {
                                showToast(datas?.message)
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                        showProgress(false)
                    }

                    override fun onFailure(call: Call<HadiahSayaDetailResponse>, error: Throwable) {
                        showToast("Terjadi kesalahan, ${error.localizedMessage}")
                        showProgress(false)
                    }
                })
    }

    /**
     * Fills the detail views from a catalogue reward and wires the redeem button.
     */
    fun prosesDetailHadiah(hadiahDetailResponse: HadiahDetailResponse) {
        val reward = hadiahDetailResponse.data?.reward
        // Only an empty string skips loading; a null reward or null URL still reaches Picasso.
        if (reward?.urlFotoHadiah != "") {
            Picasso.get()
                    .load(reward?.urlFotoHadiah)
                    .into(img_hadiah_detail)
        }
        tv_hadiah_detail_title.text = reward?.namaHadiah
        // A poin of 500 shows as "500 Poin".
        tv_hadiah_detail_poin.text = "${reward?.poin} Poin"
        tv_hadiah_detail_berlaku.text = "Berlaku dari: \n ${reward?.tanggalBerlaku}"

        // The flag overload of Html.fromHtml exists only from API 24; legacy mode keeps the older
        // rendering there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tv_hadiah_detail_cara.text = Html.fromHtml(reward?.caraMenggunakanHtml)
            tv_hadiah_detail_sk.text = Html.fromHtml(reward?.syaratKetentuanHtml)
        } else {
            tv_hadiah_detail_cara.text = Html.fromHtml(reward?.caraMenggunakanHtml, Html.FROM_HTML_MODE_LEGACY)
            tv_hadiah_detail_sk.text = Html.fromHtml(reward?.syaratKetentuanHtml, Html.FROM_HTML_MODE_LEGACY)
        }
        // A null redeemable counts as redeemable; only an explicit false hides the button. This
        // method is reached only when status is "none".
        if (reward?.redeemable != false && status == "none") {
            reward_btn_redeem.visible()
        } else {
            reward_btn_redeem.gone()
        }

        reward_btn_redeem.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("TukarHadiahButton"))
            // The reward captured at bind time is used on tap; the elvis throws if it was null.
            prosesTukarHadiah(reward ?: throw NullPointerException())
        }
    }

    /**
     * Mirrors prosesDetailHadiah for an owned reward and adds the redeem code.
     */
    fun prosesDetailHadiahSaya(hadiahDetailResponse: HadiahSayaDetailResponse) {
        val reward = hadiahDetailResponse.data?.reward
        // A missing redeem code throws here, before any other view is filled.
        txt_redeem_code.text = "Nomor Penukaran : ${hadiahDetailResponse.data?.reward?.redeemCode
                ?: throw NullPointerException()}"
        if (reward?.urlFotoHadiah != "") {
            Picasso.get()
                    .load(reward?.urlFotoHadiah)
                    .into(img_hadiah_detail)
        }
        tv_hadiah_detail_title.text = reward?.namaHadiah
        tv_hadiah_detail_poin.text = "${reward?.poin} Poin"
        tv_hadiah_detail_berlaku.text = "Berlaku dari: \n ${reward?.tanggalBerlaku}"

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tv_hadiah_detail_cara.text = Html.fromHtml(reward?.caraMenggunakanHtml)
            tv_hadiah_detail_sk.text = Html.fromHtml(reward?.syaratKetentuanHtml)
        } else {
            tv_hadiah_detail_cara.text = Html.fromHtml(reward?.caraMenggunakanHtml, Html.FROM_HTML_MODE_LEGACY)
            tv_hadiah_detail_sk.text = Html.fromHtml(reward?.syaratKetentuanHtml, Html.FROM_HTML_MODE_LEGACY)
        }
        // Status is never "none" on this path, so this always hides the button.
        if (reward?.redeemable != false && status == "none") {
            reward_btn_redeem.visible()
        } else {
            reward_btn_redeem.gone()
        }

        // This listener only logs; it starts no redeem.
        reward_btn_redeem.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("TukarHadiahButton"))
        }
    }

    /**
     * Both guards run before any request, so a guest or short balance never reaches the server.
     */
    fun prosesTukarHadiah(data: HadiahDetailResponse.Data.Reward) {
        if (!userData.loggedIn) {
            okDialog.showDialog(R.string.reward_error_login, R.string.btn_login, View.OnClickListener {
                okDialog.hideDialog()
                // finish removes this screen, so the user does not return to it after logging in.
                gotoLogin()
                finish()
            })
            return
        }
        // Equal balances pass: with 500 points and a cost of 500 the request goes out; with 300
        // points the dialog shows instead.
        if (userData.poin < data.poin!!) {
            okDialog.showDialog(R.string.reward_error_insufficient, R.string.btn_back, View.OnClickListener {
                okDialog.hideDialog()
            })
            return
        }
        showProgress(true)
        // Uses idHadiah rather than a field of data, so both must refer to the same reward.
        repoApiServices.postRedeemHadiah(token = "Bearer ${userData.apiToken}", id = idHadiah)
                .enqueue(object : Callback<RedeemHadiahResponse> {
                    override fun onResponse(call: Call<RedeemHadiahResponse>, response: Response<RedeemHadiahResponse>) {
                        if (response.isSuccessful) {
                            val datas = response.body()
                            if (datas?.status == 200) {
                                gotoRedeemSuccess(datas)
                            } else {
                                // A body status of 403 calls refreshToken; any other non-200
                                // status shows the body's message.
                                when (datas?.status == 403) {
                                    true -> refreshToken()
                                    else -> showToast(response.body()?.message)
                                }
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                        showProgress(false)
                    }

                    override fun onFailure(call: Call<RedeemHadiahResponse>, error: Throwable) {
                        showToast("Terjadi kesalahan, ${error.localizedMessage}")
                        showProgress(false)
                    }
                })
    }

    /**
     * This activity is not finished, so it stays under the success screen in the back stack.
     */
    private fun gotoRedeemSuccess(datas: RedeemHadiahResponse) {
        val intent = Intent(this, RewardSuccessActivity::class.java)
        intent.putExtra("POIN_REDEEM", datas.data?.sisaPoin)
        startActivity(intent)
    }
}
