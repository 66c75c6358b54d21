/*
 * Runs the app's main screen: a bottom navigation bar switches among five fragments that are added
 * once to one container and then only shown or hidden, with a login prompt standing in for the
 * point, inbox and profile tabs while the user is logged out. The companion holds the live
 * activity so static callers, such as the nested messaging service, can reset the remembered tab
 * or store and upload a new push token. onCreate builds the fragments first, then shows the
 * remembered tab, wires the navigation listener and fetches the current token. The nested service
 * turns incoming notification messages into system notifications that open this activity.
 */
package app.welritix.com.activity.main

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.welritix.com.MyApp
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.main.fragment.HomeFragment
import app.welritix.com.activity.main.fragment.InboxFragment
import app.welritix.com.activity.main.fragment.LoginPleaseFragment
import app.welritix.com.activity.main.fragment.PointFragment
import app.welritix.com.activity.profil.ProfileFragment
import app.welritix.com.model.FirebaseTokenResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.XmlClickable
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity() {
    private lateinit var fragmentManager: FragmentManager
    private lateinit var homeFragment: Fragment
    private lateinit var loginPleaseFragment: Fragment
    private lateinit var pointFragment: Fragment
    private lateinit var profileFragment: Fragment
    private lateinit var inboxFragment: Fragment
    /**
     * The one fragment now shown; null until the first setActiveFragment call, and each later call
     * hides it in the same transaction that shows the next one.
     */
    private var activeFragment: Fragment? = null

    private val DEFAULT_MENU_ID = R.id.navigation_home
    /**
     * Menu id of the tab last made active. setActiveFragment uses it to put back that tab's plain
     * icon, and onCreate reopens it.
     */
    private var prevMenuId = DEFAULT_MENU_ID

    companion object {
        var instance :MainActivity? = null

        @JvmStatic
        fun clearStack() {
            instance?.run {
                prevMenuId = DEFAULT_MENU_ID
            }
        }

        /**
         * A null token or no live activity makes this a no-op, so the token is neither stored nor
         * sent here. Otherwise the token is kept in userData and then posted to the server.
         */
        fun pushToken(token: String?) {
            token ?: return
            instance?.run {
                userData.firebaseToken = token

                instance?.postFirebaseToken(token)
            }
        }
    }

    init {
        // The newest MainActivity becomes the shared instance, so the companion calls reach the
        // live one; it lets go of itself when destroyed.
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before setActiveFragment, which reads the lateinit fragment fields and would
        // throw if they were unset.
        initFragment()

        // A remembered id of 0 falls back to the home tab.
        setActiveFragment(if(prevMenuId != 0) prevMenuId else R.id.navigation_home)
        // Clearing the tint lets each drawable show its own colours, because the active state is
        // shown by swapping icons in setActiveFragment.
        main_navigation.itemIconTintList = null

        main_navigation.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // A false result for an unknown id tells the bar not to mark that item as
                // selected.
                return setActiveFragment(item.itemId)
            }
        })

        setFirebaseToken()

        mFirebaseAnalytics.logEvent("MainActivity", Utils.createBundle("MainActivity"))
    }


    /**
     * Asynchronous. On success the token is stored in userData whatever the login state, but it is
     * only uploaded when logged in, because the upload is authorised with the user's apiToken. A
     * failed task is ignored.
     */
    private fun setFirebaseToken() {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    val token = task?.result?.token
                    token?.apply {
                        userData.firebaseToken = this
                    }
                    if (userData.loggedIn)
                        token?.apply {
                            pushToken(this)
                        }
                }

            }
        })
    }


    /**
     * Asks for storage and location permissions in one request. When a rationale would be due, the
     * request simply continues without an explanation. Any permanent denial leads to the settings
     * dialog, since the system will not ask again.
     */
    private fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {

                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        openSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            })
            .withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError?) {
                    Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT).show()
                }
            })
            .onSameThread()
            .check()
    }


    /**
     * The dialog button closes the dialog and opens this app's own details page in system
     * settings, built from a package: URI, with request code 101.
     */
    fun openSettingsDialog() {
        okDialog.showDialog("This app require permission to use awesome feature. Grant them in app settings.", "Buka Pengaturan", object : View.OnClickListener {
            override fun onClick(v: View?) {
                okDialog.hideDialog()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.setData(uri)
                startActivityForResult(intent, 101)
            }
        })
    }

    /**
     * Runs as a service apart from any activity, so it takes its context from MyApp rather than
     * from MainActivity.
     */
    class FirebaseNotificationReceiver: FirebaseMessagingService() {
        private var mNotificationManager: NotificationManager? = null

        override fun onMessageReceived(remoteMessage: RemoteMessage) {
            // Messages without a notification part, such as data-only messages, are dropped here.
            remoteMessage!!.notification ?: return

            val packageName = MyApp.app.applicationContext.packageName
            val intent = MyApp.app.applicationContext.packageManager.getLaunchIntentForPackage(packageName)
            // A notification is shown only when the package has a launch intent that names a
            // component.
            if (intent != null && intent.component != null) {
                // Every notification uses id 0, so a new message replaces one that is still
                // showing.
                showNotification(
                    0,
                    MyApp.app.applicationContext,
                    MainActivity::class.java,
                    remoteMessage.notification?.title,
                    remoteMessage.notification?.body,
                    "ic_stat_notification",
                    "ic_stat_notification_large"
                )
            }
        }

        /**
         * Goes through pushToken, which stores and uploads the token only while a MainActivity is
         * live.
         */
        override fun onNewToken(token: String) {
            pushToken(token)
        }

        fun showNotification(notificationId: Int, context: Context, target: Class<*>, title: String?, desc: String?, iconName: String, iconLarge: String) {
            val pendingIntent: PendingIntent

            val intent = Intent(context, target)
            // NEW_TASK is needed when starting from a non-activity context, and together with
            // CLEAR_TASK a tap opens MainActivity in a fresh task with any earlier activities in
            // it cleared.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // With the same request code, FLAG_UPDATE_CURRENT reuses the existing pending intent
            // and updates it to match this intent.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // The manager is looked up once per service instance and reused for later messages.
            if (mNotificationManager == null) {
                mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            // Points the sound at the raw resource through its numeric id, so the channel and the
            // builder share one URI.
            val soundUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.plucky)
            // This channel id must match the channel created below. From Android O onwards, that
            // channel's importance and sound govern the notification, while the priority and sound
            // set here apply on older versions.
            val mBuilder = NotificationCompat.Builder(context, "Blue Band CRM")
                .setContentTitle(title)
                .setContentText(desc)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(desc))
                .setSound(soundUri)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH)

            // getIdentifier returns 0 for an unknown name instead of throwing, so resId stays 0 in
            // that case.
            var resId = 0
            try {
                resId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }

            if (resId == 0) {
                try {
                    resId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }
            }

            // The small icon is set only when a positive resource id was found.
            if (resId > 0) {
                mBuilder.setSmallIcon(resId)
            }


            // The large icon is looked up by name and decoded into a bitmap. A NotFoundException
            // is logged, and the notification then goes out without a large icon.
            try {
                val largeResId = context.resources.getIdentifier(iconLarge, "drawable", context.packageName)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeResId))
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }


            // Notification channels exist only from Android O onwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                // Once the channel exists, creating it again changes nothing. Importance and sound
                // stay as first created.
                val mChannel = NotificationChannel("Blue Band CRM", context.getString(R.string.app_name), importance)
                mChannel.enableLights(true)
                mChannel.enableVibration(true)
                mChannel.setShowBadge(true)
                // The channel sound is marked as notification usage, which controls the audio
                // stream it plays on.
                mChannel.setSound(soundUri, AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build())
                mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mNotificationManager?.createNotificationChannel(mChannel)
            }

            // Posts the notification, or replaces the one already shown with the same id.
            mNotificationManager?.notify(notificationId, mBuilder.build())
        }
    }

    /**
     * All five fragments are added to main_container and hidden straight away. From then on tabs
     * only show or hide them, so each one keeps its view and state between switches.
     */
    private fun initFragment() {
        fragmentManager = this.supportFragmentManager
        // Fragments restored with the saved state are removed, so each tab has only the one added
        // below and no restored one shows over it.
        fragmentManager.fragments.forEach { fragmentManager.beginTransaction().remove(it).commit() }
        homeFragment = HomeFragment()
        loginPleaseFragment = LoginPleaseFragment()
        pointFragment = PointFragment()
        fragmentManager.beginTransaction().add(R.id.main_container, homeFragment, "1").hide(homeFragment).commit()
        profileFragment = ProfileFragment()
        inboxFragment = InboxFragment()
        fragmentManager.beginTransaction().add(R.id.main_container, pointFragment, "2").hide(pointFragment).commit()
        fragmentManager.beginTransaction().add(R.id.main_container, profileFragment, "3").hide(profileFragment).commit()
        fragmentManager.beginTransaction().add(R.id.main_container, inboxFragment, "4").hide(inboxFragment ).commit()
        fragmentManager.beginTransaction().add(R.id.main_container, loginPleaseFragment, "2").hide(loginPleaseFragment).commit()
    }

    /**
     * Builds one transaction that hides the current fragment, swaps the icons, picks the new
     * fragment from the menu id and the login state, and shows it with a fade. It returns true
     * only for the four known ids. For any other id the transaction is not committed, so the shown
     * fragment stays. Example: a logged-out user taps inbox, so activeFragment becomes
     * loginPleaseFragment, the inbox icon turns active and prevMenuId becomes the inbox id.
     */
    fun setActiveFragment(menuId: Int): Boolean {
        val transaction = fragmentManager.beginTransaction()
        val menu = main_navigation.menu
        activeFragment?.apply {
            transaction.hide(this)
        }

        // The previous tab's plain icon is restored first. When menuId equals prevMenuId, the
        // active icon set below overrides it.
        menu.findItem(prevMenuId)?.apply {
            when (prevMenuId) {
                R.id.navigation_home -> {
                    setIcon(R.drawable.nav_icon_home)
                }
                R.id.navigation_point -> {
                    setIcon(R.drawable.nav_icon_point)
                }
                R.id.navigation_inbox -> {
                    setIcon(R.drawable.nav_icon_inbox)
                }
                R.id.navigation_profile -> {
                    setIcon(R.drawable.nav_icon_profile)
                }
            }
        }

        menu.findItem(menuId)?.apply {
            when (menuId) {
                R.id.navigation_home -> {
                    activeFragment = homeFragment
                    setIcon(R.drawable.nav_icon_home_active)
                }
                R.id.navigation_point -> {
                    // The login state is read on every switch, so after logging in, selecting the
                    // tab again shows the real fragment instead of the prompt.
                    activeFragment = if (userData.loggedIn) pointFragment else loginPleaseFragment
                    setIcon(R.drawable.nav_icon_point_active)
                }
                R.id.navigation_inbox -> {
                    activeFragment = if (userData.loggedIn) inboxFragment else loginPleaseFragment
                    setIcon(R.drawable.nav_icon_inbox_active)
                }
                R.id.navigation_profile -> {
                    activeFragment = if (userData.loggedIn) profileFragment else loginPleaseFragment
                    setIcon(R.drawable.nav_icon_profile_active)
                }
                else -> return false
            }
            // Set after hide was queued, so the fade applies only to the show that follows.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.show(activeFragment!!)
                .commit()
            // Updated only once the switch is committed, so a rejected id leaves the remembered
            // tab unchanged.
            prevMenuId = menuId
            return true
        }
        return false
    }

    /**
     * Handles onClick calls from layout XML and forwards them to the shown fragment. Any fragment
     * that can be active must implement XmlClickable, or the cast throws.
     */
    fun onXmlClick(view: View) {
        if (activeFragment == null) return

        Log.d("HOYAA", "onXmlClick: ")
        (activeFragment as XmlClickable).onXmlClick(view)
    }

    /**
     * Sends the token authorised with the user's apiToken as a Bearer header. If the service
     * returns no call, nothing is sent, and the outcome of the request is not acted on.
     */
    private fun postFirebaseToken(token: String) {
        repoApiServices.postFirebaseToken(token = "Bearer ${userData.apiToken}", firebase_token = token)
            ?.enqueue(object : Callback<FirebaseTokenResponse> {
                override fun onFailure(call: Call<FirebaseTokenResponse>, error: Throwable) {

                }

                override fun onResponse(call: Call<FirebaseTokenResponse>, response: Response<FirebaseTokenResponse>) {

                }
            })
    }
}
