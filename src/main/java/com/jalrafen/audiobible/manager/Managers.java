/*
 * A static registry keyed by each manager's exact class. A lookup by a superclass or an interface
 * finds nothing and returns null. Registering the same class again replaces the instance but keeps
 * its first position in the order.
 */
package com.jalrafen.audiobible.manager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered managers, one per class, initialized in the order they were registered.
 */
public final class Managers {
    private static final Map<Class<?>, IManager> _managers = new LinkedHashMap<>();

    private Managers() {
    }

    public static void register(IManager manager) {
        _managers.put(manager.getClass(), manager);
    }

    public static <T extends IManager> T get(Class<T> type) {
        return type.cast(_managers.get(type));
    }

    /**
     * Every manager is initialized before any postInitialize() runs, so that second step can rely
     * on any other manager.
     */
    public static void initialize() {
        for (IManager manager : _managers.values()) {
            manager.initialize();
        }

        for (IManager manager : _managers.values()) {
            manager.postInitialize();
        }
    }
}
