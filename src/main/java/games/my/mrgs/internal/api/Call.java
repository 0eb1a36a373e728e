/*
 * Names the request and the two ways to run it, for callers of RestClient.newCall.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;

/**
 * One HTTP call, run at once with execute() or in the background with enqueue().
 */
public interface Call {
    HttpRequest request();

    HttpResponse execute() throws IOException;

    void enqueue(Callback callback);
}
