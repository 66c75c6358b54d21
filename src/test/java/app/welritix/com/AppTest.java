package app.welritix.com;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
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

import java.io.File;
import java.nio.file.Files;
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
        // Each test is a fresh app process: no MainActivity of an earlier test is the shared instance.
        app.welritix.com.activity.main.MainActivity.Companion.setInstance(null);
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

    protected int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Row i of a list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    protected View row(View root, int listId, int i) {
        RecyclerView list = root.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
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

    /** Whether a loading spinner is showing. */
    protected static boolean spinning() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_loading_bar) != null);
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

    /** A picture of `size` bytes in a file the app can read, as the gallery would hold it. */
    protected File picture(String name, int size) throws Exception {
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        byte[] bytes = new byte[size];
        new java.util.Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The user picks `file` in the picker the screen started (Matisse's ACTION_GET_CONTENT). */
    protected void pick(Activity activity, File file) {
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + file.getPath())));
        settle();
    }

    /** The media store's answers for a picked file: its path, size, name and type. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size", "_display_name"});
            cursor.addRow(new Object[]{file.getPath(), file.length(), file.getName()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
