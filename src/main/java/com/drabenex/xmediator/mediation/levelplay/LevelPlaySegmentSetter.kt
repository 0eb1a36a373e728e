/*
 * Copies the user's custom properties onto a segment as text and hands it to the SDK.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlaySegment

/** Hands the user's custom properties to the SDK as its segment. */
object LevelPlaySegmentSetter {
    fun configure(userCustomProperties: Map<String, Any?>) {
        // An empty map sets no segment at all, so any segment set earlier stays in place.
        if (userCustomProperties.isEmpty()) return
        val segment = LevelPlaySegment()
        // Each value is stored as its text, so a null value becomes the string "null".
        userCustomProperties.forEach { (key, value) -> segment.setCustom(key, value.toString()) }
        LevelPlay.setSegment(segment)
    }
}
