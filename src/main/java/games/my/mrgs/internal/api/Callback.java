/*
 * Receives an enqueued call's outcome: a thrown IOException, or a response of any status.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, HttpResponse response) throws IOException;
}
