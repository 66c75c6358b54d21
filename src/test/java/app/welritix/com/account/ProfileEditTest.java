/*
 * Tests the profile edit and password change screens for a logged-in user against the ServerStub,
 * reading saved values back from the store record through server.store(PHONE). edit() logs in,
 * grants the storage and location permissions and waits until the form holds the server's data, so
 * each test starts from a filled form. Two tests put a Relay in front of the server to rewrite a
 * single answer, then check that a dialog shows and no spinner is left. The password tests end by
 * logging in with the new password or by checking that the stored one is unchanged.
 */
package app.welritix.com.account;

import android.Manifest;
import android.app.Activity;
import android.widget.SearchView;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

import app.welritix.com.R;
import app.welritix.com.Relay;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.profil.contactus.ContactActivity;
import app.welritix.com.activity.profil.edit.ChangePasswordActivity;
import app.welritix.com.activity.profil.edit.ProfileEditActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileEditTest extends AccountTest {

    /**
     * Permissions are granted on the shadow application, so the screens' permission checks pass
     * without a request flow.
     */
    private void loginAndGrant() {
        login();
        ((ShadowApplication) Shadow.extract(RuntimeEnvironment.getApplication())).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private ProfileEditActivity edit() {
        loginAndGrant();
        ProfileEditActivity edit = start(ProfileEditActivity.class);
        // Waiting for the full name ensures the profile request has been answered before the test
        // reads or edits any field.
        waitFor(() -> text(edit, R.id.profile_edit_input_fullname).equals("Budi Santoso"));
        return edit;
    }

    @Test
    public void refusedStoreTypesLeaveNoSpinner() {
        loginAndGrant();
        // Relay.start repoints the app's REST address, so it has to run before the screen sends
        // its requests. Here the store-type answer becomes a status 500 body whose message must
        // appear in a dialog.
        Relay.start(server).answer("GET /api/store/type", json -> "{\"status\":500,\"message\":\"Jenis toko tidak tersedia\"}");
        start(ProfileEditActivity.class);
        waitFor(() -> "Jenis toko tidak tersedia".equals(dialogText()));
        assertFalse(spinning());
    }

    @Test
    public void unreadableProfileIsReported() {
        loginAndGrant();
        // Relay matches with find on the line "GET " + URI. The trailing $ matches "GET
        // /api/store" itself but not "GET /api/store/type" or a URI with a query, so only the
        // profile answer is replaced with an empty array.
        Relay.start(server).answer("GET /api/store$", json -> "[]");
        start(ProfileEditActivity.class);
        waitFor(() -> dialogText() != null);
        assertFalse(spinning());
    }

    /**
     * Reads one field of the store record that the server keeps for the test phone number.
     */
    private String stored(String key) {
        return server.store(PHONE).get(key).getAsString();
    }

    @Test
    public void editShowsCurrentDataAndSavesChanges() {
        ProfileEditActivity edit = edit();
        assertEquals(PHONE, text(edit, R.id.profile_edit_input_phone));
        assertEquals("Toko Sumber Rejeki", text(edit, R.id.profile_edit_input_store_name));
        assertEquals("Jl. Kebon Sirih No. 12, Jakarta Pusat", text(edit, R.id.profile_edit_input_store_address));
        assertEquals("Toko Sumber Rejeki", text(edit, R.id.profile_edit_input_store_location_selected));
        Spinner types = edit.findViewById(R.id.profile_edit_input_store_category);
        assertEquals(4, types.getCount());
        assertEquals("Toko Kelontong", types.getSelectedItem().toString());

        // Typing the new values and changing the spinner selection happen locally. Nothing reaches
        // the server until the edit button is clicked.
        type(edit, R.id.profile_edit_input_store_name, "Toko Rejeki Baru");
        type(edit, R.id.profile_edit_input_fullname, "Budi S.");
        types.setSelection(1);
        click(edit, R.id.profile_edit_button);
        waitFor(() -> "Profil toko berhasil diperbarui".equals(dialogText()));
        assertEquals("Toko Rejeki Baru", stored("nama_toko"));
        assertEquals("Budi S.", stored("nama_pemilik_toko"));
        // Spinner position 1, chosen above, is expected to be saved as id_jenis_toko 2.
        assertEquals("2", stored("id_jenis_toko"));
        // The app's own copy of the user data may update after the dialog shows, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> userData().getNamaToko().equals("Toko Rejeki Baru"));
    }

    @Test
    public void photoIsUploadedAsPicked() throws Exception {
        ProfileEditActivity edit = edit();
        File photo = picture("toko.png", 20_000);
        click(edit, R.id.profile_edit_input_store_photo);
        pick(edit, photo);
        waitFor(() -> "Foto toko berhasil diperbarui".equals(dialogText()));
        // url_foto_toko holds the server path of the upload. served fetches it so the bytes can be
        // compared with the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served(stored("url_foto_toko")));
    }

    @Test
    public void picturesOverOneMegabyteAreRefused() throws Exception {
        // The file is made before edit() so that one file serves both screens. At 1,001,000 bytes
        // it is refused by both.
        File big = picture("besar.png", 1_001_000);
        ProfileEditActivity edit = edit();
        click(edit, R.id.profile_edit_input_store_photo);
        pick(edit, big);
        // The refusal shows at once, before any upload. settle then lets any pending request
        // finish, so the empty url_foto_toko shows that nothing was stored.
        assertEquals("File tidak boleh lebih dari 1MB.", dialogText());
        settle();
        assertEquals("", stored("url_foto_toko"));

        // The contact screen applies the same limit to its attachment.
        ContactActivity contact = start(ContactActivity.class);
        click(contact, R.id.contact_attachment_button);
        pick(contact, big);
        assertEquals("File tidak boleh lebih dari 1MB.", dialogText());
        assertEquals("", text(contact, R.id.contact_input_attachment));
    }

    @Test
    public void locationFromThePickerIsSaved() {
        ProfileEditActivity edit = edit();
        click(edit, R.id.profile_edit_input_store_location_selected);
        Activity select = next(edit);
        ((SearchView) select.findViewById(R.id.location_select_search)).setQuery("Monumen", true);
        waitFor(() -> count(select, R.id.rv_location) == 1);
        row(select, R.id.rv_location, 0).findViewById(R.id.root).performClick();
        // back passes the picker's result to the edit screen. The screen shows the full place
        // description, while the save later sends the short name, the place id and the
        // coordinates.
        back(edit, select);
        assertEquals("Monumen Nasional Gambir, Jakarta Pusat, DKI Jakarta, Indonesia",
                text(edit, R.id.profile_edit_input_store_location_selected));
        click(edit, R.id.profile_edit_button);
        waitFor(() -> "Profil toko berhasil diperbarui".equals(dialogText()));
        assertEquals("Monumen Nasional", stored("lokasi_toko_name"));
        assertEquals("place-monas", stored("lokasi_toko_place_id"));
        // The coordinates are stored and compared as strings.
        assertEquals("-6.1754", stored("lokasi_toko_latitude"));
        assertEquals("106.8272", stored("lokasi_toko_longitude"));
    }

    /**
     * Fills the three password fields and submits. The callers decide whether to wait for a server
     * dialog or to assert a form error at once.
     */
    private void fill(Activity change, String old, String fresh, String repeat) {
        type(change, R.id.change_password_input_old, old);
        type(change, R.id.change_password_input_new, fresh);
        type(change, R.id.change_password_input_repeat, repeat);
        click(change, R.id.change_password_button);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        ProfileEditActivity edit = edit();
        click(edit, R.id.profile_edit_link_change_password);
        Activity change = next(edit);
        fill(change, PASSWORD, "baru4567", "baru4567");
        waitFor(() -> change.getString(R.string.change_password_success).equals(dialogText()));
        clickDialog();
        assertTrue(change.isFinishing());
        // The server record holds the new password once the success dialog has been confirmed.
        assertEquals("baru4567", stored("kata_sandi"));

        // Marking the session logged out and logging in again with the new password shows that the
        // server accepts it.
        userData().setLoggedIn(false);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone, PHONE);
        type(login, R.id.login_input_password, "baru4567");
        click(login, R.id.login_button);
        waitFor(() -> userData().getLoggedIn());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndAMatchingRepeat() {
        login();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // Only the server can tell that the old password is wrong, so the test waits for its
        // dialog.
        fill(change, "salah123", "baru4567", "baru4567");
        waitFor(() -> "Kata sandi lama salah".equals(dialogText()));

        // A repeat that differs is caught in the form itself, so its error is asserted without
        // waiting.
        fill(change, PASSWORD, "baru4567", "baru4568");
        assertTrue(shown(change, R.id.change_password_error_repeat));
        assertEquals(change.getString(R.string.error_password_not_match), text(change, R.id.change_password_error_repeat));

        // A three-letter new password is refused in the form. settle lets any request finish
        // before the stored password is checked to be unchanged.
        fill(change, PASSWORD, "abc", "abc");
        assertTrue(shown(change, R.id.change_password_error_new));
        settle();
        assertEquals(PASSWORD, stored("kata_sandi"));
    }
}
