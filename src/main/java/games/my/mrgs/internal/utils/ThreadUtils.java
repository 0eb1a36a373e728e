/*
 * Runs work on a shared pool and hands the results back on the main thread.
 */
package games.my.mrgs.internal.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class ThreadUtils {
    /**
     * A cached pool adds a thread for each concurrent task and reuses idle ones, so tasks don't
     * wait for each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs the task in the background; its result, empty on null or failure, reaches onResult on the main thread. */
    public static <T> void invokeInBackground(@NonNull Callable<T> task, @NonNull Consumer<Optional<T>> onResult) {
        BACKGROUND.execute(() -> {
            Optional<T> result;
            try {
                result = Optional.ofNullable(task.call());
            } catch (Exception e) {
                // Any Exception is logged and becomes an empty result, so onResult is still
                // called.
                MRGSLog.error("ThreadUtils background task failed: ", e);
                result = Optional.empty();
            }
            // Copied into an effectively final local because the lambda can't capture result,
            // which is assigned on two paths.
            Optional<T> value = result;
            MAIN.post(() -> onResult.accept(value));
        });
    }
}
