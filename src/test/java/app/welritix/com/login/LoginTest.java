/*
 * Checks the login screen. A right phone and password log in, store the shop name and open the
 * main screen. A wrong password shows the server's message in a dialog, and a short phone is
 * refused on the screen with no dialog; both leave the user logged out.
 */
package app.welritix.com.login;

import org.junit.Test;

import app.welritix.com.AppTest;
import app.welritix.com.R;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.activity.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void logsInAndOpensMainScreen() {
        // The screen login() used must have started MainActivity next.
        LoginActivity login = (LoginActivity) login();
        assertEquals("Toko Sumber Rejeki", userData().getNamaToko());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone, PHONE);
        type(login, R.id.login_input_password, "salah123");
        click(login, R.id.login_button);
        waitFor(() -> dialogText() != null);
        assertEquals("Nomor ponsel atau kata sandi salah", dialogText());
        assertFalse(userData().getLoggedIn());
    }

    @Test
    public void shortPhoneIsRefusedBeforeAsking() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_input_phone, "081234567");
        type(login, R.id.login_input_password, PASSWORD);
        click(login, R.id.login_button);
        assertTrue(shown(login, R.id.login_error_phone));
        // No dialog appears, which fits a refusal made before any request.
        assertNull(dialogText());
        assertFalse(userData().getLoggedIn());
    }
}
