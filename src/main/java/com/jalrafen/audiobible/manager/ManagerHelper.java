/*
 * Holds the callback type that managers use to report an asynchronous result, or an error code
 * with a message.
 */
package com.jalrafen.audiobible.manager;

public final class ManagerHelper {

    private ManagerHelper() {
    }

    /**
     * The answer of a request that completes later.
     */
    public interface CallbackWithResult<T> {
        void onSuccess(T result);

        void onError(int nErrorCode, String error);
    }
}
