/*
 * Holds the colour list of an organization's menu and judges from those colours whether the
 * resulting background counts as light.
 */
package com.jalrafen.audiobible.data.menu;

import androidx.core.graphics.ColorUtils;

/**
 * The menu an organization gives its users; its colours tint the app's backgrounds.
 */
public class DynamicMenu {
    private int[] colors;

    public int[] getColors() {
        return colors;
    }

    /**
     * Light when the colours' mean luminance is above one half.
     */
    public boolean isBackgroundLight() {
        double luminance = 0;

        for (int color : colors) {
            luminance += ColorUtils.calculateLuminance(color);
        }

        // With no colours the mean is NaN, which compares false, so the menu then counts as dark.
        return luminance / colors.length > 0.5;
    }
}
