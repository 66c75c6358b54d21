/*
 * Drives the two sort picker screens directly. Each screen is opened with the current choice in
 * the "sort_result" extra, then a row or the reset menu item is tapped and the finished screen's
 * result is read back. open builds the launch intent, and chosen turns the result into an int.
 * That int is -1 for anything but RESULT_OK, so reset (0) and cancel (-1) can be told apart.
 */
package app.welritix.com.content;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.welritix.com.R;
import app.welritix.com.activity.helper.SortActivity;
import app.welritix.com.activity.helper.SortProdukActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SortTest extends ContentTest {

    private <T extends Activity> T open(Class<T> type, int current) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("sort_result", current));
    }

    /**
     * The screen must already be finishing, since a choice closes it. An OK result without the
     * extra also reads as -1.
     */
    private static int chosen(Activity sort) {
        assertTrue(sort.isFinishing());
        return shadowOf(sort).getResultCode() == Activity.RESULT_OK ? shadowOf(sort).getResultIntent().getIntExtra("sort_result", -1) : -1;
    }

    @Test
    public void productSortMarksCurrentAndReturnsChoiceOrReset() {
        SortProdukActivity sort = open(SortProdukActivity.class, 3);
        assertTrue(shown(sort, R.id.sort_check_point));
        assertFalse(shown(sort, R.id.sort_check_a_z));
        click(sort, R.id.sort_link_ukuran);
        assertEquals(4, chosen(sort));

        SortProdukActivity reset = open(SortProdukActivity.class, 4);
        shadowOf(reset).clickMenuItem(R.id.sort_reset);
        assertEquals(0, chosen(reset));
    }

    @Test
    public void sortReturnsChoiceOrResetAndBackCancels() {
        SortActivity sort = open(SortActivity.class, 1);
        assertTrue(shown(sort, R.id.sort_check_newest));
        click(sort, R.id.sort_link_oldest);
        assertEquals(2, chosen(sort));

        SortActivity reset = open(SortActivity.class, 2);
        shadowOf(reset).clickMenuItem(R.id.sort_reset);
        assertEquals(0, chosen(reset));

        // Back must leave RESULT_CANCELED, so chosen gives -1 here.
        SortActivity back = open(SortActivity.class, 2);
        back.onBackPressed();
        assertEquals(-1, chosen(back));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
