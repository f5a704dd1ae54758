/*
 * Reads the bundled JSON once, on first use, and serves ints and booleans from it.
 */
package com.jalrafen.audiobible.data.settings;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The settings that come with the app, read from res/raw/app_settings.json.
 */
public final class AppSettings {
    private static JSONObject _settings;

    private AppSettings() {
    }

    public static int getInt(String key) {
        // optInt gives 0 and optBoolean false when a key is missing or cannot be converted, so
        // absent settings read as zero or off.
        return settings().optInt(key);
    }

    public static boolean getBoolean(String key) {
        return settings().optBoolean(key);
    }

    private static JSONObject settings() {
        // Loaded lazily because the context exists only after BibleApplication.onCreate(). The
        // parsed object is then reused for every call.
        if (_settings == null) {
            try {
                _settings = new JSONObject(FileUtils.read(BibleApplication.getContext().getResources().openRawResource(R.raw.app_settings)));
            } catch (IOException | JSONException e) {
                // A missing or malformed resource surfaces as an unchecked exception, instead of
                // every key quietly reading as its default.
                throw new IllegalStateException("Failed to read app_settings.json", e);
            }
        }

        return _settings;
    }
}
