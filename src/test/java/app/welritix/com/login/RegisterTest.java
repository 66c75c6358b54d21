/*
 * Walks through registration screen by screen: LeverEdge code, account step, SMS code screen and
 * shop step, plus the request-a-code side path and the success screen. Each test checks what the
 * steps save in RegisterData, in the user data and on the server. toCodeScreen repeats the first
 * two steps for NEW_PHONE so later tests start at the code screen. pickMonumen completes the
 * location picker and hands its result back to the shop step. Rule tests open one screen directly
 * and check its on-screen errors, its dialogs and that no next screen started.
 */
package app.welritix.com.login;

import android.app.Activity;
import android.widget.SearchView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.welritix.com.R;
import app.welritix.com.activity.helper.RequestFailedActivity;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.com.activity.register.CodeVerificationActivity;
import app.welritix.com.activity.register.RegisterActivity;
import app.welritix.com.activity.register.RegisterStep2AccountActivity;
import app.welritix.com.activity.register.RegisterStep3StoreActivity;
import app.welritix.com.activity.register.RegisterSuccessActivity;
import app.welritix.com.activity.register.RequestCodeActivity;
import app.welritix.com.activity.register.RequestCodeSuccessActivity;
import app.welritix.com.prefs.RegisterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AreaTest {
    /**
     * A number with no account, unlike PHONE, which the account step reports as registered and the
     * request-code screen sends to its failure screen.
     */
    static final String NEW_PHONE = "081298765432";

    private RegisterData registerData() {
        return new RegisterData(RuntimeEnvironment.getApplication());
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Step 1 with a free LeverEdge code, then the account step for NEW_PHONE: the SMS code screen. */
    private CodeVerificationActivity toCodeScreen() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_input_leveredge, "LE12345");
        click(register, R.id.register_button);
        // The LeverEdge check answers later, so the test waits until a next screen has been
        // launched before taking it.
        waitFor(() -> started(register) != null);
        Activity account = next(register);
        type(account, R.id.register_input_store_name, "Toko Baru");
        type(account, R.id.register_input_phone, NEW_PHONE);
        type(account, R.id.register_input_password, "sandi123");
        type(account, R.id.register_input_password_repeat, "sandi123");
        click(account, R.id.register_button);
        waitFor(() -> started(account) != null);
        // The account step has already asked for an SMS code, so the server can report the code
        // for NEW_PHONE on the returned screen.
        return (CodeVerificationActivity) next(account);
    }

    @Test
    public void leverEdgeCodeOpensAccountStep() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_input_leveredge, "LE12345");
        click(register, R.id.register_button);
        waitFor(() -> started(register) != null);
        assertEquals(RegisterStep2AccountActivity.class.getName(), started(register));
        assertEquals("LE12345", registerData().getLeverEdgeCode());
    }

    @Test
    public void leverEdgeCodeRules() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_input_leveredge, "LE1");
        click(register, R.id.register_button);
        // "LE1" is refused on the screen with the generic insert error, and no dialog appears.
        assertEquals(string(R.string.error_insert), text(register, R.id.register_error_leveredge));
        assertNull(dialogText());

        type(register, R.id.register_input_leveredge, "LE99999");
        click(register, R.id.register_button);
        waitFor(() -> dialogText() != null);
        // An unknown code shows the server's message in a dialog and also sets the field's own
        // unknown-code error.
        assertEquals("Kode LeverEdge tidak valid", dialogText());
        assertEquals(string(R.string.error_unknown_leveredge), text(register, R.id.register_error_leveredge));

        type(register, R.id.register_input_leveredge, "LE00001");
        click(register, R.id.register_button);
        // A code already in use only shows a dialog; started stays null, so the flow does not move
        // on.
        waitFor(() -> "Kode LeverEdge sudah digunakan".equals(dialogText()));
        assertNull(started(register));
    }

    @Test
    public void requestsLeverEdgeCode() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.register_link_leveredge);
        Activity request = next(register);
        type(request, R.id.request_code_input_phone, NEW_PHONE);
        click(request, R.id.request_code_button);
        waitFor(() -> started(request) != null);
        // The server records the request with the number under nomor_ponsel.
        assertEquals(NEW_PHONE, server.codeRequests().get(0).get("nomor_ponsel").getAsString());
        Activity success = next(request);
        assertEquals(RequestCodeSuccessActivity.class, success.getClass());
        click(success, R.id.request_code_success_button);
        assertEquals(RegisterActivity.class.getName(), started(success));
    }

    @Test
    public void requestCodeRules() {
        RequestCodeActivity request = start(RequestCodeActivity.class);
        type(request, R.id.request_code_input_phone, "081234567");
        click(request, R.id.request_code_button);
        assertTrue(shown(request, R.id.request_code_error_phone));

        type(request, R.id.request_code_input_phone, PHONE);
        click(request, R.id.request_code_button);
        waitFor(() -> started(request) != null);
        // PHONE already has an account, so the request opens RequestFailedActivity and the server
        // records no code request.
        assertEquals(RequestFailedActivity.class.getName(), started(request));
        assertTrue(server.codeRequests().isEmpty());
    }

    @Test
    public void accountStepSendsSmsCode() {
        CodeVerificationActivity code = toCodeScreen();
        assertEquals(NEW_PHONE, text(code, R.id.code_verification_phone));
        // A code was sent to the new number, and the store name and password typed on the account
        // step were saved in RegisterData.
        assertTrue(server.lastSmsCode(NEW_PHONE) != null);
        assertEquals("Toko Baru", registerData().getNamaToko());
        assertEquals("sandi123", registerData().getKataSandi());
    }

    @Test
    public void accountStepRules() {
        RegisterStep2AccountActivity account = start(RegisterStep2AccountActivity.class);
        type(account, R.id.register_input_store_name, "Toko Baru");
        type(account, R.id.register_input_phone, PHONE);
        type(account, R.id.register_input_password, "sandi123");
        type(account, R.id.register_input_password_repeat, "sandi124");
        click(account, R.id.register_button);
        // The mismatch shows its error on the screen.
        assertEquals(string(R.string.error_password_not_match), text(account, R.id.register_error_password_repeat));

        type(account, R.id.register_input_password_repeat, "sandi123");
        click(account, R.id.register_button);
        // With matching passwords, PHONE is reported as registered: the error link shows, no SMS
        // code goes out, and tapping the link opens the login screen.
        waitFor(() -> shown(account, R.id.register_error_phone_registered));
        assertNull(server.lastSmsCode(PHONE));
        click(account, R.id.register_error_phone_registered);
        assertEquals(LoginActivity.class.getName(), started(account));
    }

    @Test
    public void smsCodeAndResendLeadToShopStep() {
        CodeVerificationActivity code = toCodeScreen();
        click(code, R.id.code_verification_link_no_code);
        // After a resend, the hint shows the code-sent text and the link shows a time matching
        // 00:20 to 00:39.
        waitFor(() -> text(code, R.id.code_verification_hint_no_code).equals(string(R.string.verification_hint_code_sent)));
        assertTrue(text(code, R.id.code_verification_link_no_code).matches("00:[23]\\d"));
        // The code is read after the resend, so it is the latest one the server sent.
        String sms = server.lastSmsCode(NEW_PHONE);
        enterCode(code, sms);
        waitFor(() -> started(code) != null);
        assertEquals(RegisterStep3StoreActivity.class.getName(), started(code));
        assertEquals(sms, registerData().getOtp());
    }

    @Test
    public void failedResendBringsTheResendLinkBack() {
        CodeVerificationActivity code = toCodeScreen();
        // With the server stopped the resend fails. After the error dialog, both the hint and the
        // resend link are shown again.
        server.stop();
        click(code, R.id.code_verification_link_no_code);
        waitFor(() -> dialogText() != null);
        assertTrue(shown(code, R.id.code_verification_hint_no_code));
        assertTrue(shown(code, R.id.code_verification_link_no_code));
    }

    @Test
    public void smsCodeRules() {
        CodeVerificationActivity code = toCodeScreen();
        // A three-digit code is refused on the screen with the insert error.
        enterCode(code, "123");
        assertEquals(string(R.string.error_insert_verification), text(code, R.id.code_verification_error_code));

        // This picks a five-digit code that differs from the one sent, so it is wrong whatever the
        // server generated. The server's refusal sets the unknown-code error and no screen starts.
        enterCode(code, server.lastSmsCode(NEW_PHONE).equals("12345") ? "54321" : "12345");
        waitFor(() -> dialogText() != null);
        assertEquals(string(R.string.error_unknown_verification), text(code, R.id.code_verification_error_code));
        assertNull(started(code));
    }

    @Test
    public void registersShopWithPhotoAndLocation() throws Exception {
        grantAll();
        File photo = picture("toko.png", 68);
        CodeVerificationActivity code = toCodeScreen();
        enterCode(code, server.lastSmsCode(NEW_PHONE));
        waitFor(() -> started(code) != null);
        RegisterStep3StoreActivity shop = (RegisterStep3StoreActivity) next(code);
        assertEquals("Toko Baru", text(shop, R.id.register_text_store_name));

        Spinner category = shop.findViewById(R.id.register_input_store_category);
        // Categories arrive later, so the selection waits for the adapter. Position 1 is sent as
        // id_jenis_toko 2, as the store check below shows.
        waitFor(() -> category.getAdapter() != null);
        category.setSelection(1);
        type(shop, R.id.register_input_store_owner, "Rina");
        click(shop, R.id.register_input_store_photo);
        pick(shop, photo);

        pickMonumen(shop);
        assertEquals("Monumen Nasional Gambir, Jakarta Pusat, DKI Jakarta, Indonesia", text(shop, R.id.register_input_store_location_selected));

        click(shop, R.id.register_input_terms);
        click(shop, R.id.activity_register_step3_submit);
        // The wait needs both the next screen and the new number logged in.
        waitFor(() -> started(shop) != null && NEW_PHONE.equals(userData().getNomorPonsel()));
        JsonObject store = server.store(NEW_PHONE);
        assertEquals("Toko Baru", store.get("nama_toko").getAsString());
        assertEquals("Rina", store.get("nama_pemilik_toko").getAsString());
        assertEquals(2, store.get("id_jenis_toko").getAsInt());
        assertEquals("place-monas", store.get("lokasi_toko_place_id").getAsString());
        // The photo is stored as a URL ending in .png, the extension of the picked file.
        assertTrue(store.get("url_foto_toko").getAsString().endsWith(".png"));
        assertTrue(userData().getLoggedIn());
        assertEquals("Toko Baru", userData().getNamaToko());

        Activity success = next(shop);
        assertEquals(RegisterSuccessActivity.class, success.getClass());
        click(success, R.id.register_success_button);
        assertEquals(MainActivity.class.getName(), started(success));
    }

    /** Picks the Monumen Nasional search result as the shop's location. */
    private void pickMonumen(Activity shop) {
        click(shop, R.id.register_input_store_location);
        Activity select = next(shop);
        ((SearchView) select.findViewById(R.id.location_select_search)).setQuery("monumen", true);
        waitFor(() -> !rows(select, R.id.rv_location).isEmpty());
        rows(select, R.id.rv_location).get(0).findViewById(R.id.root).performClick();
        // back passes the picker's result to the shop step, which then shows the chosen address.
        back(shop, select);
    }

    /** Without a verified SMS code (the shop step opened on its own) the server refuses the registration. */
    @Test
    public void refusedRegistrationLeavesNoSpinner() throws Exception {
        grantAll();
        RegisterStep3StoreActivity shop = start(RegisterStep3StoreActivity.class);
        Spinner category = shop.findViewById(R.id.register_input_store_category);
        waitFor(() -> category.getAdapter() != null);
        type(shop, R.id.register_input_store_owner, "Rina");
        pickMonumen(shop);
        click(shop, R.id.register_input_terms);

        click(shop, R.id.activity_register_step3_submit);
        waitFor(() -> "Kode verifikasi salah".equals(dialogText()));
        // Once the refusal dialog shows, spinning must be false, so a failed submit leaves no
        // spinner.
        assertFalse(spinning());

        // The second submit adds a photo and takes the path that sends the picture; it must fail
        // the same way.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        click(shop, R.id.register_input_store_photo);
        pick(shop, picture("toko.png", 68));
        click(shop, R.id.activity_register_step3_submit);
        waitFor(() -> "Kode verifikasi salah".equals(dialogText()));
        assertFalse(spinning());
        assertNull(started(shop));
    }

    @Test
    public void shopStepRules() {
        grantAll();
        RegisterStep3StoreActivity shop = start(RegisterStep3StoreActivity.class);
        // An empty submit flags owner, location and terms but not the photo, and nothing starts.
        click(shop, R.id.activity_register_step3_submit);
        assertTrue(shown(shop, R.id.register_error_store_owner));
        assertTrue(shown(shop, R.id.register_error_store_location));
        assertTrue(shown(shop, R.id.register_error_terms));
        assertFalse(shown(shop, R.id.register_error_store_photo));
        assertNull(started(shop));
    }
}
