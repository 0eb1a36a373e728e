/*
 * One daemon thread posts a flag-setting tick to the main looper and sleeps for the timeout. If
 * the tick did not run, the thread writes every thread's stack to a JSON file and then waits for
 * the main thread to catch up. Files stay in the folder, and reportSavedAnrs reads them oldest
 * first and hands each one to the active reporters. start must come first, because it sets the
 * folder and the reporters that both paths use.
 */
package games.my.anrwatchdog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.anrwatchdog.errors.ANRError;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The host's entry: starts the watchdog, which saves an {@link ANRError} under the app's files
 * folder whenever the main thread does not run a posted tick within the timeout, and hands the
 * saved errors to the registered reporters.
 */
public final class Controller {
    /**
     * CopyOnWriteArrayList lets reportSavedAnrs iterate a snapshot while start replaces the list.
     */
    private static final List<IAnrReporter> reporters = new CopyOnWriteArrayList<>();
    /**
     * Volatile because start writes it and other threads read it; it stays null until the first
     * start.
     */
    private static volatile File folder;
    /**
     * Only start touches this field, and only under its lock.
     */
    private static Thread watchdog;

    private Controller() {
    }

    /**
     * Starts watching the main thread; contextJson is added to each error's message, and the
     * reporters replace those of an earlier start.
     */
    public static synchronized void start(@NonNull Context context, long timeoutMillis,
                                          @Nullable String contextJson, @NonNull IAnrReporter... anrReporters) {
        folder = new File(context.getFilesDir(), "anr");
        reporters.clear();
        reporters.addAll(Arrays.asList(anrReporters));
        if (watchdog != null) {
            // Interrupting the old thread wakes its sleep with InterruptedException, which ends
            // its loop, so only one watchdog remains.
            watchdog.interrupt();
        }
        watchdog = new Thread(() -> watch(timeoutMillis, contextJson), "ANR-WatchDog");
        // As a daemon thread, the watchdog never keeps the process alive on its own.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** Hands each saved error to every active reporter; false when none was active. */
    public static boolean reportSavedAnrs() {
        // isActive is asked once per call, and only reporters that are active then receive errors.
        List<IAnrReporter> active = new ArrayList<>();
        for (IAnrReporter reporter : reporters) {
            if (reporter.isActive()) {
                active.add(reporter);
            }
        }
        if (active.isEmpty()) {
            return false;
        }
        // Before any start, or when the folder cannot be listed, there is nothing to read, yet the
        // call still returns true.
        File[] saved = folder == null ? null : folder.listFiles();
        if (saved != null) {
            // Files are named by millisecond time, so sorting by name gives the oldest first while
            // the stamps have the same number of digits.
            Arrays.sort(saved);
            for (File file : saved) {
                try {
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    ANRError error = ANRError.fromJson(new JSONObject(json));
                    for (IAnrReporter reporter : active) {
                        reporter.report(error);
                    }
                } catch (Exception ignored) {
                    // a damaged file is skipped
                }
            }
        }
        return true;
    }

    private static void watch(long timeoutMillis, @Nullable String contextJson) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // A new flag each round keeps a late tick from an earlier round from counting for
                // this one.
                final boolean[] ticked = {false};
                main.post(() -> ticked[0] = true);
                Thread.sleep(timeoutMillis);
                if (ticked[0]) {
                    continue;
                }
                save(timeoutMillis, contextJson);
                // After a save the loop polls instead of saving again, so one stall gives one
                // file. With a 5 000 ms timeout, it checks every 1 251 ms until the main thread
                // runs the tick; the added 1 keeps the sleep above zero for timeouts under 4 ms.
                while (!ticked[0]) {
                    Thread.sleep(timeoutMillis / 4 + 1);
                }
            }
        } catch (InterruptedException ignored) {
            // stopped by a new start
        }
    }

    private static void save(long timeoutMillis, @Nullable String contextJson) {
        Thread mainThread = Looper.getMainLooper().getThread();
        List<Thread> threads = new ArrayList<>();
        // The main thread goes first in the lists, so it leads the saved error.
        threads.add(mainThread);
        Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
        for (Thread thread : stacks.keySet()) {
            if (thread != mainThread) {
                threads.add(thread);
            }
        }
        List<String> names = new ArrayList<>();
        List<StackTraceElement[]> traces = new ArrayList<>();
        for (Thread thread : threads) {
            String name = thread == mainThread ? "main" : thread.getName();
            names.add(name + " (state = " + thread.getState() + ")");
            // The main thread's stack is taken fresh, while other threads use the snapshot
            // returned by getAllStackTraces.
            traces.add(thread == mainThread ? thread.getStackTrace() : stacks.get(thread));
        }
        // For example, a 5 000 ms timeout with no context JSON gives "Application Not Responding
        // for at least 5000 ms. Context: {}".
        String message = "Application Not Responding for at least " + timeoutMillis + " ms"
                + ". Context: " + (contextJson == null ? "{}" : contextJson);
        try {
            JSONObject json = ANRError.of(message, names, traces).toJson();
            // The folder is created at each save, because nothing creates it earlier.
            folder.mkdirs();
            File file = new File(folder, System.currentTimeMillis() + ".json");
            // try-with-resources closes the stream even when the write fails; that failure then
            // reaches the outer catch and no error is saved.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
            // nothing to save into
        }
    }
}
