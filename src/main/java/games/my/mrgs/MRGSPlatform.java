/*
 * Names the platforms the service can run on: Android and iOS.
 */
package games.my.mrgs;

/** The platforms the service runs on. */
public enum MRGSPlatform {
    ANDROID,
    IOS
}
