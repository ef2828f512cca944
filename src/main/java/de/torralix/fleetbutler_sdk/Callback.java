package de.torralix.fleetbutler_sdk;

import org.json.JSONObject;

/**
 * The answer to an Api call: success or failure, then finished. An async callback (the default)
 * is answered on the main thread; setAsync(false) runs the call and answers on the caller's thread.
 */
public abstract class Callback<T> {

    public enum Error {
        NO_CONNECTION,
        UNAUTHORIZED,
        NOT_FOUND,
        REQUEST_FAILED,
        INVALID_RESPONSE
    }

    private boolean async = true;

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isAsync() {
        return async;
    }

    public abstract void success(T data);

    /**
     * @param json the backend's error body, with its "message", when it sent one
     */
    public void failure(Error error, JSONObject json) {
    }

    public void finished() {
    }
}
