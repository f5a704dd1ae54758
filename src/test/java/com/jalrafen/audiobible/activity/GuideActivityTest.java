/*
 * Drives GuideActivity's three-page pager through its two buttons, and checks how the organization
 * menu affects the pager's background. The button labels change on the last page: there the action
 * button leads to LoginActivity and the skip button just closes. Each press idles the main looper
 * so that page changes and finishing take effect before the asserts.
 */
package com.jalrafen.audiobible.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.data.settings.OrganizationSettings;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.graphics.drawable.BlurredDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static GuideActivity launch() {
        // Each call builds and resumes a fresh activity, so settings stored in between are read
        // anew.
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    private static void press(GuideActivity guide, int button) {
        guide.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(GuideActivity guide, int view) {
        return ((TextView) guide.findViewById(view)).getText().toString();
    }

    @Test
    public void nextWalksToTheLastPageWhichOffersSignIn() {
        GuideActivity guide = launch();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Welcome", text(guide, R.id.guide_page_title));
        assertEquals("Skip", text(guide, R.id.guide_skip_button));
        assertEquals("Next", text(guide, R.id.guide_action_button));

        press(guide, R.id.guide_action_button);
        press(guide, R.id.guide_action_button);
        // Pages are zero-based, so two presses of Next from page 0 reach page 2, the last of
        // three.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Done", text(guide, R.id.guide_skip_button));
        assertEquals("Sign in", text(guide, R.id.guide_action_button));

        press(guide, R.id.guide_action_button);
        assertTrue(guide.isFinishing());
        // getNextStartedActivity returns the intent Robolectric recorded. Only the sign-in path
        // starts another activity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipJumpsToTheLastPageAndThenCloses() {
        GuideActivity guide = launch();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);

        press(guide, R.id.guide_skip_button);
        assertEquals(2, pager.getCurrentItem());

        press(guide, R.id.guide_skip_button);
        assertTrue(guide.isFinishing());
        // On the last page, skip closes the screen without starting anything.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void theOrganizationsMenuColoursThePager() {
        // Nothing is stored under the menu key yet, so the pager has no background at all.
        assertNull(launch().findViewById(R.id.guide_view_pager).getBackground());

        int[] dark = {0xFF102030, 0xFF203040};
        // The ints are written as signed decimals, since 0xFF102030 is negative as an int, and
        // must come back unchanged as DynamicMenu's colours.
        UserSettings.setString(OrganizationSettings.DYNAMIC_MENU, "{\"colors\":[" + dark[0] + "," + dark[1] + "]}");
        BlurredDrawable background = (BlurredDrawable) launch().findViewById(R.id.guide_view_pager).getBackground();
        // Two dark colours keep the menu's own gradient, with its colours unchanged.
        assertArrayEquals(dark, ((GradientDrawable) background.getDrawable()).getColors());

        // This pair counts as light, so the pager gets a flat fill of the light-background colour
        // instead of the menu's colours.
        UserSettings.setString(OrganizationSettings.DYNAMIC_MENU, "{\"colors\":[-1,-65794]}");
        GuideActivity guide = launch();
        background = (BlurredDrawable) guide.findViewById(R.id.guide_view_pager).getBackground();
        assertEquals(guide.getColor(R.color.org_menu_light_background_background_color),
                ((ColorDrawable) background.getDrawable()).getColor());
    }
}
