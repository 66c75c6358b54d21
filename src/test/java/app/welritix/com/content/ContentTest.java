package app.welritix.com.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.welritix.com.AppTest;
import app.welritix.com.R;

import static org.junit.Assert.assertEquals;

/** Helpers for the product, recipe and article screens: their lists, search field and sort menu. */
public abstract class ContentTest extends AppTest {

    protected static View item(Activity a, int listId, int position) {
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the item at position into the holder given, or a new one, as a list fills a new or reused row. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bind(Activity a, int listId, RecyclerView.ViewHolder reused, int position) {
        RecyclerView list = a.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = reused != null ? reused : adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    protected static String itemText(Activity a, int listId, int position, int textId) {
        return ((TextView) item(a, listId, position).findViewById(textId)).getText().toString();
    }

    /** Waits until the list holds n items, then lets any further page load finish and checks again. */
    protected void waitForCount(Activity a, int listId, int n) {
        waitFor(() -> count(a, listId) == n);
        settle();
        assertEquals(n, count(a, listId));
    }

    /** Waits as waitFor does, letting time pass too: Picasso hands a loaded picture over after a short delay. */
    protected void waitInTime(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    protected void search(Activity a, int searchId, String query) {
        ((SearchView) a.findViewById(searchId)).setQuery(query, true);
    }

    /** Opens the sort screen from the list's menu, picks an option and hands the result back. */
    protected void sortBy(Activity list, int optionId) {
        shadowOf(list).clickMenuItem(R.id.sort_action);
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(29559, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        Activity sort = next(list);
        click(sort, optionId);
        shadowOf(list).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
    }
}
