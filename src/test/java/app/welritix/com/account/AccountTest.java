package app.welritix.com.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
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

    protected View row(Activity activity, int listId, int position) {
        return row(activity.getWindow().getDecorView(), listId, position);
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
}
