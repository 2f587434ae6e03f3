/*
 * Shows an interstitial ad as a full-screen image with a close button over it, picking the
 * portrait or landscape image file by the device's current orientation. onCreate builds the views
 * and binds cancel, close and image-click listeners that each receive this dialog. It then shows
 * the image and reports onShown to the callback. The static getters expose the creative and
 * callback for those listeners. Displaying the image also records a DISPLAY tracking event for the
 * creative.
 */
package as.leap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import as.leap.LASAdManager.TrackType;
import as.leap.utils.FileHandle;

import unnamed.AdDialogCancelListener;
import unnamed.AdDialogCloseListener;
import unnamed.AdDialogClickListener;

public class AdDialog extends Dialog {

    private LASCreative creative;
    private LASInterstitial.InterstitialCallback interstitialCallback;

    private ImageView imageView;

    private FileHandle portraitFile, landscapeFile;

    public static LASInterstitial.InterstitialCallback getInterstitialCallback(AdDialog dialog) {
        return dialog.interstitialCallback;
    }

    public static LASCreative getCreative(AdDialog dialog) {
        return dialog.creative;
    }

    public AdDialog(Context ctx, LASCreative creative, LASInterstitial.InterstitialCallback interstitialCallback, FileHandle portraitFile, FileHandle landscapeFile) {
        super(ctx, android.R.style.Theme);
        this.creative = creative;
        // The context must be an Activity, since it becomes the owner; any other Context throws
        // ClassCastException here.
        this.setOwnerActivity((Activity) ctx);
        this.interstitialCallback = interstitialCallback;

        this.portraitFile = portraitFile;
        this.landscapeFile = landscapeFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout imageViewLayout = new FrameLayout(this.getContext());

        imageView = new ImageView(this.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        imageViewLayout.addView(imageView,
                new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addContentView(imageViewLayout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setOnCancelListener(new AdDialogCancelListener(this));

        ImageView closeButton = new ImageView(this.getContext());
        closeButton.setImageResource(android.R.drawable.btn_dialog);
        closeButton.setOnClickListener(new AdDialogCloseListener(this));
        // Added after the image view, so the FrameLayout draws the close button above the image.
        imageViewLayout.addView(closeButton, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        imageView.setOnClickListener(new AdDialogClickListener(this));

        // The image is loaded before onShown fires, so the callback sees the dialog with its
        // content set, or left empty if no file could be read.
        showAdImage();

        if (interstitialCallback != null) {
            interstitialCallback.onShown();
        }
    }

    /**
     * Reads only the file that matches the orientation, with no fallback to the other; any
     * orientation other than portrait uses the landscape file. Nothing is shown or tracked when
     * creative is null or no bytes were read.
     */
    private void showAdImage() {
        if (creative != null) {
            byte[] imageContent = null;
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitFile.exist()) {
                    imageContent = portraitFile.tryReadBytes();
                }
            } else {
                if (landscapeFile.exist()) {
                    imageContent = landscapeFile.tryReadBytes();
                }
            }

            if (imageContent != null) {
                // Tracking happens as soon as bytes exist, before decoding.
                LASAdManager.trackAdvertisement(creative, TrackType.DISPLAY);
                Options options = new Options();
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length, options);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
