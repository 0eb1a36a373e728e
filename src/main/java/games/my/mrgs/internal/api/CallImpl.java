/*
 * Runs one HTTP request for a RestClient, either on the calling thread through execute or on the
 * dispatcher's executor through enqueue and AsyncCall. Both paths build the same interceptor list,
 * the client's interceptors followed by a CallServerInterceptor, and pass the original request to
 * a chain that carries the client's socket factory and timeouts. In the asynchronous path the
 * result goes to the Callback, and the dispatcher is told when the call ends.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

class CallImpl implements Call {

    private final RestClient client;
    private final HttpRequest originalRequest;

    CallImpl(@NonNull RestClient client, @NonNull HttpRequest originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
    }

    @Override
    public HttpRequest request() {
        return originalRequest;
    }

    @Override
    public HttpResponse execute() throws IOException {
        return getResponseWithInterceptorChain();
    }

    @Override
    public void enqueue(Callback callback) {
        client.dispatcher().enqueue(new AsyncCall(callback));
    }

    HttpResponse getResponseWithInterceptorChain() throws IOException {
        // Build a full stack of interceptors.
        List<Interceptor> interceptors = new ArrayList<>(client.interceptors());
        // Added to a copy of the client's list, so the client's interceptors run first and the
        // client's own list is not changed.
        interceptors.add(new CallServerInterceptor());

        Interceptor.Chain chain = new ChainImpl(
                originalRequest,
                this,
                interceptors,
                client.sslSocketFactory(),
                client.connectTimeoutMillis(),
                client.readTimeoutMillis(),
                client.getRequestTimeout(),
                0);

        return chain.proceed(originalRequest);
    }

    final class AsyncCall implements Runnable {
        private final Callback callback;

        AsyncCall(Callback callback) {
            this.callback = callback;
        }

        void executeOn(ExecutorService executorService) {
            boolean success = false;
            try {
                executorService.execute(this);
                success = true;
            } catch (RejectedExecutionException e) {
                // A rejected submission reaches the callback as an InterruptedIOException, with
                // the rejection kept as its cause.
                InterruptedIOException ioException = new InterruptedIOException(e.getMessage());
                ioException.initCause(e);
                callback.onFailure(CallImpl.this, ioException);
            } finally {
                // If submission failed, run will never execute, so finished is called here in its
                // place.
                if (!success) {
                    client.dispatcher().finished(this);
                }
            }
        }

        @Override
        public void run() {
            boolean signalledCallback = false;
            try {
                HttpResponse response = getResponseWithInterceptorChain();
                // Set before onResponse, so onFailure is only reported for errors raised while
                // getting the response.
                signalledCallback = true;
                callback.onResponse(CallImpl.this, response);
            } catch (IOException e) {
                if (!signalledCallback) {
                    callback.onFailure(CallImpl.this, e);
                }
            } finally {
                // Runs after success, failure or an unchecked exception alike.
                client.dispatcher().finished(this);
            }
        }
    }

}
