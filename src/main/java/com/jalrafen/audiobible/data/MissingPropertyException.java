/*
 * Adds the absent property after the message, e.g. "Failed to create bible from 'x'. Missing
 * property: 'id'."
 */
package com.jalrafen.audiobible.data;

/**
 * A definition lacks a property that it must have.
 */
public class MissingPropertyException extends Exception {
    public MissingPropertyException(String property, String message) {
        super(message + " Missing property: '" + property + "'.");
    }
}
