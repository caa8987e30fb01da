/*
 * GLSurfaceView that hosts the shared RtspPlayer: its renderer runs native init, viewport setup
 * and drawing on the GL thread, and it redraws only when the player reports a new frame. An
 * optional listener is told after the surface is created and after it changes size.
 */
package com.welnorel.player;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RtspPlayerView extends GLSurfaceView implements RtspPlayer.OnFrameReadyListener{

    public interface OnSurfaceViewListener {
        public void onRtspPlayerViewSurfaceCreated();

        public void onRtspPlayerViewSurfaceChanged();
    }

    private OnSurfaceViewListener surfaceViewListener = null;

    public RtspPlayerView(Context context) {
        super(context);

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(new CustomRenderer());
        // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only after requestRender, which
        // onFrameReady calls.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The frame listener is static in RtspPlayer, so a later view replaces this one.
        RtspPlayer.getInstance().setFrameReadyListener(this);
    }

    @Override
    public void onFrameReady() {
        this.requestRender();
    }

    public void setRtspPlayerSurfaceListerner(OnSurfaceViewListener srvlsn){
        surfaceViewListener = srvlsn;
    }

    public void onPause(){
        super.onPause();
    }

    public void setView(int left, int top, int right, int bottom){
        RtspPlayer.getInstance().setViewLayoutParam(left, top, right, bottom);
    }

    public class CustomRenderer implements Renderer {

        public CustomRenderer() {
            super();
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            RtspPlayer.getInstance().init();
            if (surfaceViewListener != null) {
                surfaceViewListener.onRtspPlayerViewSurfaceCreated();
            }
        }

        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // The viewport spans the whole surface, e.g. 1280x720 gives (0,0,1280,720), replacing
            // any area set earlier through setView.
            RtspPlayer.getInstance().setViewLayoutParam(0,0,w,h);
            if (surfaceViewListener != null) {
                surfaceViewListener.onRtspPlayerViewSurfaceChanged();
            }
        }

        public void onDrawFrame(GL10 gl) {
            RtspPlayer.getInstance().render();
        }

    }
}
