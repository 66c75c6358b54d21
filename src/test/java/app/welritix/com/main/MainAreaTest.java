package app.welritix.com.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

import app.welritix.com.AppTest;
import app.welritix.com.R;
import app.welritix.com.Relay;
import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertTrue;

/** Helpers of the main-screen area's tests. */
public abstract class MainAreaTest extends AppTest {

    /** Logs the seed store in and opens the main screen the login screen starts. */
    protected MainActivity member() {
        return (MainActivity) next(login());
    }

    /** Taps a row where the user taps it: on its card when it has one. */
    protected void tap(View row) {
        View card = row.findViewById(R.id.card);
        (card != null ? card : row).performClick();
        settle();
    }

    /** The intent of the activity the given one started last. */
    protected Intent opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    /** Opens and closes the screen while its server answers are held back, then lets them arrive. */
    protected void closeBeforeAnswers(Class<? extends Activity> screen) {
        CountDownLatch answers = Relay.start(server).hold("");
        Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        answers.countDown();
        settle(); // throws here if an answer reaches the gone screen
    }

    protected String openedName(Activity from) {
        return opened(from).getComponent().getClassName();
    }
}
