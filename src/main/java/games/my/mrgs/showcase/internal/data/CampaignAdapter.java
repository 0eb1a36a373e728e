/*
 * Shows the DataSource's campaigns in a RecyclerView as image or video banners, and registers
 * itself as the source's listener so item changes, progress and failures trigger rebinds. A scroll
 * listener reports the first completely visible position. The adapter then stops the video that
 * was playing and plays the one at that position. In greed mode every item is bound as an image
 * and scroll tracking is off. The big-screen flag, set when more than two items fit completely,
 * makes the trailing videos start or stop together once the visible window reaches the end of the
 * list. onStart and onStop attach and detach the adapter from the source.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.metrics.AdsEvents;
import games.my.mrgs.showcase.internal.ui.showcase.ImageViewHolder;
import games.my.mrgs.showcase.internal.ui.showcase.VideoViewHolder;
import games.my.mrgs.showcase.internal.utils.AdsUtils;

import java.io.File;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class CampaignAdapter extends PlaceholderAdapter implements DataSource.SourceUpdateListener {

    private static final int TYPE_VIEW_HOLDER_IMAGE = 0;
    private static final int TYPE_VIEW_HOLDER_VIDEO = 1;

    @NonNull
    private final DataSource dataSource;
    private final Context context;
    @Nullable
    private RecyclerView recyclerView;
    private final boolean isDebugMode;
    /**
     * Last position reported as first completely visible; -1 means none yet.
     */
    private int firstCompleteVisibleItemPosition = -1;
    /**
     * Position whose video was last started; -1 means no video is playing.
     */
    private int visibleVideoPosition = -1;
    private boolean isGreedMode = false;  // means that there is one banner on screen
    private boolean isBigScreen = false;  // means that more than two banners can be completely visible at the same time
    /**
     * Kept in a field so the same instance can be enabled, added on attach and removed on detach.
     */
    private final OnBannerPositionChangedListener onBannerPositionChangedListener =
            new OnBannerPositionChangedListener(this::onVisibleItemPositionChanged);

    public CampaignAdapter(@NonNull Context context, @NonNull DataSource dataSource, boolean isDebugMode) {
        this.context = context;
        this.dataSource = dataSource;
        this.dataSource.setDelegate(this);
        this.isDebugMode = isDebugMode;
    }

    /**
     * Resets both tracked positions and the big-screen flag so they are worked out again, and
     * turns scroll tracking off while greed mode is on.
     */
    public void enableGreedMode(boolean enabled) {
        isBigScreen = false;
        isGreedMode = enabled;
        visibleVideoPosition = -1;
        firstCompleteVisibleItemPosition = -1;
        onBannerPositionChangedListener.setEnabled(!enabled);
    }

    public void onStart() {
        // Registers the delegate again because onStop cleared it.
        dataSource.setDelegate(this);
        dataSource.onStart();
        if (visibleVideoPosition != -1) {
            // Rebinding the playing video's item brings it back to onBindViewHolder. There its
            // position equals the tracked one, so updateVideoBanner starts it again.
            notifyItemChanged(visibleVideoPosition);
        }
    }

    public void onStop() {
        dataSource.onStop();
        // The source is stopped first, then detached, so no updates arrive after this.
        dataSource.setDelegate(null);
    }

    @Override
    public int getItemCount() {
        return dataSource.getSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Outside greed mode only, so in greed mode video campaigns are shown as plain images.
        if (!isGreedMode &&
                dataSource.getContentType(position) == DataSource.ContentType.VIDEO) {
            return TYPE_VIEW_HOLDER_VIDEO;
        }
        return TYPE_VIEW_HOLDER_IMAGE;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_VIEW_HOLDER_IMAGE:
                return new ImageViewHolder(parent);
            case TYPE_VIEW_HOLDER_VIDEO:
                return new VideoViewHolder(parent);
            default:
                // Only the two type constants above are ever returned by getItemViewType.
                throw new IllegalStateException("Unknown view type: " + viewType);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(onBannerPositionChangedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Until the adapter is attached, nothing is loaded beyond the base bind.
        if (recyclerView != null) {
            float maxAspectRatio = ResourcesCompat.getFloat(context.getResources(),
                    R.dimen.mrgs_showcase_banner_max_width_ratio);
            // Both limits come from the list height. For example, a height of 600 with a ratio of
            // 1.5 gives a maximum of 900 by 600.
            int maxWidth = (int) (recyclerView.getHeight() * maxAspectRatio);
            int maxHeight = recyclerView.getHeight();
            Image image = dataSource.getImage(maxWidth, maxHeight, position);
            holder.setImage(image);
            if (isDebugMode) {
                holder.setResolution(resolutionText(image));
            }
            if (holder instanceof VideoViewHolder) {
                // The video file is set only when the high-quality image is cached; otherwise the
                // video holder shows just the image.
                if (image.quality == AdsUtils.QUALITY.HIGH) {
                    File video = dataSource.getVideo(position);
                    ((VideoViewHolder) holder).setVideoFile(video);
                }
            }

            if (!isGreedMode) {
                // With nothing tracked yet, the first item bound becomes the tracked position.
                // Later binds restart playback only for the tracked item.
                if (firstCompleteVisibleItemPosition == -1) {
                    onVisibleItemPositionChanged(position);
                } else if (firstCompleteVisibleItemPosition == position) {
                    updateVideoBanner(position);
                }
            }
        }
    }

    @NonNull
    private String resolutionText(@NonNull Image image) {
        AdsUtils.QUALITY quality = image.quality;
        if (quality == null) {
            return "Default";
        } else if (quality == AdsUtils.QUALITY.LOW) {
            return "lq cache";
        } else {
            return "hq cache";
        }
    }

    @NotNull
    private Unit onVisibleItemPositionChanged(int firstCompleteVisibleItemPosition) {
        this.firstCompleteVisibleItemPosition = firstCompleteVisibleItemPosition;
        updateVideoBanner(firstCompleteVisibleItemPosition);
        return Unit.INSTANCE;
    }

    private void updateVideoBanner(int firstCompleteVisibleItemPosition) {
        // Stopping comes first so the old video is paused before the new one plays.
        stopVideos(firstCompleteVisibleItemPosition);
        startVideos(firstCompleteVisibleItemPosition);
    }

    private void stopVideos(int firstCompleteVisibleItemPosition) {
        // Acts only when a video other than the new position is playing.
        if (visibleVideoPosition != -1 && visibleVideoPosition != firstCompleteVisibleItemPosition &&
                recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(visibleVideoPosition);
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).stopVideo();
            }
            if (isBigScreen) {
                LinearLayoutManager linearLayoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    int firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: first 3 and last 6 give 4 visible items. A video at 5 then reaches
                    // 8, and with 9 items 8 >= 8, so every video from 5 to 8 is stopped.
                    int visible = lastVisible - firstVisible + 1;
                    int lastVisibleVideoPosition = visibleVideoPosition + visible - 1;
                    if (lastVisibleVideoPosition >= dataSource.getSize() - 1) {
                        for (int i = visibleVideoPosition; i < dataSource.getSize(); i++) {
                            RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(i);
                            if (nextHolder instanceof VideoViewHolder) {
                                ((VideoViewHolder) nextHolder).stopVideo();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the holder at the position and records it; if that holder is not a laid-out video
     * holder, the tracked video is cleared to -1.
     */
    private void startVideos(int firstCompleteVisibleItemPosition) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(firstCompleteVisibleItemPosition);
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).playVideo();
                visibleVideoPosition = firstCompleteVisibleItemPosition;
                if (isBigScreen) {
                    LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        int firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        int visible = lastVisible - firstVisible + 1;
                        int lastVisibleVideoPosition = visibleVideoPosition + visible - 1;
                        // Mirrors stopVideos: near the end of the list the first completely
                        // visible item cannot move further, so every trailing video plays along
                        // with it.
                        if (lastVisibleVideoPosition >= dataSource.getSize() - 1) {
                            for (int i = visibleVideoPosition; i < dataSource.getSize(); i++) {
                                RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (nextHolder instanceof VideoViewHolder) {
                                    ((VideoViewHolder) nextHolder).playVideo();
                                }
                            }
                        }
                    }
                }
            } else {
                visibleVideoPosition = -1;
            }
        }
    }

    @Override
    public void onItemChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onItemFailed(Campaign campaign, String message) {
        // Sends a failure event only when a campaign is given; the whole list is rebound either
        // way.
        if (campaign != null) {
            AdsEvents adsEvents = new AdsEvents(campaign);
            adsEvents.sendCampaignFailed(message);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(int position, int progress) {
        // Only the item is rebound; the progress value is not used here.
        notifyItemChanged(position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ImageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Any video that comes into view starts stopped; playback begins only through startVideos.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).stopVideo();
        }

        // Detection runs until the flag becomes true, and only enableGreedMode resets it. For
        // example, first 0 and last 2 give 3 visible items, which is more than 2.
        if (!isBigScreen && recyclerView != null) {
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                int firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int visibleItemsCount = lastVisible - firstVisible + 1;
                isBigScreen = (visibleItemsCount > 2);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The listener is removed and the reference cleared before super, so binds after detaching
        // skip image loading.
        recyclerView.removeOnScrollListener(onBannerPositionChangedListener);
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
