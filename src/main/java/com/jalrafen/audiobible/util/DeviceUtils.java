/*
 * Answers questions about the device: its screen size class, read from the current configuration
 * through the app context, and its Android version.
 */
package com.jalrafen.audiobible.util;

import android.os.Build;

import com.jalrafen.audiobible.app.BibleApplication;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A tablet is a screen at least 600dp wide in its smallest direction.
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change when the device rotates, so the answer is the same
        // in both orientations.
        return BibleApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * ExoPlayer needs Android 4.1 (API 16) or later.
     */
    public static boolean supportsExoPlayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
