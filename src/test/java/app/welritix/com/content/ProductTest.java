/*
 * Checks the product list and product detail screens against the test server, some of whose
 * answers are held back or rewritten by a Relay. The list loads products in pages of thirty,
 * narrows them by category chip, search or sort, and must not duplicate pages or show stale
 * answers. The detail tests cover the picture pager, the buy dialog with its marketplaces, related
 * recipes and error messages. Several tests bind list rows by hand to check what a reused row
 * keeps from the product bound before.
 */
package app.welritix.com.content;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

import app.welritix.com.R;
import app.welritix.com.Relay;
import app.welritix.com.activity.produk.ProductListActivity;
import app.welritix.com.activity.produk.produkdetail.ProductDetailActivity;
import app.welritix.com.activity.resep.resepdetail.RecipeDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductTest extends ContentTest {

    /**
     * The id goes in the "idProduk" extra, the same key the recipe screen sets when an ingredient
     * is tapped.
     */
    private ProductDetailActivity detail(String id) {
        Intent intent = new Intent().putExtra("idProduk", id);
        intent.setClassName("app.welritix.com", ProductDetailActivity.class.getName());
        ProductDetailActivity detail = start(ProductDetailActivity.class, intent);
        // Waits for either the loaded screen or an error dialog, so one helper serves known and
        // unknown ids.
        waitFor(() -> shown(detail, R.id.root) || dialogText() != null);
        return detail;
    }

    @Test
    public void listLoadsPagesOfThirtyAndOpensDetail() {
        ProductListActivity list = start(ProductListActivity.class);
        // 32 is a first page of thirty plus a second page of two; waitForCount settles afterwards,
        // so a third page would break the count.
        waitForCount(list, R.id.rv_produk, 32);
        // Position 31 is the last product of the second page.
        assertEquals("Shortening", itemText(list, R.id.rv_produk, 31, R.id.product_list_grid_title));
        item(list, R.id.rv_produk, 0).performClick();
        ProductDetailActivity detail = (ProductDetailActivity) next(list);
        waitFor(() -> shown(detail, R.id.root));
        assertEquals("Margarin Serbaguna", text(detail, R.id.tv_produk_detail_nama_produk));
        assertEquals("Sachet", text(detail, R.id.tv_produk_detail_kemasan));
    }

    @Test
    public void chipsSortAndSearchNarrowAndOrderTheList() {
        ProductListActivity list = start(ProductListActivity.class);
        waitForCount(list, R.id.rv_produk, 32);
        // The chips carry plain numeric ids: 3 picks a category holding two products, and 0 later
        // restores all 32.
        list.findViewById(3).performClick();
        waitForCount(list, R.id.rv_produk, 2);
        assertEquals("Cokelat Oles", itemText(list, R.id.rv_produk, 0, R.id.product_list_grid_title));
        sortBy(list, R.id.sort_link_z_a);
        // Sorting keeps the count at two, so the test waits on the first title instead of a count.
        waitFor(() -> itemText(list, R.id.rv_produk, 0, R.id.product_list_grid_title).equals("Selai Kacang"));
        search(list, R.id.product_search, "cokelat");
        waitForCount(list, R.id.rv_produk, 1);
        assertEquals("Cokelat Oles", itemText(list, R.id.rv_produk, 0, R.id.product_list_grid_title));
        search(list, R.id.product_search, "tidak ada");
        waitFor(() -> shown(list, R.id.error_not_found));
        // With no match the scrolling container hides along with the list.
        assertFalse(shown(list, R.id.nestedScroll));
        // An empty query still keeps the category chip in force, hence two products, not 32.
        search(list, R.id.product_search, "");
        waitForCount(list, R.id.rv_produk, 2);
        list.findViewById(0).performClick();
        waitForCount(list, R.id.rv_produk, 32);
        // Sorting by size over all 32 products puts "Selai Kacang" first.
        sortBy(list, R.id.sort_link_ukuran);
        waitFor(() -> itemText(list, R.id.rv_produk, 0, R.id.product_list_grid_title).equals("Selai Kacang"));
    }

    /**
     * Closing the search asks for page 0 twice. The first answer is shown and laid out, asking for
     * page 1, before the second replaces it, as on a phone: that page 1 is not added to the second.
     */
    @Test
    public void closingTheSearchShowsEachProductOnce() throws InterruptedException {
        ProductListActivity list = start(ProductListActivity.class);
        waitForCount(list, R.id.rv_produk, 32);
        search(list, R.id.product_search, "shortening");
        // 26 matches fit inside a single page of thirty.
        waitForCount(list, R.id.rv_produk, 26);
        View search = list.findViewById(R.id.product_search);
        // The close button has a framework id, looked up by name.
        search.findViewById(search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        // A real pause gives the server's answers to both page-0 requests time to arrive, so the
        // looper steps below find them queued.
        Thread.sleep(500);
        // The main looper is run one task at a time, so the loop stops exactly when the first
        // page-0 answer of 30 is in the list, before the second arrives.
        ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
        while (count(list, R.id.rv_produk) != 30) looper.runOneTask();
        View root = list.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        // An explicit measure and layout at the window's own size lets the list reach its end and
        // ask for page 1, as it would on a phone.
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // 32 means page 0 once plus page 1's two products; adding the stray page 1 to the second
        // answer would give more.
        waitForCount(list, R.id.rv_produk, 32);
    }

    /** The answer to an earlier search, coming after the answer to a later one, does not replace it. */
    @Test
    public void aLateAnswerToAnEarlierSearchIsNotShown() {
        // The relay sits between the app and the test server so that answers can be held back or
        // rewritten.
        Relay relay = Relay.start(server);
        ProductListActivity list = start(ProductListActivity.class);
        waitForCount(list, R.id.rv_produk, 32);
        // The answer to any request for keyword=cokelat is held until this latch is counted down.
        CountDownLatch late = relay.hold("keyword=cokelat");
        search(list, R.id.product_search, "cokelat");
        // The later search is answered first, giving 26 matches.
        search(list, R.id.product_search, "shortening");
        waitForCount(list, R.id.rv_produk, 26);
        // Releases the stale answer to the earlier search.
        late.countDown();
        settle();
        // Still 26 after the stale answer has been delivered: it did not replace the newer result.
        waitForCount(list, R.id.rv_produk, 26);
        relay.stop();
    }

    /** A reused card shows the placeholder for a product without a picture, not the picture of the one before. */
    @Test
    public void aReusedCardDropsThePictureOfTheProductBefore() {
        // The product list answer is rewritten so the product whose picture ends in produk-2.png
        // has a null picture; the test binds that product into the reused card at position 1.
        Relay relay = Relay.start(server).answer("GET /api/product\\?", json -> json.replaceFirst("\"url_gambar\":\"[^\"]*produk-2\\.png\"", "\"url_gambar\":null"));
        ProductListActivity list = start(ProductListActivity.class);
        waitForCount(list, R.id.rv_produk, 32);
        // A holder created and bound by hand, so the test decides which product the same card
        // shows next.
        RecyclerView.ViewHolder card = bind(list, R.id.rv_produk, null, 0);
        ImageView picture = card.itemView.findViewById(R.id.product_list_grid_img);
        waitInTime(() -> picture.getDrawable() != null);
        Drawable before = picture.getDrawable();
        bind(list, R.id.rv_produk, card, 1);
        // The drawable must change away from the first product's picture; a card that kept it
        // would wait here until waitFor gives up.
        waitInTime(() -> picture.getDrawable() != before);
        relay.stop();
    }

    @Test
    public void detailShowsPagerBuyDialogAndRelatedRecipes() {
        // Logged in, so the available marketplace row shows its buy button; the guest test checks
        // the opposite.
        login();
        ProductDetailActivity detail = detail("1");
        assertEquals("Reward 10 Poin", text(detail, R.id.tv_produk_detail_poin));
        ViewPager pager = detail.findViewById(R.id.product_detail_view_pager);
        // Two pictures give two pager pages and two dots.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.product_detail_pager_dots)).getChildCount());
        pager.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_produk).isShown());

        click(detail, R.id.product_detail_buy_button);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("Margarin Serbaguna", ((TextView) buy.findViewById(R.id.dialog_buy_product_name)).getText().toString());
        RecyclerView markets = buy.findViewById(R.id.rv_marketplace);
        // Row 0 is a marketplace carrying a link; row 1 is marked as not available.
        View available = markets.findViewHolderForAdapterPosition(0).itemView, missing = markets.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(available.findViewById(R.id.btn_dialog_buy_market).isShown());
        assertTrue(missing.findViewById(R.id.tv_dialog_buy_tdk_tersedia).isShown());
        available.findViewById(R.id.img_dialog_buy_market).performClick();
        // Tapping the marketplace logo starts a plain ACTION_VIEW with that marketplace's product
        // link.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/margarin-200", view.getDataString());

        assertEquals(2, count(detail, R.id.rv_resep));
        item(detail, R.id.rv_resep, 0).findViewById(R.id.card).performClick();
        RecipeDetailActivity recipe = (RecipeDetailActivity) next(detail);
        waitFor(() -> shown(recipe, R.id.root));
        assertEquals("Nasi Goreng Mentega", text(recipe, R.id.tv_resep_detail_title));
    }

    @Test
    public void buyDialogHasNoBuyButtonForGuestsAndNoOnlineLabelWithoutMarketplaces() {
        // No login here, so this runs as a guest.
        ProductDetailActivity detail = detail("1");
        click(detail, R.id.product_detail_buy_button);
        RecyclerView markets = ShadowDialog.getLatestDialog().findViewById(R.id.rv_marketplace);
        assertFalse(markets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_dialog_buy_market).isShown());

        // Product 3 answers with an empty marketplace list.
        ProductDetailActivity noMarket = detail("3");
        click(noMarket, R.id.product_detail_buy_button);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(0, ((RecyclerView) buy.findViewById(R.id.rv_marketplace)).getAdapter().getItemCount());
        assertFalse(buy.findViewById(R.id.txt_beli_online).isShown());
    }

    /** A product without pictures has one placeholder page, which opens no picture. */
    @Test
    public void placeholderPageOfAProductWithoutPicturesOpensNothing() {
        ProductDetailActivity detail = detail("7");
        ViewPager pager = detail.findViewById(R.id.product_detail_view_pager);
        // Product 7 has no pictures, so the pager holds a single placeholder page.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all or the latest one lacks the picture view.
        assertTrue(latest == null || latest.findViewById(R.id.dialog_detail_produk) == null);
    }

    /** A product answered with no marketplace list (null) opens the buy dialog with none. */
    @Test
    public void buyDialogOpensForAProductWithoutMarketplaceList() {
        // The empty marketplace list becomes null, to check that null is handled like empty.
        Relay relay = Relay.start(server).answer("GET /api/product/3", json -> json.replace("\"marketplace\":[]", "\"marketplace\":null"));
        ProductDetailActivity detail = detail("3");
        click(detail, R.id.product_detail_buy_button);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(0, ((RecyclerView) buy.findViewById(R.id.rv_marketplace)).getAdapter().getItemCount());
        assertFalse(buy.findViewById(R.id.txt_beli_online).isShown());
        relay.stop();
    }

    @Test
    public void unknownProductAndUnreachableServerShowAMessage() {
        ProductDetailActivity detail = detail("99");
        assertEquals("Produk tidak ditemukan", dialogText());
        assertFalse(shown(detail, R.id.root));

        // Points the API at a closed local port, so the list's first request fails.
        System.setProperty("welritix.api.url", "http://127.0.0.1:1/api/");
        start(ProductListActivity.class);
        // The message starts with a fixed prefix followed by the error's detail.
        waitFor(() -> dialogText() != null && dialogText().startsWith("Terjadi kesalahan"));
    }
}
