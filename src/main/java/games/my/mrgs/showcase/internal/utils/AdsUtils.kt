/*
 * Holds the showcase's shared image quality enum.
 */
package games.my.mrgs.showcase.internal.utils

object AdsUtils {
    /** Which of a campaign's images is cached. */
    enum class QUALITY { LOW, HIGH }
}
