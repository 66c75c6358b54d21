package app.welritix.com;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.prefs.UserData;
import app.welritix.stub.ServerStub;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: each test runs the app under Robolectric against its own server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "081234567890";
    public static final String PASSWORD = "rahasia123";

    protected ServerStub server;

    @Before
    public void startServer() {
        hostIsAndroid();
        // Android creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = ServerStub.start();
        server.pointApp();
    }

    /**
     * Retrofit delivers callbacks on Android's main looper only when it finds the Dalvik VM; under
     * Robolectric it would call back on OkHttp's threads. Its platform is chosen once, here.
     */
    public static void hostIsAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected UserData userData() {
        return new UserData(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: server answers arrive on it from OkHttp's threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets pending calls finish when there is nothing particular to wait for. */
    protected void settle() {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Robolectric's view of an activity (Shadows.shadowOf does not compile against android-all 10). */
    protected static ShadowActivity shadowOf(Activity activity) {
        return Shadow.extract(activity);
    }

    /** The activity the given one started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The message of the OkDialog showing now, or null. */
    protected String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.dialog_ok_text);
        return message == null ? null : message.getText().toString();
    }

    /** Logs the seeded store in through the login screen, as a user does. */
    protected Activity login() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone, PHONE);
        type(login, R.id.login_input_password, PASSWORD);
        click(login, R.id.login_button);
        waitFor(() -> userData().getLoggedIn() && !userData().getNomorPonsel().isEmpty());
        return login;
    }
}
