/*
 * Wraps an Android MediaPlayer in a FrameLayout that draws video onto a TextureView over a black
 * background view, with an optional MediaControlPanel overlay and loading view. Playback is
 * tracked by two int fields, the current and the target state. start() lazily builds a player and
 * prepares it asynchronously, and the prepared callback starts it unless a pause was requested
 * meanwhile. Pause, resume, completion, error and release each move both fields. The player's
 * callbacks update the loading view and the panel, then forward to listeners set by the caller.
 * When the TextureView's surface is destroyed, the player is released only if
 * releaseOnSurfaceDestroy is still set, and pauseByUser() and exitFullScreen() clear that flag.
 */
package cn.renlario.aonicardv.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Network;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public class MediaPlayerVideoView extends FrameLayout implements MediaControl, TextureView.SurfaceTextureListener, View.OnClickListener {
    private static final String TAG = MediaPlayerVideoView.class.getSimpleName();

    /**
     * Null until start() first runs, and null again after releasePlayer() or a failed open.
     */
    protected MediaPlayer mediaPlayer;

    // 当前的视图状态
    private int currentState = 0;
    // 目标状态
    private int targetState = 0;

    /**
     * At most one of dataUri and dataPath is set, since each setDataSource overload clears the
     * other; prepareMediaPlayer() does nothing when both are null.
     */
    private Uri dataUri;
    private String dataPath;

    private Context context;
    private TextureView textureView;
    /**
     * Made in onSurfaceTextureAvailable() from the TextureView's texture and released in
     * onSurfaceTextureDestroyed().
     */
    Surface surface;

    /**
     * Player position at the previous buffering update, used by bufferingCallback to detect a
     * position that has stopped moving.
     */
    private long lastBufferingPosition;
    /**
     * Cached by getDuration(); -1 means not yet known, and it is reset for each new player and
     * whenever the player is not in a playback state.
     */
    private long duration;
    /**
     * Last percent reported by the buffering callback; a repeat of the same value marks the buffer
     * as idle.
     */
    private int bufferPercentage;


    /**
     * When true, destroying the surface also releases the player; cleared by pauseByUser() and
     * exitFullScreen() so the player outlives a surface swap, set again by resume() and
     * onSurfaceTextureAvailable().
     */
    private boolean releaseOnSurfaceDestroy = true;
    /**
     * Cleared by pause() and by completion, set by start() and resume(); pauseByUser() pauses the
     * player only while it is true.
     */
    private boolean playbackAllowed = true;
    private boolean looping;
    private boolean systemUiHidden;

    /**
     * Together these let bufferingCallback nudge a stalled player forward by 1 ms, at most once
     * per change in buffer percentage.
     */
    private boolean bufferIdle = false;//缓冲区空闲
    private boolean seekNudgeNeeded = false;//seek微调

    /**
     * Optional overlay; exitFullScreen() and toggleMediaController() require it to be non-null.
     */
    private MediaControlPanel mediaController;


    /**
     * Caller-supplied listeners; the player gets this view's own callbacks, which forward to these
     * after their own handling.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    // 视图覆盖 Loading 图标
    private View bufferingIndicator;
    /**
     * Black view placed beneath the TextureView by attachViews().
     */
    private View backgroundView;
    /**
     * Runs once prepareAsync() finishes: marks state 2, keeps a pending pause (target 4) or else
     * sets target 3, lets the caller's listener run, then either stays paused or calls start(),
     * which now finds a player and starts it.
     */
    MediaPlayer.OnPreparedListener preparedCallback = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared: ");
            currentState = 2;
            if (targetState != 4) {
                targetState = 3;
            }

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            // Kept paused: the prepared player counts as paused, so resume() starts it.
            if (targetState == 4) {
                currentState = 4;
            } else {
                start();
            }
        }
    };

    /**
     * Both states become 5 and playbackAllowed is cleared, so pauseByUser() and onClick() ignore
     * the finished player until start() or resume() runs.
     */
    private MediaPlayer.OnCompletionListener completionCallback = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            currentState = 5;
            targetState = 5;
            playbackAllowed = false;
            notifyControllerState(0);
            System.gc();

            // Completion while in landscape with a panel returns to portrait through
            // exitFullScreen().
            if (mediaController != null &&
                    getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                exitFullScreen();
            }

            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Both states become -1, which makes isInPlaybackState() false and makes releasePlayer() skip
     * stop(). The caller's listener result is not used; returning true means the player does not
     * go on to call the completion listener.
     */
    private MediaPlayer.OnErrorListener errorCallback = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "onError: " + framework_err + "," + impl_err);
            currentState = -1;
            targetState = -1;
            if (errorListener != null) {
                if (errorListener.onError(mediaPlayer, framework_err, impl_err)) {
                }
            }
            return true;
        }
    };

    /**
     * Example: updates of 30, 40, 40 with an unmoved position; the 40 after 30 sets
     * seekNudgeNeeded, and the second 40 is idle, so a player that is not paused is seeked to
     * position + 1 ms and seekNudgeNeeded is cleared until the percent changes again. When paused
     * or a pause is pending, the loading view is hidden and a still-playing player is paused
     * instead.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingCallback = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (percent == bufferPercentage) {
                bufferIdle = true;
            } else {
                bufferIdle = false;
                seekNudgeNeeded = true;
            }
            // Stall test: same percent as last time, a change since the last nudge, and a position
            // unchanged since the previous update.
            if (bufferIdle && seekNudgeNeeded && mediaPlayer.getCurrentPosition() == lastBufferingPosition) {
                if (currentState == 4 || targetState == 4) {
                    if (bufferingIndicator != null) {
                        bufferingIndicator.setVisibility(View.GONE);
                    }
                    if (mediaPlayer.isPlaying()) {
                        pauseByUser();
                    }
                } else {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 1);
                    seekNudgeNeeded = false;
                }
            }
            // Recorded after the test so the next update compares against this one.
            bufferPercentage = percent;
            lastBufferingPosition = mediaPlayer.getCurrentPosition();

            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Buffering start shows the loading view and calls show(0) on the panel; buffering end or the
     * first rendered frame hides the loading view and shows the panel for 3000 ms. Returns true
     * whatever the caller's listener returns.
     */
    private MediaPlayer.OnInfoListener infoCallback = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onInfo: " + what + "," + extra);
            if (mediaPlayer != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (bufferingIndicator != null) {
                        bufferingIndicator.setVisibility(View.VISIBLE);
                    }
                    if (mediaController != null) {
                        mediaController.show(0);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (bufferingIndicator != null) {
                        bufferingIndicator.setVisibility(View.GONE);
                    }
                    if (mediaController != null) {
                        mediaController.show(3000);
                    }
                }
            }

            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    /**
     * Only logs and forwards to the caller's seek listener.
     */
    private MediaPlayer.OnSeekCompleteListener seekCallback = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            Log.d(TAG, "onSeekComplete: ");
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    public MediaPlayerVideoView(Context context) {
        this(context, null);
    }

    public MediaPlayerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; init() builds the child views but does not attach them, which
     * setMediaController() and exitFullScreen() do.
     */
    public MediaPlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }


    /**
     * Registers this view for surface and click events and takes focus so onKeyDown() receives
     * keys.
     */
    private void init(Context context) {
        this.context = context;

        this.textureView = new TextureView(getContext());
        this.backgroundView = new View(getContext());
        this.backgroundView.setBackgroundColor(Color.BLACK);

        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(this);

        textureView.setFocusable(true);
        this.setFocusableInTouchMode(true);
        requestFocus();

        currentState = 0;
        targetState = 0;
    }

    /**
     * Builds a fresh player for the current source and starts async preparation; success arrives
     * in preparedCallback, failure in errorCallback. With no source set it returns at once,
     * leaving mediaPlayer null.
     */
    private void prepareMediaPlayer() {

        if (dataPath == null && dataUri == null) {
            return;
        }

        try {

            // Reset per player so getDuration() reads the new length and buffering starts from
            // zero.
            duration = -1;
            bufferPercentage = 0;

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(this.preparedCallback);
            mediaPlayer.setOnCompletionListener(this.completionCallback);
            mediaPlayer.setOnErrorListener(this.errorCallback);
            mediaPlayer.setOnBufferingUpdateListener(this.bufferingCallback);
            mediaPlayer.setOnInfoListener(this.infoCallback);
            mediaPlayer.setOnSeekCompleteListener(this.seekCallback);

            if (dataPath != null) {
                mediaPlayer.setDataSource(dataPath);
            }
            if (dataUri != null) {
                mediaPlayer.setDataSource(context, dataUri);
            }

            mediaPlayer.setLooping(this.looping);
            // surface is still null if the texture is not yet available;
            // onSurfaceTextureAvailable() attaches it later.
            mediaPlayer.setSurface(surface);

            mediaPlayer.prepareAsync();
            // Only after prepareAsync is accepted. The catch blocks route the failure through the
            // same error path as runtime errors, then release the failed player so the next
            // start() creates a new one.
            currentState = 1;
        } catch (IOException ex) {
            currentState = -1;
            targetState = -1;
            this.errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        } catch (IllegalArgumentException ex) {
            currentState = -1;
            targetState = -1;
            this.errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
    }

    /**
     * Flips the panel between hidden and shown for 3000 ms.
     */
    private void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show(3000);
        }
    }

    /**
     * Codes sent: 1 when preparation begins, 2 from start(), 3 from resume(), 4 on pause, 0 on
     * completion and release.
     */
    private void notifyControllerState(int state) {
        if (mediaController != null) {
            mediaController.updatePlayState(state);
        }
    }

    /**
     * Adds background, texture and panel in that order, so the panel draws on top and the black
     * view at the back; an exception, such as a child that still has a parent, is printed and not
     * rethrown.
     */
    private void attachViews(ViewGroup parent) {
        try {
            parent.addView(backgroundView);
            parent.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (mediaController != null) {
                parent.addView((ViewGroup) mediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindController() {
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
        }
    }

    /**
     * Keeps the player alive across the surface teardown, swaps the panel's buttons, forces
     * portrait, restores system UI, then moves the three views from the activity's content view
     * back into this layout. The context must be an Activity.
     */
    public void exitFullScreen() {
        releaseOnSurfaceDestroy = false;
        mediaController.setExitFullScreenBtnVisibility(false);
        mediaController.setFullScreenBtnVisibility(true);
        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSystemUiFullscreen(false);


        ViewGroup container = activity.getWindow().getDecorView().findViewById(android.R.id.content);


        // The views must leave their old parent first, or attachViews() would fail to add them.
        container.removeView(backgroundView);
        container.removeView(textureView);
        container.removeView((View) mediaController);

        attachViews(this);
    }

    /**
     * true sets layout-fullscreen, hide-navigation, fullscreen and immersive-sticky flags; false
     * clears every flag with 0.
     */
    public void setSystemUiFullscreen(boolean fullscreen) {
        this.systemUiHidden = fullscreen;
        int systemUiVisibility;
        if (fullscreen) {
            systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            systemUiVisibility = 0;
        }
        setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * True once a player exists and is neither in error (-1) nor still preparing (1).
     */
    protected boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 1);
    }

    // 暂停视频
    public void pauseByUser() {
        // Ignored before any playback (state 0) or after completion (state 5).
        if (currentState == 5 || currentState == 0) {
        } else {
            // The player is paused only when playable and allowed, but target 4 is recorded
            // anyway, so a player still preparing stays paused once preparedCallback runs.
            if (isInPlaybackState() && playbackAllowed) {
                mediaPlayer.pause();
                currentState = 4;
            }
            targetState = 4;

            // Unlike pause(), this keeps the player alive if the surface goes away and leaves
            // playbackAllowed unchanged.
            releaseOnSurfaceDestroy = false;

            notifyControllerState(4);
        }
    }

    // 释放播放器
    public void releasePlayer() {
        // Both states return to 0 so the next start() builds a new player; without a player only
        // the panel is reset.
        if (mediaPlayer != null) {
            // A player in the error state cannot be stopped, only released.
            if (currentState != -1) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;
        }
        notifyControllerState(0);
    }

    // 点击播放
    @Override
    public void resume() {
        // Starts the player only from state 4; otherwise only target 7 is recorded, which is not
        // 4, so a player still preparing is started by preparedCallback.
        if (isInPlaybackState() && currentState == 4) {
            currentState = 7;// 播放
            mediaPlayer.start();
        }

        notifyControllerState(3);
        targetState = 7;// 播放
        playbackAllowed = true;

        releaseOnSurfaceDestroy = true;

    }

    /**
     * Last reported percent, or 0 without a player.
     */
    public int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    /**
     * 0 while preparing, in error or without a player.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState() && this.mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Queries the player and caches a positive result; e.g. a 90 s clip returns 90000 on the first
     * call and the cached value afterwards. Outside a playback state it resets the cache and
     * returns -1.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            if (duration > 0) {
                return (int) duration;
            }
            duration = this.mediaPlayer.getDuration();
            return (int) duration;
        }
        duration = -1;
        return (int) duration;
    }

    public MediaControlPanel getMediaController() {
        return this.mediaController;
    }

    public boolean isPlaying() {
        return (isInPlaybackState() && this.mediaPlayer.isPlaying());
    }

    @Override
    public void onClick(View v) {
        // Tapping the video toggles the panel only while playable and not completed, and not while
        // the loading view is showing.
        if (isInPlaybackState() && mediaController != null && currentState != 5) {
            if (!(bufferingIndicator != null && bufferingIndicator.getVisibility() == View.VISIBLE)) {
                toggleMediaController();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are left to the default handling.
        boolean isKeyToMediaController = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;

        if (isInPlaybackState() && isKeyToMediaController && this.mediaController != null) {
            // Play/pause keys switch playback and are consumed; stop and any other key act here
            // and then still reach super.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show(3000);
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer.isPlaying()) {
                pause();
                mediaController.show(3000);
            } else {
                toggleMediaController();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the new texture in a Surface and hands it to an existing player. The panel is shown
     * with 0 while loading, idle or completed, and for 3000 ms otherwise.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (this.mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }

        if (mediaController != null) {
            mediaController.show(
                    ((bufferingIndicator != null && bufferingIndicator.getVisibility() == View.VISIBLE) ||
                            (currentState == 5 || currentState == 0)) ? 0 : 3000);
        }

        releaseOnSurfaceDestroy = true;

    }

    /**
     * Releases the player only when allowed, otherwise detaches its display so it survives, as
     * after exitFullScreen(). Returning true lets the TextureView release the SurfaceTexture.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (releaseOnSurfaceDestroy) {
            releasePlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
        if (this.surface != null) {
            this.surface.release();
        }
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Trackball events toggle the panel but are never consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && this.mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    /**
     * Unlike pauseByUser(), this also clears playbackAllowed and records target 4 in any state, so
     * a player still preparing stays paused.
     */
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;

        playbackAllowed = false;
        notifyControllerState(4);
    }

    /**
     * Ignored while preparing, in error or without a player; the long is narrowed to int
     * milliseconds.
     */
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo((int) pos);
        }
    }

    public void setAutoReconnect(boolean autoReconnect) {
        // no-op
    }

    /**
     * Used when start() next builds a player; a current player keeps its source.
     */
    public void setDataSource(Uri uri) {
        this.dataUri = uri;
        this.dataPath = null;
    }

    public void setDataSource(String path) {
        this.dataPath = path;
        this.dataUri = null;
    }

    /**
     * Applied when the next player is built; a current player keeps its setting.
     */
    public void setLooping(boolean loop) {
        this.looping = loop;
    }

    /**
     * A null view is ignored; the view starts hidden and is handed to the panel only when both the
     * panel and layoutParams are present.
     */
    public void setMediaBufferingIndicator(View bufferingIndicator, ViewGroup.LayoutParams layoutParams) {
        if (bufferingIndicator == null) {
            return;
        }
        this.bufferingIndicator = bufferingIndicator;
        this.bufferingIndicator.setVisibility(View.GONE);
        if (this.mediaController != null) {
            if (layoutParams != null) {
                this.mediaController.setMediaBufferingIndicator(this.bufferingIndicator, layoutParams);
            }
        }
    }

    /**
     * Moves an existing loading view from the old panel to the new one, then rebuilds this layout
     * with background, texture and the new panel, and binds the panel to this view. Exceptions are
     * printed and not rethrown.
     */
    public void setMediaController(MediaControlPanel controller) {

        try {
            if (this.mediaController != null && bufferingIndicator != null) {
                ((ViewGroup) this.mediaController).removeView(bufferingIndicator);
                controller.setMediaBufferingIndicator(bufferingIndicator, bufferingIndicator.getLayoutParams());
            }
            this.mediaController = controller;

            // Clears the children first so attachViews() can add them again without duplicates.
            this.removeAllViews();       //清除全部布局
            attachViews(this);
            bindController();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setNetwork(Network network) {
        // no-op
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    /**
     * A width or height of 0 leaves that dimension unchanged; layout params must already be set.
     */
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        this.setLayoutParams(params);
    }

    /**
     * Same volume on both channels; a player must exist.
     */
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void start() {
        // The first call only creates the player and starts async preparation. Unless a pause came
        // meanwhile, onPrepared calls start() again, which takes the else branch.
        if (mediaPlayer == null) {
            prepareMediaPlayer();
            // A failed open keeps its error state.
            if (currentState != -1) {
                notifyControllerState(1);
                currentState = 1;
            }
        } else {
            if (targetState != 4) {//非暂停
                targetState = 3;
            }
            if (isInPlaybackState()) {
                mediaPlayer.start();
                currentState = 3;
            }
            notifyControllerState(2);
        }
        playbackAllowed = true;
    }

}
