/*
 * Models an ANR as an Error whose cause chain holds one link per thread. Each link carries that
 * thread's name as its message and that thread's stack as its stack trace. of() builds the chain,
 * toJson() walks it into a JSON object, and fromJson() reads that object back through of(), so a
 * saved error keeps its thread order. Neither the error nor its links capture the stack of the
 * thread that creates them.
 */
package games.my.anrwatchdog.errors;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ANR: the message, then one cause per thread, e.g. "main (state = BLOCKED)", each with that
 * thread's stack; the main thread comes first.
 */
public class ANRError extends Error {

    private ANRError(String message, Throwable threads) {
        super(message, threads);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /** One cause per thread, in the given order, named e.g. "main (state = RUNNABLE)". */
    @NonNull
    public static ANRError of(@NonNull String message, @NonNull List<String> threadNames,
                              @NonNull List<StackTraceElement[]> stacks) {
        Throwable chain = null;
        // Builds from the last thread back, so each link points to the next and the first thread
        // becomes the direct cause; e.g. names [main, worker] give cause main, whose cause is
        // worker. stacks must be at least as long as threadNames or get(i) throws; empty lists
        // give an error with no cause.
        for (int i = threadNames.size() - 1; i >= 0; i--) {
            chain = new ThreadTrace(threadNames.get(i), chain);
            chain.setStackTrace(stacks.get(i));
        }
        return new ANRError(message, chain);
    }

    /** Rebuilds an error from {@link #toJson()}: {"message": ..., "threads": [{"name", "stack"}]}. */
    @NonNull
    public static ANRError fromJson(@NonNull JSONObject json) throws JSONException {
        JSONArray threads = json.getJSONArray("threads");
        List<String> names = new ArrayList<>();
        List<StackTraceElement[]> stacks = new ArrayList<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONObject thread = threads.getJSONObject(i);
            JSONArray frames = thread.getJSONArray("stack");
            StackTraceElement[] stack = new StackTraceElement[frames.length()];
            for (int j = 0; j < stack.length; j++) {
                JSONObject frame = frames.getJSONObject(j);
                // A frame without a "file" key gets a null file name; class, method and line are
                // required, and a missing one throws JSONException.
                stack[j] = new StackTraceElement(frame.getString("class"), frame.getString("method"),
                        frame.optString("file", null), frame.getInt("line"));
            }
            names.add(thread.getString("name"));
            stacks.add(stack);
        }
        return of(json.getString("message"), names, stacks);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONArray threads = new JSONArray();
        for (Throwable cause = getCause(); cause != null; cause = cause.getCause()) {
            JSONArray stack = new JSONArray();
            for (StackTraceElement element : cause.getStackTrace()) {
                stack.put(new JSONObject()
                        .put("class", element.getClassName())
                        .put("method", element.getMethodName())
                        .put("file", element.getFileName())
                        .put("line", element.getLineNumber()));
            }
            threads.put(new JSONObject().put("name", cause.getMessage()).put("stack", stack));
        }
        return new JSONObject().put("message", getMessage()).put("threads", threads);
    }

    private static final class ThreadTrace extends Throwable {
        ThreadTrace(String name, Throwable next) {
            super(name, next);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }
}
