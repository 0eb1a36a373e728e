/*
 * Robolectric tests for the LevelPlay mediation network and its helpers: initialization and the
 * app-key rule, adapter creation per ad format, user id forwarding, init parameter parsing,
 * conversion extensions and the ironSource initializer. The LevelPlay and IronSource objects
 * expose counters and fields such as testSuiteLaunches and mediationType. The tests read these
 * before and after a call to see its effect. init runs the suspend initialize call synchronously
 * for tests that are not coroutines.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LevelPlayTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val app = activity.application
    private val network = XMediatorLevelPlayMediation()
    /**
     * The rewarded adapter is refused without placement_id, so these params carry both keys.
     */
    private val params = mapOf<String, Any>("app_key" to "k1", "placement_id" to "bidder/7")

    private fun init(params: Map<String, Any> = this.params) =
        runBlocking { network.initialize(params, app, WeakReference(activity)) }

    @Test
    fun bannerLoadsThroughTheLevelPlayNetwork() {
        val banner = Banner(activity, BannerSize.Phone, network, params)
        banner.load()
        ShadowLooper.idleMainLooper()
        // After a load, the banner holds the LevelPlay view as its first child.
        assertTrue(banner.getChildAt(0) is LevelPlayBannerAdView)
    }

    @Test
    fun initializeThenRefuseAnotherAppKeyAndBadParams() = runBlocking {
        assertEquals(Either.Success(Unit), init())
        assertEquals(Either.Success(true), network.isInitialized(params, app))
        // Once initialized with k1, any other app key is a re-initialization error, and a missing
        // key is invalid configuration.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), network.isInitialized(mapOf("app_key" to "k2"), app))
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.isInitialized(emptyMap(), app))
    }

    @Test
    fun theFourAdaptersAndTheirBadParams() = runBlocking {
        val ref = WeakReference(activity)
        assertTrue((network.createBannerAdapter(BannerSize.Mrec, params, app, ref) as Either.Success).value is LevelPlayBannerAdapter)
        assertTrue(network.createInterstitialAdapter(params, app, ref) is Either.Success)
        assertTrue(network.createRewardedAdapter(params, app, ref) is Either.Success)
        assertTrue(network.createNativeAdapter(params, app, ref) is Either.Success)
        // With no placement_id, the rewarded adapter is refused as invalid configuration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), network.createRewardedAdapter(mapOf("app_key" to "k1"), app, ref))
    }

    @Test
    fun onlyANonEmptyUpdatedUserIdIsForwarded() {
        init()
        network.update(MediationAdapterConfiguration(MediationAdapterProperty.Updated("u1")))
        // An empty id and NotUpdated are ignored, so the last forwarded id stays u1.
        network.update(MediationAdapterConfiguration(MediationAdapterProperty.Updated("")))
        network.update(MediationAdapterConfiguration(MediationAdapterProperty.NotUpdated))
        assertEquals("u1", LevelPlay.userId)
    }

    @Test
    fun storedTestSuiteFlagLaunchesTheSuiteAtTheNextInitializationOnce() {
        init()
        // Only stores a flag: the suite launches on the next initialize, and the third initialize
        // launches nothing.
        activity.openIntegrationTestSuite()
        val launches = LevelPlay.testSuiteLaunches
        init()
        init()
        assertEquals(launches + 1, LevelPlay.testSuiteLaunches)
    }

    @Test
    fun initParamsFlagsInversionsDisabledAdaptersAndCustomProperties() {
        // The values mix a number, upper- and mixed-case strings, booleans and a null, and the
        // parser accepts them all.
        val parsed = (LevelPlayInitParams.createFrom(mapOf(
            "app_key" to 5,
            "test" to "TRUE",
            "user_consent" to "True",
            "adapter_levelplay_adapters_can_be_disabled" to "false",
            "adapter_levelplay_unity_disabled" to true,
            "adapter_levelplay_meta" to true,
            "adapter_levelplay_use_ad_format_impression_disabled" to "false",
            "adapter_levelplay_user_custom_properties_enabled" to null,
            "adapter_user_custom_properties" to mapOf("tier" to 2)
        )) as Either.Success).value
        // A non-string app key is kept as its text form.
        assertEquals("5", parsed.appKey)
        // The string "True" counts as consent, while doNotSell stays unset when it is not given.
        assertEquals(Consent(hasUserConsent = true, doNotSell = null), parsed.consent)
        assertTrue(parsed.invalidAdValidationDisabled)
        assertFalse(parsed.useAdFormatImpressionCallback)
        assertEquals(setOf("unity", "meta"), parsed.adaptersDisabled)
        assertEquals(mapOf("tier" to 2), parsed.userCustomProperties)

        // Without the other flags, the custom properties given here are not kept, no adapters are
        // disabled and invalid-ad validation stays on.
        val plain = (LevelPlayInitParams.createFrom(mapOf("app_key" to "k", "adapter_user_custom_properties" to mapOf("a" to 1))) as Either.Success).value
        assertNull(plain.adaptersDisabled)
        assertFalse(plain.invalidAdValidationDisabled)
        assertTrue(plain.userCustomProperties.isEmpty())
        // The new rewarded API is on by default, as toString reports.
        assertTrue(plain.toString().contains("useNewRewardedAPI=true"))
    }

    @Test
    fun extensionHelpers() {
        // LevelPlayToggles is global state; the same info is checked with validation on and then
        // off.
        LevelPlayToggles.invalidAdValidationEnabled = true
        val info = LevelPlayAdInfo("u", " ", 0.0025, null)
        // eCPM is revenue times 1000: 0.0025 gives 2.5, and 0.002 below gives 2.
        assertEquals(2.5f, info.getEcpm())
        // The same info counts as invalid only while validation is enabled.
        assertTrue(info.isInvalid())
        LevelPlayToggles.invalidAdValidationEnabled = false
        assertFalse(info.isInvalid())
        // A missing eCPM adds no extras; a present one goes under reported_ecpm.
        assertEquals(emptyMap<String, Any>(), (null as Float?).toExtrasMap())
        assertEquals(mapOf("reported_ecpm" to 2.5f), 2.5f.toExtrasMap())
        assertSame(LevelPlayAdSize.LEADERBOARD, BannerSize.Tablet.toLevelPlayAdSize(activity))
        // An adaptive width of 800 maps to a LevelPlay size 90 high.
        assertEquals(90, BannerSize.Adaptive(800).toLevelPlayAdSize(activity)!!.height)
        assertEquals("title: T, advertiser: A, body: B, callToAction: C, icon: null }",
            LevelPlayNativeAd("T", "A", "B", "C", null).x3mDescription())
        // A null AdInfo converts to zero eCPM without failing, and a present one reports its
        // network under reported_sub_network.
        assertEquals(0f, (null as AdInfo?).toAdapterImpressionInfo().ecpm)
        assertEquals(mapOf("reported_sub_network" to "n"), AdInfo("n", 0.001).toAdapterImpressionInfo().extras)
        val impression = LevelPlayImpressionData(0.002, "n", "exact").toAdapterImpressionInfo()
        assertEquals(2f, impression.ecpm)
        assertEquals("exact", impression.extras["revenue_precision"])
        // An ad blocked by ad quality expires with a BlockedByAdQuality reason that carries the
        // block reason.
        val expiration = AdQualityAdBlockedInfo("fraud", mapOf("k" to 1)).toAdapterExpirationInfo()
        assertEquals(ExpirationReason.BlockedByAdQuality("fraud"), expiration.reason)
        val validations = LevelPlay.integrationValidations
        activity.validateIntegration()
        assertEquals(validations + 1, LevelPlay.integrationValidations)
        assertEquals(50, network.calculateAdaptiveHeight(activity, 320, 320))
    }

    @Test
    fun ironSourceInitializesOnceRefusesAnotherKeyAndOwnsTheSdk() = runBlocking {
        // isInitialized is false before initialize and true for the same key afterwards, and a
        // different key is a re-initialization error.
        val initializer = IronSourceInitializer()
        assertEquals(Either.Success(false), initializer.isInitialized(mapOf("app_key" to "k1"), app))
        assertEquals(Either.Success(Unit), initializer.initialize(mapOf("app_key" to "k1", "mediation_name" to "X"), app))
        assertEquals(Either.Success(true), initializer.isInitialized(mapOf("app_key" to "k1"), app))
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), initializer.isInitialized(mapOf("app_key" to "k2"), app))
        // initialize sets the mediation name from params and installs
        // IronSourceInterstitialManager as the SDK's interstitial listener.
        assertEquals("X", IronSource.mediationType)
        assertSame(IronSourceInterstitialManager, IronSource.interstitialListener)
        // A blank app key makes initialize fail.
        assertTrue(IronSourceInitializer().initialize(mapOf("app_key" to " "), app) is Either.Error)
        // Once this initializer has set up the SDK, checkInit called with String's class reports
        // ReInitialization.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), IronSourceSdkInitChecker.checkInit(String::class.java))
    }
}
