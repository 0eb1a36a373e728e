/*
 * Drives a dialog fragment that shows a single static image ad. showAds packs the campaign JSON,
 * the payload and a ResultReceiver into the fragment's arguments, and the constructor reads them
 * back; a missing or unparsable item dismisses the fragment at once. After the view is created,
 * the cached image is decoded on a background thread and handed to the fragment, which then shows
 * it with a close button and fires the show event. Taps open the campaign link only after the
 * campaign's click delay and once per resume. Closing sends the result to the receiver.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.internal.AdvertisingMetrics;
import games.my.mrgs.advertising.internal.CommonEventSender;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.advertising.internal.MRGSAdvertisingUtils;
import games.my.mrgs.advertising.internal.StaticAdsFragment;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSImageUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class StaticAdsController {
    private final static String PAYLOAD_KEY = "payload";
    private final static String CAMPAIGN_KEY = "campaign";
    private final static String EXTRA_RESULT_RECEIVER = "result_receiver";

    private MRGSAdvertisingCampaign campaign;
    /**
     * Held weakly and cleared in close, so later callbacks see null and do nothing.
     */
    private WeakReference<StaticAdsFragment> weakFragment;

    private final ResultReceiver resultReceiver;

    @Nullable
    private CommonEventSender eventSender;

    /**
     * Wall-clock milliseconds before which taps are ignored; a click delay of 3 seconds at time T
     * gives T + 3000.
     */
    private long disableClicksUntil;

    private Optional<BitmapDrawable> imageBanner = Optional.empty();
    private String url;
    /**
     * Set by onResume and cleared after a handled tap, so a second tap works only after the next
     * onResume.
     */
    private boolean bannerClickEnabled;

    public StaticAdsController(@NonNull StaticAdsFragment fragment, Bundle args) {
        // Set first, so that close(true) below can dismiss the fragment.
        weakFragment = new WeakReference<>(fragment);

        // When this is absent, close(true) still dismisses the fragment but has no receiver to
        // notify.
        resultReceiver = BundleCompat.getParcelable(args, EXTRA_RESULT_RECEIVER, ResultReceiver.class);
        if (resultReceiver == null) {
            MRGSLog.d("StaticAdsController can not extract result receiver from intent");
            close(true);
            return;
        }

        String campaignJson = args.getString(CAMPAIGN_KEY);
        if (campaignJson == null) {
            MRGSLog.d("StaticAdsController can not extract campaign from intent");
            close(true);
            return;
        }

        String payload = args.getString(PAYLOAD_KEY);

        campaign = MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(campaignJson));
        // On a null campaign setup ends here: eventSender and url stay null and disableClicksUntil
        // stays 0. Since close cleared the fragment reference, onViewCreated then skips loading.
        if (campaign == null) {
            MRGSLog.d("StaticAdsController can not extract campaign from json");
            close(true);
            return;
        }

        eventSender = new CommonEventSender(campaign, payload);

        disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(campaign.getClickInSeconds());

        url = campaign.getLink();
    }

    /**
     * Does nothing for a null or destroyed activity. Otherwise the campaign is serialized to JSON
     * so the constructor can rebuild it, and the fragment is shown with this class's simple name
     * as its tag.
     */
    public static void showAds(Activity activity, MRGSAdvertisingCampaign campaign, String payload, @NonNull ResultReceiver resultReceiver) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        StaticAdsFragment fragment = new StaticAdsFragment();

        Bundle args = new Bundle();
        args.putString(CAMPAIGN_KEY, campaign.toMRGSMap().asJsonString());
        args.putString(PAYLOAD_KEY, payload);
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);

        fragment.setArguments(args);

        fragment.show(fragmentManager, StaticAdsController.class.getSimpleName());
    }

    public void onViewCreated() {
        if (weakFragment.get() == null) {
            return;
        }

        loadData();
    }

    public void onBackPressed() {
        onCloseButtonClick();
    }

    public void onCloseButtonClick() {
        close(false);
    }

    public void onImageClick() {
        long time = System.currentTimeMillis();
        // Ignored before the delay ends, or while an earlier tap is still waiting for onResume.
        if (time < disableClicksUntil || !bannerClickEnabled) {
            return;
        }

        openStoreLink();
        bannerClickEnabled = false;
    }

    public void onResume() {
        bannerClickEnabled = true;
    }

    private void loadData() {
        StaticAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }
        // Without a cached image path nothing is loaded, so the ad never shows its image, close
        // button or show event; the log line still runs.
        String imagePath = MRGSAdvertisingUtils.getImageLocalFilePath(MRGSAdvertisingUtils.getCacheDir(fragment.getActivity()), campaign);

        if (imagePath != null) {
            loadImageBannerFromPath(imagePath);
        }

        MRGSLog.d("StaticAdsController show campaign id: " + campaign.getId() + " image path: " + imagePath);
    }

    @NonNull
    private Callable<BitmapDrawable> createLoadingImageTask(String imagePath) {
        // Runs in the background. Returns null when the file has no readable size, the fragment is
        // gone or detached, or decoding gives no bitmap.
        return () -> {
            StaticAdsFragment fragment = weakFragment.get();
            Rect bounds = MRGSImageUtils.getBitmapSize(imagePath);
            if (bounds.isEmpty() || fragment == null || fragment.isDetached()) {
                return null;
            }

            // The source size and the screen size are both passed so the decoder can scale the
            // bitmap to fit the screen.
            int maxWidth = MRGSDevice.getInstance().getScreenWidth();
            int maxHeight = MRGSDevice.getInstance().getScreenHeight();

            Bitmap bitmap = MRGSImageUtils.loadScaledBitmapFromFilePath(imagePath,
                    bounds.width(), bounds.height(),
                    maxWidth, maxHeight);

            if (bitmap == null) {
                return null;
            }

            //DON'T REMOVE
            Thread.sleep(100);

            return new BitmapDrawable(fragment.getActivity().getResources(), bitmap);
        };
    }

    private void loadImageBannerFromPath(String imagePath) {
        ThreadUtils.invokeInBackground(
                createLoadingImageTask(imagePath),
                imageBanner -> {
                    if (!imageBanner.isPresent()) {
                        AdvertisingMetrics.contentLoadingError(campaign.getId());
                        return;
                    }

                    // The drawable is stored first. The view is updated only while the fragment is
                    // still referenced, so a close during loading skips both showing and the show
                    // event.
                    StaticAdsController.this.imageBanner = imageBanner;

                        StaticAdsFragment fragment = weakFragment.get();
                        if (this.imageBanner.isPresent() && fragment != null) {
                            fragment.positionImageView(
                                    this.imageBanner.get().getBitmap().getWidth(),
                                    this.imageBanner.get().getBitmap().getHeight());
                            fragment.showImageAdDrawable(this.imageBanner.get());
                            fragment.showCloseButton();
                            if (eventSender != null) {
                                eventSender.onShow(fragment.getActivity());
                            }
                        }
                });
    }


    /**
     * If the fragment is already gone, nothing is dismissed and the receiver gets no result.
     * Otherwise the result, when there is a receiver, is always RESULT_OK with skipped false.
     * isUncompleted is true on setup failure and false on user close.
     */
    private void close(boolean isUncompleted) {
        StaticAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }

        fragment.dismiss();
        // A dismissed fragment still gets its view created; the controller lets it go.
        weakFragment.clear();

        Bundle bundle = new Bundle();
        bundle.putBoolean("games.my.mrgs.advertising.callback.skipped", false);
        bundle.putBoolean("games.my.mrgs.advertising.callback.uncompleted", isUncompleted);
        if (resultReceiver != null) {
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }

    private void openStoreLink() {
        StaticAdsFragment fragment = weakFragment.get();
        if (fragment == null) {
            return;
        }

        try {
            MRGSLog.vp("MRGSAdvertising openStoreLink: " + url);

            // The click event is sent before the view intent, so it is recorded even when no app
            // can open the link.
            if (eventSender != null) {
                eventSender.onClick(fragment.getActivity());
            }
            // An ActivityNotFoundException is only logged. The tap still counts, because
            // onImageClick clears bannerClickEnabled afterwards.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MRGSLog.vp("MRGSAdvertising openStoreLink error: browser not found");
        }
    }
}
