/*
 * Drives MainActivity.FirebaseNotificationReceiver, created as a Robolectric service, and checks
 * its effects. A new token is saved in the user data and on the server for the logged-in shop. A
 * message with a notification part posts one system notification that opens MainActivity, and a
 * data-only message posts none. notifications() reads the posted notifications from the shadow
 * NotificationManager.
 */
package app.welritix.com.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends MainAreaTest {

    private ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return Shadow.extract(app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private MainActivity.FirebaseNotificationReceiver receiver() {
        return Robolectric.setupService(MainActivity.FirebaseNotificationReceiver.class);
    }

    @Test
    public void newTokenIsStoredAndSentForTheLoggedInShop() {
        member();
        receiver().onNewToken("fcm-token-1");
        // The server keeps the token as a JSON value, and String.valueOf gives its JSON text with
        // quotes, or "null" while the key is absent, so the wait ends only once the token arrives.
        waitFor(() -> String.valueOf(server.store(PHONE).get("firebase_token")).equals("\"fcm-token-1\""));
        assertEquals("fcm-token-1", userData().getFirebaseToken());
    }

    @Test
    public void messageWithNotificationShowsOneThatOpensMainScreen() {
        Bundle data = new Bundle();
        // The gcm.n keys give the RemoteMessage a notification part with this title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Hadiah baru");
        data.putString("gcm.n.body", "Tukarkan poinmu sekarang");
        receiver().onMessageReceived(new RemoteMessage(data));

        assertEquals(1, notifications().getAllNotifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Hadiah baru", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tukarkan poinmu sekarang", shown.extras.getString(Notification.EXTRA_TEXT));
        ShadowPendingIntent tap = Shadow.extract(shown.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle data = new Bundle();
        // Only a data key and no notification keys, so nothing is posted.
        data.putString("hadiah", "2");
        receiver().onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications().getAllNotifications().size());
    }
}
