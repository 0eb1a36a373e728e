/*
 * The sizes a banner can request; each adapter turns them into its own SDK's sizes.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class BannerSize {
    data object Phone : BannerSize()
    data object Tablet : BannerSize()
    data object Mrec : BannerSize()

    /** Fills the width, up to maxWidth dp when given. */
    data class Adaptive(val maxWidth: Int? = null) : BannerSize()
}
