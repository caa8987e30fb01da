/*
 * Plays a URI with an IjkMediaPlayer that renders into a TextureView, with an optional
 * MediaControlPanel laid over it. start() opens a player lazily through openVideo, which picks its
 * options by whether the URI begins with "rtsp" and then prepares asynchronously. The internal
 * listeners update currentState and targetState before forwarding to the caller's listeners.
 * pause, resume, suspendPlayback, onResume and the surface callbacks all read and write those
 * states, along with playWanted and shouldReleaseOnDetach. For rtsp sources with autoReconnect
 * set, completion and framework error -10000 stop the player and start it again after 200 ms.
 */
package cn.renlario.aonicardv.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Network;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.StringUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class PlayerVideoView extends FrameLayout implements MediaControl, View.OnClickListener, TextureView.SurfaceTextureListener {


    private static final String TAG = PlayerVideoView.class.getSimpleName();

    /**
     * Snapshot of the displayed frame, taken on pause and on buffering start. A newly available
     * surface is painted with it, and it is recycled on resume, on stopPlayback and before the
     * next snapshot.
     */
    private Bitmap lastFrame;
    /**
     * Set only by setDataSource. openVideo returns early while it is null, and its "rtsp" prefix
     * chooses the option set and gates auto-reconnect.
     */
    private String uri;
    /**
     * Null until start() opens a player, and null again after stopPlayback or a failed open. Most
     * accessors also require isInPlaybackState before they use it.
     */
    protected IMediaPlayer mediaPlayer;
    private Network network;
    /**
     * -1 means unknown. openVideo resets it, and getDuration fills it with the first positive
     * duration.
     */
    private long   cachedDuration;
    private boolean autoReconnect;
    private boolean looping;
    /**
     * Last percentage reported by the buffering listener. openVideo resets it to 0 for each new
     * player.
     */
    private int bufferPercent;


    /**
     * Caller listeners. Each one is invoked from the matching internal listener below, after this
     * view has updated its own state.
     */
    private IMediaPlayer.OnPreparedListener     preparedListener;
    private IMediaPlayer.OnCompletionListener   completionListener;
    private IMediaPlayer.OnErrorListener        errorListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnInfoListener         infoListener;
    private IMediaPlayer.OnReconnectListener    reconnectListener;
    private IMediaPlayer.OnBufferingUpdateListener  bufferingUpdateListener;

    private MediaControlPanel mediaController;
    private View bufferingIndicator;
    /**
     * Carries the delayed reconnect task. scheduleReconnect and stopPlayback clear it with
     * removeCallbacksAndMessages(null), so at most one reconnect is pending.
     */
    private Handler handler = new Handler();

    // states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 7 resumed
    private int currentState = 0;
    /**
     * State the caller asked for, using the currentState codes. While it is 4, onPrepared holds a
     * freshly prepared player paused, and start() does not overwrite it with 3.
     */
    private int targetState = 0;
    /**
     * Cleared by pause() and by completion. suspendPlayback and onResume touch the player only
     * while it is true, so a user pause survives a suspend/resume cycle.
     */
    private boolean playWanted = true;

    /**
     * Built from the view's context and moved between this view and the activity content view on
     * full-screen changes. Its surface and click callbacks come back to this class.
     */
    private TextureView textureView = new TextureView(getContext());
    /**
     * Wraps the current SurfaceTexture and is null while none exists. Clicks are ignored in that
     * case.
     */
    private Surface surface = null;

    /**
     * When true, losing the surface texture also stops and releases the player. Full-screen moves
     * and suspendPlayback clear it, because re-parenting the TextureView destroys its surface. A
     * new surface or onResume sets it again.
     */
    private boolean shouldReleaseOnDetach = true;


    public PlayerVideoView(Context context) {
        super(context);
        init(context);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Wires the TextureView's listeners but does not add it as a child. Only attachViews adds it,
     * reached through setMediaController or the full-screen methods.
     */
    private void init(Context context) {
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(this);
        textureView.setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    /**
     * Creates a fresh player, wires the internal listeners, sets the data source and the current
     * surface, and starts asynchronous preparation. start() calls it only when mediaPlayer is
     * null.
     */
    private void openVideo() {
        if (uri == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        try {
            // Resets the per-player values so getDuration and getBufferPercentage don't report
            // figures from a previous source.
            cachedDuration = -1;
            bufferPercent = 0;
            IjkMediaPlayer ijkMediaPlayer = null;
            if (uri != null) {
                ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setLogEnabled(false);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);

                // URIs beginning with "rtsp" get the max_cached_duration, infbuf and
                // packet-buffering options. Any other URI gets min-frames, fastseek and framedrop
                // instead.
                if (uri.startsWith("rtsp")) {

                    Logger.logError("dev20190801", "-------------------\u5b9e\u65f6\u6d41-");

                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 1000L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L);
                }


                // Network and looping are read only here, so changing them affects only the next
                // player that is opened.
                ijkMediaPlayer.setNetwork(network);
                ijkMediaPlayer.setLooping(looping);
            }
            mediaPlayer = ijkMediaPlayer;

            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekListener);

            if (uri != null)
            {
                StringUtil.appendAppLog(TAG, "setDataSource: " + uri);
                mediaPlayer.setDataSource(uri);
            }
            // The surface may still be null at this point. onSurfaceTextureAvailable hands the
            // player the surface once the texture exists.
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            currentState = 1;
        } catch (IOException | IllegalArgumentException ex) {
            // Open failures go through the same error path as player errors, so the error listener
            // and rtsp reconnect still run. The failed player is then released, so the next start()
            // opens a new one.
            StringUtil.appendAppLog(TAG, "Unable to open content: "+ uri + ex.getMessage());
            DebugLog.e(TAG, "Unable to open content: " + uri, ex);
            currentState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void recycleSnapshot() {
        if (lastFrame != null && !lastFrame.isRecycled()) {
            lastFrame.recycle();
            lastFrame = null;
        }
    }

    /**
     * The state becomes 2 before the caller's listener runs, so that listener already sees a
     * playback state. start() then begins playback, unless a pause came while preparing: the
     * prepared player then counts as paused, so resume() starts it.
     */
    IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            DebugLog.d(TAG, "onPrepared");
            StringUtil.appendAppLog(TAG, "onPrepared ");
            currentState = 2;
            // Example: pause() during preparation leaves targetState at 4. The value is kept, so
            // the branch below marks the player paused (state 4) instead of starting it, and
            // resume() starts it later.
            if (targetState != 4) {
                targetState = 3;
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            if (targetState == 4) {
                currentState = 4;
            } else {
                // The player is non-null and in state 2, so start() calls mediaPlayer.start(),
                // sets state 3 and notifies the controller with 2.
                start();
            }
        }
    };

    /**
     * Marks the player completed and clears playWanted, so suspendPlayback and onResume leave it
     * alone. It also leaves full screen in landscape, forwards the completion, and for rtsp with
     * autoReconnect notifies the reconnect listener and schedules a reopen.
     */
    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            DebugLog.d(TAG, "onCompletion");
            StringUtil.appendAppLog(TAG, "onCompletion ");
            currentState = 5;
            targetState = 5;
            playWanted = false;
            // Controller play state 0 is sent for completion, error and stopPlayback alike.
            notifyControllerState(0);
            Runtime.getRuntime().gc();
            if (mediaController != null) {
                // Checks the configured orientation rather than isFullScreen. exitFullScreen
                // returns early anyway when full screen is not active.
                int orientation = getContext().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    exitFullScreen();
                }
            }
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
            if (autoReconnect && uri.startsWith("rtsp")) {
                if (reconnectListener != null) {
                    reconnectListener.OnReconnect();
                }
                scheduleReconnect();
            }
        }
    };

    /**
     * Setting both states to -1 makes isInPlaybackState false, so start() will not restart this
     * player until stopPlayback clears it. If the caller's listener returns true, the automatic
     * reconnect is skipped. The result is true on every path.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            DebugLog.dfmt(TAG, "Error: %d, %d", frameworkErr, implErr);
            StringUtil.appendAppLog(TAG, "Error: "+"framework_err:"+frameworkErr+"impl_err:"+implErr);
            currentState = -1;
            targetState = -1;
            notifyControllerState(0);

            if (errorListener != null && errorListener.onError(mediaPlayer, frameworkErr, implErr)) {
                return true;
            }
            // -10000 is the only framework error code that triggers a reconnect here.
            if (autoReconnect && uri.startsWith("rtsp") && frameworkErr == -10000) {
                scheduleReconnect();
            }
            return true;
        }
    };

    /**
     * Clearing the handler first means repeated triggers within 200 ms produce a single restart.
     * The task releases the player, and start() then opens a new one from the same URI.
     */
    private void scheduleReconnect() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // release resources
                stopPlayback();
                // retry
                start();
            }
        }, 200L);
    }

    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            StringUtil.appendAppLog(TAG, "onBufferingUpdate: percent:"+percent);
            // Stored for getBufferPercentage and then forwarded.
            bufferPercent = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            StringUtil.appendAppLog(TAG, "onInfo: what:"+what+"extra:"+extra);
            StringUtil.appendAppLog(TAG, "mp duration:"+mp.getDuration());
            DebugLog.dfmt(TAG, "onInfo: (%d, %d)", what, extra);
            DebugLog.dfmt(TAG, "mp duration:" + mp.getDuration());
            // Reacts only while this view still holds a player. The caller's info listener is
            // forwarded either way, and the result is always true.
            if (mediaPlayer != null) {
                switch (what) {
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // 10005 is handled the same way as buffering start.
                    case 10005:
                        recycleSnapshot();
                        // Bitmap.createBitmap throws for a zero width or height, so no snapshot is
                        // taken before layout.
                        if (getWidth() > 0 && getHeight() > 0) {
                            lastFrame = textureView.getBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565));
                        }
                        if (bufferingIndicator != null) {
                            bufferingIndicator.setVisibility(View.VISIBLE);
                        }
                        if (mediaController != null) {
                            mediaController.show(0);
                        }
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        if (bufferingIndicator != null) {
                            bufferingIndicator.setVisibility(View.GONE);
                        }
                        if (mediaController != null) {
                            // Buffering end and first rendered frame both hide the indicator and
                            // show the controller with a 3000 timeout, while buffering start uses
                            // 0.
                            mediaController.show(3000);
                        }
                        break;
                }
            }
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    /**
     * Every caller checks mediaController for null before calling this.
     */
    private void toggleController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show(3000);
        }
    }

    /**
     * Codes as the callers send them: 0 from completion, error and stopPlayback, 1 when start()
     * opens a player, 2 from start() on an existing player, 3 from resume(), and 4 from pause and
     * suspendPlayback. These are not the currentState numbers.
     */
    private void notifyControllerState(int playState) {
        if (mediaController != null) {
            mediaController.updatePlayState(playState);
        }
    }

    private IMediaPlayer.OnSeekCompleteListener internalSeekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            DebugLog.d(TAG, "onSeekComplete" + mp.getDuration());
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    /**
     * Adds the TextureView and then the controller, both filling the container, so the controller
     * is drawn above the video. The controller must be a ViewGroup. A ClassCastException, or the
     * IllegalStateException addView throws for a child that still has a parent, is caught and only
     * printed.
     */
    private void attachViews(ViewGroup container) {
        try {
            container.addView(textureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (mediaController != null) {
                container.addView((ViewGroup) mediaController, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes this view to the controller as its MediaControl. Runs after every controller change.
     */
    private void bindController() {
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
        }
    }

    /**
     * Needs a non-null controller and an Activity context. shouldReleaseOnDetach is cleared before
     * the move because re-parenting destroys the surface, and onSurfaceTextureDestroyed must not
     * stop the player then.
     */
    public void enterFullScreen() {
        if (isFullScreen) {
            return;
        }

        isFullScreen = true;
        shouldReleaseOnDetach = false;
        mediaController.setExitFullScreenBtnVisibility(true);
        mediaController.setFullScreenBtnVisibility(false);

        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setImmersive(true);
        ViewGroup container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Detaches both views from this layout first. Without this, adding them to the content
        // view would fail because they still have a parent.
        removeAllViews();
        attachViews(container);
    }

    /**
     * Guards both full-screen methods, so a repeated enter or exit does nothing.
     */
    private boolean isFullScreen = false;

    /**
     * Reverses enterFullScreen by taking both views out of the content view, re-adding them here
     * and requesting portrait.
     */
    public void exitFullScreen() {
        if (!isFullScreen) {
            return;
        }

        isFullScreen = false;
        shouldReleaseOnDetach = false;
        mediaController.setExitFullScreenBtnVisibility(false);
        mediaController.setFullScreenBtnVisibility(true);

        Activity activity = (Activity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setImmersive(false);
        ViewGroup container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container.removeView(textureView);
        container.removeView((View) mediaController);
        attachViews(this);
    }

    private boolean immersiveMode;

    /**
     * Sets or clears the immersive full-screen system UI flags on this view and records the choice
     * in immersiveMode, which onResume reapplies.
     */
    public void setImmersive(boolean immersive) {
        immersiveMode = immersive;
        setSystemUiVisibility(immersive ? (SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : 0);
    }

    /**
     * States 2, 3, 4, 5 and 7 count as playback states while a player exists.
     */
    protected boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 1);
    }

    public void suspendPlayback() {
        // 在播放完成和停止状态下不对播放状态进行修改
        if (currentState == 5 || currentState == 0) {
            return;
        }

        // While preparing, isInPlaybackState is false, so only targetState becomes 4 and
        // onPrepared then holds the player paused. playWanted is left unchanged so onResume can
        // restart a suspended player.
        if (isInPlaybackState() && playWanted) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
        // Keeps the player alive through the surface loss that comes with the view being hidden.
        shouldReleaseOnDetach = false;
        notifyControllerState(4);
    }

    /**
     * Resumes only when playWanted is still true, which excludes a user pause and completion.
     * shouldReleaseOnDetach is re-armed in every case.
     */
    public void onResume() {
        if (isInPlaybackState() && playWanted) {
            resume();
        }
        shouldReleaseOnDetach = true;

        if (immersiveMode) {
            setImmersive(true);
        }
    }

    /**
     * Does nothing to the player if none exists, but still resets the controller to 0 and drops a
     * pending reconnect. Afterwards start() reopens the URI.
     */
    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Returning to idle makes start() take the open path and makes suspendPlayback ignore
            // the view.
            currentState = 0;
            targetState = 0;
            recycleSnapshot();
        }
        notifyControllerState(0);
    }

    /**
     * Only state 4 actually restarts the player, moving it to 7. In any other state it still sets
     * target 7 and playWanted, reports 3 to the controller and drops the saved frame.
     */
    @Override
    public void resume() {
        if (isInPlaybackState()) {
            if (currentState == 4) {
                currentState = 7;
                mediaPlayer.start();
            }
        }
        notifyControllerState(3);
        targetState = 7;
        playWanted = true;
        shouldReleaseOnDetach = true;
        recycleSnapshot();
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 whenever there is no player.
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        // Returns 0 outside a playback state. The player's long position is narrowed to int.
        if (isInPlaybackState()) {
            position = (int) mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Reuses the cached value only when it is above 0. Example: if the player reports 0, then 0 is
     * stored and the player is asked again on the next call. Outside a playback state, -1 is
     * returned and stored, which clears the cache.
     */
    @Override
    public int getDuration() {
        long duration = -1;
        if (isInPlaybackState()) {
            if (cachedDuration > 0) {
                duration = cachedDuration;
            } else {
                duration = mediaPlayer.getDuration();
            }
        }

        cachedDuration = duration;
        return (int) duration;
    }

    public MediaControlPanel getMediaController() {
        return mediaController;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void onClick(View v) {
        // Taps toggle the controller only when a player is ready and not completed, the buffering
        // indicator is hidden, and a surface exists.
        if (isInPlaybackState() && mediaController != null && currentState != 5) {
            if (bufferingIndicator != null && bufferingIndicator.getVisibility() == View.VISIBLE) {
                return;
            }

            if (surface == null) {
                return;
            }

            toggleController();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys never reach the controller.
        boolean isKeyToMediaController = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyToMediaController && mediaController != null) {
            // Headset hook, play/pause and space toggle playback and are consumed. Every other key
            // still goes to the superclass.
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
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    && mediaPlayer.isPlaying()) {
                pause();
                mediaController.show(3000);
            } else {
                toggleController();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Paints the saved frame scaled to the new size, or black when there is none, before
        // handing the surface to the player. A surface recreated after pause or a full-screen move
        // then shows that frame.
        this.surface = new Surface(surface);

        Canvas canvas = null;
        if (lastFrame != null) {
            RectF dest = new RectF(0, 0, width, height);
            canvas = this.surface.lockCanvas(new Rect(0, 0, width, height));
            if (canvas != null) {
                canvas.drawBitmap(lastFrame, null, dest, null);
            }
        } else {
            canvas = this.surface.lockCanvas(new Rect(0, 0, width, height));
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
            }
        }

        this.surface.unlockCanvasAndPost(canvas);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }

        // The controller gets timeout 0 while buffering, completed or idle, and 3000 otherwise.
        if (mediaController != null) {
            if (bufferingIndicator != null && bufferingIndicator.getVisibility() == View.VISIBLE) {
                mediaController.show(0);
            } else {
                if (currentState == 5 || currentState == 0) {
                    mediaController.show(0);
                } else {
                    mediaController.show(3000);
                }
            }
        }
        // A surface that exists again means later losses should release the player, until another
        // move or suspend clears this flag.
        shouldReleaseOnDetach = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops and releases the player unless a full-screen move or suspendPlayback cleared the
        // flag. The Surface wrapper is released in every case.
        if (shouldReleaseOnDetach) {
            stopPlayback();
        }

        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }

        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Toggles the controller and returns false, so the trackball event is not consumed.
        if (isInPlaybackState() && mediaController != null) {
            toggleController();
        }
        return false;
    }

    /**
     * Saves the current frame first, when the view has a size, so a recreated surface can show it
     * while paused. Clearing playWanted keeps onResume from restarting playback.
     */
    @Override
    public void pause() {
        recycleSnapshot();
        if (getWidth() > 0 && getHeight() > 0) {
            lastFrame =
                    textureView.getBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565));
        }

        // Only a player that is actually playing is paused. Target 4 is set either way, so a pause
        // during preparation takes effect in onPrepared.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
        playWanted = false;
        notifyControllerState(4);
    }

    @Override
    public void seekTo(long pos) {
        // Ignored without a player, while preparing, or after an error.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * Register a callback to be invoked when the media file is loaded and ready to go.
     *
     * @param onPreparedListener The callback that will be run
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    /**
     * Register a callback to be invoked when the end of a media file has been reached during playback.
     *
     * @param onCompletionListener The callback that will be run
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    /**
     * Read only for rtsp URIs, on completion and on framework error -10000.
     */
    public void setAutoReconnect(boolean reconnect) {
        autoReconnect = reconnect;
    }

    /**
     * Only stores the URI. start() reads it when it opens a player, so an open player keeps its
     * source until stopPlayback.
     */
    public void setDataSource(String path) {
        uri = path;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Ignores null and hides the indicator. The indicator is handed to the controller only if one
     * is already set and layout params are given. A later setMediaController moves it to the new
     * controller only when an earlier controller existed.
     */
    public void setMediaBufferingIndicator(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null) {
            bufferingIndicator = view;
            bufferingIndicator.setVisibility(GONE);
            if (mediaController != null && layoutParams != null) {
                mediaController.setMediaBufferingIndicator(bufferingIndicator, layoutParams);
            }
        }
    }

    /**
     * Moves the buffering indicator from the old controller view to the new one. It then rebuilds
     * this view's children as the TextureView plus the new controller and binds the controller.
     * The controller must be a ViewGroup, and exceptions are caught and printed.
     */
    public void setMediaController(MediaControlPanel controller) {
        try {
            if (mediaController != null && bufferingIndicator != null) {
                ((ViewGroup) mediaController).removeView(bufferingIndicator);
                controller.setMediaBufferingIndicator(bufferingIndicator,
                        bufferingIndicator.getLayoutParams());
            }

            mediaController = controller;
            removeAllViews();
            attachViews(this);
            bindController();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup.
     *
     * @param onErrorListener The callback that will be run
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    public void setOnReconnectListener(IMediaPlayer.OnReconnectListener onReconnectListener) {
        this.reconnectListener = onReconnectListener;
    }

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     *
     * @param onSeekCompleteListener The callback that will be run
     */
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    /**
     * Register a callback to be invoked when the buffering percentage is updated.
     *
     * @param onBufferingUpdateListener The callback that will be run
     */
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.bufferingUpdateListener = onBufferingUpdateListener;
    }

    /**
     * A zero width or height leaves that dimension unchanged. The view must already have layout
     * params.
     */
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (width != 0)
            lp.width = width;
        if (height != 0)
            lp.height = height;
        setLayoutParams(lp);
    }

    public void setVolume(float volume) {
        // Sets the same volume on both channels and needs an open player.
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void start() {
        // With no player, opens one and reports 1 to the controller, and playback then begins in
        // onPrepared. With a player, it starts it only in a playback state and reports 2
        // regardless.
        if (mediaPlayer == null) {
            openVideo();
            // A failed open keeps its error state.
            if (currentState != -1) {
                notifyControllerState(1);
                currentState = 1;
            }
        } else {
            if (targetState != 4) {
                targetState = 3;
            }

            if (isInPlaybackState()) {
                mediaPlayer.start();
                currentState = 3;
            }
            notifyControllerState(2);
        }

        // Set on every path, including a failed open.
        playWanted = true;
    }
}
