/*
 * Exercises BaseFragmentActivity's fragment stack through a minimal subclass. Two titled fragments
 * are pushed, then back presses, the home button and recreation are checked against the action bar
 * subtitle and the fragment count. Each step that queues fragment work idles the main looper
 * before asserting.
 */
package com.jalrafen.audiobible.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalrafen.audiobible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    /**
     * Adds only a FrameLayout with the id fragment_container; that is the only layout the tests
     * supply.
     */
    public static class Screen extends BaseFragmentActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }
    }

    private static ActivityController<Screen> pushTwo() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        controller.get().push(new Fragment(), "First");
        controller.get().push(new Fragment(), "Second", false);
        // Runs pending main-thread work so that queued fragment transactions complete before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String subtitle(Screen screen) {
        // getSubtitle returns a CharSequence. String.valueOf turns it into a String for
        // assertEquals, and turns a null subtitle into "null".
        return String.valueOf(screen.getActionBar().getSubtitle());
    }

    @Test
    public void backPopsToTheFirstFragmentThenCloses() {
        Screen screen = pushTwo().get();
        assertEquals("Second", subtitle(screen));
        assertEquals(2, screen.getFragments().size());

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", subtitle(screen));
        assertEquals(1, screen.getFragments().size());
        assertFalse(screen.isFinishing());

        // With one fragment left, back is expected to finish the activity at once, so no looper
        // idle comes before the assert.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeCloses() {
        Screen screen = pushTwo().get();
        // Home closes the whole screen even with two fragments on the stack, rather than popping
        // one.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void titlesSurviveRecreation() {
        ActivityController<Screen> controller = pushTwo();
        // recreate() replaces the activity with a new instance, so controller.get() is called
        // again afterwards instead of reusing the old reference.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second", subtitle(controller.get()));

        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", subtitle(controller.get()));
    }
}
