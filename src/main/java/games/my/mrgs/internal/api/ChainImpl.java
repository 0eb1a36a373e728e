/*
 * Carries one request through the interceptor list. Each proceed creates a fresh chain one index
 * further on and calls the interceptor at the current index with it. So interceptor k, by calling
 * proceed, reaches interceptor k+1, and the request it passes, possibly changed, is what the next
 * one sees.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

final class ChainImpl implements Interceptor.Chain {
    private final HttpRequest request;
    private final Call call;
    private final List<Interceptor> interceptors;
    private final SSLSocketFactory sslSocketFactory;
    private final int connectTimeout;
    private final int readTimeout;
    private final int requestTimeout;
    /**
     * Index of the interceptor that the next proceed will run; a chain built with 0 starts at the
     * first interceptor.
     */
    private final int index;

    ChainImpl(HttpRequest request, Call call, List<Interceptor> interceptors,
              SSLSocketFactory sslSocketFactory, int connectTimeout, int readTimeout,
              int requestTimeout, int index) {
        this.request = request;
        this.call = call;
        this.interceptors = interceptors;
        this.sslSocketFactory = sslSocketFactory;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.requestTimeout = requestTimeout;
        this.index = index;
    }

    @Override
    public HttpRequest request() {
        return request;
    }

    @Override
    public HttpResponse proceed(HttpRequest request) throws IOException {
        // The timeouts, call and socket factory are carried unchanged to every later step.
        ChainImpl next = new ChainImpl(request, call, interceptors, sslSocketFactory,
                connectTimeout, readTimeout, requestTimeout, index + 1);
        return interceptors.get(index).intercept(next);
    }

    @Override
    public Call call() {
        return call;
    }

    @Override
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @Override
    public int readTimeoutMillis() {
        return readTimeout;
    }

    @Override
    public int requestTimeoutMillis() {
        return requestTimeout;
    }
}
