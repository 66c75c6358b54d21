package app.welritix.com.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.welritix.com.AppTest;
import app.welritix.com.R;

/** Helpers of the reward and profile tests. */
abstract class AccountTest extends AppTest {

    /** Lays the screen out as a frame on a 480x800 display would, then idles until the condition holds. */
    protected void waitDrawn(Activity activity, BooleanSupplier condition) {
        waitFor(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return condition.getAsBoolean();
        });
    }

    protected int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Row `position` of a list as its adapter binds it; clicking it runs the row's own listener. */
    @SuppressWarnings("unchecked")
    protected View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected String title(Activity activity, int listId, int position) {
        return ((android.widget.TextView) row(activity, listId, position).findViewById(R.id.tv_hadiah_title)).getText().toString();
    }

    /** Taps the button of the OkDialog showing now. */
    protected void clickDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        settle();
    }

    protected String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Hands the result a child screen finished with back to the screen that started it. */
    protected void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The bytes the server stand-in serves at a path it handed out (e.g. /files/...). */
    protected byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server.origin() + path).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        }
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
