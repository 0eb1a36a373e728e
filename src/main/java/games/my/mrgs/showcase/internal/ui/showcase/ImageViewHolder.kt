/*
 * Builds a banner view in code: a frame as tall as the list holds the image and, at its bottom, a
 * text for the resolution. Subclasses add views to frame and may override setImage.
 */
package games.my.mrgs.showcase.internal.ui.showcase

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import games.my.mrgs.showcase.internal.data.Image

/** A banner: the campaign's image, and its resolution in debug mode. */
open class ImageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {
    protected val frame = itemView as FrameLayout
    val imageView = ImageView(parent.context)
    val resolutionView = TextView(parent.context)
    /**
     * The last Image passed to setImage, or null before the first bind.
     */
    var image: Image? = null
        private set

    init {
        frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frame.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Added after the image, so the frame draws it on top of the image.
        frame.addView(resolutionView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    open fun setImage(image: Image) {
        this.image = image
        imageView.setImageDrawable(image.drawable)
    }

    fun setResolution(text: String) {
        resolutionView.text = text
    }
}
