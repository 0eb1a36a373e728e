/*
 * Robolectric tests that MRGService starts with no modules and writes user defaults to the
 * "MRGService" shared preferences. A further test checks that setting a user id updates both the
 * current id and the user-changed event stream.
 */
package games.my.mrgs

import android.app.Activity
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServiceStartTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun startSkipsAbsentModulesAndKeepsUserDefaults() {
        MRGService.start(context, MRGServiceParams.init("app-1"), emptyList(), emptyMap())
        Robolectric.buildActivity(Activity::class.java).setup()

        MRGS.setUserDefaults("key", "value")

        val preferences = context.getSharedPreferences("MRGService", Context.MODE_PRIVATE)
        assertEquals("value", preferences.getString("key", null))
    }

    @Test
    fun userChangeIsKeptAndEmitted() {
        MRGSUsers.getInstance().setUserId("user-1")

        assertEquals("user-1", MRGSUsers.getInstance().currentUserId)
        // replayCache holds what was emitted, so the change is visible without a collector.
        assertEquals(listOf("user-1"), MRGSUsers.getInstance().usersKt.onUserChangedEvent.replayCache)
    }
}
