/*
 * The appearance choices; SYSTEM is the only value defined.
 */
package com.jalrafen.audiobible.data.settings;

public enum AppearanceStyle {
    SYSTEM
}
