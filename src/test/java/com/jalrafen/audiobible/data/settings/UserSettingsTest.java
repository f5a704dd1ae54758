/*
 * Checks UserSettings against a fresh store. It covers the defaults written at first start, typed
 * reads and writes with their fallbacks, the one-time move of old PreferenceManager keys, and how
 * a change of app language is recorded and broadcast. Setters are expected to announce themselves
 * by local broadcasts, which listen collects into _received once the main looper is idled.
 */
package com.jalrafen.audiobible.data.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.data.bible.BiblePosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    /**
     * Whole intents are kept so that tests can read their extras.
     */
    private final List<Intent> _received = new ArrayList<>();

    private void listen(String action) {
        LocalBroadcastManager.getInstance(BibleApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _received.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void firstStartWritesDefaultsAndResetRestoresTheTextOnes() {
        BiblePosition selected = UserSettings.getObject(UserSettings.CURRENTLY_SELECTED_BIBLE_VERSE, BiblePosition.class);
        // The default verse takes its book from AppSettings' defaultBook.
        assertEquals(AppSettings.getInt("defaultBook"), selected.book);
        assertEquals(AppearanceStyle.SYSTEM, UserSettings.getObject(UserSettings.APPEARANCE, AppearanceStyle.class));
        assertTrue(UserSettings.getBoolean(UserSettings.AUTO_CHECK_FOR_NEW_BIBLE_CONTENT));
        assertEquals("mp3", UserSettings.getString(UserSettings.AUDIO_FORMAT));

        UserSettings.setString(UserSettings.TEXT_FONT, "serif");
        UserSettings.setInt(UserSettings.TEXT_FONT_SIZE, 30);
        UserSettings.setInt(UserSettings.TEXT_BACKGROUND_COLOR, 0);
        // resetTextSettings puts back the font, size and background colour, here sans-serif, 16
        // and opaque white 0xFFFFFFFF.
        UserSettings.resetTextSettings();

        assertEquals("sans-serif", UserSettings.getString(UserSettings.TEXT_FONT));
        assertEquals(16, UserSettings.getInt(UserSettings.TEXT_FONT_SIZE));
        assertEquals(0xFFFFFFFF, UserSettings.getInt(UserSettings.TEXT_BACKGROUND_COLOR));
    }

    @Test
    public void typedValuesRoundTripAndEachChangeIsBroadcast() {
        listen(UserSettings.ACTION_USER_SETTINGS_CHANGED);

        UserSettings.setDouble("speed", 1.25);
        // 1L << 40 does not fit in an int, so reading it back intact shows the value is kept as a
        // long.
        UserSettings.setLong("time", 1L << 40);
        UserSettings.setObject("position", new BiblePosition(4, 5, 6));
        shadowOf(Looper.getMainLooper()).idle();

        // An absent key gives the supplied default, or -1 from getInt when no default is given.
        assertEquals(1.25, UserSettings.getDouble("speed"), 0);
        assertEquals(2.5, UserSettings.getDouble("absent", 2.5), 0);
        assertEquals(1L << 40, UserSettings.getLong("time"));
        assertEquals(-1, UserSettings.getInt("absent"));
        assertEquals(6, UserSettings.getObject("position", BiblePosition.class).verse);
        // There is one broadcast per setter, in call order, each naming its key; the third one is
        // position.
        assertEquals(3, _received.size());
        assertEquals("position", _received.get(2).getStringExtra(UserSettings.USER_SETTINGS_CHANGED_SETTING));
    }

    @Test
    public void legacyPreferencesAreMigratedOnce() {
        // The old keys are: positions as book,chapter,verse strings, a start and an end position
        // forming a range, font size, audio format and two playlist keys; unknown is a key with no
        // new name.
        PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext()).edit()
                .putString("currentBiblePosition", "1,2,3")
                .putString("startBiblePosition", "0,0,0")
                .putString("endBiblePosition", "0,4,9")
                .putInt("fontSize", 24)
                .putString("audioFormat", "ogg")
                .putInt("abcSavedPlaylistSection", 7)
                .putInt("abcSavedPlaylistIndex", 8)
                .putString("unknown", "dropped")
                .commit();

        UserSettings.initialize();

        // 1,2,3 becomes chapter 2, and the end position 0,4,9 becomes the range's second entry,
        // with verse 9.
        assertEquals(2, UserSettings.getObject(UserSettings.CURRENT_POSITION, BiblePosition.class).chapter);
        BiblePosition[] range = UserSettings.getObject(UserSettings.CURRENT_RANGE, BiblePosition[].class);
        assertEquals(9, range[1].verse);
        assertEquals(24, UserSettings.getInt(UserSettings.TEXT_FONT_SIZE));
        assertEquals("ogg", UserSettings.getString(UserSettings.AUDIO_FORMAT));
        // The playlist keys move to abc_section and abc_item.
        assertEquals(7, UserSettings.getInt("abc_section"));
        assertEquals(8, UserSettings.getInt("abc_item"));
        // All old keys, the unknown one included, are removed from the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext()).getAll().isEmpty());

        UserSettings.setInt(UserSettings.TEXT_FONT_SIZE, 18);
        UserSettings.setString(UserSettings.AUDIO_FORMAT, "m4a");
        // With no old keys left, a second initialize does not overwrite values set since the
        // first.
        UserSettings.initialize();
        assertEquals(18, UserSettings.getInt(UserSettings.TEXT_FONT_SIZE));
        assertEquals("m4a", UserSettings.getString(UserSettings.AUDIO_FORMAT));
    }

    @Test
    public void languageChangesAreBroadcastAndClearTheNewLanguagesFlags() {
        listen(UserSettings.APP_LANGUAGE_CHANGED);
        Locale system = Locale.getDefault();

        // The first change records the locale in use before it, the system default, as the
        // previous one.
        UserSettings.setPreferredLocale(Locale.forLanguageTag("es"));
        UserSettings.setRecommendedBibleSetForAppLanguage("RVR");
        UserSettings.setAskedToInstallBibleForAppLanguage("RVR");
        assertEquals(system, UserSettings.getPreviousLocale());

        // Changing the language again clears the recommended bible set.
        UserSettings.setPreferredLocale(Locale.forLanguageTag("fr"));
        assertEquals("es", UserSettings.getPreviousLocale().toLanguageTag());
        assertEquals("", UserSettings.getRecommendedBibleSetForAppLanguage());

        // Setting fr while fr is current sends no broadcast, so four calls give three broadcasts:
        // es, fr, es.
        UserSettings.setPreferredLocale(Locale.forLanguageTag("fr"));
        UserSettings.setPreferredLocale(Locale.forLanguageTag("es"));
        // Moving to es clears the asked-to-install flag.
        assertEquals("", UserSettings.getAskedToInstallBibleForAppLanguage());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, _received.size());
        // Each broadcast carries the new language tag.
        assertEquals("es", _received.get(2).getStringExtra(UserSettings.NEW_APP_LANGUAGE));
        assertEquals("fr", _received.get(1).getStringExtra(UserSettings.NEW_APP_LANGUAGE));
    }
}
