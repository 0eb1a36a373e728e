/*
 * Turns an ANRError into a JSON object with three string fields. "stacktrace" holds one chosen
 * thread's stack, "fullLog" the whole printed stack trace, and "contextJson" the message text
 * after the context marker. The thread is chosen by walking the error's cause chain and reading
 * each cause's message as thread-state text.
 */
package games.my.hc.anrreporter;

import games.my.anrwatchdog.errors.ANRError;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final class AnrReportFormatter {

    private static final String CONTEXT_MARKER = ". Context: ";

    private AnrReportFormatter() {
    }

    static JSONObject toJson(ANRError error) throws JSONException {
        StringWriter fullLog = new StringWriter();
        error.printStackTrace(new PrintWriter(fullLog));

        JSONObject report = new JSONObject();
        report.put("stacktrace", formatSelectedStack(error));
        report.put("fullLog", fullLog.toString());
        report.put("contextJson", extractContext(error.getMessage()));
        return report;
    }

    private static String extractContext(String message) {
        if (message == null) {
            return "";
        }

        // Only the first marker counts.
        int start = message.indexOf(CONTEXT_MARKER);
        if (start < 0) {
            return "";
        }

        // For example, "Stall. Context: {\"a\":1}" gives {"a":1}; a null message or one with no
        // marker gives an empty string.
        return message.substring(start + CONTEXT_MARKER.length());
    }

    private static String formatSelectedStack(ANRError error) {
        Throwable selected = null;
        Throwable main = null;
        // The first cause ending in BLOCKED wins and stops the walk. A cause starting with "main
        // (state = " seen before it is kept as the fallback, and when there are several, the last
        // such cause wins. Causes without a message are skipped.
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            String message = cause.getMessage();
            if (message == null) {
                continue;
            }

            if (message.startsWith("main (state = ")) {
                main = cause;
            }
            if (message.endsWith(" (state = BLOCKED)")) {
                selected = cause;
                break;
            }
        }

        if (selected == null) {
            selected = main;
        }
        // Fall back to the first cause when no blocked or main thread was found
        if (selected == null) {
            selected = error.getCause();
        }
        if (selected == null) {
            return "";
        }

        // The output is one "Thread <message>" line, followed by one indented "at" line per frame.
        StringBuilder stack = new StringBuilder("Thread ").append(selected.getMessage());
        for (StackTraceElement element : selected.getStackTrace()) {
            stack.append("\n  at ").append(element);
        }
        return stack.toString();
    }
}
