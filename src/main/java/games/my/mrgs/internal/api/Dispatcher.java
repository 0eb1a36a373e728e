/*
 * Starts enqueued calls on an executor, by default a cached pool that adds threads as needed. It
 * records each call from enqueue until finished is called for it.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs enqueued calls on its executor and keeps those that have not finished.
 */
public final class Dispatcher {
    private final ExecutorService executorService;
    private final Set<CallImpl.AsyncCall> runningCalls = Collections.synchronizedSet(new HashSet<>());

    public Dispatcher() {
        this(Executors.newCachedThreadPool());
    }

    public Dispatcher(@NonNull ExecutorService executorService) {
        this.executorService = executorService;
    }

    void enqueue(CallImpl.AsyncCall call) {
        // The call is recorded before it starts, so a quick finish still finds it to remove.
        runningCalls.add(call);
        call.executeOn(executorService);
    }

    void finished(CallImpl.AsyncCall call) {
        runningCalls.remove(call);
    }
}
