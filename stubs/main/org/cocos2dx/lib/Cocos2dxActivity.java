// Stand-in: the Java half of the Cocos2d-x engine's activity (org.cocos2dx.lib is not served); runs init() and the GL view's lifecycle as the engine does, with no native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's own init() builds these views itself, but here the subclass must.
        this.init();
    }

    /** Builds the engine's views: the frame with the text input and the GL view (the game's activity lays them out). */
    public abstract void init();

    public abstract Cocos2dxGLSurfaceView onCreateView();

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
