// Stand-in: the Cocos2d-x engine's renderer (org.cocos2dx.lib is not served). The native engine behind it draws
// nothing here; what the app sends the engine reaches the start's sink on GameDispatcher, and the keys the GL view
// hands the engine are kept.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    /** Key codes the GL view handed to the engine, in order. */
    private final List<Integer> mKeysDown = new ArrayList<Integer>();

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
    }

    /**
     * Records the key, unlike Cocos2d-x, which passes it to native code.
     */
    public void handleKeyDown(final int keyCode) {
        synchronized (this.mKeysDown) {
            this.mKeysDown.add(keyCode);
        }
    }

    public List<Integer> getKeysDown() {
        synchronized (this.mKeysDown) {
            return new ArrayList<Integer>(this.mKeysDown);
        }
    }
}
