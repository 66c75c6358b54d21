/*
 * Checks the recipe list and recipe detail screens against the test server, some answers rewritten
 * by a Relay. The list shows highlights above a grid; filtering, sorting or searching hides the
 * highlights, and reused rows must drop the previous recipe's video badge and picture. The detail
 * tests read the collapsing bar's title and flatten the ingredient and step views the screen
 * builds at run time into "|"-joined strings, so their order and grouping can be compared in one
 * assertion. They also follow the links to a product, a similar recipe and the PDF.
 */
package app.welritix.com.content;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;

import app.welritix.com.R;
import app.welritix.com.Relay;
import app.welritix.com.activity.helper.VideoActivity;
import app.welritix.com.activity.produk.produkdetail.ProductDetailActivity;
import app.welritix.com.activity.resep.RecipeListActivity;
import app.welritix.com.activity.resep.resepdetail.RecipeDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RecipeTest extends ContentTest {

    private RecipeDetailActivity detail(String id) {
        Intent intent = new Intent().putExtra("idResep", id);
        intent.setClassName("app.welritix.com", RecipeDetailActivity.class.getName());
        RecipeDetailActivity detail = start(RecipeDetailActivity.class, intent);
        // Waits for the loaded screen or an error dialog, so unknown ids go through the same
        // helper.
        waitFor(() -> shown(detail, R.id.root) || dialogText() != null);
        return detail;
    }

    /** The bar's title, which it draws only when its height leaves room between the title margins. */
    private static String title(RecipeDetailActivity detail) {
        CollapsingToolbarLayout bar = detail.findViewById(R.id.toolbar_app);
        // Fails when the bar is too short to draw the expanded title, so an undrawn title is never
        // read as correct.
        assertTrue(bar.getHeight() > bar.getExpandedTitleMarginTop() + bar.getExpandedTitleMarginBottom());
        return bar.getTitle().toString();
    }

    /** The texts of the views the screen built inside the given container, in order. */
    private static String texts(RecipeDetailActivity detail, int containerId) {
        StringBuilder out = new StringBuilder();
        collect((ViewGroup) detail.findViewById(containerId), out);
        // Every text ends with '|', so trim only drops whitespace, and the expected strings keep
        // their final bar.
        return out.toString().trim();
    }

    private static void collect(ViewGroup group, StringBuilder out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each TextView child, buttons included, adds its text and a bar; other groups are
            // walked in place, so nested rows flatten in screen order, for example "1.|Panaskan
            // margarin.|".
            if (group.getChildAt(i) instanceof TextView) out.append(((TextView) group.getChildAt(i)).getText()).append('|');
            else if (group.getChildAt(i) instanceof ViewGroup) collect((ViewGroup) group.getChildAt(i), out);
        }
    }

    @Test
    public void listShowsHighlightsAndOpensVideoAndDetail() {
        RecipeListActivity list = start(RecipeListActivity.class);
        // Five recipes in the grid, plus two highlights in their own list.
        waitForCount(list, R.id.rv_resep, 5);
        assertEquals(2, count(list, R.id.rv_resep_highlight));
        // Recipe 0 has no video, so its badge is hidden, while recipe 4's badge opens the video
        // screen.
        assertFalse(item(list, R.id.rv_resep, 0).findViewById(R.id.img_video).isShown());
        item(list, R.id.rv_resep, 4).findViewById(R.id.img_video).performClick();
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=mrtbk01", video.getStringExtra("urlVideo"));
        item(list, R.id.rv_resep, 0).performClick();
        RecipeDetailActivity detail = (RecipeDetailActivity) next(list);
        waitFor(() -> shown(detail, R.id.root));
        assertEquals("Nasi Goreng Mentega", text(detail, R.id.tv_resep_detail_title));
    }

    @Test
    public void chipsSearchAndSortFilterTheListAndHideHighlights() {
        RecipeListActivity list = start(RecipeListActivity.class);
        waitForCount(list, R.id.rv_resep, 5);
        // Chip id 2 picks a category holding a single recipe, and any chip but 0 hides the
        // highlights.
        list.findViewById(2).performClick();
        waitForCount(list, R.id.rv_resep, 1);
        assertEquals("Tips Menyimpan Margarin", itemText(list, R.id.rv_resep, 0, R.id.tv_resep_list_title));
        assertFalse(shown(list, R.id.rv_resep_highlight));
        list.findViewById(0).performClick();
        waitForCount(list, R.id.rv_resep, 5);
        assertTrue(shown(list, R.id.rv_resep_highlight));
        // Sorting hides the highlights as well, even with every category shown.
        sortBy(list, R.id.sort_link_newest);
        waitFor(() -> itemText(list, R.id.rv_resep, 0, R.id.tv_resep_list_title).equals("Martabak Manis Cokelat"));
        assertFalse(shown(list, R.id.rv_resep_highlight));
        search(list, R.id.recipe_search, "kue");
        waitForCount(list, R.id.rv_resep, 1);
        assertEquals("Kue Kering Butter", itemText(list, R.id.rv_resep, 0, R.id.tv_resep_list_title));
        search(list, R.id.recipe_search, "tidak ada");
        waitFor(() -> shown(list, R.id.error_not_found));
    }

    @Test
    public void listReportsAnAnswerWithoutMessage() {
        // Every recipe list answer becomes a status-500 body with a null message, so the app falls
        // back to "unknown error" after its prefix.
        Relay relay = Relay.start(server).answer("GET /api/recipe\\?", json -> "{\"status\":500,\"message\":null}");
        start(RecipeListActivity.class);
        waitFor(() -> dialogText() != null);
        assertEquals("Terjadi kesalahan, unknown error", dialogText());
        relay.stop();
    }

    /** The list, with the first recipe answered without a video or picture (null) by the server. */
    private RecipeListActivity listWithBareFirstRecipe() {
        // Recipe 1's empty video URL and its resep-1.png picture both become null, leaving row 0
        // with neither.
        Relay.start(server).answer("GET /api/recipe\\?", json -> json.replaceFirst("\"url_video\":\"\"", "\"url_video\":null")
                .replaceFirst("\"url_gambar\":\"[^\"]*resep-1\\.png\"", "\"url_gambar\":null"));
        RecipeListActivity list = start(RecipeListActivity.class);
        waitForCount(list, R.id.rv_resep, 5);
        return list;
    }

    @Test
    public void aReusedRowHidesTheVideoBadgeOfTheRecipeBefore() {
        RecipeListActivity list = listWithBareFirstRecipe();
        // Row 4 has a video, so the row is first bound with its badge visible.
        RecyclerView.ViewHolder row = bind(list, R.id.rv_resep, null, 4);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_video).getVisibility());
        bind(list, R.id.rv_resep, row, 0);
        // Rebound to the bare recipe, the row must no longer show the badge left by recipe 4.
        assertNotEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_video).getVisibility());
    }

    @Test
    public void aReusedRowDropsThePictureOfTheRecipeBefore() {
        RecipeListActivity list = listWithBareFirstRecipe();
        RecyclerView.ViewHolder row = bind(list, R.id.rv_resep, null, 4);
        ImageView picture = row.itemView.findViewById(R.id.img_resep_list);
        // Waits with time passing until recipe 4's picture is in the row.
        waitInTime(() -> picture.getDrawable() != null);
        Drawable before = picture.getDrawable();
        bind(list, R.id.rv_resep, row, 0);
        // After rebinding to the recipe without a picture, the drawable must change to whatever
        // the row shows for none.
        waitInTime(() -> picture.getDrawable() != before);
    }

    @Test
    public void detailShowsRecipeAndOpensProductSimilarRecipeAndPdf() {
        RecipeDetailActivity detail = detail("1");
        // Recipe 1's category gives this title; recipes 4 and 3 below give the other two.
        assertEquals("Detail Resep", title(detail));
        // One picture, so one pager dot.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.recipe_detail_pager_dots)).getChildCount());
        assertTrue(shown(detail, R.id.card_resep_detail_parent));
        assertEquals("20 menit", text(detail, R.id.tv_resep_detail_durasi));
        assertEquals("2 - 3 Porsi", text(detail, R.id.tv_resep_detail_porsi));
        assertEquals("Mudah", text(detail, R.id.tv_resep_detail_tingkat));
        // Grouped ingredients: the group heading, then one bulleted view per ingredient.
        assertEquals("Bumbu|• 2 sdm Margarin Serbaguna|• 3 siung bawang putih|", texts(detail, R.id.linear_layout_bahan));
        // Grouped steps: the group heading, then the number and the text of each step as separate
        // views.
        assertEquals("Memasak|1.|Panaskan margarin.|2.|Masukkan nasi, aduk rata.|", texts(detail, R.id.linear_layout_cara));
        ((ViewGroup) detail.findViewById(R.id.linear_layout_bahan)).getChildAt(1).performClick();
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // Child 1 is the first ingredient line after the heading; it is linked to product 1.
        assertEquals("1", product.getStringExtra("idProduk"));

        // Two similar recipes, the first of which opens another detail screen.
        assertEquals(2, count(detail, R.id.rv_resep));
        item(detail, R.id.rv_resep, 0).findViewById(R.id.card).performClick();
        RecipeDetailActivity similar = (RecipeDetailActivity) next(detail);
        waitFor(() -> shown(similar, R.id.root));
        assertEquals("Kue Kering Butter", text(similar, R.id.tv_resep_detail_title));

        shadowOf(detail).clickMenuItem(R.id.download_pdf);
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The menu item hands the recipe's PDF URL to a viewer as ACTION_VIEW.
        assertTrue(pdf.getDataString().endsWith("/recipe/1/download.pdf"));
    }

    @Test
    public void flatStepsAndIngredientsShowWhenThereAreNoGroups() {
        RecipeDetailActivity detail = detail("4");
        // Recipe 4 has no groups: the ingredients show as one text block and the steps are
        // numbered with no heading.
        assertTrue(text(detail, R.id.tv_resep_detail_bahan).contains("500 gr tepung"));
        assertEquals("1.|Uleni adonan.|2.|Diamkan 1 jam.|3.|Panggang.|", texts(detail, R.id.linear_layout_cara));
    }

    @Test
    public void titleFollowsCategoryAndVideoShowsOnlyWithUrl() {
        RecipeDetailActivity inspiration = detail("4");
        assertEquals("Detail Inspirasi", title(inspiration));
        assertEquals("Inspirasi Sejenis", text(inspiration, R.id.tv_resep_detail_sejenis));
        RecipeDetailActivity tips = detail("3");
        assertEquals("Detail Tips", title(tips));
        assertEquals("Tips Sejenis", text(tips, R.id.tv_resep_detail_sejenis));
        // An inspiration hides the info card, the ingredient heading and, without a video URL, the
        // player; recipe 5 has a URL and shows it.
        assertFalse(shown(inspiration, R.id.card_resep_detail_parent));
        assertFalse(shown(inspiration, R.id.tv_resep_detail_title_bahan));
        assertFalse(shown(inspiration, R.id.recipe_detail_youtube_video));
        assertTrue(shown(detail("5"), R.id.recipe_detail_youtube_video));
    }

    @Test
    public void unknownRecipeShowsServerMessage() {
        RecipeDetailActivity detail = detail("99");
        assertEquals("Resep tidak ditemukan", dialogText());
        assertFalse(shown(detail, R.id.root));
    }
}
