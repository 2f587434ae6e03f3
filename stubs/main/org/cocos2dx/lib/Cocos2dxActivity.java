// Stand-in: the Java half of the Cocos2d-x engine's activity (org.cocos2dx.lib is not served); runs init() and the GL view's lifecycle as the engine does, with no native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
    }

    /** Builds the engine's views: a frame with the text input and the GL view. */
    public void init() {
        this.mFrameLayout = new FrameLayout(this);
        this.mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
        this.mFrameLayout.addView(edittext);
        this.mGLSurfaceView = this.onCreateView();
        this.mFrameLayout.addView(this.mGLSurfaceView);
        this.mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        this.mGLSurfaceView.setCocos2dxEditText(edittext);
        this.setContentView(this.mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    protected boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mGLSurfaceView != null) {
            this.mGLSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (this.mGLSurfaceView != null) {
            this.mGLSurfaceView.onPause();
        }
        super.onPause();
    }
}
