package games.my.mrgs.internal;

import androidx.annotation.NonNull;

/**
 * Each constant pairs a package path with a class simple name. Modules report the simple name as
 * their name (see the showcase module's getName), so renaming one changes what the module reports.
 */
public enum MRGSModules {

    /**
     * Mob tracking module.
     */
    MOB_TRACKING("games.my.mrgs.mobtracking", "MRGSMobTrackingModuleProxy"),

    /**
     * Billing module.
     */
    BILLING("games.my.mrgs.billing", "MRGSBillingModule"),

    /**
     * Didomi module.
     */
    DIDOMI("games.my.mrgs.didomi.internal", "MRGSDidomiModule"),

    /**
     * Store billing module.
     */
    STORE_BILLING("games.my.mrgs.billing.store", "MRGSBillingStoreModuleProxy"),

    /**
     * Catappult billing module.
     */
    CATAPPULLT_BILLING("games.my.mrgs.billing.catappult.internal", "MRGSBillingCatappultModule"),

    /**
     * Notifications module.
     */
    NOTIFICATIONS("games.my.mrgs.notifications.internal", "MRGSNotificationsModule"),

    /**
     * Store notifications module.
     */
    STORE_NOTIFICATIONS("games.my.mrgs.notifications.store", "MRGSNotificationsStoreModuleProxy"),

    /**
     * GDPR module.
     */
    GDPR("games.my.mrgs.gdpr.internal", "MRGSGDPRModule"),

    PRIVACY("games.my.mrgs.privacy.internal", "MRGSPrivacyModule"),

    /**
     * A module that provides MyGames support in the game.
     */
    MY_GAMES_SUPPORT("games.my.mrgs.support.internal", "MRGSMyGamesSupportModule"),

    /**
     * Analytics module.
     */
    ANALYTICS("games.my.mrgs.analytics.internal", "MRGSAnalyticsModule"),

    /**
     * Firebase module.
     */
    FIREBASE("games.my.mrgs.firebase.internal", "MRGSFirebaseModule"),

    /**
     * Advertising module.
     */
    ADVERTISING("games.my.mrgs.advertising.internal", "MRGSAdvertisingModule"),

    /**
     * MAX module.
     */
    APPLOVIN_SOURCE("games.my.mrgs.applovin.internal", "MRGSAppLovinModule"),

    /**
     * x3m.ads module.
     */
    WELDEDOR("games.my.mrgs.weldedor.internal", "MRGSX3MAdsModule"),

    /**
     * ironSource module.
     */
    IRON_SOURCE("games.my.mrgs.ironsource.internal", "MRGSIronSourceModule"),

    /**
     * GameCenter module.
     */
    GAME_CENTER("games.my.mrgs.gc", "MRGSGameCenterModule"),

    /**
     * Authentication module.
     */
    AUTHENTICATION("games.my.mrgs.authentication.internal", "MRGSAuthenticationModule"),

    /**
     * Amazon authentication module.
     */
    AUTHENTICATION_AMAZON("games.my.mrgs.authentication.amazon.internal", "MRGSAuthenticationAmazonModule"),

    /**
     * Facebook authentication module.
     */
    AUTHENTICATION_FB("games.my.mrgs.authentication.facebook.internal", "MRGSFacebookAuthenticationModule"),

    /**
     * Google SignIn authentication module.
     */
    AUTHENTICATION_GOOGLE_SIGN_IN("games.my.mrgs.authentication.google.signin.internal", "MRGSGoogleSignInModule"),

    /**
     * Google Play Game authentication module.
     */
    AUTHENTICATION_GOOGLE_PLAY_GAMES("games.my.mrgs.authentication.google.play.internal", "MRGSGooglePlayGameModule"),

    /**
     * InTouch authentication module
     */
    IN_TOUCH("games.my.mrgs.authentication.intouch", "MRGSInTouchModuleProxy"),

    /**
     * InTouchId module
     */
    IN_TOUCH_ID("games.my.mrgs.authentication.intouchid", "MRGSInTouchIdModuleProxy"),

    /**
     * RecSys module.
     */
    REC_SYS("games.my.mrgs.recsys.internal", "MRGSRecommendationsModule"),

    /**
     * Showcase module.
     */
    SHOWCASE("games.my.mrgs.showcase.internal", "MRGSShowcaseModule"),

    UMP("games.my.mrgs.ump.internal", "MRGSUmpModule"),

    /**
     * Zone Play module.
     */
    ZONE_PLAY("games.my.mrgs.zone.play.internal", "MRGSZonePlayModule"),

    /**
     * OEG module
     */

    OEG("games.my.mrgs.oeg.internal", "MRGSOEGModule"),

    /**
     * This semicolon ends the constant list. It is required because fields and methods follow.
     */
    ;

    @NonNull
    public final String moduleName;
    @NonNull
    public final String path;

    /**
     * The arguments come in path-then-name order, the reverse of the field declarations. New
     * constants must list the package first.
     */
    MRGSModules(@NonNull String path, @NonNull String moduleName) {
        this.path = path;
        this.moduleName = moduleName;
    }

    /**
     * Joins the package and class into a fully qualified class name. Example: BILLING gives
     * "games.my.mrgs.billing.MRGSBillingModule".
     */
    @NonNull
    public String fullName() {
        return path + "." + moduleName;
    }
}
