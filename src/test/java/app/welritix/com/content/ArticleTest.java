/*
 * Drives the article list and article detail screens against the test server's answers. The list
 * shows its first article in a separate card and the rest in a grid, and search and sort move
 * every article into the grid. The detail screen shows an article's body in a web view and lists
 * related articles. Each test starts a screen, waits for a count or a shown view before asserting,
 * and follows each click to the activity it starts.
 */
package app.welritix.com.content;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import app.welritix.com.R;
import app.welritix.com.activity.berita.ArticleListActivity;
import app.welritix.com.activity.berita.beritadetail.ArticleDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArticleTest extends ContentTest {

    @Test
    public void listShowsFirstArticleCardAndGridAndOpensDetail() {
        ArticleListActivity list = start(ArticleListActivity.class);
        // Three grid rows with the first article held back in the card; once sorting folds the
        // card into the grid there are four.
        waitForCount(list, R.id.rv_berita, 3);
        assertEquals("Cara Menata Etalase Toko", text(list, R.id.tv_berita_list_first_judul));
        assertEquals("Tips Mencatat Keuangan Warung", itemText(list, R.id.rv_berita, 0, R.id.article_list_card_view_title));
        click(list, R.id.card_first);
        ArticleDetailActivity detail = (ArticleDetailActivity) next(list);
        // The detail screen fills in after its own load, so its root is awaited before any text is
        // read.
        waitFor(() -> shown(detail, R.id.root));
        assertEquals("Cara Menata Etalase Toko", text(detail, R.id.tv_berita_detail_title));
        assertEquals("Etalase rapi menarik pembeli.", text(detail, R.id.tv_berita_detail_highlight));
        // The body is checked through the shadow's record of the last loadDataWithBaseURL call,
        // not through anything rendered.
        ShadowWebView body = Shadow.extract((WebView) detail.findViewById(R.id.wv_berita_detail_konten));
        assertTrue(body.getLastLoadDataWithBaseURL().data.contains("Kelompokkan barang sejenis"));
        assertEquals(3, count(detail, R.id.rv_berita));
        // The first related article opens a second detail screen, started from this one.
        item(detail, R.id.rv_berita, 0).findViewById(R.id.card).performClick();
        ArticleDetailActivity related = (ArticleDetailActivity) next(detail);
        waitFor(() -> shown(related, R.id.root));
        assertEquals("Promosi Lewat WhatsApp", text(related, R.id.tv_berita_detail_title));
    }

    @Test
    public void searchAndSortPutEveryArticleInTheGridAndClosingSearchRestoresTheCard() {
        ArticleListActivity list = start(ArticleListActivity.class);
        waitForCount(list, R.id.rv_berita, 3);
        search(list, R.id.article_search, "warung");
        // While searching, the first-article card is hidden, so the single match sits at grid
        // position 0.
        waitForCount(list, R.id.rv_berita, 1);
        assertFalse(shown(list, R.id.berita_first));
        assertEquals("Tips Mencatat Keuangan Warung", itemText(list, R.id.rv_berita, 0, R.id.article_list_card_view_title));
        search(list, R.id.article_search, "tidak ada");
        waitFor(() -> shown(list, R.id.error_not_found));
        // The search view's close button has a framework id, looked up by name because the app's R
        // class does not hold it.
        int close = list.getResources().getIdentifier("android:id/search_close_btn", null, null);
        list.findViewById(R.id.article_search).findViewById(close).performClick();
        // Closing the search brings back the card and the three-row grid together.
        waitFor(() -> shown(list, R.id.berita_first) && count(list, R.id.rv_berita) == 3);
        sortBy(list, R.id.sort_link_newest);
        // After a sort the card stays hidden and all four articles are in the grid.
        waitForCount(list, R.id.rv_berita, 4);
        assertFalse(shown(list, R.id.berita_first));
        assertEquals("Promosi Lewat WhatsApp", itemText(list, R.id.rv_berita, 0, R.id.article_list_card_view_title));
    }

    @Test
    public void unknownArticleShowsServerMessage() {
        Intent intent = new Intent().putExtra("idBerita", "99");
        intent.setClassName("app.welritix.com", ArticleDetailActivity.class.getName());
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, intent);
        waitFor(() -> dialogText() != null);
        assertEquals("Artikel tidak ditemukan", dialogText());
        assertFalse(shown(detail, R.id.root));
    }
}
