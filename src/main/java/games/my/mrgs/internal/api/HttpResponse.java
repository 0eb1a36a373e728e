/*
 * Holds a status code and its whole body text.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;

public final class HttpResponse {
    public final int code;
    @NonNull
    public final String body;

    public HttpResponse(int code, @NonNull String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Only 2xx counts: 204 passes, while 301 and 404 don't.
        return code >= 200 && code < 300;
    }
}
