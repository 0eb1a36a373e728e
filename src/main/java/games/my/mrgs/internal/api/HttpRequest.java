/*
 * Describes one request as a method, URL, headers and optional body bytes. It has factories for a
 * GET with no body and a UTF-8 JSON POST.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest {
    @NonNull
    public final String method;
    @NonNull
    public final String url;
    @NonNull
    public final Map<String, String> headers;
    @Nullable
    public final byte[] body;

    public HttpRequest(@NonNull String method, @NonNull String url,
                       @NonNull Map<String, String> headers, @Nullable byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    @NonNull
    public static HttpRequest get(@NonNull String url) {
        // A fresh insertion-ordered header map, so headers are sent in the order they were added.
        return new HttpRequest("GET", url, new LinkedHashMap<>(), null);
    }

    @NonNull
    public static HttpRequest postJson(@NonNull String url, @NonNull String json) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // The body is the JSON's UTF-8 bytes, matching the charset declared in Content-Type.
        return new HttpRequest("POST", url, headers, json.getBytes(StandardCharsets.UTF_8));
    }
}
