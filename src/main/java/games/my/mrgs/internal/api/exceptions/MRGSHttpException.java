/*
 * Lets callers tell failed exchanges apart by code. MyGamesApi passes the server's status, and
 * CallServerInterceptor wraps lost connections.
 */
package games.my.mrgs.internal.api.exceptions;

import java.io.IOException;

/**
 * A failed HTTP exchange; code is the HTTP status, 0 when no answer came.
 */
public class MRGSHttpException extends IOException {
    public final int code;

    public MRGSHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MRGSHttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
