/*
 * Shows the terms page inside an embedded WebView and ties the progress indicator to page loading.
 * The nested WebClient holds two one-method callback interfaces and forwards page-start events to
 * one and page-finish events to the other. The activity implements these with anonymous objects
 * that show and hide progress. Because every link is reloaded in the same view, each navigation
 * repeats this show-then-hide cycle.
 */
package app.welritix.com.activity.profil.sk

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

import kotlinx.android.synthetic.main.activity_terms.*

class TermsActivity : BaseActivity() {

    // The client only receives the callbacks and never a reference to the activity, so all of its
    // effect comes through these two interfaces.
    class WebClient(private val webStart: WebStart, private val webStop: WebStop) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            webStop.onWebStop()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            webStart.onWebStart()
        }

        // Keeps every navigation inside this WebView
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            view?.loadUrl(url)
            // Returning true after loading the URL manually tells the WebView not to load it a
            // second time itself.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        Utils.setToolbar(this)

        // The client is attached before loadUrl so that the first page's start event already shows
        // progress.
        webview.webViewClient = WebClient(object : WebStart {
            override fun onWebStart() {
                showProgress(true)
            }
        }, object : WebStop {
            override fun onWebStop() {
                showProgress(false)
            }
        })

        // This is enabled before the first load so scripts run on the initial page too.
        webview.settings.javaScriptEnabled = true
        webview.loadUrl("https://welritix.com/tnc")

        // This is logged when the screen is created, whatever the outcome of the page load.
        mFirebaseAnalytics.logEvent("Terms", Utils.createBundle("Terms"))
    }

    interface WebStart {
        fun onWebStart()
    }

    interface WebStop {
        fun onWebStop()
    }
}
