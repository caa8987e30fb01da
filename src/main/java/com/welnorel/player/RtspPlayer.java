/*
 * Wraps a native RTSP player behind a lazily made shared object: Java methods forward straight to
 * static JNI functions, and private static callbacks hand native events to listeners kept in
 * static fields. The GL view calls init, setViewLayoutParam and render from its surface callbacks,
 * while setPlayUrl, startPlay and stopPlay drive playback.
 */
package com.welnorel.player;

import cn.renlario.httpcontrolutil.SocketUtils;

public class RtspPlayer {
    static {
        // Runs once when the class is first used, so every library is loaded before any native
        // method can be called; a missing library makes loadLibrary throw UnsatisfiedLinkError.
        System.loadLibrary("rtsp-player");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avutil-55");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swscale-4");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("avdevice-57");
        System.loadLibrary("postproc-54");
    }

    private static RtspPlayer rtspPlayer = null;
    /**
     * Static, so one listener of each kind is shared by all callers and a new registration
     * replaces the old one.
     */
    private static OnFrameReadyListener frameReadyListener = null;
    private static OnPlayStartListener playStartListener = null;
    private static OnPlayStoppedListener playStoppedListener = null;

    public static RtspPlayer getInstance() {
        if (rtspPlayer == null) {
            rtspPlayer = new RtspPlayer();
        }

        return rtspPlayer;
    }

    /**
     * Each callback forwards to its current listener and does nothing while that listener is null.
     */
    private static void onFrameReadyCallback() {
        if (frameReadyListener != null)
            frameReadyListener.onFrameReady();
    }

    private static void startPlayCallback(int nResult) {
        if (playStartListener != null){
            playStartListener.playStarted(nResult);
        }
    }

    private static void stopPlayCallback(){
        if (playStoppedListener != null){
            playStoppedListener.playStopped();
        }
    }

    /**
     * Hands the int descriptor nFd to SocketUtils.bindSocketToWifiNetwork.
     */
    private static void CallBindSocketToWifiNetwork(int nFd){
        SocketUtils.bindSocketToWifiNetwork(nFd);
    }

    public void setFrameReadyListener(OnFrameReadyListener listener) {
        frameReadyListener = listener;
    }

    public void setPlayListener(OnPlayStartListener listener) {
        playStartListener = listener;
    }

    public interface OnFrameReadyListener {
        void onFrameReady();
    }

    public interface OnPlayStartListener {
        void playStarted(int nResult);
    }

    public interface OnPlayStoppedListener {
        void playStopped();
    }

    //call by GLSurfaceView - onSurfaceCreated
    public void init() {
        Jniinit();
    }

    //call by GLSurfaceView - onSurfaceChanged
    public void setViewLayoutParam(int left, int top, int right, int bottom) {
        JnisetViewLayoutParam(left, top, right, bottom);
    }

    //call by GLSurfaceView - onDrawFrame
    public void render() {
        Jnirender();
    }

    public void setPlayUrl(String url){
        JnisetPlayUrl(url);
    }
    
    public void startPlay(){
        JnistartPlay();
    }

    public void stopPlay(){
        // Clearing the listener before the native stop means no stop callback reaches an earlier
        // listener.
        playStoppedListener = null;
        JnistopPlay();
    }
    public void stopPlay(OnPlayStoppedListener listener) {
        // The listener is stored before the native stop begins, so it is in place for any stop
        // callback.
        playStoppedListener = listener;
        JnistopPlay();
    }

    /**
     * JNI
     */
    private static native void Jniinit();

    private static native void JnisetViewLayoutParam(int left, int top, int right, int bottom);

    private static native void Jnirender();

    private static native void JnisetPlayUrl(String url);

    private static native int JnistartPlay();

    private static native void JnistopPlay();
}
