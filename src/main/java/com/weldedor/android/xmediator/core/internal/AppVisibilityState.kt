/*
 * Whether the app is in the foreground or the background, which the banner uses to decide when its
 * retry timer may run.
 */
package com.weldedor.android.xmediator.core.internal

enum class AppVisibilityState {
    Foreground,
    Background
}
