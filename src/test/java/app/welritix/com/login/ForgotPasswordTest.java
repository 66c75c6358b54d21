/*
 * Covers password recovery. The main test goes from the login screen through phone entry, the SMS
 * code screen and the new password screen, and ends with a login that uses the new password. The
 * other tests check that a short or unknown phone and a mismatched repeat are refused. Each screen
 * is taken from the previous one with next, and steps that call the server are followed by a wait
 * because the next screen or dialog only shows up later. The server's record for PHONE shows
 * whether the password really changed.
 */
package app.welritix.com.login;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.welritix.com.R;
import app.welritix.com.activity.forgetpass.ForgetPasswordActivity;
import app.welritix.com.activity.forgetpass.NewPasswordActivity;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.register.CodeVerificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AreaTest {

    @Test
    public void newPasswordThroughSmsCodeLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_hint_forget_password);
        Activity forget = next(login);
        type(forget, R.id.forget_password_input_phone, PHONE);
        click(forget, R.id.forget_password_button);
        waitFor(() -> started(forget) != null);
        Activity code = next(forget);
        assertEquals(CodeVerificationActivity.class, code.getClass());
        // The code typed is the last one the server sent to PHONE, so the test does not depend on
        // its value.
        enterCode(code, server.lastSmsCode(PHONE));
        waitFor(() -> started(code) != null);
        Activity newPassword = next(code);
        assertEquals(NewPasswordActivity.class, newPassword.getClass());
        type(newPassword, R.id.new_password_input, "baru4567");
        type(newPassword, R.id.new_password_input_repeat, "baru4567");
        click(newPassword, R.id.new_password_button);
        waitFor(() -> dialogText() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_password_success), dialogText());
        // The stored kata_sandi must already hold the new value, so the change is saved and not
        // only reported.
        assertEquals("baru4567", server.store(PHONE).get("kata_sandi").getAsString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(LoginActivity.class.getName(), started(newPassword));

        // Logging in with the same value proves the saved password is the one the login checks.
        LoginActivity again = (LoginActivity) next(newPassword);
        type(again, R.id.login_input_phone, PHONE);
        type(again, R.id.login_input_password, "baru4567");
        click(again, R.id.login_button);
        waitFor(() -> userData().getLoggedIn() && !userData().getNomorPonsel().isEmpty());
    }

    @Test
    public void unknownPhoneAndShortPhoneAreRefused() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // A short number is refused on the screen itself: the error shows without any wait and no
        // dialog appears.
        type(forget, R.id.forget_password_input_phone, "08123456");
        click(forget, R.id.forget_password_button);
        assertTrue(shown(forget, R.id.forget_password_error_phone));
        assertNull(dialogText());

        type(forget, R.id.forget_password_input_phone, "081999999999");
        click(forget, R.id.forget_password_button);
        waitFor(() -> dialogText() != null);
        assertEquals("Nomor ponsel tidak terdaftar", dialogText());
        assertNull(started(forget));
    }

    @Test
    public void newPasswordMustBeRepeated() {
        NewPasswordActivity newPassword = start(NewPasswordActivity.class);
        type(newPassword, R.id.new_password_input, "baru4567");
        type(newPassword, R.id.new_password_input_repeat, "baru4568");
        click(newPassword, R.id.new_password_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_password_not_match),
                text(newPassword, R.id.new_password_error_repeat));
        assertNull(dialogText());
        // The stored password is still PASSWORD, so the mismatch did not reach the server.
        assertEquals(PASSWORD, server.store(PHONE).get("kata_sandi").getAsString());
    }
}
