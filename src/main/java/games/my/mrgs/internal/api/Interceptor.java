/*
 * Defines the interceptor step and the chain view it gets: the current request, a way onward, the
 * call, the socket factory and the timeouts.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sees each request of a client in turn; proceed() hands it to the next one.
 */
public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;

        Call call();

        SSLSocketFactory sslSocketFactory();

        int connectTimeoutMillis();

        int readTimeoutMillis();

        /**
         * In milliseconds; a value of 0 or less leaves the read timeout unbounded by it.
         */
        int requestTimeoutMillis();
    }
}
