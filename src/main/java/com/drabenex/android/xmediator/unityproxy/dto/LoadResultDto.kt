package com.drabenex.android.xmediator.unityproxy.dto

/**
 * Passed to the Unity proxy listeners; nothing reads its content yet, so it holds none.
 */
class LoadResultDto
