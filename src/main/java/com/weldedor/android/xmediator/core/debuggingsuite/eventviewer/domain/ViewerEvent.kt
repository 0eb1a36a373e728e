/*
 * An event buffer for the debugging viewer. Loggers append events to one process-wide list that
 * readers can go through while writes continue.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import java.util.concurrent.CopyOnWriteArrayList

/**
 * One event shown by the event viewer.
 */
data class ViewerEvent(val source: String, val detail: String?, val type: Type, val payload: Map<String, Any?>) {
    enum class Type {
        Loading
    }
}

/** The event viewer's events, in memory. */
object EventViewer {
    /**
     * CopyOnWriteArrayList lets any thread append while readers go through a snapshot without
     * locking.
     */
    val events = CopyOnWriteArrayList<ViewerEvent>()
}

class PayloadFactory(private val values: () -> Map<String, Any?>) {
    fun build() = values()
}

/** Logs one source's events to the event viewer. */
class EventLogger(val eventSource: String, val payloadFactory: PayloadFactory) {
    /**
     * The event is stored with exactly the values passed in.
     */
    fun logEvent(source: String, detail: String?, type: ViewerEvent.Type, payload: Map<String, Any?>) {
        EventViewer.events += ViewerEvent(source, detail, type, payload)
    }
}
