/*
 * Names the user-settings key under which the organization's menu is kept as JSON, and reads that
 * value back as a DynamicMenu.
 */
package com.jalrafen.audiobible.data.settings;

import com.jalrafen.audiobible.data.menu.DynamicMenu;

/**
 * Settings given by the user's organization, kept in the user settings.
 */
public final class OrganizationSettings {
    public static final String DYNAMIC_MENU = "dynamicMenu";

    private OrganizationSettings() {
    }

    /**
     * The organization's menu, or null when none is kept.
     */
    public static DynamicMenu getDynamicMenu() {
        return UserSettings.getObject(DYNAMIC_MENU, DynamicMenu.class);
    }
}
