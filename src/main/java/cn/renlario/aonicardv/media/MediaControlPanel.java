/*
 * Declares what a playback controller overlay must support: showing with a timeout, hiding,
 * swapping the full-screen buttons, hosting a buffering indicator, binding a MediaControl and
 * receiving integer play states.
 */
package cn.renlario.aonicardv.media;

import android.view.View;
import android.view.ViewGroup;

public interface MediaControlPanel {
    void hide();
    boolean isShowing();
    void setExitFullScreenBtnVisibility(boolean visible);
    void setFullScreenBtnVisibility(boolean visible);
    void setMediaBufferingIndicator(View indicator, ViewGroup.LayoutParams layoutParams);
    void setMediaPlayer(MediaControl player);
    void show(int timeoutMillis);
    void updatePlayState(int state);
}
