/*
 * Waits in tests for background work by idling the main looper and sleeping 10 ms between checks;
 * after ten seconds, check throws IllegalStateException.
 */
package games.my.mrgs

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
