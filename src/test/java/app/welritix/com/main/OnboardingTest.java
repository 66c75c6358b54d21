/*
 * Walks OnboardingActivity's three-page pager: two next taps reach the last page, where done
 * replaces the step footer, and done or skip starts MainActivity and finishes onboarding. Skip
 * also clears the first-time flag in the user data, so a later OnboardingActivity finishes at once
 * and passes straight on to MainActivity.
 */
package app.welritix.com.main;

import android.view.ViewGroup;

import org.junit.Test;

import app.welritix.com.R;
import app.welritix.com.activity.main.MainActivity;
import app.welritix.com.activity.onboarding.OnboardingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OnboardingTest extends MainAreaTest {

    @Test
    public void pagesThroughToDoneAndOpensMainScreen() {
        OnboardingActivity onboarding = start(OnboardingActivity.class);
        assertEquals(3, ((ViewGroup) onboarding.findViewById(R.id.onboarding_pager_dots)).getChildCount());
        assertFalse(shown(onboarding, R.id.onboarding_btn_done));
        // Tapping next twice from page 1 lands on page 3 of 3, where done appears.
        click(onboarding, R.id.onboarding_btn_next);
        click(onboarding, R.id.onboarding_btn_next);
        assertTrue(shown(onboarding, R.id.onboarding_btn_done));
        assertFalse(shown(onboarding, R.id.onboarding_footer_step));
        click(onboarding, R.id.onboarding_btn_done);
        assertEquals(MainActivity.class.getName(), openedName(onboarding));
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void skipIsRememberedSoALaterStartGoesStraightToMainScreen() {
        OnboardingActivity first = start(OnboardingActivity.class);
        click(first, R.id.onboarding_btn_skip);
        assertEquals(MainActivity.class.getName(), openedName(first));
        assertFalse(userData().getFirstTime());

        // This is the same test, so the flag written by the skip above decides this start.
        OnboardingActivity later = start(OnboardingActivity.class);
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), openedName(later));
    }
}
