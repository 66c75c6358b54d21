/*
 * Tests the reward catalogue, the user's own rewards and the redeem flow against the ServerStub,
 * whose record for PHONE holds 750 points and no owned rewards after login. detail opens the
 * detail screen with the extras the lists send and waits for its title. redeem adds a tap on the
 * redeem button and returns the success screen. Relay rewrites single page answers to reach the
 * error paths. The unreachable-server test stops the server and checks each list for an error
 * dialog with no spinner.
 */
package app.welritix.com.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.welritix.com.R;
import app.welritix.com.Relay;
import app.welritix.com.activity.hadiah.RewardActivity;
import app.welritix.com.activity.hadiah.RewardSuccessActivity;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.profil.bantuan.HelpActivity;
import app.welritix.com.activity.reward.RewardListActivity;
import app.welritix.com.activity.rewardall.RewardAllListActivity;
import app.welritix.com.activity.rewardsaya.RewardSayaListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RewardTest extends AccountTest {

    /** The detail screen as the catalogue lists open it (BaseActivity.gotoDetailHadiah). */
    private RewardActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                .putExtra("idReward", id).putExtra("STATUS", "none");
        RewardActivity detail = start(RewardActivity.class, intent);
        // A non-empty title means the detail request has been answered and the redeem button can
        // be tapped.
        waitFor(() -> !text(detail, R.id.tv_hadiah_detail_title).isEmpty());
        return detail;
    }

    private Activity redeem(String id) {
        RewardActivity detail = detail(id);
        click(detail, R.id.reward_btn_redeem);
        // The success screen starting is what marks the redemption as done. next then returns that
        // screen.
        waitFor(() -> RewardSuccessActivity.class.getName().equals(started(detail)));
        return next(detail);
    }

    private int serverPoints() {
        return server.store(PHONE).get("poin").getAsInt();
    }

    @Test
    public void hubShowsTierPointsAffordableRewardsAndLinks() {
        login();
        RewardListActivity hub = start(RewardListActivity.class);
        // waitDrawn lays the screen out at 480x800, so the RecyclerView binds its rows before they
        // are counted.
        waitDrawn(hub, () -> count(hub, R.id.rv_hadiah) > 0);
        assertEquals("Perak", text(hub, R.id.point_tier_name));
        assertEquals(0xFFC9C9C9, androidx.core.view.ViewCompat.getBackgroundTintList(hub.findViewById(R.id.reward_panel_header)).getDefaultColor());
        assertEquals("750 poin", text(hub, R.id.reward_point));
        // the four rewards 750 points buy, dearest first, then the see-all tile
        assertEquals(5, count(hub, R.id.rv_hadiah));
        assertEquals("Mixer Tangan", title(hub, R.id.rv_hadiah, 0));
        assertEquals("Celemek Dapur", title(hub, R.id.rv_hadiah, 3));
        assertTrue(shown(hub, R.id.reward_panel_kosong));
        // Position 4 is the see-all tile that follows the four rewards.
        row(hub, R.id.rv_hadiah, 4).performClick();
        assertEquals(RewardAllListActivity.class.getName(), started(hub));
        click(hub, R.id.layout_hadiah_saya);
        assertEquals(RewardSayaListActivity.class.getName(), started(hub));
        row(hub, R.id.rv_hadiah, 1).performClick();
        Activity detail = next(hub);
        waitFor(() -> text(detail, R.id.tv_hadiah_detail_title).equals("Loyang Kue"));
    }

    @Test
    public void allRewardsLoadPageByPageSortAndOpen() {
        login();
        RewardAllListActivity all = start(RewardAllListActivity.class);
        // 32 rows means two pages have loaded. The later-page failure test keeps 30 rows when
        // page=1 fails, so the first page gives 30 and page 1 gives the other 2.
        waitDrawn(all, () -> count(all, R.id.rv_reward_semua) == 32);
        assertEquals("750 poin", text(all, R.id.reward_point_all));
        assertEquals("Loyang Kue", title(all, R.id.rv_reward_semua, 1));
        assertEquals("Voucher Pulsa 32", title(all, R.id.rv_reward_semua, 31));

        shadowOf(all).clickMenuItem(R.id.sort_action);
        Activity sort = next(all);
        click(sort, R.id.sort_link_low_to_high);
        back(all, sort);
        // The test waits for both the count and the new order, because the sorted reload replaces
        // the rows.
        waitDrawn(all, () -> count(all, R.id.rv_reward_semua) == 32 && title(all, R.id.rv_reward_semua, 1).equals("Voucher Belanja"));
        assertEquals("Celemek Dapur", title(all, R.id.rv_reward_semua, 0));

        row(all, R.id.rv_reward_semua, 1).performClick();
        Activity detail = next(all);
        assertEquals("none", detail.getIntent().getStringExtra("STATUS"));
        waitFor(() -> text(detail, R.id.tv_hadiah_detail_title).equals("Voucher Belanja"));
        assertTrue(shown(detail, R.id.reward_btn_redeem));
    }

    @Test
    public void hubShowsTheEmptyPanelWhenMyRewardsComeWithoutData() {
        login();
        Relay relay = Relay.start(server).answer("GET /api/reward/my-reward", json -> "{\"status\":200,\"message\":\"Berhasil\",\"data\":null}");
        RewardListActivity hub = start(RewardListActivity.class);
        waitDrawn(hub, () -> count(hub, R.id.rv_hadiah) > 0);
        assertTrue(shown(hub, R.id.reward_panel_kosong));
        relay.stop();
    }

    @Test
    public void allRewardsReportALaterPageAnsweredWithoutMessage() {
        // The escaped ? limits the match to the catalogue list with a query, so
        // /api/reward/my-reward does not match. Page 1 fails, the first page's 30 rows stay, and
        // the null message is shown as the unknown-error text.
        Relay relay = Relay.start(server).answer("GET /api/reward\\?.*page=1", json -> "{\"status\":500,\"message\":null}");
        RewardAllListActivity all = start(RewardAllListActivity.class);
        waitDrawn(all, () -> dialogText() != null);
        assertEquals("Terjadi kesalahan, unknown error", dialogText());
        assertEquals(30, count(all, R.id.rv_reward_semua));
        relay.stop();
    }

    @Test
    public void myRewardsReportALaterPageAnsweredWithoutMessage() {
        login();
        // One owned reward is redeemed first, so the first page of my rewards holds one row and
        // the failing page comes later.
        redeem("1");
        Relay relay = Relay.start(server).answer("GET /api/reward/my-reward\\?.*page=1", json -> "{\"status\":500,\"message\":null}");
        RewardSayaListActivity mine = start(RewardSayaListActivity.class);
        waitDrawn(mine, () -> dialogText() != null);
        assertEquals("Terjadi kesalahan, unknown error", dialogText());
        assertEquals(1, count(mine, R.id.rv_reward_saya));
        relay.stop();
    }

    @Test
    public void redeemSpendsPointsAndLeadsToMyRewards() {
        login();
        Activity success = redeem("2");
        // Reward 2 costs 200 points: 750 - 200 = 550, the same on the screen, in the app's user
        // data and on the server.
        assertEquals("Sisa poin Anda 550 poin", text(success, R.id.reward_success_point_remains));
        assertEquals(550, userData().getPoin());
        assertEquals(550, serverPoints());
        click(success, R.id.reward_success_button);
        assertTrue(success.isFinishing());
        Activity mine = next(success);
        waitDrawn(mine, () -> count(mine, R.id.rv_reward_saya) == 1);
        View row = row(mine, R.id.rv_reward_saya, 0);
        assertEquals("Loyang Kue", ((TextView) row.findViewById(R.id.tv_hadiah_title)).getText().toString());
        assertEquals("Sedang diproses", ((TextView) row.findViewById(R.id.tv_reward_status)).getText().toString());
    }

    @Test
    public void myRewardsSortAndShowTheRedeemCode() {
        login();
        redeem("1");
        redeem("2");
        RewardSayaListActivity mine = start(RewardSayaListActivity.class);
        waitDrawn(mine, () -> count(mine, R.id.rv_reward_saya) == 2);
        // In the default order the first redemption leads the list. Sorting high to low moves the
        // dearer Loyang Kue to the top.
        assertEquals("Celemek Dapur", title(mine, R.id.rv_reward_saya, 0));
        shadowOf(mine).clickMenuItem(R.id.sort_action);
        Activity sort = next(mine);
        click(sort, R.id.sort_link_high_to_low);
        back(mine, sort);
        waitDrawn(mine, () -> count(mine, R.id.rv_reward_saya) == 2 && title(mine, R.id.rv_reward_saya, 0).equals("Loyang Kue"));

        row(mine, R.id.rv_reward_saya, 0).performClick();
        Activity owned = next(mine);
        // my_reward index 1 is the second redemption, reward 2, which after the sort is row 0, the
        // row that was opened.
        String code = server.store(PHONE).getAsJsonArray("my_reward").get(1).getAsJsonObject().get("redeem_code").getAsString();
        waitFor(() -> text(owned, R.id.txt_redeem_code).equals("Nomor Penukaran : " + code));
        assertEquals("Loyang Kue", text(owned, R.id.tv_hadiah_detail_title));
        assertFalse(shown(owned, R.id.reward_btn_redeem));
    }

    @Test
    public void redeemAsksGuestsToLogInAndRefusesWhatPointsCannotBuy() {
        // As a guest the tap shows the login error. Its OK button starts LoginActivity and
        // finishes the detail screen.
        RewardActivity guest = detail("1");
        click(guest, R.id.reward_btn_redeem);
        assertEquals(guest.getString(R.string.reward_error_login), dialogText());
        clickDialog();
        assertEquals(LoginActivity.class.getName(), started(guest));
        assertTrue(guest.isFinishing());

        login();
        // Reward 4 costs more than the 750 points, and reward 6's screen has no redeem button. The
        // unchanged points and empty my_reward show that nothing was spent.
        RewardActivity dear = detail("4");
        click(dear, R.id.reward_btn_redeem);
        assertEquals(dear.getString(R.string.reward_error_insufficient), dialogText());
        assertFalse(shown(detail("6"), R.id.reward_btn_redeem));
        assertEquals(750, serverPoints());
        assertEquals(0, server.store(PHONE).getAsJsonArray("my_reward").size());
    }

    @Test
    public void expiredSessionIsRenewedAndTheNextTapRedeems() {
        login();
        String token = userData().getApiToken();
        // After expireTokens the first tap only gets the session renewed, so the points stay at
        // 750. The second tap redeems reward 1: 750 - 50 = 700.
        server.expireTokens();
        RewardActivity detail = detail("1");
        click(detail, R.id.reward_btn_redeem);
        waitFor(() -> !userData().getApiToken().equals(token));
        assertTrue(userData().getLoggedIn());
        assertEquals(750, serverPoints());
        click(detail, R.id.reward_btn_redeem);
        waitFor(() -> RewardSuccessActivity.class.getName().equals(started(detail)));
        assertEquals(700, serverPoints());
    }

    /** Whether a dialog holding the view shows among those shown since the first `from`. */
    private static boolean showing(int from, int viewId) {
        // The list is cut at from, so only dialogs shown since the current screen started count,
        // not those left by earlier loop rounds.
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.subList(from, shown.size()).stream().anyMatch(d -> d.isShowing() && d.findViewById(viewId) != null);
    }

    @Test
    public void listsReportAnUnreachableServerWithoutLeavingTheSpinner() {
        login();
        server.stop();
        for (Class<? extends Activity> list : java.util.List.of(RewardListActivity.class, RewardAllListActivity.class, RewardSayaListActivity.class)) {
            // The dialog count is taken before each list starts, to serve as the cut for showing.
            int from = ShadowDialog.getShownDialogs().size();
            start(list);
            // the error shows, and the spinner goes (a spinner left up blocks the screen)
            waitFor(() -> showing(from, R.id.dialog_ok_text) && !showing(from, R.id.dialog_loading_bar));
        }
    }

    @Test
    public void contactLinksDialMailAndOpenHelp() {
        RewardActivity detail = detail("1");
        click(detail, R.id.reward_link_phone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone and mail links hand off to dial and mail apps through intents, so the test
        // checks only the actions and data.
        assertEquals("tel:02155500000", dial.getDataString());
        click(detail, R.id.reward_link_email);
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:cs@welritix.com", mail.getDataString());
        click(detail, R.id.reward_link_help);
        assertEquals(HelpActivity.class.getName(), started(detail));
    }
}
