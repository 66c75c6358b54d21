/*
 * Checks MainActivity's bottom tabs. A guest gets the login prompt on point, inbox and profile,
 * while home keeps the guest header. A member sees each tab's content. A recreated screen shows
 * one tab, and answers that reach the screen after it is destroyed are dropped.
 */
package app.welritix.com.main;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.welritix.com.R;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends MainAreaTest {

    @Test
    public void guestGetsLoginPleaseOnPointInboxAndProfile() {
        MainActivity main = start(MainActivity.class);
        assertTrue(shown(main, R.id.home_panel_header_guest));
        // Each gated tab shows login_please_button in place of the home header.
        for (int tab : new int[]{R.id.navigation_point, R.id.navigation_inbox, R.id.navigation_profile}) {
            click(main, tab);
            assertTrue(shown(main, R.id.login_please_button));
            assertFalse(shown(main, R.id.home_panel_header_guest));
        }
        click(main, R.id.login_please_button);
        assertEquals(LoginActivity.class.getName(), openedName(main));
        click(main, R.id.navigation_home);
        assertTrue(shown(main, R.id.home_panel_header_guest));
    }

    @Test
    public void recreatedScreenShowsOnlyOneTab() {
        login();
        // Built with setup() and then recreated, the screen keeps 5 tab fragments with exactly 1
        // visible, so restored fragments do not show together.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        screen.recreate();
        settle();
        List<Fragment> tabs = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(5, tabs.size());
        assertEquals(1, tabs.stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void answersAfterLeavingTheMainScreenAreDropped() {
        // Logged in first so the screen opens as a member before closeBeforeAnswers holds back its
        // server answers.
        login();
        closeBeforeAnswers(MainActivity.class);
    }

    @Test
    public void memberTabsShowPointInboxAndProfile() {
        MainActivity main = member();
        click(main, R.id.navigation_inbox);
        waitFor(() -> count(main, R.id.rv_list_inbox) == 3);
        assertTrue(shown(main, R.id.rv_list_inbox));
        assertFalse(shown(main, R.id.login_please_button));
        // Switching to the point tab hides the inbox list, so only the selected tab is shown.
        click(main, R.id.navigation_point);
        assertTrue(shown(main, R.id.point_point));
        assertFalse(shown(main, R.id.rv_list_inbox));
        click(main, R.id.navigation_profile);
        assertEquals("Toko Sumber Rejeki", text(main, R.id.profile_store_name));
        assertFalse(shown(main, R.id.login_please_button));
    }
}
