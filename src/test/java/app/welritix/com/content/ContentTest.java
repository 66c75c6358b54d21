package app.welritix.com.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.welritix.com.AppTest;
import app.welritix.com.R;

import static org.junit.Assert.assertEquals;

/** Helpers for the product, recipe and article screens: their lists, search field and sort menu. */
public abstract class ContentTest extends AppTest {

    protected static View item(Activity a, int listId, int position) {
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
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
