/*
 * Hosts the bottom-navigation tabs and posts the app's local and push notifications. onCreate
 * loads user data and login state, sends first-time users to onboarding, may post a bonus
 * notification, adds each tab fragment hidden and then shows one through setActiveFragment, which
 * swaps the visible fragment and the active and inactive icons. The static prevMenuId outlives
 * each instance, so a recreated activity reopens the last tab; clearStack, which LoginActivity
 * calls before relaunching this activity, resets it to home. The static showNotification plays a
 * sound clip, builds the notification and, on Android O and later, creates its channel; the nested
 * Firebase service feeds push messages into it.
 */
package id.saga.bluebandcrmapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.welritix.com.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MainActivity extends AppCompatActivity {

    private final static int DEFAULT_MENU_ID = R.id.navigation_home;

    /**
     * Fetched from the first context passed to showNotification and reused by every later call,
     * whatever context those calls pass.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Static, so it survives this activity being destroyed; onCreate reads it both to pick the
     * opening tab and to decide on the bonus notification.
     */
    private static int prevMenuId = DEFAULT_MENU_ID;

    private FragmentManager fragmentManager;

    private BottomNavigationView bottomNavigationView;

    /**
     * Which of these are created depends on login state when initFragment runs: logged in gives
     * home, point and profile; logged out gives home and loginPleaseFragment and leaves the other
     * two null.
     */
    private Fragment homeFragment = null;
    private Fragment pointFragment = null;
    private Fragment profileFragment = null;
    private Fragment loginPleaseFragment = null;

    /**
     * The fragment now shown; setActiveFragment hides it on the next switch, and onXmlClick
     * forwards clicks to it.
     */
    private Fragment activeFragment = null;

    /**
     * Resets the remembered tab to home, so the next onCreate opens home and counts as a home
     * start for the bonus notification.
     */
    public static void clearStack() {
        prevMenuId = DEFAULT_MENU_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // INIT USER DATA
        UserData.init(getApplicationContext());
        Auth.init();

        // SHOW ONBOARDING IF FIRST TIME USER
        if (UserData.getBoolean("first_time", true)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        // SHOW BONUS NOTIFICATION WHEN OPENING ON HOME WHILE LOGGED IN
        if (prevMenuId == DEFAULT_MENU_ID) {
            if (Auth.isLoggedIn()) {
                showNotification(0, getApplicationContext(), "Bonus Poin Blue Band", "Kamu mendapat bonus 60 poin");
            }
        }

        // make bottom navigation icon not tinted
        bottomNavigationView = findViewById(R.id.main_navigation);
        // A null tint keeps each drawable's own colours, which matters because setActiveFragment
        // shows the selection by swapping item icons.
        bottomNavigationView.setItemIconTintList(null);

        // Add on item navigation select, to listen selected navigation
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Returning false keeps the navigation from marking the item as selected.
                        return setActiveFragment(item.getItemId());
                    }
                });

        // initialize fragments
        initFragment();

        // set first fragment
        setActiveFragment(prevMenuId == 0 ? DEFAULT_MENU_ID : prevMenuId);
    }

    /**
     * Adds each fragment and hides it, each in its own transaction, under tags "1" to "3". Commits
     * are queued and run in order, so the removals above take effect before these adds. When the
     * user is logged out, the single loginPleaseFragment takes tag "2" and serves both the point
     * and the profile tab.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();

        // Fragments restored with the saved state are removed, so each tab has only the one added
        // below and no restored one shows over it.
        for (Fragment restored : fragmentManager.getFragments())
            fragmentManager.beginTransaction().remove(restored).commit();

        homeFragment = new HomeFragment();
        fragmentManager.beginTransaction().add(R.id.main_container, homeFragment, "1").hide(homeFragment).commit();

        if (Auth.isLoggedIn()) {
            pointFragment = new PointFragment();
            profileFragment = new ProfileFragment();
            fragmentManager.beginTransaction().add(R.id.main_container, pointFragment, "2").hide(pointFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, profileFragment, "3").hide(profileFragment).commit();
        } else {
            loginPleaseFragment = new LoginPleaseFragment();
            fragmentManager.beginTransaction().add(R.id.main_container, loginPleaseFragment, "2").hide(loginPleaseFragment).commit();
        }
    }

    /**
     * Hides the current fragment and shows the chosen one in a single faded transaction, and sets
     * the previous tab's icon to inactive and the new tab's icon to active. Example: logged out,
     * moving from home to point hides homeFragment, resets the home icon, sets the active point
     * icon, shows loginPleaseFragment and stores the point id in prevMenuId. Returns false when
     * menuId is not in the menu or is not one of the three tab ids.
     */
    public boolean setActiveFragment(int menuId) {
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        Menu nMenu = bottomNavigationView.getMenu();
        Fragment fragment;

        // HIDE PREVIOUSLY ACTIVE FRAGMENT
        if (activeFragment != null) {
            fTransaction.hide(activeFragment);
        }

        // CHANGE ICON PREVIOUSLY ACTIVE NAV MENU TO NOT ACTIVE
        MenuItem nItemPrev = nMenu.findItem(prevMenuId);
        // findItem returns null when the id is not in this menu, and then no icon is reset.
        if (nItemPrev != null) {
            switch (prevMenuId) {
                case R.id.navigation_home:
                    nItemPrev.setIcon(R.drawable.nav_icon_home);
                    break;
                case R.id.navigation_point:
                    nItemPrev.setIcon(R.drawable.nav_icon_point);
                    break;
                case R.id.navigation_profile:
                    nItemPrev.setIcon(R.drawable.nav_icon_profile);
                    break;
            }
        }

        // FIND ACTIVATED NAV MENU
        MenuItem nItemNew = nMenu.findItem(menuId);
        if (nItemNew != null) {

            switch (menuId) {
                case R.id.navigation_home:
                    fragment = homeFragment;
                    nItemNew.setIcon(R.drawable.nav_icon_home_active);
                    break;
                case R.id.navigation_point:
                    // Login state is checked at switch time; when logged out, point and profile
                    // both show the same loginPleaseFragment.
                    fragment = Auth.isLoggedIn() ? pointFragment : loginPleaseFragment;
                    nItemNew.setIcon(R.drawable.nav_icon_point_active);
                    break;
                case R.id.navigation_profile:
                    fragment = Auth.isLoggedIn() ? profileFragment : loginPleaseFragment;
                    nItemNew.setIcon(R.drawable.nav_icon_profile_active);
                    break;
                default:
                    return false;
            }

            fTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fTransaction.show(fragment).commit();
            activeFragment = fragment;

            // set prevMenuId
            prevMenuId = menuId;

            return true;
        }
        return false;
    }

    /**
     * Comprehensive on Xml Click Event Handler
     * @param view View that clicked
     */
    public void onXmlClick(View view) {

        // Just in case no active fragment
        if (activeFragment == null) return;

        // Delegate event to active fragment by polymorphism
        Log.d("HOYAA", "onXmlClick: ");
        ((XmlClickable) activeFragment).onXmlClick(view);
    }

    /**
     * Opens MainActivity on tap and uses the "plucky" sound and the ic_stat_notification icons.
     */
    public static void showNotification(int id, Context context, String title, String body) {
        showNotification(id, context, MainActivity.class, title, body, "plucky", "ic_stat_notification", "ic_stat_notification_large");
    }

    /**
     * id is both the PendingIntent request code and the notification id, so posting again with the
     * same id replaces the shown notification and, through FLAG_UPDATE_CURRENT, updates the extras
     * of the existing PendingIntent. soundName, icon and iconLarge are resource names, resolved by
     * lookup at run time.
     */
    public static void showNotification(int id, Context context, Class cls, String title, String body, String soundName, String icon, String iconLarge) {
        // INITILIZE NOTIFICATION MANAGER
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // create intent to open the activity
        Intent intent = new Intent(context, cls);
        // SINGLE_TOP reuses the target activity when it is already on top of its task, instead of
        // starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // get urI of sound file
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);

        // initialize media player with sound file
        MediaPlayer mediaPlayer = MediaPlayer.create(context, context.getResources().getIdentifier(soundName, "raw", context.getPackageName()));
        // MediaPlayer.create returns null when the resource cannot be opened. The clip plays at
        // once, apart from the notification sound, and the player is released when it ends.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }

        // This channel id must match the one created below for the notification to use that
        // channel on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Blue Band CRM")
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_HIGH);

        // HANDLE ICON
        // find icon in resource by name
        int smallIcon = 0;
        try {
            // getIdentifier returns 0 rather than throwing when no resource has that name, and the
            // fallback below tests for that 0.
            smallIcon = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // if not found then find in mipmap
        if (smallIcon == 0) {
            try {
                smallIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // set small icon
        if (smallIcon > 0) builder.setSmallIcon(smallIcon);

        // find icon in resource by name
        try {
            Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(iconLarge, "drawable", context.getPackageName()));
            builder.setLargeIcon(bitmapIcon);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // ANDROID O++ NOTIFICATION CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is created on every call; once it exists, the system keeps its sound and
            // importance and may update only its name, which here comes from the title.
            NotificationChannel notificationChannel = new NotificationChannel("Blue Band CRM", title, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // show notification
        mNotificationManager.notify(id, builder.build());
    }

    /**
     * Handles push messages that carry a notification payload and ignores data-only ones. Each is
     * posted with id 0, so it replaces the previous push or bonus notification. It is posted only
     * when the package manager returns a launch intent with a component for this app.
     */
    public static class FirebaseNotificationReceiver extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            if (remoteMessage.getNotification() != null) {

                String packageName = App.getContext().getPackageName();
                Intent defaultIntent = App.getContext().getPackageManager().getLaunchIntentForPackage(packageName);

                if (defaultIntent != null && defaultIntent.getComponent() != null) {

                    // just accept notification if app class is exists
                    MainActivity.showNotification(
                            0,
                            App.getContext(),
                            remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody()
                    );
                }
            }
        }
    }
}
