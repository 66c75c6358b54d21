package app.welritix.com.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;

import app.welritix.com.AppTest;
import app.welritix.com.R;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.stub.ServerStub;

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

    /** Runs the step while the server stand-in holds back its answers, so that they come after it. */
    protected void withAnswersHeld(Runnable step) {
        try {
            Field shop = ServerStub.class.getDeclaredField("shop");
            shop.setAccessible(true);
            synchronized (shop.get(server)) {
                step.run();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected String openedName(Activity from) {
        return opened(from).getComponent().getClassName();
    }
}
