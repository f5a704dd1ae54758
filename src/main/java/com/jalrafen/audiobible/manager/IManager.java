/*
 * Every method has an empty default, so a manager overrides only the steps it needs.
 * Managers.initialize() calls initialize() on all managers, then postInitialize().
 */
package com.jalrafen.audiobible.manager;

/**
 * A service of the app, registered in Managers and initialized at the app's start.
 */
public interface IManager {

    default boolean isInitialized() {
        return true;
    }

    default void initialize() {
    }

    default void doUpdate() {
    }

    default void postInitialize() {
    }

    default void shutdown() {
    }
}
