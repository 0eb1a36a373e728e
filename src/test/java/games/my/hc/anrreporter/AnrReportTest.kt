/*
 * Robolectric tests for the ANR reporter. The watchdog started by Controller saves a report each
 * time the main thread stops answering, and AnrReportBridge reads the saved reports back as a JSON
 * array. The formatter tests build ANRError values by hand to check which thread's stack heads a
 * report.
 */
package games.my.hc.anrreporter

import games.my.anrwatchdog.Controller
import games.my.anrwatchdog.errors.ANRError
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AnrReportTest {

    @Test
    fun blockedMainThreadIsSavedAndReadBackAsJsonAtMostFive() {
        Controller.start(RuntimeEnvironment.getApplication(), 100, """{"level":7}""", AnrReportBridge())
        // Six blocks give six chances to report, yet only five reports come back, so at most five
        // are kept.
        repeat(6) {
            Thread.sleep(400) // the main thread runs no tick meanwhile
            // Lets queued main-looper work run between blocks.
            ShadowLooper.idleMainLooper()
        }

        val reports = JSONArray(AnrReportBridge.readSavedReportsJson())

        assertEquals(5, reports.length())
        val report = reports.getJSONObject(0)
        // under the test runner the JVM's own "main" thread is the last one so named
        assertTrue(report.getString("stacktrace").startsWith("Thread main (state = "))
        val fullLog = report.getString("fullLog")
        assertTrue(fullLog.contains("Application Not Responding"))
        assertTrue(fullLog.contains("main (state = TIMED_WAITING)"))
        assertTrue(fullLog.contains("AnrReportTest.blockedMainThread"))
        // The context JSON given to start is stored unchanged with each report.
        assertEquals("""{"level":7}""", report.getString("contextJson"))
    }

    @Test
    fun noActiveReporterIsAnError() {
        Controller.start(RuntimeEnvironment.getApplication(), 60_000, null)
        // With no bridge passed to start, there is no reporter to read from.
        assertThrows(IllegalStateException::class.java) { AnrReportBridge.readSavedReportsJson() }
    }

    /**
     * Every thread gets the same single frame, so the choice rests only on the thread names and
     * states.
     */
    private fun selectedStack(vararg threads: String): String {
        val stacks = threads.map { arrayOf(StackTraceElement("a.B", "run", "B.java", 1)) }
        val error = ANRError.of("Hang", threads.toList(), stacks)
        val report = AnrReportFormatter.toJson(error)
        // With no context given, the report stores an empty string for it.
        assertEquals("", report.getString("contextJson"))
        return report.getString("stacktrace").lineSequence().first()
    }

    /**
     * Preference order: the first BLOCKED thread, else the last thread named main, else the first
     * thread listed.
     */
    @Test
    fun formatterPrefersBlockedThenLastMainThenFirstCause() {
        assertEquals("Thread w (state = BLOCKED)",
            selectedStack("main (state = RUNNABLE)", "w (state = BLOCKED)", "v (state = BLOCKED)"))
        assertEquals("Thread main (state = WAITING)",
            selectedStack("main (state = RUNNABLE)", "w (state = WAITING)", "main (state = WAITING)"))
        assertEquals("Thread a (state = RUNNABLE)", selectedStack("a (state = RUNNABLE)", "b (state = WAITING)"))
    }
}
