package games.my.mrgs.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Initialization params for AppsFlyer module
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class MRGSAppsFlyerParams implements MRGSModuleParams {

    // Fixed at construction. init() rejects null or empty keys, but the package-private
    // constructors below do not check, so callers inside the package must pass a valid key.
    @NonNull
    private final String devKey;
    @Nullable
    private String appInviteOneLink;

    private boolean isDebuggable = false;
    private boolean isForwardMetricsEnabled = false;
    private boolean isForwardPaymentsEnabled = true;
    private boolean shouldUseDeviceIdAsUserId = false;
    // Defaults: only isForwardPaymentsEnabled and unifiedDeepLinkingEnabled start as true; every
    // other flag starts as false and waitForTCF starts at 0.
    private boolean waitForCustomerUserIdEnabled = false;

    private boolean unifiedDeepLinkingEnabled = true;
    private boolean isUninstallMeasurementEnabled = false;

    /**
     *  Waiting amount in seconds for TCF string from CMP.
     *  Setting this property to non-zero value enables "IABTCF" auto collecting.
     */
    private int waitForTCF = 0;

    /**
     * Returns a module params instance
     *
     * @param devKey unique developer key. Must be not null or empty.
     * @return instance of AppsFlyer module params
     *
     * @throws IllegalArgumentException if devKey is null or empty
     */
    @NonNull
    public static MRGSAppsFlyerParams init(@NonNull String devKey) {
        // Fails before any instance exists, so a public caller can never hold params with an empty
        // devKey.
        Preconditions.checkStringNotEmpty(devKey, "AppsFlyer devKey cannot be null or empty.");
        return new MRGSAppsFlyerParams(devKey);
    }

    // Performs no validation; only init() enforces the non-empty rule.
    MRGSAppsFlyerParams(@NonNull String devKey) {
        this.devKey = devKey;
    }

    // Every field must be copied here. A field added to the class but left out of this constructor
    // silently falls back to its default in copy().
    MRGSAppsFlyerParams(@NonNull MRGSAppsFlyerParams otherParams) {
        this.devKey = otherParams.devKey;
        this.appInviteOneLink = otherParams.appInviteOneLink;
        this.isDebuggable = otherParams.isDebuggable;
        this.isForwardMetricsEnabled = otherParams.isForwardMetricsEnabled;
        this.isForwardPaymentsEnabled = otherParams.isForwardPaymentsEnabled;
        this.shouldUseDeviceIdAsUserId = otherParams.shouldUseDeviceIdAsUserId;
        this.waitForCustomerUserIdEnabled = otherParams.waitForCustomerUserIdEnabled;

        this.unifiedDeepLinkingEnabled = otherParams.unifiedDeepLinkingEnabled;
        this.isUninstallMeasurementEnabled = otherParams.isUninstallMeasurementEnabled;

        this.waitForTCF = otherParams.waitForTCF;
    }

    /**
     * Returns a profile key of Appsflyer.
     *
     * @return profile key of Appsflyer
     */
    @NonNull
    public String getDevKey() {
        return devKey;
    }

    /**
     * Returns onelink uri for invite module
     *
     * @return please use value OneLinkId from AppsFlyer Settings
     */
    @Nullable
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    /**
     * Set onelink uri for invite module
     *
     * @param inviteOnelinkId value for OneLinkId from AppsFlyer Settings
     */
    public void setAppInviteOneLink(@Nullable String inviteOnelinkId) {
        this.appInviteOneLink = inviteOnelinkId;
    }

    /**
     * Checks whether debugging mode is enabled.
     *
     * @return true if debugging mode is enabled. Default value is false.
     */
    public boolean isDebuggable() {
        return isDebuggable;
    }

    /**
     * Sets debugging mode.
     * You must disable debugging mode in the release version of your application.
     * To disable debugging mode while building release version of your application, you can include a build variable.
     * See Android {@link BuildConfig#DEBUG} parameter in {@link BuildConfig} documentation for details.
     *
     * @param isDebuggable is a boolean value to enable or disable debugging mode
     */
    public void setDebuggable(boolean isDebuggable) {
        this.isDebuggable = isDebuggable;
    }

    /**
     * Checks if the SDK forwards insight events.
     *
     * @return SDK forwards insight events switch is <code>true</code> or <code>false</code>.
     * Default value is false.
     */
    public boolean isForwardMetricsEnabled() {
        return isForwardMetricsEnabled;
    }

    /**
     * Sets whether the SDK forwards insight events.
     *
     * @param isForwardMetricsEnabled new state of the forwarding insight events switch.
     */
    public void setForwardMetricsEnabled(boolean isForwardMetricsEnabled) {
        this.isForwardMetricsEnabled = isForwardMetricsEnabled;
    }

    /**
     * Checks whether {@link MRGSInsightEvent#BUY},
     * {@link MRGSInsightEvent#PAY}, {@link MRGSInsightEvent#SPEND_VC}, {@link MRGSInsightEvent#INIT_PURCHASE} insight events are forwarded or not.
     *
     * @return <code>true</code> if the insight events forwarding is enabled; <code>false</code> otherwise. Default value is true.
     */
    public boolean isForwardPaymentsEnabled() {
        return isForwardPaymentsEnabled;
    }

    /**
     * Sets whether {@link MRGSInsightEvent#BUY},
     * {@link MRGSInsightEvent#PAY}, {@link MRGSInsightEvent#SPEND_VC}, {@link MRGSInsightEvent#INIT_PURCHASE} insight events are forwarded or not.
     *
     * @param isForwardPaymentsEnabled <code>true</code> to enable insight events forwarding; <code>false</code> otherwise.
     */
    public void setForwardPaymentsEnabled(boolean isForwardPaymentsEnabled) {
        this.isForwardPaymentsEnabled = isForwardPaymentsEnabled;
    }

    /**
     * Checks whether to use deviceId (adId) for customerUserId
     *
     * @return <code>true</code> if the deviceId (adId) is used for customerUserId; <code>false</code> otherwise - default
     */
    public boolean shouldUseDeviceIdAsUserId() {
        return shouldUseDeviceIdAsUserId;
    }

    /**
     * Sets whether deviceId will be used for customer user id or not
     *
     * @param shouldUseDeviceIdAsUserId true - use device id, false otherwise
     */
    public void setUseDeviceIdAsUserId(boolean shouldUseDeviceIdAsUserId) {
        this.shouldUseDeviceIdAsUserId = shouldUseDeviceIdAsUserId;
    }

    /**
     * Allows use Cloud value of customerUserId or wait when user sets it in the game side
     *
     * @return true if the flag is set, false otherwise
     */
    public boolean getWaitForCustomerUserIdEnabled() {
        return waitForCustomerUserIdEnabled;
    }

    /**
     * Sets whether AppsFlyer will use customer user id from cloud properties (e.g. MyGames)
     *
     * @param waitForCustomerUserIdEnabled true if the flag is set, false otherwise
     */
    public void setWaitForCustomerUserIdEnabled(boolean waitForCustomerUserIdEnabled) {
        this.waitForCustomerUserIdEnabled = waitForCustomerUserIdEnabled;
    }

    /**
     * Return true if unified deep linking enabled
     *
     */
    public boolean isUnifiedDeepLinkingEnabled() {
        return unifiedDeepLinkingEnabled;
    }

    /**
     * Enables unified deep linking on AppsFlyer
     */
    public void setUnifiedDeepLinkingEnabled(boolean unifiedDeepLinkingEnabled) {
        this.unifiedDeepLinkingEnabled = unifiedDeepLinkingEnabled;
    }

    /**
     * Waiting amount in seconds for TCF string from CMP.
     * Setting this property to non-zero value enables "IABTCF" auto collecting.
     *
     * @return amount of seconds for TCF string from CMP
     */
    public int getWaitForTCF() {
        return waitForTCF;
    }

    /**
     * Waiting amount in seconds for TCF string from CMP.
     * Setting this property to non-zero value enables "IABTCF" auto collecting.
     *
     * @param waitForTCF - amount of seconds for TCF string from CMP
     */
    public void setWaitForTCF(int waitForTCF) {
        // No range check: zero, negative or very large values are stored as given.
        this.waitForTCF = waitForTCF;
    }

    /**
     * Set uninstall measurement status
     */
    public void setUninstallMeasurementEnabled(boolean uninstallMeasurementEnabled) {
        isUninstallMeasurementEnabled = uninstallMeasurementEnabled;
    }

    /**
     * Get uninstall measurement status
     */
    public boolean isUninstallMeasurementEnabled() {
        return isUninstallMeasurementEnabled;
    }

    /**
     * Creates a copy of params
     *
     * @return a new instance of parameters with copied fields
     */
    @NonNull
    @Override
    public MRGSAppsFlyerParams copy() {
        // Returns a separate instance, so setters called on the copy do not change this one, and
        // the reverse holds too.
        return new MRGSAppsFlyerParams(this);
    }

    @NonNull
    @Override
    public String toString() {
        // Only devKey passes through MRGSStringUtils.cutCredentials. Every other field is printed
        // as is, and an unset appInviteOneLink prints as 'null'.
        return "MRGSAppsFlyerParams{" +
                "devKey='" + MRGSStringUtils.cutCredentials(devKey) + '\'' +
                ", appInviteOneLink='" + appInviteOneLink + '\'' +
                ", isDebuggable=" + isDebuggable +
                ", isForwardMetricsEnabled=" + isForwardMetricsEnabled +
                ", isForwardPaymentsEnabled=" + isForwardPaymentsEnabled +
                ", useDeviceIdAsUserId=" + shouldUseDeviceIdAsUserId +
                ", waitForCustomerUserIdEnabled=" + waitForCustomerUserIdEnabled +
                ", unifiedDeepLinkingEnabled=" + unifiedDeepLinkingEnabled +
                ", isUninstallMeasurementEnabled=" + isUninstallMeasurementEnabled +
                ", waitForTCF=" + waitForTCF +
                '}';
    }
}
