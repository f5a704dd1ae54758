/*
 * Runs the sign-in and guide screens under Robolectric: each check builds an activity, types into
 * its fields, clicks its buttons and then reads back field errors, whether the activity is
 * finishing and the sign-in state that LoginManager keeps. Sign-in answers arrive as tasks on the
 * main looper, so the helper drains that looper before any check is made.
 */
package com.jalrafen.audiobible.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each call builds, starts and resumes a new LoginActivity, so errors set by an earlier call
     * never carry over to the screen it returns.
     */
    private static LoginActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // LoginManager.login posts its answer to the main looper, so the screen cannot have
        // finished until these queued tasks run.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity login = signIn("", "secret");
        assertNotNull(((EditText) login.findViewById(R.id.login_user_name)).getError());

        login = signIn("reader", "");
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        // The user name was filled in this time, so only the password field is flagged.
        assertNull(((EditText) login.findViewById(R.id.login_user_name)).getError());

        // A refused form neither closes the screen nor reaches a signed-in state.
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.manager().isLoggedIn());
    }

    @Test
    public void signingInClosesTheScreenAndTheGuideEndsWithDone() {
        assertTrue(signIn("reader", "secret").isFinishing());
        assertTrue(LoginManager.manager().isLoggedIn());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Skipping hides the skip button and relabels the action button.
        guide.findViewById(R.id.guide_skip_button).performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.guide_skip_button).getVisibility());
        assertEquals("Done", ((TextView) guide.findViewById(R.id.guide_action_button)).getText().toString());

        guide.findViewById(R.id.guide_action_button).performClick();
        assertTrue(guide.isFinishing());
        // No next activity was started, so Done only closes the guide.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
