/*
 * Turns a loosely typed configuration map into one immutable settings object for LevelPlay
 * initialization. createFrom reads each key through toString, so string and boolean values are
 * handled alike. It returns an error when app_key is missing or maps to null, and it hands consent
 * parsing to Consent.createFrom. Some flags depend on a key's value and others only on whether the
 * key is present. equals, hashCode and toString cover all sixteen properties, so two instances
 * built from equivalent maps compare equal.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

/**
 * Private properties are read here only by equals, hashCode and toString.
 */
class LevelPlayInitParams(
    private val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    private val autoReloadFullscreenDisabled: Boolean,
    private val automaticRewardedDisabled: Boolean,
    private val enableDebugLogs: Boolean,
    private val useNewRewardedAPI: Boolean,
    val consent: Consent,
    private val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any?>,
    val invalidAdValidationDisabled: Boolean,
    val useAdFormatImpressionCallback: Boolean,
    val adReuseEnabled: Boolean
) {
    companion object {
        /**
         * Each boolean flag uses toBoolean, which is true only for "true" in any letter case. So
         * "1" or "yes" gives false, and an absent key also defaults to false.
         */
        fun createFrom(params: Map<String, Any?>): Either<LevelPlayInitParams> {
            val appKey = params["app_key"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            val verbose = params["verbose"]?.toString()?.toBoolean() ?: false
            val testModeEnabled = params["test"]?.toString()?.toBoolean() ?: false
            val userId = params["adapter_user_id"]?.toString()
            // A missing or unparseable floor becomes null; for example "0.5" gives 0.5 and "abc"
            // gives null.
            val priceFloor = (params["_pf"]?.toString())?.toDoubleOrNull()
            val enableIntegrationTestSuite = params["adapter_levelplay_test_suite"]?.toString()?.toBoolean() ?: false
            val autoReloadFullscreenDisabled = params["adapter_levelplay_reload_fullscreen_disabled"]?.toString()?.toBoolean() ?: false
            val automaticRewardedDisabled = params["adapter_levelplay_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false
            val enableDebugLogs = params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false
            // This is stored inverted as useNewRewardedAPI, so the new rewarded API is on unless
            // this key is set to true.
            val newRewardedAPIDisabled = params["adapter_levelplay_new_rewarded_api_disabled"]?.toString()?.toBoolean() ?: false
            // Only the key's presence counts here, so a key mapped to "false" or null still yields
            // true; the same holds for the next three flags.
            val adaptersCanBeDisabled = params.containsKey("adapter_levelplay_adapters_can_be_disabled")
            // Test mode also turns off invalid-ad validation, even when the dedicated key is
            // absent.
            val invalidAdValidationDisabled = params.containsKey("adapter_levelplay_invalid_ad_validation_disabled") || testModeEnabled
            // This is passed inverted as useAdFormatImpressionCallback, so impression callbacks
            // per ad format are on by default.
            val useAdFormatImpressionDisabled = params.containsKey("adapter_levelplay_use_ad_format_impression_disabled")
            val adReuseEnabled = params.containsKey("adapter_levelplay_ad_reuse_enabled")
            val adaptersDisabled = adaptersDisabled(params, adaptersCanBeDisabled)
            val userCustomProperties = getUserCustomProperties(params)

            // Arguments after consent are positional, so they must keep the constructor's
            // declaration order or values land in the wrong properties.
            return success(
                LevelPlayInitParams(
                    verbose,
                    appKey,
                    userId,
                    enableIntegrationTestSuite,
                    autoReloadFullscreenDisabled,
                    automaticRewardedDisabled,
                    enableDebugLogs,
                    newRewardedAPIDisabled.not(),
                    consent = Consent.createFrom(params),
                    priceFloor,
                    adaptersCanBeDisabled,
                    adaptersDisabled,
                    userCustomProperties,
                    invalidAdValidationDisabled,
                    useAdFormatImpressionDisabled.not(),
                    adReuseEnabled
                )
            )
        }

        /**
         * Returns null when disabling is not allowed. Otherwise it builds a set from every key
         * with the prefix and ignores the keys' values.
         */
        private fun adaptersDisabled(params: Map<String, Any?>, adaptersCanBeDisabled: Boolean): Set<String>? {
            if (adaptersCanBeDisabled.not()) {
                return null
            }
            val rawList = params.filterKeys { it.startsWith("adapter_levelplay_") }
            // Only single-word names (e.g. "adapter_levelplay_<network>_disabled") count as disabled adapters
            return rawList
                .mapKeys {
                    // For example "adapter_levelplay_admob_disabled" becomes "admob" and is kept,
                    // while "adapter_levelplay_ad_reuse_enabled" becomes "ad_reuse_enabled" and is
                    // dropped. A key without the suffix, such as "adapter_levelplay_admob", also
                    // yields "admob".
                    val value = it.key.removePrefix("adapter_levelplay_")
                    value.removeSuffix("_disabled")
                }
                .keys.filter { it.contains("_") == false }.toSet()
        }

        /**
         * Returns the supplied properties only when the enabling key is present and the value is a
         * Map. A missing or non-map value yields an empty map, never null.
         */
        internal fun getUserCustomProperties(params: Map<String, Any?>): Map<String, Any?> {
            return if (params.containsKey("adapter_levelplay_user_custom_properties_enabled")) {
                params["adapter_user_custom_properties"] as? Map<String, Any?> ?: emptyMap()
            } else {
                emptyMap()
            }
        }
    }

    /**
     * Compares every property, including the private ones. A null adaptersDisabled is not equal to
     * an empty set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelPlayInitParams) return false

        if (verbose != other.verbose) return false
        if (appKey != other.appKey) return false
        if (userId != other.userId) return false
        if (enableIntegrationTestSuite != other.enableIntegrationTestSuite) return false
        if (autoReloadFullscreenDisabled != other.autoReloadFullscreenDisabled) return false
        if (automaticRewardedDisabled != other.automaticRewardedDisabled) return false
        if (enableDebugLogs != other.enableDebugLogs) return false
        if (useNewRewardedAPI != other.useNewRewardedAPI) return false
        if (consent != other.consent) return false
        if (priceFloor != other.priceFloor) return false
        if (adaptersCanBeDisabled != other.adaptersCanBeDisabled) return false
        if (adaptersDisabled != other.adaptersDisabled) return false
        if (userCustomProperties != other.userCustomProperties) return false
        if (invalidAdValidationDisabled != other.invalidAdValidationDisabled) return false
        if (useAdFormatImpressionCallback != other.useAdFormatImpressionCallback) return false
        if (adReuseEnabled != other.adReuseEnabled) return false

        return true
    }

    /**
     * Combines all properties with the usual multiplier of 31, and a null nullable property
     * contributes 0. Any property added to equals must be added here as well, so that equal
     * objects keep equal hashes.
     */
    override fun hashCode(): Int {
        var result = verbose.hashCode()
        result = 31 * result + appKey.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + enableIntegrationTestSuite.hashCode()
        result = 31 * result + autoReloadFullscreenDisabled.hashCode()
        result = 31 * result + automaticRewardedDisabled.hashCode()
        result = 31 * result + enableDebugLogs.hashCode()
        result = 31 * result + useNewRewardedAPI.hashCode()
        result = 31 * result + consent.hashCode()
        result = 31 * result + (priceFloor?.hashCode() ?: 0)
        result = 31 * result + adaptersCanBeDisabled.hashCode()
        result = 31 * result + (adaptersDisabled?.hashCode() ?: 0)
        result = 31 * result + userCustomProperties.hashCode()
        result = 31 * result + invalidAdValidationDisabled.hashCode()
        result = 31 * result + useAdFormatImpressionCallback.hashCode()
        result = 31 * result + adReuseEnabled.hashCode()
        return result
    }

    /**
     * Lists every property in declaration order, the private ones included.
     */
    override fun toString(): String {
        return "LevelPlayInitParams(verbose=$verbose, appKey=$appKey, userId=$userId, enableIntegrationTestSuite=$enableIntegrationTestSuite, autoReloadFullscreenDisabled=$autoReloadFullscreenDisabled, automaticRewardedDisabled=$automaticRewardedDisabled, enableDebugLogs=$enableDebugLogs, useNewRewardedAPI=$useNewRewardedAPI, consent=$consent, priceFloor=$priceFloor, adaptersCanBeDisabled=$adaptersCanBeDisabled, adaptersDisabled=$adaptersDisabled, userCustomProperties=$userCustomProperties, invalidAdValidationDisabled=$invalidAdValidationDisabled, useAdFormatImpressionCallback=$useAdFormatImpressionCallback, adReuseEnabled=$adReuseEnabled)"
    }
}
