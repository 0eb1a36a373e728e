/*
 * Keeps the context and the load params for a native ad, with no behaviour of its own.
 */
package com.drabenex.xmediator.mediation.levelplay.nativead

import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdAdapter
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams

class LevelPlayNativeAdapter(val context: Context, val params: LevelPlayLoadParams) : NativeAdAdapter
