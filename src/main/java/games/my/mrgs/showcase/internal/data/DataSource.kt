/*
 * Backs the showcase list. onStart queues one task per campaign on a single shared thread, which
 * downloads the missing low and high images and the video into a cache folder and posts progress,
 * completion or failure to the delegate. getImage and getVideo read only what is already cached,
 * so they give a placeholder or null until files arrive. Each URL maps to one cache file name, so
 * files downloaded once are reused by later screens.
 */
package games.my.mrgs.showcase.internal.data

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import games.my.mrgs.showcase.internal.utils.AdsUtils
import games.my.mrgs.utils.MRGSImageUtils
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * The campaigns' files: downloads each one's images and video into the cache and tells its
 * delegate, on the main thread, how it goes.
 */
class DataSource(context: Context, private val campaigns: List<Campaign>) {
    enum class ContentType { IMAGE, VIDEO }

    interface SourceUpdateListener {
        fun onItemChanged(position: Int)
        fun onItemFailed(campaign: Campaign?, message: String?)
        fun onProgress(position: Int, progress: Int)
    }

    private val cacheDir = File(context.cacheDir, "mrgs_showcase")
    private val resources = context.resources
    private val main = Handler(Looper.getMainLooper())
    @Volatile
    private var delegate: SourceUpdateListener? = null

    fun setDelegate(delegate: SourceUpdateListener?) {
        this.delegate = delegate
    }

    /** Downloads what is not cached yet. */
    fun onStart() {
        campaigns.forEachIndexed { position, campaign ->
            val urls = listOfNotNull(campaign.lowImageUrl, campaign.highImageUrl, campaign.videoUrl)
            executor.execute {
                try {
                    urls.forEachIndexed { index, url ->
                        val file = file(url)
                        if (!file.isFile) download(url, file)
                        // Progress is the share of files done. For example, with three URLs it
                        // goes 33, 66, 100, and with two it goes 50, 100.
                        main.post { delegate?.onProgress(position, 100 * (index + 1) / urls.size) }
                    }
                    main.post { delegate?.onItemChanged(position) }
                } catch (e: Exception) {
                    main.post { delegate?.onItemFailed(campaign, e.message) }
                }
            }
        }
    }

    fun onStop() = Unit

    fun getSize() = campaigns.size

    fun getContentType(position: Int) =
        if (campaigns[position].videoUrl != null) ContentType.VIDEO else ContentType.IMAGE

    /** The best cached image scaled to fit, else a plain placeholder. */
    fun getImage(maxWidth: Int, maxHeight: Int, position: Int): Image {
        val campaign = campaigns[position]
        // High quality is tried first, so a cached high image wins over the low one.
        for ((url, quality) in listOf(campaign.highImageUrl to AdsUtils.QUALITY.HIGH, campaign.lowImageUrl to AdsUtils.QUALITY.LOW)) {
            val path = file(url).takeIf { it.isFile }?.path ?: continue
            val size = MRGSImageUtils.getBitmapSize(path)
            // A file whose size can't be read falls through to the next quality. maxOf keeps each
            // target dimension at least 1 pixel.
            val bitmap = if (size.isEmpty) null else
                MRGSImageUtils.loadScaledBitmapFromFilePath(path, size.width(), size.height(), maxOf(1, maxWidth), maxOf(1, maxHeight))
            if (bitmap != null) return Image(BitmapDrawable(resources, bitmap), quality)
        }
        return Image(ColorDrawable(Color.DKGRAY), null)
    }

    fun getVideo(position: Int): File? = campaigns[position].videoUrl?.let { file(it) }?.takeIf { it.isFile }

    /**
     * The name joins the URL's hash in hex with its last path segment, so two URLs ending in the
     * same file name get different names unless their hashes match.
     */
    private fun file(url: String) = File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.substringAfterLast('/'))

    private companion object {
        /** One download at a time, for every screen. */
        val executor = Executors.newSingleThreadExecutor()
    }

    private fun download(url: String, file: File) {
        cacheDir.mkdirs()
        // Downloads into a .part file and renames it afterwards, so the name that isFile checks
        // appears only once the copy has finished.
        val part = File(file.path + ".part")
        URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        part.renameTo(file)
    }
}
