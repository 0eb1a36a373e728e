/*
 * Holds the log category the core classes, such as the banner, log under.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal object LogTag {
    val category = Category("Core")
}
