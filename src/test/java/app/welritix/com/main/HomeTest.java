/*
 * Runs MainActivity's home tab against the test server as guest and as member. It checks that the
 * product, recipe, article and reward rows and the banner fill in, and that each row and each
 * trailing see-all tile starts the matching screen with the expected extras. It also checks that
 * the header follows login state and points. Tests keep their MainActivity in main so homeLoaded
 * and open can reach it. open goes through MainAreaTest.opened, which takes the intent off
 * Robolectric's queue of started activities, so consecutive open calls each see only the intent of
 * their own tap.
 */
package app.welritix.com.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.welritix.com.R;
import app.welritix.com.activity.berita.ArticleListActivity;
import app.welritix.com.activity.berita.beritadetail.ArticleDetailActivity;
import app.welritix.com.activity.hadiah.RewardActivity;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.com.activity.produk.ProductListActivity;
import app.welritix.com.activity.produk.produkdetail.ProductDetailActivity;
import app.welritix.com.activity.resep.RecipeListActivity;
import app.welritix.com.activity.resep.resepdetail.RecipeDetailActivity;
import app.welritix.com.activity.rewardall.RewardAllListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends MainAreaTest {

    private MainActivity main;

    /**
     * Tests must call it before counting or tapping rows: it waits until all four lists have at
     * least one row and the banner pager has an adapter.
     */
    private void homeLoaded() {
        waitFor(() -> count(main, R.id.rv_produk) > 0 && count(main, R.id.rv_resep) > 0 && count(main, R.id.rv_berita) > 0
                && count(main, R.id.rv_hadiah_home) > 0 && ((ViewPager) main.findViewById(R.id.home_banner_view_pager)).getAdapter() != null);
    }

    /** Taps row i of a home row and returns the screen it opened. */
    private Intent open(int listId, int i) {
        // Row i counts from 0 and is searched from the decor view, so the see-all tile of a
        // six-row list is i = 5.
        tap(row(main.getWindow().getDecorView(), listId, i));
        return opened(main);
    }

    /** Drawn with real fonts on the host's 320 dp wide screen, no tile label breaks inside a word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tileLabelsStayOnOneLine() {
        main = start(MainActivity.class);
        for (int id : new int[]{R.id.home_btn_product, R.id.home_btn_recipe, R.id.home_btn_article, R.id.home_btn_distributor}) {
            assertEquals(1, ((TextView) main.findViewById(id)).getLineCount());
        }
    }

    @Test
    public void guestHomeShowsRowsFromServerEachOpeningItsScreens() {
        main = start(MainActivity.class);
        homeLoaded();
        ViewPager slider = main.findViewById(R.id.home_banner_view_pager);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.home_banner_pager_dots)).getChildCount());
        // limit 5 plus the "see all" tile; only 4 articles exist
        assertEquals(6, count(main, R.id.rv_produk));
        assertEquals(6, count(main, R.id.rv_resep));
        assertEquals(5, count(main, R.id.rv_berita));
        assertEquals(6, count(main, R.id.rv_hadiah_home));
        // order 1: newest recipe first
        View recipe = row(main.getWindow().getDecorView(), R.id.rv_resep, 0);
        assertEquals("Martabak Manis Cokelat", ((TextView) recipe.findViewById(R.id.tv_home_resep_name)).getText().toString());

        Intent detail = open(R.id.rv_resep, 0);
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The newest recipe, shown first, has idResep "5", passed as a string.
        assertEquals("5", detail.getStringExtra("idResep"));
        assertEquals(ProductDetailActivity.class.getName(), open(R.id.rv_produk, 0).getComponent().getClassName());
        assertEquals("4", open(R.id.rv_berita, 0).getStringExtra("idBerita"));
        Intent reward = open(R.id.rv_hadiah_home, 0);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        // A guest opening a reward gets STATUS "none".
        assertEquals("none", reward.getStringExtra("STATUS"));

        assertEquals(ProductListActivity.class.getName(), open(R.id.rv_produk, 5).getComponent().getClassName());
        assertEquals(RecipeListActivity.class.getName(), open(R.id.rv_resep, 5).getComponent().getClassName());
        // The see-all tile is the last row: index 5 in the six-row lists and index 4 for articles,
        // which hold 4 items plus the tile.
        assertEquals(ArticleListActivity.class.getName(), open(R.id.rv_berita, 4).getComponent().getClassName());
        assertEquals(RewardAllListActivity.class.getName(), open(R.id.rv_hadiah_home, 5).getComponent().getClassName());

        click(main, R.id.home_panel_header_guest);
        assertEquals(LoginActivity.class.getName(), openedName(main));
    }

    @Test
    public void memberHeaderShowsShopAndRefreshedPointsAndLeadsToTabs() {
        main = member();
        assertTrue(shown(main, R.id.home_panel_header_member));
        assertFalse(shown(main, R.id.home_panel_header_guest));
        assertEquals("Toko Sumber Rejeki", text(main, R.id.home_header_store_name));
        userData().setPoin(1);
        waitFor(() -> text(main, R.id.home_header_point).equals("1 poin"));
        // Leaving home and returning brings the server's 750 points back over the locally written
        // 1; the point tab shows the same 750 for the seed store.
        click(main, R.id.navigation_inbox);
        click(main, R.id.navigation_home);
        waitFor(() -> text(main, R.id.home_header_point).equals("750 poin"));

        // The header's point area opens the point tab and its store area opens the profile tab;
        // home is reselected in between to bring the store area back on screen.
        click(main, R.id.layout_home_poin);
        assertTrue(shown(main, R.id.point_point));
        click(main, R.id.navigation_home);
        click(main, R.id.layout_home_toko);
        assertTrue(shown(main, R.id.profile_store_name));
    }

    @Test
    public void staleSessionOnHomeFallsBackToGuestHeader() {
        main = member();
        // With the server's tokens expired, leaving home and coming back ends the session: the
        // logged-in flag is cleared and the guest header replaces the member one.
        server.expireTokens();
        click(main, R.id.navigation_point);
        click(main, R.id.navigation_home);
        waitFor(() -> shown(main, R.id.home_panel_header_guest));
        assertFalse(userData().getLoggedIn());
        assertFalse(shown(main, R.id.home_panel_header_member));
    }
}
