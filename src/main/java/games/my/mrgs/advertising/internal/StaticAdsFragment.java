/*
 * Shows a static ad as a frameless full-screen dialog whose views are built in code and whose
 * events go to a StaticAdsController. The controller is made in onCreate() from the fragment
 * arguments. It receives the back press, image click, close click, view creation and resume. It
 * drives the display back through positionImageView(), showImageAdDrawable() and
 * showCloseButton().
 */
package games.my.mrgs.advertising.internal;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;

/**
 * A full screen static ad: the image and a close button; what happens is the controller's.
 */
public class StaticAdsFragment extends DialogFragment {
    private StaticAdsController controller;
    private ImageView imageView;
    private Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Made before any dialog or view exists, so every listener set later can call it.
        controller = new StaticAdsController(this, getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                controller.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(getActivity());
        imageView.setOnClickListener(v -> controller.onImageClick());
        // Starts at 0 by 0 and stays invisible until positionImageView() sizes it.
        root.addView(imageView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        closeButton = new Button(getActivity());
        closeButton.setText("Close");
        // Hidden until the controller calls showCloseButton().
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> controller.onCloseButtonClick());
        root.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView(), so the controller may already size the image and show the
        // close button.
        controller.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
    }

    /** Centers the image at its size, scaled down to fit the screen. */
    public void positionImageView(int width, int height) {
        // Never scales up. E.g. a 2160x1080 image on a 1080x1920 screen gives ratios 0.5 and about
        // 1.78, so it shows at 1080x540, while a 500x400 image stays 500x400. Needs onCreateView()
        // to have run, so that imageView exists.
        float scale = Math.min(1f, Math.min((float) MRGSDevice.getInstance().getScreenWidth() / width,
                (float) MRGSDevice.getInstance().getScreenHeight() / height));
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        imageView.setLayoutParams(params);
    }

    public void showImageAdDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }
}
