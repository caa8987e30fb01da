/*
 * Contract a playback controller drives: transport commands plus queries for playing state, timing
 * and buffering.
 */
package cn.renlario.aonicardv.media;

/**
 * 播放器的控制接口，PlayerController通过它控制播放
 */
public interface MediaControl {
    void start();
    void pause();
    void resume();
    void seekTo(long pos);
    boolean isPlaying();
    int getDuration();
    int getCurrentPosition();
    int getBufferPercentage();
}
