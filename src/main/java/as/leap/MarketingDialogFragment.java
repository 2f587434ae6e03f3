package as.leap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CloseClickListener;
import unnamed.DelayedDialogDismissRunnable;
import unnamed.DialogDismissRunnable;
import unnamed.DismissAnimationListener;
import unnamed.DismissRunnable;
import unnamed.EnterAnimationListener;

/**
 * DialogFragment which shows the web page.
 */
public final class MarketingDialogFragment extends DialogFragment {

    /**
     * Log tag used by handleUrl and by the dialog constructor.
     */
    public static final String TAG = MarketingDialogFragment.class.getName();

    /**
     * Optional close-button image shared by every fragment; when set, CloseButtonView grows to
     * 40dp and draws this bitmap instead of its own circle.
     */
    private static Bitmap cachedBitmap;
    /**
     * Set only by newInstance and never written to the arguments bundle, so it exists only on this
     * object.
     */
    private MarketingMessage message;
    /**
     * Created in onCreateDialog and read by the web view client and dismissCampaign; null until
     * the framework first asks for the dialog.
     */
    private MarketingDialog dialog;
    /**
     * Reset to false at the start of every MarketingDialog construction and set to true only after
     * the HTML file was read.
     */
    private boolean htmlLoaded;
    /**
     * Static, so setDismissButtonLocation affects every later close button. RIGHT aligns the
     * button with the web view's right edge in buildViews; in onDraw, LEFT draws the bitmap at x 0
     * and any other value shifts it by 4dp.
     */
    private static LASMarketing.InAppMessageDismissButtonLocation dismissButtonLocation = LASMarketing.InAppMessageDismissButtonLocation.RIGHT;
    /**
     * Starts true; the back key flips it with getAndSet(false) so only the first press schedules a
     * dismiss, and getDismissAllowed shares it outside the class.
     */
    private final AtomicBoolean dismissAllowed = new AtomicBoolean(true);
    /**
     * Cleared by the first onPageFinished, so the enter animation starts once even when later
     * pages finish loading.
     */
    private final AtomicBoolean enterAnimationPending = new AtomicBoolean(true);

    /**
     * These static accessors, and the MarketingDialog ones further down, expose private state to
     * code outside this class.
     */
    public static MarketingMessage getMessage(MarketingDialogFragment fragment) {
        return fragment.message;
    }

    public static AtomicBoolean getDismissAllowed(MarketingDialogFragment fragment) {
        return fragment.dismissAllowed;
    }

    /**
     * create new marketing dialog fragment instance
     *
     * @param message message which the dialog will show
     * @return the new fragment
     */
    public static MarketingDialogFragment newInstance(final MarketingMessage message) {
        // Uses the no-argument constructor the framework needs and sets the message directly
        // rather than through arguments.
        MarketingDialogFragment fragment = new MarketingDialogFragment();
        fragment.message = message;
        return fragment;
    }

    static void setDismissButtonLocation(LASMarketing.InAppMessageDismissButtonLocation dismissButtonLocation) {
        MarketingDialogFragment.dismissButtonLocation = dismissButtonLocation;
    }

    /**
     * Passing the same bitmap again keeps it. A different bitmap, or null, first recycles the
     * previous one, so nothing may keep drawing the old bitmap after this call.
     */
    static void setCachedBitmap(Bitmap cb) {
        if (cachedBitmap != null && cachedBitmap != cb) {
            cachedBitmap.recycle();
        }
        cachedBitmap = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its message and dialog fields, across configuration changes
        // such as rotation; onDestroyView checks this flag.
        setRetainInstance(true);
    }

    /**
     * Full-size, transparent WebView whose client reports link clicks and page loads back to the
     * enclosing fragment and dialog.
     */
    class DialogWebView extends WebView {

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        @SuppressWarnings("deprecation")
        public DialogWebView(Context context) {
            super(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);

            setBackgroundColor(Color.TRANSPARENT);

            // An initial scale of 1 percent, together with setUseWideViewPort below, makes the
            // page start fully zoomed out until the injected viewport tag sizes it.
            setInitialScale(1);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);

            // The client stores the host activity but routes every link through handleUrl.
            setWebViewClient(new DialogWebViewClient(getActivity()));

            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Added only on API 17 and later; the bridge has no methods, and "las" is its name
                // in page script.
                addJavascriptInterface(new JsBridge(), "las");
            }

            webSettings.setUseWideViewPort(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (TestUtils.isTest()) {
                    setWebContentsDebuggingEnabled(true);
                }
            }
        }

        /**
         * firstPage makes the tracking call in onPageFinished happen once for this client.
         */
        class DialogWebViewClient extends WebViewClient {

            private Activity activity;
            private boolean firstPage;

            DialogWebViewClient(Activity activity) {
                super();
                this.activity = activity;
                this.firstPage = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled. handleUrl returns true
                // only when a browser activity was started, so the WebView goes on to load every
                // other URL itself.
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // metrics is filled by applyWindowLayout, which the dialog constructor runs before
                // it loads the HTML.
                DisplayMetrics metrics = dialog.metrics;

                // Center messages keep a 10dp margin on each side; other locations use none.
                // Example: density 2.0 gives (int)(20.5) = 20 px.
                int padding = getMessage(MarketingDialogFragment.this).getLocation().equals("center")?
                        (int) (10.0f * metrics.density + 0.5f): 0;

                // Width comes from the shorter screen side and height from the longer, so the
                // limits do not depend on orientation. Example: 1080x1920 px with 20 px padding
                // gives 1040 by 1880.
                int availableWidth = Math.min(metrics.widthPixels, metrics.heightPixels) - 2*padding;
                int availableHeight = Math.max(metrics.widthPixels, metrics.heightPixels) - 2*padding;

                // Limit the viewport to the space available on the screen.
                float actualWidth = Math.min(availableWidth, (int) (dialog.widthDp * metrics.density + 0.5f))
                        / metrics.density;
                // Example for the width: widthDp 300 at density 2.0 is 600 px, min(1040, 600) =
                // 600, and 600 / 2.0 = 300 dp. The height is capped the same way against the
                // longer side.
                float actualHeight = Math.min(availableHeight, (int) (dialog.heightDp * metrics.density + 0.5f))
                        / metrics.density;

                // Runs a javascript: URL that appends a viewport meta tag with the computed width
                // and height to the page head, with user scaling off and zoom held between 0.25
                // and 1.
                view.loadUrl(String.format("javascript:(function() {"+
                                "  var viewportNode = document.createElement('meta');"+
                                "  viewportNode.name    = 'viewport';"+
                                "  viewportNode.content = 'width=%f, height=%f, user-scalable=no, minimum-scale=.25, maximum-scale=1';"+
                                "  viewportNode.id      = 'metatag';" +
                                "  document.getElementsByTagName('head')[0].appendChild(viewportNode);"+
                                "})()",
                        actualWidth, actualHeight));

                // The root layout was built GONE, so nothing shows until a page has rendered.
                dialog.rootLayout.setVisibility(View.VISIBLE);

                // getAndSet returns true only for the first finished page.
                if (enterAnimationPending.getAndSet(false)) {
                    dialog.startEnterAnimation();
                }

                // Reports action code 2 for the first page this client finishes.
                if (firstPage) {
                    firstPage = false;
                    LASMarketing.trackAction(getMessage(MarketingDialogFragment.this), 2);
                }
            }
        }
    }

    public boolean handleUrl(String paramUrl) {
        boolean result = false;

        LASLog.d(TAG, "handle paramUrl: " + paramUrl);

        if (paramUrl.startsWith("las://click")) {

            String actionPart = paramUrl.substring(paramUrl.indexOf("=") + 1, paramUrl.length());
            // Every click URL is tracked with action code 0 before routing, even when no activity
            // opens.
            LASMarketing.trackAction(message, 0);

            if (actionPart.startsWith("http")) {
                result = openHttpUrl(actionPart);
            } else if (actionPart.startsWith("http")) {
                result = openHttpUrl(actionPart);
            } else if (!"las://close".equals(actionPart)) {
                openSchemeUrl(actionPart);
            }
        }
        return result;
    }

    /**
     * Opens the URL with ACTION_VIEW only when the package manager finds an activity for it, which
     * avoids ActivityNotFoundException; returns whether one was started.
     */
    private boolean openHttpUrl(String actionUrl) {
        boolean result = false;
        String logPrefix = "handleHttpRequest ";
        LASLog.internal.log(TAG, logPrefix + actionUrl);

        // start browser activity
        Uri uri = Uri.parse(actionUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> plugins = getActivity().getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

        if (!plugins.isEmpty()) {
            getActivity().startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * Works like openHttpUrl for custom schemes, but adds FLAG_ACTIVITY_NEW_TASK; handleUrl
     * ignores its result.
     */
    private boolean openSchemeUrl(String actionUrl) {
        boolean result = false;
        String logPrefix = "handleSchema ";
        LASLog.internal.log(TAG, logPrefix + actionUrl);

        // start custom activity
        Uri uri = Uri.parse(actionUrl);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        final PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        List<ResolveInfo> plugins = packageManager.queryIntentActivities(intent, 0);

        if (!plugins.isEmpty()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * Object registered under "las" by DialogWebView; it has no methods for page script to call.
     */
    class JsBridge {
        private JsBridge(){}
    }

    /**
     * Round close button drawn once into a 26dp buttonBitmap in the constructor (black disc, white
     * ring and white cross). In onDraw it is replaced by the static cachedBitmap when one is set.
     */
    class CloseButtonView extends View {

        private final float centerX;
        private final float centerY;

        private final float radius;
        private final float crossHalfSize;
        private final float strokeWidth;
        private final float innerRadius;

        private final Paint fillPaint;
        private final Paint innerShadowPaint;
        private final Paint outerShadowPaint;
        private Bitmap buttonBitmap;

        CloseButtonView(Context context) {
            super(context);
            // Id 1 keeps the button apart from the web view, which gets id 2 in buildViews.
            setId(1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // BlurMaskFilter is not drawn under hardware acceleration, so this view uses a
                // software layer for its shadows.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            final float dip = getResources().getDisplayMetrics().density;

            centerX = 13.0f * dip;
            centerY = 13.0f * dip;
            radius = 13.0f * dip;
            crossHalfSize = 5.0f * dip;
            strokeWidth = 2.5f * dip;
            // The ring is stroked along its radius, so pulling in half the stroke width keeps it
            // inside the 13dp circle.
            innerRadius = radius - strokeWidth*.5f;

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            innerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerShadowPaint.setMaskFilter(new BlurMaskFilter(radius - dip, BlurMaskFilter.Blur.INNER));

            outerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outerShadowPaint.setMaskFilter(new BlurMaskFilter(2.0f * dip, BlurMaskFilter.Blur.OUTER));

            // The view is 30dp square for the drawn button and 40dp when a cached bitmap is set.
            // Example at density 2.0: 30dp gives (int)(60.5) = 60 px.
            float sizeDip = 20.0f;
            if (cachedBitmap == null) {
                sizeDip+=10;
            } else {
                sizeDip+=20;
            }

            float size = sizeDip * dip + 0.5f;
            setLayoutParams(new RelativeLayout.LayoutParams((int) size, (int) size));

            // The bitmap side is 26dp, the circle's diameter; at density 2.0 that is (int)(52.5) =
            // 52 px.
            buttonBitmap = Bitmap.createBitmap(
                    (int) (26 * dip + 0.5f),
                    (int) (26 * dip + 0.5f), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(buttonBitmap);

            fillPaint.setColor(Color.BLACK);
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, fillPaint);

            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

            // The cross reuses the white stroke paint with a wider 4.5dp stroke.
            fillPaint.setStrokeWidth(4.5f*dip);
            canvas.drawLine(centerX - crossHalfSize, centerY - crossHalfSize, centerX + crossHalfSize, centerY + crossHalfSize, fillPaint);
            canvas.drawLine(centerX - crossHalfSize, centerY + crossHalfSize, centerX + crossHalfSize, centerY - crossHalfSize, fillPaint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final float dip = getResources().getDisplayMetrics().density;

            Bitmap closeButton;
            float x;

            // A cached bitmap is drawn alone, shifted by half of its height minus its width;
            // example: 60 px high and 40 px wide gives x = 10. The drawn button gets two blurred
            // shadow circles first.
            if (cachedBitmap != null) {
                closeButton = cachedBitmap;
                x = (closeButton.getHeight() - closeButton.getWidth()) / 2f;
            } else {
                // releaseBitmap nulls the field in onStop, and after that nothing is drawn.
                if (buttonBitmap ==  null) {
                    return;
                }
                closeButton = buttonBitmap;
                // LEFT shifts the shadow 1dp right and draws the bitmap at x 0; other locations
                // shift the shadow 3dp and the bitmap 4dp.
                float dx = dismissButtonLocation == LASMarketing.InAppMessageDismissButtonLocation.LEFT ? dip : 3 * dip;
                x = dismissButtonLocation == LASMarketing.InAppMessageDismissButtonLocation.LEFT ? 0 : 4 * dip;

                canvas.drawCircle(centerX + dx, centerY + dip, radius - dip, innerShadowPaint);
                canvas.drawCircle(centerX + dx, centerY + dip, radius - dip, outerShadowPaint);
            }

            canvas.drawBitmap(closeButton, x, 0, fillPaint);
        }

        /**
         * release the bitmap if needed
         */
        public void releaseBitmap() {
            // The field is nulled after recycling, so a second call does nothing.
            if (buttonBitmap != null) {
                buttonBitmap.recycle();
                buttonBitmap = null;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored so the web view client, the static accessors and dismissCampaign can reach it;
        // each call replaces the previous reference.
        dialog = new MarketingDialog(getActivity());

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clear the dismiss listener before the view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static entry point that lets code outside this class schedule a dismiss on a given dialog.
     */
    public static void requestDismiss(MarketingDialog marketingDialog) {
        marketingDialog.scheduleDismiss();
    }

    /**
     * The exit animations and the root layout are private to MarketingDialog; these getters give
     * outside code access to them.
     */
    public static TranslateAnimation getCenterExit(MarketingDialog marketingDialog) {
        return marketingDialog.centerExit;
    }

    public static RelativeLayout getRootLayout(MarketingDialog marketingDialog) {
        return marketingDialog.rootLayout;
    }

    public static TranslateAnimation getFullExit(MarketingDialog marketingDialog) {
        return marketingDialog.fullExit;
    }

    public static TranslateAnimation getTopExit(MarketingDialog marketingDialog) {
        return marketingDialog.topExit;
    }

    public static TranslateAnimation getBottomExit(MarketingDialog marketingDialog) {
        return marketingDialog.bottomExit;
    }

    /**
     * Does all its setup in the constructor, in the order readMessageFields, buildViews,
     * initAnimations, applyWindowLayout. Fields from a step are null when setup stops before that
     * step.
     */
    public class MarketingDialog extends Dialog {

        private RelativeLayout rootLayout;
        private DialogWebView webView;
        private RelativeLayout contentLayout;
        private CloseButtonView closeButton;
        private TranslateAnimation centerEnter, centerExit;
        private TranslateAnimation topEnter, topExit;
        private TranslateAnimation bottomEnter, bottomExit;
        private TranslateAnimation fullEnter, fullExit;
        private String htmlContent;
        private String htmlPath;
        private String location;
        private float widthDp, heightDp;
        private DisplayMetrics metrics;

        /**
         * Public link back to the owning fragment for code that holds only the dialog.
         */
        public final MarketingDialogFragment fragment = MarketingDialogFragment.this;

        public MarketingDialog(Context context) {
            super(context);

            LASLog.d(TAG, "new MarketingDialog created");

            // Cleared first, so a setup that stops early leaves the fragment marked as not loaded.
            htmlLoaded = false;

            if (getMessage(MarketingDialogFragment.this) == null) {
                // Runs before the dialog is shown, and no views are built in this case.
                dismiss();
            } else {
                LASLog.d(TAG, "display " + getMessage(MarketingDialogFragment.this).getFromCampaign().getTitle()
                        + " : " + getMessage(MarketingDialogFragment.this).getFromCampaign().getTargetCreativeId());
                readMessageFields();
                if (htmlPath == null) {
                    // Posted to the main handler, so the dismiss runs after the constructor
                    // returns; no views or animations exist in this case.
                    LASConfig.mainHandler.post(new DialogDismissRunnable(this, MarketingDialogFragment.this));
                    return;
                }

                String content = FileHandles.absolute(new File(htmlPath)).tryReadString();
                if (content == null) {
                    // dismiss if the html file can't be read
                    LASConfig.mainHandler.post(new DelayedDialogDismissRunnable(this, MarketingDialogFragment.this));
                    return;
                }

                htmlContent = content;
                htmlLoaded = true;
                // Order matters: applyWindowLayout reads layout params of the views buildViews
                // makes and fills metrics, which onPageFinished needs, so the HTML is loaded last.
                buildViews();
                initAnimations();
                applyWindowLayout();
                // When the load finishes, onPageFinished reveals the layout and starts the enter
                // animation.
                webView.loadDataWithBaseURL(null, htmlContent, null, "UTF-8", null);
            }
        }

        private void scheduleDismiss() {
            // Builds a main-looper Handler on each call, so the dismiss is posted to the main
            // thread whichever thread calls this.
            new Handler(Looper.getMainLooper()).post(new DismissRunnable(this));
        }

        /**
         * Every animation moves only vertically, by a fraction of the parent's height, over 500
         * ms. Center, bottom and full enter from one height below and exit downward; top enters
         * from one height above and exits upward.
         */
        private void initAnimations() {
            centerEnter = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            centerEnter.setDuration(500);

            centerExit = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            centerExit.setDuration(500);

            topEnter = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            topEnter.setDuration(500);

            topExit = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
            topExit.setDuration(500);

            bottomEnter = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            bottomEnter.setDuration(500);

            bottomExit = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            bottomExit.setDuration(500);

            fullEnter = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            fullEnter.setDuration(500);

            fullExit = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            fullExit.setDuration(500);

            // One listener instance is shared by all four exit animations, and another by all four
            // enter animations.
            Animation.AnimationListener dismissRunnableAnimationListener = new DismissAnimationListener(this);
            centerExit.setAnimationListener(dismissRunnableAnimationListener);
            topExit.setAnimationListener(dismissRunnableAnimationListener);
            bottomExit.setAnimationListener(dismissRunnableAnimationListener);
            fullExit.setAnimationListener(dismissRunnableAnimationListener);

            Animation.AnimationListener enterRunnableAnimationListener = new EnterAnimationListener(this);
            centerEnter.setAnimationListener(enterRunnableAnimationListener);
            topEnter.setAnimationListener(enterRunnableAnimationListener);
            bottomEnter.setAnimationListener(enterRunnableAnimationListener);
            fullEnter.setAnimationListener(enterRunnableAnimationListener);
        }

        /**
         * Sizes and places the window for the message location and fills metrics. availableWidthPx
         * is the smaller of 360dp and the shortest screen side; example at density 2.0 on
         * 1080x1920: min(720, 1080) = 720 px.
         */
        private void applyWindowLayout() {
            WindowManager wm = getActivity().getWindowManager();
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Height per unit of width, used to turn the chosen pixel width into a height.
            final float aspectRatio = heightDp / widthDp;

            float minX = 360f * metrics.density;

            float smallestScreenDimension = Math.min(metrics.widthPixels, metrics.heightPixels);

            float availableWidthPx = Math.min(minX, smallestScreenDimension);
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the window reach the activity underneath instead of being held by
            // the dialog.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            // Show the message in the center of the screen.
            if ("center".equals(location)) {
                // The window fills the screen and the web view is sized inside it. Example with
                // widthDp 300, heightDp 400 at density 2.0 and 20 px padding: width min(680, 600)
                // = 600 + 40 = 640 px; height (int)(1.333… × 600) = 800 + 40 = 840 px.
                window.setLayout(metrics.widthPixels, metrics.heightPixels);
                int padding = (int) (10.0f * metrics.density + 0.5f);

                ViewGroup.MarginLayoutParams properties = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                int actualWidthPx = (int) Math.min(availableWidthPx - 2 * padding,
                                        (int) (widthDp * metrics.density + 0.5f));
                properties.width = actualWidthPx + 2 * padding;

                int actualHeightPx = (int) ((aspectRatio) * Math.min(availableWidthPx - 2 * padding,
                        (int) (widthDp * metrics.density + 0.5f)));
                properties.height = actualHeightPx + 2 * padding;

                    properties.setMargins(padding, padding, padding, padding);

                webView.setLayoutParams(properties);
                webView.requestLayout();

                RelativeLayout.LayoutParams closeButtonProperties = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                // A negative right margin moves the close button outward by the padding.
                closeButtonProperties.setMargins(0, 0, -padding, 0);
                closeButton.setLayoutParams(closeButtonProperties);
                closeButton.requestLayout();

            } else if ("full".equals(location)) {
                // The window fills the screen, and the web view keeps its own MATCH_PARENT size.
                window.setLayout(metrics.widthPixels, metrics.heightPixels);
            } else if ("top".equals(location)) {
                // Top and bottom use the same size (availableWidthPx wide and aspectRatio times
                // that high) and differ only in the sign of attrs.y. Neither dims the activity
                // behind. Example: 720 px wide with ratio 0.25 gives 180 px high.
                attrs.y = -268435455;
                attrs.dimAmount = 0f;
                window.setLayout((int) availableWidthPx, (int) (aspectRatio * availableWidthPx + 0.5f));
            } else if ("bottom".equals(location)) {
                attrs.y = 268435455;
                attrs.dimAmount = 0f;
                window.setLayout((int) availableWidthPx, (int) (aspectRatio * availableWidthPx + 0.5f));
            } else {
                // Any other location dismisses and returns before FLAG_FULLSCREEN is set.
                dismiss();
                return;
            }

            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        /**
         * Copies the message fields for the rest of setup; startEnterAnimation still reads the
         * location from the message itself.
         */
        private void readMessageFields() {
                location = getMessage(MarketingDialogFragment.this).getLocation();
                widthDp = getMessage(MarketingDialogFragment.this).getWidth();
                heightDp = getMessage(MarketingDialogFragment.this).getHeight();
                htmlPath = getMessage(MarketingDialogFragment.this).getHtmlPath();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @SuppressWarnings("deprecation")
        private void buildViews() {
            rootLayout = new RelativeLayout(getContext());
            rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Stays GONE until onPageFinished makes it visible.
            rootLayout.setVisibility(View.GONE);

            contentLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The content layout is centered in the root and holds the web view, with the close
            // button above it.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setLayoutParams(params);
            rootLayout.addView(contentLayout);

            webView = new DialogWebView(getContext());
            webView.setId(2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (TestUtils.isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            contentLayout.addView(webView);

            closeButton = new CloseButtonView(getContext());
            closeButton.setOnClickListener(new CloseClickListener(this));

            // For any other location, the button keeps RelativeLayout's default top-left position.
            if (dismissButtonLocation == LASMarketing.InAppMessageDismissButtonLocation.RIGHT) {
                RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) this.closeButton.getLayoutParams();
                closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, this.webView.getId());
                this.closeButton.setLayoutParams(closeButtonParams);
            }

            contentLayout.addView(closeButton);

            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(rootLayout);
        }

        /**
         * Chooses the enter animation from the message location; an unknown location starts none.
         */
        private void startEnterAnimation() {
            String location = getMessage(MarketingDialogFragment.this).getLocation();
            if ("center".equals(location)) {
                rootLayout.startAnimation(centerEnter);

            } else if ("full".equals(location)) {
                rootLayout.startAnimation(fullEnter);

            } else if ("top".equals(location)) {
                rootLayout.startAnimation(topEnter);

            } else if ("bottom".equals(location)) {
                rootLayout.startAnimation(bottomEnter);
            }
        }

        @Override
        protected void onStop() {
            // closeButton is null when setup stopped before buildViews.
            if (closeButton != null) {
                closeButton.releaseBitmap();
            }
            super.onStop();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;

            // Back always returns true, so the dialog never handles the key itself. Only the first
            // press, while dismissAllowed is still true, schedules a dismiss.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getDismissAllowed(MarketingDialogFragment.this).getAndSet(false)) {
                    scheduleDismiss();
                }
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }
    }

    /**
     * dismiss on-going campaign
     */
    public void dismissCampaign() {
        // Does nothing when no dialog has been created yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
