/*
 * Builds clients with fixed timeouts of 15, 30 and 60 seconds for connect, read and the whole
 * request, plus a list of interceptors and a dispatcher. newCall wraps each request in a new call
 * bound to this client. Calls read these settings back through the package-private getters.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP client: its interceptors, timeouts, SSL socket factory and dispatcher.
 */
public final class RestClient {
    private final List<Interceptor> interceptors;
    private final Dispatcher dispatcher;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final int requestTimeoutMillis;

    private RestClient(Builder builder) {
        // A copy is taken at build time, so interceptors added to the builder afterwards don't
        // change this client.
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        dispatcher = builder.dispatcher;
        connectTimeoutMillis = builder.connectTimeoutMillis;
        readTimeoutMillis = builder.readTimeoutMillis;
        requestTimeoutMillis = builder.requestTimeoutMillis;
    }

    @NonNull
    public Call newCall(@NonNull HttpRequest request) {
        return new CallImpl(this, request);
    }

    List<Interceptor> interceptors() {
        return interceptors;
    }

    Dispatcher dispatcher() {
        return dispatcher;
    }

    SSLSocketFactory sslSocketFactory() {
        // Always the platform default factory, fetched on each call.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    int connectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    int readTimeoutMillis() {
        return readTimeoutMillis;
    }

    int getRequestTimeout() {
        return requestTimeoutMillis;
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        /**
         * One dispatcher per builder, so clients built from the same builder share it unless
         * dispatcher() replaces it.
         */
        private Dispatcher dispatcher = new Dispatcher();
        /**
         * These timeouts are final, so every client gets exactly these values.
         */
        private final int connectTimeoutMillis = 15_000;
        private final int readTimeoutMillis = 30_000;
        private final int requestTimeoutMillis = 60_000;

        @NonNull
        public Builder addInterceptor(@NonNull Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        @NonNull
        public Builder dispatcher(@NonNull Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        @NonNull
        public RestClient build() {
            return new RestClient(this);
        }
    }
}
