/*
 * Logging goes straight to android.util.Log with a tag made of a fixed prefix and the category's
 * name. Levels map one to one to Log priorities.
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log

data class Category(val name: String) {
    companion object {
        /**
         * The category the LevelPlay and IronSource classes log under.
         */
        val LevelPlay = Category("LevelPlay")
    }
}

enum class Level(val priority: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    ERROR(Log.ERROR)
}

/**
 * XMediator's log, through android.util.Log with the category as tag.
 */
object XMediatorLogger {
    fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda is always evaluated, since no level is filtered out before
        // Log.println.
        Log.println(level.priority, "XMediator/${category.name}", message())
    }

    fun error(category: Category, message: () -> String) = log(category, Level.ERROR, message)

    fun info(category: Category, message: () -> String) = log(category, Level.INFO, message)
}
