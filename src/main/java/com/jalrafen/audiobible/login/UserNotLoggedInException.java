/*
 * Carries one fixed message and no cause, so callers tell it apart by its type alone.
 */
package com.jalrafen.audiobible.login;

/**
 * A request needs a signed-in user and nobody is signed in.
 */
public class UserNotLoggedInException extends Exception {

    public UserNotLoggedInException() {
        super("No user is signed in.");
    }
}
