/*
 * A scroll listener that reports each newly first fully visible banner once. It ignores repeats
 * and moments when no item is fully visible.
 */
package games.my.mrgs.showcase.internal.data

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Calls back with the first completely visible position when it changes, while enabled. */
class OnBannerPositionChangedListener(private val onChanged: (Int) -> Unit) : RecyclerView.OnScrollListener() {
    private var enabled = true
    /**
     * The last reported position. It is reset in setEnabled so the first scroll afterwards reports
     * again, even at the same position.
     */
    private var last = RecyclerView.NO_POSITION

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        last = RecyclerView.NO_POSITION
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Null when the layout manager isn't linear, in which case nothing is reported.
        val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
        if (enabled && position != null && position != RecyclerView.NO_POSITION && position != last) {
            last = position
            onChanged(position)
        }
    }
}
