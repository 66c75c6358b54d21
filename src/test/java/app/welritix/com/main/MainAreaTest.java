package app.welritix.com.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import app.welritix.com.AppTest;
import app.welritix.com.R;
import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertTrue;

/** Helpers of the main-screen area's tests. */
public abstract class MainAreaTest extends AppTest {

    /** Each test is a fresh app process: no MainActivity from an earlier test is the shared instance. */
    @Before
    public void freshProcess() {
        MainActivity.Companion.setInstance(null);
    }

    /** Logs the seed store in and opens the main screen the login screen starts. */
    protected MainActivity member() {
        return (MainActivity) next(login());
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

    protected String openedName(Activity from) {
        return opened(from).getComponent().getClassName();
    }
}
