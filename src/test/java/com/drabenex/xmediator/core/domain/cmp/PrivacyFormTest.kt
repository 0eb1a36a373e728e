/*
 * Robolectric tests for showing the privacy options form through CMPProviderService. Its
 * CMPEventHandler reports errors and consent updates into lists the test collects. Each test
 * checks what reaches the completion callback, the error list and the update list, once for a
 * success and once for a failure.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import com.google.android.ump.FormError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PrivacyFormTest {
    private val errors = mutableListOf<Any>()
    private val updates = mutableListOf<CMPConsentResult>()
    /**
     * The handler runs on the main dispatcher, so idling the main looper lets its work and
     * callbacks run.
     */
    private val service = CMPProviderService(CMPEventHandler(CoroutineScope(Dispatchers.Main), { errors += it }, { updates += it }))
    private val completions = mutableListOf<Any?>()

    @Test
    fun successCompletesWithNullAndUpdatesConsent() {
        service.showPrivacyOptionsForm(Robolectric.buildActivity(Activity::class.java).setup().get()) { completions += it }
        ShadowLooper.idleMainLooper()

        // On success the completion gets a single null, and consent is reported as privacy options
        // updated.
        assertEquals(listOf(null), completions)
        assertEquals(listOf(CMPConsentResult(CMPConsentResult.Status.PrivacyOptionsUpdated, true)), updates)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun errorGoesToHandlerAndCompletion() {
        // Finishing the activity first makes showing the form fail with a FormError, as the
        // assertions below expect.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        service.showPrivacyOptionsForm(activity) { completions += it }
        ShadowLooper.idleMainLooper()

        assertTrue(completions.single() is FormError)
        // The same error object goes to both the handler and the completion, and no consent update
        // is made.
        assertSame(completions.single(), errors.single())
        assertTrue(updates.isEmpty())
    }
}
