/*
 * Gathers saved ANR reports into one JSON array string. readSavedReportsJson sets a per-thread
 * array and asks Controller to report saved ANRs, and report() appends any error it receives on
 * that thread while the array is set. isActive is true only inside that call. The array holds at
 * most five reports, and one that fails to convert is logged and dropped.
 */
package games.my.hc.anrreporter;

import android.util.Log;

import games.my.anrwatchdog.Controller;
import games.my.anrwatchdog.IAnrReporter;
import games.my.anrwatchdog.errors.ANRError;

import org.json.JSONArray;

public final class AnrReportBridge implements IAnrReporter {

    private static final String TAG = "HC ANR";

    private static final int MAX_REPORTS = 5;

    private static final ThreadLocal<JSONArray> REPORTS = new ThreadLocal<>();

    public static String readSavedReportsJson() {
        JSONArray reports = new JSONArray();
        REPORTS.set(reports);
        try {
            if (!Controller.reportSavedAnrs()) {
                throw new IllegalStateException("No active ANR reporter for saved reports");
            }

            return reports.toString();
        } finally {
            // Cleared even when the call throws, so isActive on this thread is false again
            // afterwards.
            REPORTS.remove();
        }
    }

    @Override
    public boolean isActive() {
        return REPORTS.get() != null;
    }

    @Override
    public void report(ANRError error) {
        JSONArray reports = REPORTS.get();
        if (reports == null || reports.length() >= MAX_REPORTS) {
            return;
        }

        try {
            reports.put(AnrReportFormatter.toJson(error));
        } catch (Exception e) {
            Log.w(TAG, "Failed to convert saved ANR", e);
        }
    }
}
