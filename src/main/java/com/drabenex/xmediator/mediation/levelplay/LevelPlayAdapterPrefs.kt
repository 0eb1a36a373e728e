/*
 * A one-shot flag kept in private shared preferences so it outlives a restart; the next successful
 * initialization takes it.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

/** The test-suite flag, kept until the next initialization reads it. */
object LevelPlayAdapterPrefs {
    private const val FILE = "xmediator_levelplay_adapter"
    private const val TEST_SUITE = "test_suite"

    /**
     * apply writes to disk in the background, but the value can be read back in memory at once.
     */
    fun setTestSuiteFlag(context: Context) =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(TEST_SUITE, true).apply()

    /** Whether the flag was set; it is cleared. */
    fun takeTestSuiteFlag(context: Context): Boolean {
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // The flag is read and then removed, so it starts the suite for one initialization at
        // most.
        return prefs.getBoolean(TEST_SUITE, false).also { prefs.edit().remove(TEST_SUITE).apply() }
    }
}
