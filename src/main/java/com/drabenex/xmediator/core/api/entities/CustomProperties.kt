package com.drabenex.xmediator.core.api.entities

/**
 * The host's properties for one load, handed to the network with its params.
 */
data class CustomProperties(val values: Map<String, Any> = emptyMap())
