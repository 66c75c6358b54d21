/*
 * Tests the profile tab of the main screen: its store header, its links, logout, and logouts that
 * complete after the screen is gone. profileTab selects the tab through the bottom navigation and
 * settles, so the tab's views exist before use. closableProfileTab keeps the ActivityController,
 * so a test can pause and destroy MainActivity while a logout request is still open. Those tests
 * then only check that the session ended and that no exception stopped the test.
 */
package app.welritix.com.account;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.welritix.com.R;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.com.activity.profil.bantuan.HelpActivity;
import app.welritix.com.activity.profil.contactus.ContactActivity;
import app.welritix.com.activity.profil.edit.ProfileEditActivity;
import app.welritix.com.activity.profil.privacypolicy.PrivacyActivity;
import app.welritix.com.activity.profil.sk.TermsActivity;
import app.welritix.com.api.DataRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AccountTest {

    private MainActivity profileTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();
        return main;
    }

    /** The main screen on its profile tab, kept so that the test can close it as Android would. */
    private ActivityController<MainActivity> closableProfileTab() {
        // login() returns the login screen, whose next started intent opens the main screen. The
        // main screen is built through Robolectric rather than next(), so its controller is kept
        // for closing it later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login()).getNextStartedActivity()).setup();
        settle();
        profileTab(main.get());
        return main;
    }

    @Test
    public void logoutAnsweredAfterTheScreenClosedLeavesTheAppRunning() {
        ActivityController<MainActivity> main = closableProfileTab();
        main.get().findViewById(R.id.profile_btn_logout).performClick();
        // The screen is destroyed before settle runs, so the logout answer arrives only after the
        // screen is gone.
        main.pause().destroy();
        settle();
        assertFalse(userData().getLoggedIn());
    }

    @Test
    public void refusedTokenRefreshAfterTheScreenClosedLeavesTheAppRunning() {
        ActivityController<MainActivity> main = closableProfileTab();
        // Both tokens are replaced before logout, so the logout meets the refused refresh that the
        // test is named for.
        userData().setApiToken("kedaluwarsa");
        userData().setRefreshToken("kedaluwarsa");
        main.get().findViewById(R.id.profile_btn_logout).performClick();
        // The test waits for the spinner to go, so the refresh has been answered before the screen
        // closes.
        waitFor(() -> !spinning());
        main.pause().destroy();
        settle();
        assertFalse(userData().getLoggedIn());
    }

    @Test
    public void profileTabShowsTheShopAndOpensItsScreens() {
        MainActivity main = profileTab((MainActivity) next(login()));
        assertTrue(shown(main, R.id.profile_store_name));
        assertEquals("Toko Sumber Rejeki", text(main, R.id.profile_store_name));
        int[] links = {R.id.profile_link_edit_account, R.id.profile_link_help, R.id.profile_link_terms,
                R.id.profile_link_privacy, R.id.profile_link_contact};
        Class<?>[] screens = {ProfileEditActivity.class, HelpActivity.class, TermsActivity.class,
                PrivacyActivity.class, ContactActivity.class};
        // Each link in turn must start the screen at the same index of screens.
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            assertEquals(screens[i].getName(), started(main));
        }
        click(main, R.id.profile_link_rate_us);
        Intent store = shadowOf(main).getNextStartedActivity();
        // Rate us opens the store page with a VIEW intent rather than an app screen.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.welritix.com", store.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToMainAsGuest() throws Exception {
        MainActivity main = profileTab((MainActivity) next(login()));
        String token = userData().getApiToken();
        click(main, R.id.profile_btn_logout);
        // Logout ends by starting another screen, and by then the session must be over.
        waitFor(() -> started(main) != null);
        assertFalse(userData().getLoggedIn());
        assertTrue(main.isFinishing());
        // The old token is sent straight through the app's REST client. A 403 status shows that
        // the server no longer accepts it after logout.
        assertEquals(403, (int) DataRepository.INSTANCE.create().getTokoDetail("application/json", "Bearer " + token)
                .execute().body().getStatus());

        // The screen started after logout is a fresh main screen. Its profile tab shows the login
        // button instead of the store name.
        MainActivity guest = profileTab((MainActivity) next(main));
        assertFalse(shown(guest, R.id.profile_store_name));
        assertTrue(shown(guest, R.id.login_please_button));
    }
}
