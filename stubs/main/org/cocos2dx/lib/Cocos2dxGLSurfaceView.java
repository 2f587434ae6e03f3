// Stand-in: the Cocos2d-x engine's GL view (org.cocos2dx.lib is not served). There is no EGL here, so its own GL thread
// creates the renderer's surface on the first resume and runs the queued events in order, as GLSurfaceView's thread does.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer mCocos2dxRenderer;
    private Cocos2dxEditText mCocos2dxEditText;
    private ExecutorService mGLThread;
    private boolean mSurfaceCreated;

    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);
        this.initView();
    }

    public Cocos2dxGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    protected void initView() {
        this.setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        this.mCocos2dxRenderer = renderer;
        if (this.mGLThread == null) {
            this.mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    Thread t = new Thread(r, "GLThread");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return this.mCocos2dxRenderer;
    }

    public void setCocos2dxEditText(final Cocos2dxEditText editText) {
        this.mCocos2dxEditText = editText;
    }

    @Override
    public void queueEvent(final Runnable r) {
        // With no renderer set there is no executor, so the event is dropped, where GLSurfaceView
        // would fail for want of a GL thread.
        if (this.mGLThread != null) {
            this.mGLThread.execute(r);
        }
    }

    @Override
    public void onResume() {
        if (this.mCocos2dxRenderer != null && !this.mSurfaceCreated) {
            this.mSurfaceCreated = true;
            final int width = this.getResources().getDisplayMetrics().widthPixels;
            final int height = this.getResources().getDisplayMetrics().heightPixels;
            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCocos2dxRenderer.onSurfaceCreated(null, null);
                    mCocos2dxRenderer.onSurfaceChanged(null, width, height);
                    mCocos2dxRenderer.onDrawFrame(null);
                }
            });
        }
    }

    /**
     * Empty here, so the renderer hears of no pause, while the engine's view queues a pause to it
     * and GLSurfaceView pauses its GL thread.
     */
    @Override
    public void onPause() {
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCocos2dxRenderer.handleKeyDown(pKeyCode);
                    }
                });
                return true;
            default:
                return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }
}
