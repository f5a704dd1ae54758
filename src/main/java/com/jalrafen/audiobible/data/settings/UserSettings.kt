/*
 * Keeps the app's per-user settings in a private SharedPreferences file and exposes typed static
 * getters and setters to Kotlin and Java callers. initialize() must run first, because every
 * accessor reads the lateinit preferences handle. Loading opens the file, fills in defaults for
 * absent keys, moves values over from the legacy default preferences, and only then registers a
 * listener. From then on, every key change is re-sent as a local broadcast. Objects are stored as
 * Gson JSON strings and doubles as raw long bits. The locale properties also scope two
 * per-language flags by the current language tag.
 */
package com.jalrafen.audiobible.data.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.jalrafen.audiobible.R
import com.jalrafen.audiobible.app.BibleApplication
import com.jalrafen.audiobible.data.bible.BiblePosition
import com.jalrafen.audiobible.util.DeviceUtils
import com.google.gson.Gson
import java.util.Locale

class UserSettings private constructor() {
    companion object {
        const val USER_SETTINGS_CHANGED_SETTING = "userSettingsChangedSettings"
        const val ACTION_USER_SETTINGS_CHANGED = "userSettingsChanged"
        const val NEW_APP_LANGUAGE = "new_app_language"
        const val APP_LANGUAGE_CHANGED = "app_language_changed"
        const val USER_SETTINGS_PREFERENCES_NAME = "user_settings"
        const val CURRENT_RANGE_INDEX = "currentRangeIndex"
        const val CURRENT_POSITION = "currentBiblePosition"
        const val CURRENT_RANGE = "currentRange"
        const val CURRENT_PLAYLIST = "currentPlaylist"
        const val PLAYER_MODE = "currentPlaybackState"
        const val AUTO_CHECK_FOR_NEW_BIBLE_CONTENT = "autoCheckForNewBibleContent"
        const val AUTO_DOWNLOAD_AUDIO_ENABLED = "autoDownload"
        const val AUDIO_FORMAT = "audioFormat"
        const val HIGH_QUALITY_AUDIO_ENABLED = "useHighQualityAudio"
        const val MULTI_COLUMN_ENABLED = "multicolumn"
        const val KEEP_SCREEN_ON_ENABLED = "disableAutoScreenLock"
        const val PLAY_CHAPTER_INTRO_ENABLED = "playChapterExtras"
        const val PLAYLIST_SECTION_END_PROMPT_ENABLED = "promptBetweenPlaylistSections"
        const val PLAYLIST_END_REPEAT_ENABLED = "repeatPlaylists"
        const val CONTENT_SYNC_ENABLED = "contentSyncEnabled"
        const val CONTENT_SYNC_PLAYLISTS = "contentSyncPlaylists"
        const val CONTENT_SYNC_BOOKMARKS = "contentSyncBookmarks"
        const val CONTENT_SYNC_READING_POSITION = "contentSyncReadingPosition"
        const val CONTENT_SYNC_HIGHLIGHTS = "contentSyncHighlights"
        const val CONTENT_SYNC_NOTES = "contentSyncNotes"
        const val CONTENT_SYNC_TAGS = "contentSyncTags"
        const val CONTENT_LAST_SYNC_TIME = "lastSyncTime"
        const val USER_CONTENT_DATABASE_VERSION = "userContentDatabaseVersion"
        const val SHOW_PLAYER_NOTIFICATIONS = "showPlayerNotifications"
        const val SHOW_DOWNLOAD_STATUS_NOTIFICATIONS = "showDownloadStatusNotifications"
        const val CURRENT_BIBLE = "currentBible"
        const val CURRENTLY_SELECTED_BIBLE_VERSE = "currentlySelectedBibleVerse"
        const val SECOND_SCREEN_TEXT_POSITION = "secondScreenTextPosition"
        const val APPEARANCE = "appearance"
        const val FAST_PICKER_DISPLAY_MODE = "fastPickerDisplayMode"
        const val CURRENT_VERSE_TEXT_COLOR = "currentVerseTextColor"
        const val CURRENT_VERSE_INDICATOR_COLOR = "currentVerseIndicatorColor"
        const val CURRENT_VERSE_INDICATOR_STYLE = "currentVerseIndicatorStyle"
        const val APP_UPDATE_STARTED = "AppUpdateStarted"
        const val USE_VIDEO_COMPAT_PLAYBACK = "useCompatVideoPlayback"
        const val TEXT_FONT = "font"
        const val TEXT_FONT_SIZE = "fontSize"
        const val TEXT_COLOR = "textColor"
        const val TEXT_BACKGROUND_COLOR = "textBackgroundColor"
        const val PREFERRED_LANGUAGE = "preferredLanguage"
        const val PREVIOUS_LANGUAGE = "previousLanguage"

        /**
         * Shared by every accessor; stays unset until initialize() runs, so any earlier call
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var _preferences: SharedPreferences
        /**
         * Held in a field because SharedPreferences keeps only a weak reference to registered
         * listeners; a listener held nowhere else could be collected and stop sending broadcasts.
         */
        private lateinit var _changeListener: SharedPreferences.OnSharedPreferenceChangeListener

        @JvmStatic
        fun initialize() {
            loadPreferences()
        }

        @JvmStatic
        fun getInt(key: String, defaultValue: Int): Int {
            return _preferences.getInt(key, defaultValue)
        }

        @JvmStatic
        fun setInt(key: String, value: Int) : Boolean {
            return _preferences.edit().putInt(key, value).commit()
        }

        @JvmStatic
        fun getInt(key: String): Int {
            // A missing key reads as -1, so callers cannot tell an absent key from a stored -1.
            return getInt(key, -1)
        }

        @JvmStatic
        fun getLong(key: String, defaultValue: Long): Long {
            return _preferences.getLong(key, defaultValue)
        }

        @JvmStatic
        fun setLong(key: String, value: Long) : Boolean {
            return _preferences.edit().putLong(key, value).commit()
        }

        @JvmStatic
        fun getLong(key: String): Long {
            // Same -1 convention as getInt(key).
            return _preferences.getLong(key, -1)
        }

        @JvmStatic
        fun getDouble(key: String, defaultValue: Double): Double {
            // Doubles share the long storage type. The value is held as its IEEE bit pattern, so
            // only values written by setDouble read back meaningfully; a plain setLong value here
            // would be reinterpreted as bits.
            return java.lang.Double.longBitsToDouble(_preferences.getLong(key, java.lang.Double.doubleToLongBits(defaultValue)))
        }

        @JvmStatic
        fun setDouble(key: String, value: Double) : Boolean {
            return _preferences.edit().putLong(key, java.lang.Double.doubleToLongBits(value)).commit()
        }

        @JvmStatic
        fun getDouble(key: String): Double {
            // A missing key yields bits 0, which longBitsToDouble turns into 0.0 rather than the
            // -1 used by the other one-argument getters.
            return java.lang.Double.longBitsToDouble(_preferences.getLong(key, 0))
        }

        @JvmStatic
        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return _preferences.getBoolean(key, defaultValue)
        }

        @JvmStatic
        fun setBoolean(key: String, value: Boolean) : Boolean {
            return _preferences.edit().putBoolean(key, value).commit()
        }

        @JvmStatic
        fun getBoolean(key: String): Boolean {
            // Absent booleans read as false.
            return getBoolean(key, false)
        }

        @JvmStatic
        fun getString(key: String, defaultValue: String?) : String? {
            return _preferences.getString(key, defaultValue)
        }

        @JvmStatic
        fun setString(key: String, value: String?) : Boolean {
            return _preferences.edit().putString(key, value).commit()
        }

        @JvmStatic
        fun getString(key: String) : String? {
            return getString(key, null)
        }

        /**
         * Reads the key as a JSON string and has Gson build an instance of type; the default is
         * used only when the key is absent. A stored string that is not valid JSON for type makes
         * Gson throw instead.
         */
        @JvmStatic
        fun <T> getObject(key: String, type: Class<T>, defaultValue: T?) : T? {
            val value = getString(key)
            // A new Gson is created per call; no instance is kept between calls.
            return if (value != null)
                { Gson().fromJson(value, type) }
            else { defaultValue }
        }

        @JvmStatic
        fun <T> getObject(key: String, type: Class<T>): T? {
            return getObject(key, type, null)
        }

        @JvmStatic
        fun setObject(key: String, obj: Any) : Boolean {
            // The object is saved as JSON text through setString, so getString on the same key
            // returns the raw JSON and getObject is the matching reader.
            return setString(key, Gson().toJson(obj))
        }

        @JvmStatic
        fun resetTextSettings() {
            // Overwrites all seven text and current-verse appearance settings with their defaults,
            // even ones the user already chose.
            setTextDefaults(true)
        }

        private fun loadPreferences() {
            // MODE_PRIVATE keeps the file readable only by this app.
            _preferences = BibleApplication.getContext().getSharedPreferences(USER_SETTINGS_PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Defaults are written before migration, so any value copied from the legacy store
            // overwrites the default written here.
            setDefaults()
            migrateLegacySettings()
            // Registered only after defaults and migration, so those bulk writes send no change
            // broadcasts; later writes, including the locale setter's, each send one.
            _changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                notifyChange(key)
            }

            _preferences.registerOnSharedPreferenceChangeListener(_changeListener)
        }

        private fun setDefaults() {
            // Every block here writes only when the key is absent, so values the user already has
            // survive each launch. Each write is committed on its own.
            if (!_preferences.contains(AUTO_CHECK_FOR_NEW_BIBLE_CONTENT)) {
                setBoolean(AUTO_CHECK_FOR_NEW_BIBLE_CONTENT, true)
            }
            if (!_preferences.contains(AUTO_DOWNLOAD_AUDIO_ENABLED)) {
                setBoolean(AUTO_DOWNLOAD_AUDIO_ENABLED, false)
            }
            if (!_preferences.contains(AUDIO_FORMAT)) {
                setString(AUDIO_FORMAT, "mp3")
            }
            if (!_preferences.contains(HIGH_QUALITY_AUDIO_ENABLED)) {
                setBoolean(HIGH_QUALITY_AUDIO_ENABLED, false)
            }
            if (!_preferences.contains(PLAY_CHAPTER_INTRO_ENABLED)) {
                setBoolean(PLAY_CHAPTER_INTRO_ENABLED, true)
            }
            if (!_preferences.contains(MULTI_COLUMN_ENABLED)) {
                // Multi-column layout starts enabled only on devices DeviceUtils reports as
                // tablets.
                setBoolean(MULTI_COLUMN_ENABLED, DeviceUtils.isTablet())
            }
            if (!_preferences.contains(KEEP_SCREEN_ON_ENABLED)) {
                setBoolean(KEEP_SCREEN_ON_ENABLED, false)
            }
            if (!_preferences.contains(PLAYLIST_SECTION_END_PROMPT_ENABLED)) {
                setBoolean(PLAYLIST_SECTION_END_PROMPT_ENABLED, false)
            }
            if (!_preferences.contains(PLAYLIST_END_REPEAT_ENABLED)) {
                setBoolean(PLAYLIST_END_REPEAT_ENABLED, false)
            }
            if (!_preferences.contains(CONTENT_SYNC_ENABLED)) {
                setBoolean(CONTENT_SYNC_ENABLED, true)
            }
            if (!_preferences.contains(CONTENT_SYNC_PLAYLISTS)) {
                setBoolean(CONTENT_SYNC_PLAYLISTS, true)
            }
            if (!_preferences.contains(CONTENT_SYNC_BOOKMARKS)) {
                setBoolean(CONTENT_SYNC_BOOKMARKS, true)
            }
            if (!_preferences.contains(CONTENT_SYNC_READING_POSITION)) {
                setBoolean(CONTENT_SYNC_READING_POSITION, false)
            }
            if (!_preferences.contains(CONTENT_SYNC_HIGHLIGHTS)) {
                setBoolean(CONTENT_SYNC_HIGHLIGHTS, true)
            }
            if (!_preferences.contains(CONTENT_SYNC_NOTES)) {
                setBoolean(CONTENT_SYNC_NOTES, true)
            }
            if (!_preferences.contains(CONTENT_SYNC_TAGS)) {
                setBoolean(CONTENT_SYNC_TAGS, true)
            }
            if (!_preferences.contains(SHOW_PLAYER_NOTIFICATIONS)) {
                setBoolean(SHOW_PLAYER_NOTIFICATIONS, true)
            }
            if (!_preferences.contains(SHOW_DOWNLOAD_STATUS_NOTIFICATIONS)) {
                setBoolean(SHOW_DOWNLOAD_STATUS_NOTIFICATIONS, true)
            }
            if (!_preferences.contains(CURRENTLY_SELECTED_BIBLE_VERSE)) {
                // Seeds the selected verse from the stored current position when one exists.
                // Otherwise it uses position (defaultBook, 0, 0), taking the book from
                // AppSettings.
                val position =
                    getObject<BiblePosition>(CURRENT_POSITION, BiblePosition::class.java)
                        ?: BiblePosition(
                            AppSettings.getInt("defaultBook"),
                            0,
                            0
                        )
                setObject(CURRENTLY_SELECTED_BIBLE_VERSE, position)
            }
            if (!_preferences.contains(SECOND_SCREEN_TEXT_POSITION)) {
                setString(SECOND_SCREEN_TEXT_POSITION, "middle")
            }
            if (!_preferences.contains(USE_VIDEO_COMPAT_PLAYBACK)) {
                // Compat video playback starts on exactly when DeviceUtils reports no ExoPlayer
                // support.
                setBoolean(USE_VIDEO_COMPAT_PLAYBACK, !DeviceUtils.supportsExoPlayer())
            }
            if(!_preferences.contains(APPEARANCE)) {
                // Stored through setObject as JSON, so read it with getObject and AppearanceStyle,
                // not getString.
                setObject(APPEARANCE, AppearanceStyle.SYSTEM)
            }
            // Runs in fill-only mode here; resetTextSettings calls the same code with force to
            // overwrite.
            setTextDefaults(false)
        }

        /**
         * Each of the seven settings follows one pattern: with force it always writes the default,
         * otherwise only when the key is missing.
         */
        private fun setTextDefaults(force: Boolean) {
            if (!force) {
                if (!_preferences.contains(TEXT_FONT))
                    setString(TEXT_FONT, "sans-serif")
            }
            else {
                setString(TEXT_FONT, "sans-serif")
            }
            if (!force) {
                if (!_preferences.contains(TEXT_FONT_SIZE)) {
                    // Size 22 on tablets and 16 elsewhere.
                    setInt(TEXT_FONT_SIZE, if (DeviceUtils.isTablet()) 22 else 16)
                }
            }
            else {
                setInt(TEXT_FONT_SIZE, if (DeviceUtils.isTablet()) 22 else 16)
            }

            if (!force) {
                if (!_preferences.contains(TEXT_COLOR)) {
                    // Colors are resolved from resources to ARGB ints at write time, so the stored
                    // int does not follow later resource changes.
                    setInt(
                        TEXT_COLOR,
                        ContextCompat.getColor(BibleApplication.getContext(), R.color.black_color)
                    )
                }
            }
            else {
                setInt(
                    TEXT_COLOR,
                    ContextCompat.getColor(BibleApplication.getContext(), R.color.black_color)
                )
            }

            if (!force) {
                if (!_preferences.contains(TEXT_BACKGROUND_COLOR)) {
                    // The background default is cream when the AppSettings flag
                    // useChineseBackgroundColors is true, white otherwise; the flag is read at the
                    // moment this default is written.
                    setInt(
                        TEXT_BACKGROUND_COLOR,
                        ContextCompat.getColor(
                            BibleApplication.getContext(),
                            if (AppSettings.getBoolean("useChineseBackgroundColors")) R.color.cn_cream_color else R.color.white_color
                        )
                    )
                }
            }
            else {
                setInt(
                    TEXT_BACKGROUND_COLOR,
                    ContextCompat.getColor(
                        BibleApplication.getContext(),
                        if (AppSettings.getBoolean("useChineseBackgroundColors")) R.color.cn_cream_color else R.color.white_color
                    )
                )
            }

            if (!force) {
                if (!_preferences.contains(CURRENT_VERSE_TEXT_COLOR)) {
                    setInt(
                        CURRENT_VERSE_TEXT_COLOR,
                        ContextCompat.getColor(BibleApplication.getContext(), R.color.black_color)
                    )
                }
            }
            else {
                setInt(
                    CURRENT_VERSE_TEXT_COLOR,
                    ContextCompat.getColor(BibleApplication.getContext(), R.color.black_color)
                )
            }

            if (!force) {
                if (!_preferences.contains(CURRENT_VERSE_INDICATOR_COLOR)) {
                    setInt(
                        CURRENT_VERSE_INDICATOR_COLOR,
                        ContextCompat.getColor(BibleApplication.getContext(), R.color.gray_color)
                    )
                }
            }
            else {
                setInt(
                    CURRENT_VERSE_INDICATOR_COLOR,
                    ContextCompat.getColor(BibleApplication.getContext(), R.color.gray_color)
                )
            }

            if (!force) {
                if (!_preferences.contains(CURRENT_VERSE_INDICATOR_STYLE)) {
                    // Indicator style is stored as the plain int 1.
                    setInt(CURRENT_VERSE_INDICATOR_STYLE, 1)
                }
            }
            else {
                setInt(CURRENT_VERSE_INDICATOR_STYLE, 1)
            }
        }

        private fun migrateLegacySettings() {
            // Legacy values live in the app's default SharedPreferences. Every key found there is
            // removed at the end, so after the first run the loop finds nothing and migration does
            // no work.
            val legacyPreferences = PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext())
            // Removals are buffered in this editor and applied once after the loop, so the key set
            // being iterated is not altered mid-loop.
            val editor = legacyPreferences.edit()
            // Start and end arrive as separate keys in no set order, so both are collected across
            // iterations and combined only after the loop.
            var startPosition: BiblePosition? = null
            var endPosition: BiblePosition? = null

            legacyPreferences.all.keys.forEach { key ->
                when(key) {
                    "currentRangeIndex" -> {
                        setInt(CURRENT_RANGE_INDEX, legacyPreferences.getInt(key, 0))
                    }
                    "startBiblePosition" -> {
                        // A missing string becomes "", which splits into one part, so
                        // convertPositionSetting returns null and no range is formed.
                        startPosition = convertPositionSetting(legacyPreferences.getString(key, ""))
                    }
                    "endBiblePosition" -> {
                        endPosition = convertPositionSetting(legacyPreferences.getString(key, ""))
                    }
                    "currentBiblePosition" -> {
                        convertPositionSetting(legacyPreferences.getString(key, ""))?.let { position -> setObject(
                            CURRENT_POSITION, position) }
                    }
                    "currentPlaylist" -> {
                        // A null legacy playlist is passed through; per SharedPreferences rules,
                        // putString with null removes the new key.
                        setString(CURRENT_PLAYLIST, legacyPreferences.getString(key, null))
                    }
                    "currentPlaybackState" -> {
                        setInt(PLAYER_MODE, legacyPreferences.getInt(key, 0))
                    }
                    "autoDownload" -> {
                        setBoolean(AUTO_DOWNLOAD_AUDIO_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "audioFormat" -> {
                        // Copies the stored format, or "" when the legacy value is missing, over
                        // the "mp3" default.
                        setString(AUDIO_FORMAT, legacyPreferences.getString(key, ""))
                    }
                    "useHighQualityAudio" -> {
                        setBoolean(HIGH_QUALITY_AUDIO_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "multicolumn" -> {
                        setBoolean(MULTI_COLUMN_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "disableAutoScreenLock" -> {
                        setBoolean(KEEP_SCREEN_ON_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "playChapterExtras" -> {
                        setBoolean(PLAY_CHAPTER_INTRO_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "promptBetweenPlaylistSections" -> {
                        setBoolean(PLAYLIST_SECTION_END_PROMPT_ENABLED, legacyPreferences.getBoolean(key, false))
                    }
                    "fontSize" -> {
                        setInt(TEXT_FONT_SIZE, legacyPreferences.getInt(key, 0))
                    }
                    "contentSyncEnabled" -> {
                        // Unlike the other booleans, the two sync flags fall back to true,
                        // matching their defaults in setDefaults.
                        setBoolean(CONTENT_SYNC_ENABLED, legacyPreferences.getBoolean(key, true))
                    }
                    "contentSyncPlaylists" -> {
                        setBoolean(CONTENT_SYNC_PLAYLISTS, legacyPreferences.getBoolean(key, true))
                    }
                    else -> {
                        // Saved playlist progress keys are renamed by suffix:
                        // "xSavedPlaylistSection" becomes "x_section" and "xSavedPlaylistIndex"
                        // becomes "x_item", keeping the int value.
                        if (key.endsWith("SavedPlaylistSection")) {
                            setInt(key.replace("SavedPlaylistSection", "_section"), legacyPreferences.getInt(key, 0))
                        }
                        else if (key.endsWith("SavedPlaylistIndex")) {
                            setInt(key.replace("SavedPlaylistIndex", "_item"), legacyPreferences.getInt(key, 0))
                        }
                    }
                }
                // Runs for every key, including ones not matched above, so unknown legacy settings
                // are dropped rather than migrated.
                editor.remove(key)
            }
            if (startPosition != null && endPosition != null) {
                // The range is stored as a two-element JSON array, start then end, under
                // CURRENT_RANGE.
                setObject(CURRENT_RANGE, arrayOf(startPosition!!, endPosition!!))
            }
            editor.apply()
        }

        private fun convertPositionSetting(setting: String?): BiblePosition? {
            // Expects comma-separated integers. "1,2,3" gives BiblePosition(1, 2, 3), a different
            // count gives null, and a non-numeric part throws NumberFormatException.
            val values = setting!!.split(",")
            if (values.size == 3) {
                return BiblePosition(
                    values[0].toInt(),
                    values[1].toInt(),
                    values[2].toInt()
                )
            }
            return null
        }

        private fun notifyChange(setting:String?) {
            val intent = Intent(ACTION_USER_SETTINGS_CHANGED)
            // The key extra may be null when the listener is called without a key.
            intent.putExtra(USER_SETTINGS_CHANGED_SETTING, setting)
            // Sent through LocalBroadcastManager, so only receivers registered in this app's
            // process get it.
            LocalBroadcastManager.getInstance(BibleApplication.getContext()).sendBroadcast(intent)
        }

        @JvmStatic
        fun removeSetting(settingKey: String) {
            // Uses apply(), so the removal is written asynchronously and nothing reports whether
            // it was stored; the listener still broadcasts the key.
            _preferences.edit().remove(settingKey).apply()
        }

        @JvmStatic
        val previousLocale: Locale
            // Return the locale that was in use before the last change of the preferred locale
            get() {
                val previousLocaleSetting = getString(PREVIOUS_LANGUAGE, null)
                // If there wasn't a previous locale saved, use the current locale as the default
                return if (previousLocaleSetting.isNullOrEmpty()) {
                    // Both settings missing means previousLocale and preferredLocale both resolve
                    // to the system default.
                    preferredLocale
                } else {
                    // forLanguageTag parses the BCP 47 tag written by the setter, for example
                    // "en-US".
                    Locale.forLanguageTag(previousLocaleSetting)
                }
            }

        @JvmStatic
        var preferredLocale: Locale
            // Return the locale that was set by the user - this is just constructed from the setting string
            get() {
                val localeSetting = getString(PREFERRED_LANGUAGE, null)
                // If there is no language saved, use the system default
                return if (localeSetting.isNullOrEmpty()) {
                    Locale.getDefault()
                } else {
                    Locale.forLanguageTag(localeSetting)
                }
            }
            set(locale) {
                // The old preferred value is saved as previous before the new one is written. If
                // none was set, the system default tag is saved. apply() updates the in-memory
                // values at once, so the reads below see both new values.
                _preferences.edit().putString(PREVIOUS_LANGUAGE, preferredLocale.toLanguageTag()).apply()
                _preferences.edit().putString(PREFERRED_LANGUAGE, locale.toLanguageTag()).apply()
                // If there is a change to the setting, let the UI know so it can update itself
                if (preferredLocale != previousLocale) {
                    val languageChangedIntent = Intent(APP_LANGUAGE_CHANGED)
                    languageChangedIntent.putExtra(NEW_APP_LANGUAGE, preferredLocale.toLanguageTag())
                    LocalBroadcastManager.getInstance(BibleApplication.getContext()).sendBroadcast(languageChangedIntent)
                    // preferredLocale now holds the new language, so these clear the flags stored
                    // under the new tag, to "" rather than null; flags for other languages remain.
                    recommendedBibleSetForAppLanguage = ""
                    askedToInstallBibleForAppLanguage = ""
                }
            }

        @JvmStatic
        var recommendedBibleSetForAppLanguage: String?
            get() = getString("alreadySetRecommendedBible_${preferredLocale.toLanguageTag()}")
            set(bibleId) {
                setString("alreadySetRecommendedBible_${preferredLocale.toLanguageTag()}", bibleId)
            }

        @JvmStatic
        var askedToInstallBibleForAppLanguage: String?
            get() = getString("alreadyAskedToInstallBible_${preferredLocale.toLanguageTag()}")
            set(bibleId) {
                setString("alreadyAskedToInstallBible_${preferredLocale.toLanguageTag()}", bibleId)
            }
    }
}
