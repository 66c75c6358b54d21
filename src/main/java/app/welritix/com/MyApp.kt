/*
 * Keeps the running Application reachable from a static field and sets up ViewPump and Firebase
 * once, at process start.
 */
package app.welritix.com

import android.app.Application
import com.google.firebase.FirebaseApp
import io.github.inflationx.viewpump.ViewPump

class MyApp : Application() {

    companion object {
        /**
         * Reading this before onCreate has run throws.
         */
        lateinit var app: MyApp
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        ViewPump.init(ViewPump.builder().build())
        FirebaseApp.initializeApp(this)
    }
}
