/*
 * Loads the point history filtered with jenis_aktivitas "1" and lists it, or shows an empty label
 * when there are no entries. The request goes out once the activity is created. Its callback first
 * checks that the view still exists, then routes on the status field inside the body rather than
 * only on the HTTP code. A status of OK passes the body to prosesRiwayatPoin, which rebuilds the
 * list.
 */
package app.welritix.com.activity.poin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.welritix.com.R
import app.welritix.com.activity.BaseFragment
import app.welritix.com.activity.main.item.PoinItem
import app.welritix.com.model.RiwayatPoinResponse
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class PointCollectedFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_point_collected, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // This runs after onCreateView, so the inflated view already exists when the reply reaches
        // prosesRiwayatPoin.
        initRiwayatPoin()
    }

    private fun initRiwayatPoin() {

        // first and fourth parameters keep their defaults
        val call = repoApiServices.getRiwayatPoin(
            token = "Bearer ${userData.apiToken}",
            limit = "25",
            jenis_aktivitas = "1"
        )

        call.enqueue(object : Callback<RiwayatPoinResponse> {
            override fun onResponse(
                call: Call<RiwayatPoinResponse>,
                response: Response<RiwayatPoinResponse>
            ) {
                // The screen may be gone by the time the answer comes.
                view ?: return
                // A non-2xx HTTP code skips the body status check entirely and passes the raw code
                // to catchErrorRetrofit.
                if (response.isSuccessful) {

                    val riwayatPoinResponse = response.body()

                    // A null body gives a null status and falls to the toast branch with a null
                    // message. The !! below holds because matching HTTP_OK means the body was
                    // present.
                    when (response.body()?.status) {

                        HttpURLConnection.HTTP_OK -> {
                            prosesRiwayatPoin(riwayatPoinResponse!!)
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> refreshToken()
                        else -> {

                            showToast(
                                response.body()?.message
                            )
                        }
                    }
                } else catchErrorRetrofit(
                    response.code()
                )
            }

            override fun onFailure(call: Call<RiwayatPoinResponse>, error: Throwable) {

                view ?: return
                showToast(error.localizedMessage)
            }
        })
    }

    fun prosesRiwayatPoin(riwayatPoinResponse: RiwayatPoinResponse) {


        // A null data object, a null list or an empty list all show the label. The RecyclerView
        // still gets an empty adapter below.
        if (riwayatPoinResponse.data?.point.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_riwayat_kosong).visible()
        } else {
            requireView().findViewById<TextView>(R.id.tv_riwayat_kosong).gone()
        }

        // A new adapter is made on every call, so a repeated load replaces the old rows instead of
        // appending to them.
        val riwayatPoinAdapter: GroupAdapter<GroupieViewHolder> = GroupAdapter()


        val rvRiwayatPoin = requireView().findViewById<RecyclerView>(R.id.rv_riwayat_poin)
        rvRiwayatPoin.layoutManager = LinearLayoutManager(activity)
        rvRiwayatPoin.adapter = riwayatPoinAdapter
        rvRiwayatPoin.isNestedScrollingEnabled = false

        riwayatPoinResponse.data.let { model ->
            model?.point?.map {
                // map is used here only for its side effect of adding each entry; a null entry in
                // the list throws.
                riwayatPoinAdapter.add(PoinItem(it!!))
            }
        }

        riwayatPoinAdapter.notifyDataSetChanged()
    }
}
