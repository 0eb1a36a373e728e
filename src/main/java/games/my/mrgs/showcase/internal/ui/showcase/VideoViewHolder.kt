/*
 * Adds a hidden video view to the banner that is shown only while playing. After each setImage, a
 * file must be set again before playVideo has any effect.
 */
package games.my.mrgs.showcase.internal.ui.showcase

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import games.my.mrgs.showcase.internal.data.Image
import java.io.File

/** A banner whose campaign has a video: it plays over the image once the file is set. */
class VideoViewHolder(parent: ViewGroup) : ImageViewHolder(parent) {
    val videoView = VideoView(parent.context)
    private var videoFile: File? = null

    init {
        videoView.visibility = View.GONE
        // Index 1 places the video above the image but below the resolution text.
        frame.addView(videoView, 1, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** A new image is a new bind: the video of the one before is stopped and dropped. */
    override fun setImage(image: Image) {
        super.setImage(image)
        videoFile = null
        stopVideo()
    }

    fun setVideoFile(file: File?) {
        videoFile = file
        file?.let { videoView.setVideoURI(Uri.fromFile(it)) }
    }

    fun playVideo() {
        // Without a file nothing plays, and the image stays visible.
        if (videoFile == null) return
        videoView.visibility = View.VISIBLE
        videoView.start()
    }

    fun stopVideo() {
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        // Setting the URI again after stopPlayback lets a later playVideo start the same file.
        videoFile?.let { videoView.setVideoURI(Uri.fromFile(it)) }
    }
}
