/*
 * Performs the network exchange at the end of the interceptor chain. It applies the chain's SSL
 * factory and timeouts, writes any body, and returns the status with the full body text. Timeouts
 * and unknown hosts pass through unchanged, while other I/O errors become MRGSHttpException with
 * code 0. The connection is always disconnected.
 */
package games.my.mrgs.internal.api;

import games.my.mrgs.internal.api.exceptions.MRGSHttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The last interceptor: sends the request with HttpURLConnection and reads the whole answer.
 */
final class CallServerInterceptor implements Interceptor {

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // The socket factory applies only to HTTPS; plain HTTP connections skip it.
            if (connection instanceof HttpsURLConnection && chain.sslSocketFactory() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(chain.sslSocketFactory());
            }
            connection.setConnectTimeout(chain.connectTimeoutMillis());
            // The whole-request limit also bounds each read.
            int readTimeout = chain.readTimeoutMillis();
            // Example: a read timeout of 30000 with a request limit of 60000 keeps 30000, while a
            // request limit of 20000 gives 20000. A request limit of 0 or less leaves the read
            // timeout unchanged.
            if (chain.requestTimeoutMillis() > 0) {
                readTimeout = Math.min(readTimeout, chain.requestTimeoutMillis());
            }
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                // A null body, as for GET, sends nothing. try-with-resources closes the stream
                // before the status is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above the error stream carries the body. That stream can be null,
            // which gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, in == null ? "" : readAll(in));
        } catch (SocketTimeoutException | UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            throw new MRGSHttpException(0, "No answer from " + request.url + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // All bytes are gathered before decoding as UTF-8, so a character split across two
            // 8192-byte reads still decodes whole.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
