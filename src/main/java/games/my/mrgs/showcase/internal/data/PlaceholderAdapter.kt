/*
 * Base adapter for the showcase lists. Every bound holder shows a dark grey placeholder until a
 * subclass sets the real image.
 */
package games.my.mrgs.showcase.internal.data

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.RecyclerView
import games.my.mrgs.showcase.internal.ui.showcase.ImageViewHolder

/** Binds a plain placeholder first; subclasses put the content over it. */
abstract class PlaceholderAdapter : RecyclerView.Adapter<ImageViewHolder>() {
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.setImage(Image(ColorDrawable(Color.DKGRAY), null))
    }
}
