// Stand-in: the Cocos2d-x engine's renderer (org.cocos2dx.lib is not served); the native engine behind it is the
// message sink the start plugs into GameDispatcher, so here the surface, size, frames and keys are only kept.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mSurfaceCreated;
    private long mFrames;
    /** Key codes the GL view handed to the engine, in order. */
    private final List<Integer> mKeysDown = new ArrayList<Integer>();

    public void setScreenWidthAndHeight(final int width, final int height) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        this.mSurfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        this.setScreenWidthAndHeight(width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        this.mFrames++;
    }

    public void handleKeyDown(final int keyCode) {
        synchronized (this.mKeysDown) {
            this.mKeysDown.add(keyCode);
        }
    }

    public boolean isSurfaceCreated() {
        return this.mSurfaceCreated;
    }

    public List<Integer> getKeysDown() {
        synchronized (this.mKeysDown) {
            return new ArrayList<Integer>(this.mKeysDown);
        }
    }
}
