/*
 * Flags set by the initializer before each SDK init.
 */
package com.drabenex.xmediator.mediation.levelplay

/** Set from the init params at each initialization. */
object LevelPlayToggles {
    @Volatile
    var invalidAdValidationEnabled = true
    @Volatile
    var enableIntegrationTestSuite = false
}
