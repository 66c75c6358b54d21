/*
 * Tests the point tab and PointHistoryActivity: the tab's shop details and links, and the
 * collected and used history tabs with their rows or empty text. It also covers the session around
 * them, where an expired access token is refreshed and stored while a refused refresh logs out to
 * MainActivity. tab, rows and cell reach into one history fragment by its class. Tests first wait
 * until rows of both tabs is not -1, meaning both lists have adapters, before reading counts.
 */
package app.welritix.com.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import app.welritix.com.R;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.com.activity.poin.PointHistoryActivity;
import app.welritix.com.activity.poin.PointHowToActivity;
import app.welritix.com.activity.poin.fragment.PointCollectedFragment;
import app.welritix.com.activity.poin.fragment.PointUsedFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PointTest extends MainAreaTest {

    /** The view of the history tab of the given type. */
    private View tab(Activity history, Class<? extends Fragment> type) {
        // Looks only at the activity's support fragments; requireView throws if the matching
        // fragment has no view.
        for (Fragment f : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private int rows(Activity history, Class<? extends Fragment> type) {
        RecyclerView list = tab(history, type).findViewById(R.id.rv_riwayat_poin);
        // -1 marks a list with no adapter yet, kept apart from 0, which is a loaded empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private String cell(Activity history, Class<? extends Fragment> type, int i, int id) {
        return ((TextView) row(tab(history, type), R.id.rv_riwayat_poin, i).findViewById(id)).getText().toString();
    }

    @Test
    public void pointTabShowsShopAndOpensHowToAndHistory() {
        MainActivity main = member();
        click(main, R.id.navigation_point);
        assertEquals("Toko Sumber Rejeki", text(main, R.id.point_name));
        assertEquals("Budi Santoso", text(main, R.id.point_owner));
        assertEquals(PHONE, text(main, R.id.point_phone));
        assertEquals("Perak", text(main, R.id.point_tier));
        assertEquals("750 Poin", text(main, R.id.point_point));

        click(main, R.id.poin_info_poin);
        assertEquals(PointHowToActivity.class.getName(), openedName(main));
        click(main, R.id.poin_history);
        Activity history = next(main);
        assertTrue(history instanceof PointHistoryActivity);
        waitFor(() -> rows(history, PointCollectedFragment.class) >= 0 && rows(history, PointUsedFragment.class) >= 0);
        // The seed store has 2 collected entries, the first a +500 purchase, and 1 used entry of
        // 50; amounts show with a sign and a space.
        assertEquals(2, rows(history, PointCollectedFragment.class));
        assertEquals("Pembelian Margarin 1 kg", cell(history, PointCollectedFragment.class, 0, R.id.tv_poin_aktivitas));
        assertEquals("+ 500", cell(history, PointCollectedFragment.class, 0, R.id.tv_poin_jml));
        assertEquals(1, rows(history, PointUsedFragment.class));
        assertEquals("- 50", cell(history, PointUsedFragment.class, 0, R.id.tv_poin_jml));
        // With rows present, the empty-history text stays hidden.
        assertFalse(tab(history, PointUsedFragment.class).findViewById(R.id.tv_riwayat_kosong).isShown());
    }

    @Test
    public void historyWithoutPointsShowsTheEmptyText() {
        // Logs in through the form with another phone, whose history is empty, because login()
        // would use the seed store.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone, "081200000001");
        type(login, R.id.login_input_password, PASSWORD);
        click(login, R.id.login_button);
        // History opens only once the login answer has stored the session.
        waitFor(() -> userData().getLoggedIn());
        Activity history = start(PointHistoryActivity.class);
        waitFor(() -> rows(history, PointCollectedFragment.class) >= 0 && rows(history, PointUsedFragment.class) >= 0);
        for (Class<? extends Fragment> type : Arrays.asList(PointCollectedFragment.class, PointUsedFragment.class)) {
            assertEquals(0, rows(history, type));
            assertEquals("Belum ada riwayat poin", ((TextView) tab(history, type).findViewById(R.id.tv_riwayat_kosong)).getText().toString());
            assertTrue(tab(history, type).findViewById(R.id.tv_riwayat_kosong).isShown());
        }
    }

    @Test
    public void answersAfterLeavingTheHistoryAreDropped() {
        login();
        closeBeforeAnswers(PointHistoryActivity.class);
    }

    @Test
    public void staleTokenIsRefreshedAndTheNewOneIsStored() {
        login();
        // Both tokens are read before expiry so the test can tell that the refresh replaced each
        // of them.
        String stale = userData().getApiToken(), refresh = userData().getRefreshToken();
        server.expireTokens();
        start(PointHistoryActivity.class);
        waitFor(() -> !userData().getApiToken().equals(stale));
        // settle lets the work the new token starts finish before the session is checked.
        settle();
        assertTrue(userData().getLoggedIn());
        assertFalse(userData().getRefreshToken().equals(refresh));
        // A fresh history screen then loads the 2 collected rows with the new token.
        Activity again = start(PointHistoryActivity.class);
        waitFor(() -> rows(again, PointCollectedFragment.class) == 2);
    }

    @Test
    public void refusedRefreshLogsOutToMainScreen() {
        login();
        server.expireTokens();
        // The server does not accept this refresh token, so the refresh fails and the app logs
        // out, starts MainActivity and finishes the history screen.
        userData().setRefreshToken("ditolak");
        Activity history = start(PointHistoryActivity.class);
        waitFor(() -> !userData().getLoggedIn());
        assertEquals(MainActivity.class.getName(), openedName(history));
        assertTrue(history.isFinishing());
    }
}
