/*
 * Tests the inbox as the seed store's member: listing, opening a message, deleting one and
 * deleting all. Each is checked both on screen and in the inbox array the test server keeps for
 * PHONE. status scans that array for a message id. inboxTab logs in, opens the inbox tab and waits
 * for three rows. dialogClick presses a button in the newest dialog and settles.
 */
package app.welritix.com.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.welritix.com.R;
import app.welritix.com.activity.hadiah.RewardActivity;
import app.welritix.com.activity.inbox.InboxActivity;
import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InboxTest extends MainAreaTest {

    private JsonArray serverInbox() {
        return server.store(PHONE).getAsJsonArray("inbox");
    }

    private int status(int id) {
        for (JsonElement m : serverInbox()) {
            if (((JsonObject) m).get("id").getAsInt() == id) return ((JsonObject) m).get("status").getAsInt();
        }
        // -1 means no message with that id is left on the server, which the single-delete test
        // asserts for message 1.
        return -1;
    }

    private MainActivity inboxTab() {
        MainActivity main = member();
        click(main, R.id.navigation_inbox);
        waitFor(() -> count(main, R.id.rv_list_inbox) == 3);
        return main;
    }

    /** Taps a button of the dialog showing now. */
    private void dialogClick(int id) {
        // The confirm and result dialogs are separate, so each call reaches whichever opened last;
        // the assert fails the test if that dialog is already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        settle();
    }

    @Test
    public void openingAMessageMarksItReadAndItsButtonOpensTheReward() {
        MainActivity main = inboxTab();
        View second = row(main.getWindow().getDecorView(), R.id.rv_list_inbox, 1);
        assertEquals("Hadiah baru: Loyang Kue", ((TextView) second.findViewById(R.id.tv_judul_inbox)).getText().toString());
        // Tapping row 1, which is message 2, sets only its status to 1 on the server; message 3
        // keeps 0.
        tap(second);
        waitFor(() -> status(2) == 1);
        assertEquals(0, status(3));

        InboxActivity detail = (InboxActivity) next(main);
        waitFor(() -> text(detail, R.id.tv_inbox_detail_title).equals("Hadiah baru: Loyang Kue"));
        assertEquals("Loyang kue kini bisa ditukar dengan 200 poin.", text(detail, R.id.tv_inbox_detail_content).trim());
        assertTrue(shown(detail, R.id.inbox_btn_cek));
        assertEquals("Lihat Hadiah", text(detail, R.id.inbox_btn_cek));
        click(detail, R.id.inbox_btn_cek);
        Intent reward = opened(detail);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("2", reward.getStringExtra("idReward"));
        assertEquals("none", reward.getStringExtra("STATUS"));
    }

    @Test
    public void detailWithoutCallToActionDeletesItsMessage() {
        login();
        // Opened directly, after login(), with idInbox "1" as a string extra.
        InboxActivity detail = start(InboxActivity.class, new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class).putExtra("idInbox", "1"));
        waitFor(() -> text(detail, R.id.tv_inbox_detail_title).equals("Selamat datang"));
        assertFalse(shown(detail, R.id.inbox_btn_cek));
        shadowOf(detail).clickMenuItem(R.id.inbox_delete);
        dialogClick(R.id.delete_inbox_btn);
        // One deletion takes the server inbox from 3 to 2 and leaves no id 1; the back button of
        // the following dialog then finishes the detail screen.
        waitFor(() -> serverInbox().size() == 2);
        assertEquals(-1, status(1));
        dialogClick(R.id.btn_inbox_deleted_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteAllEmptiesTheInbox() {
        MainActivity main = inboxTab();
        click(main, R.id.delete_button);
        dialogClick(R.id.delete_inbox_btn);
        // After delete all and the back button, the tab swaps the list for the empty image.
        waitFor(() -> serverInbox().size() == 0);
        dialogClick(R.id.btn_inbox_deleted_back);
        waitFor(() -> shown(main, R.id.img_inbox_empty));
        assertFalse(shown(main, R.id.rv_list_inbox));
    }
}
