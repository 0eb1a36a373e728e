package com.drabenex.xmediator.core.domain.banner

sealed class BannerSize {
    object Phone : BannerSize()
    object Tablet : BannerSize()
    object Mrec : BannerSize()

    /** Fills the width, up to maxWidth dp when given. */
    data class Adaptive(val maxWidth: Int? = null) : BannerSize()
}
