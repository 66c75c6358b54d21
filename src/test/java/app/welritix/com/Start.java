/*
 * Runs the app's launcher activity once under Robolectric against a running ServerStub and reports
 * what its first screen shows. The single test starts the server and points the app at it, reads
 * the launcher component from the package manager, then builds and sets up that activity. It
 * drains the main looper, prints every visible non-empty text through the recursive printTexts
 * walk, renders the decor view into target/start.png and stops the server last.
 */
package app.welritix.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import app.welritix.stub.ServerStub;

/**
 * The start command (README): the host's part of starting the app. It starts the server stand-in,
 * points the app at it, lets Robolectric create MyApp, starts the manifest's launcher activity and
 * prints what the first screen shows, with a picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppTest.hostIsAndroid();
        ServerStub server = ServerStub.start();
        server.pointApp();
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName yields a Class<?>, so this cast is unchecked, which is why the method
        // suppresses that warning.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work that setup posted to the main looper, so texts filled in after the
        // first frame are printed as well.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getSimpleName() + "; it shows:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out width and height, so the picture matches the
        // size that setup measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
        server.stop();
    }

    /**
     * Walks depth first. A view that is not VISIBLE skips its whole subtree, and a TextView with
     * text is printed without descending further. Buttons extend TextView, so their labels print
     * too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
