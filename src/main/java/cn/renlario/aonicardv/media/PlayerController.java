/*
 * A video control overlay: it inflates its layout into itself, wires the buttons and seek bar, and
 * drives a MediaControl player. A handler tick reads the player's position and buffer level about
 * once a second. It writes them to the seek bar while the controls are shown, or to a thin
 * progress bar while they are hidden. show starts the ticks and schedules an auto-hide, and hide
 * swaps the full controls for the thin bar. playState changes only through updatePlayState, and
 * togglePlayPause uses it to choose pause, resume or start. setMediaPlayer must be called before
 * the play button, the seek bar or the stop key is used, because those paths call the player
 * without a null check.
 */
package cn.renlario.aonicardv.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.renlario.aonicardv.GlideRequest;
import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.TimeFormatUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PlayerController extends FrameLayout implements MediaControlPanel {
    private static String TAG = "llc_PlayerController";
    private Context context;
    /**
     * Null until setMediaPlayer is called; updateProgress tolerates null and returns 0, but
     * seeking, toggling and the stop key do not.
     */
    private MediaControl mediaPlayer;
    /**
     * Last duration in ms stored by updateProgress and used to turn seek bar thousandths into a
     * seek target; it stays 0 before the first tick, so an early drag maps to position 0.
     */
    private long duration;
    /**
     * True between show and hide; updateProgress uses it to pick the seek bar or the thin progress
     * bar as the target.
     */
    private boolean controlsShown;
    /**
     * True while the user drags the seek bar; it stops the tick chain and makes updateProgress
     * return 0 so the thumb is not moved under the finger.
     */
    private boolean seeking;
    private String title;
    private View rootView;
    private View bufferingView;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private LinearLayout titleLayout;
    private ImageView thumbView;
    private TextView titleView;
    private TextView playButton;
    private TextView lastButton;
    private TextView nextButton;
    private TextView fullScreenButton;
    private TextView exitFullScreenButton;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;
    private SeekChangeListener seekListener;
    private OnPlayClickListener playClickListener;
    private OnFullScreenClickListener fullScreenListener;
    private OnVideoBackListener videoBackListener;
    private OnPlayStatusListener playStatusListener;
    private OnPlayLastClickListener lastListener;
    private OnPlayNextClickListener nextListener;
    /**
     * Starts at 0, so the first play press goes through the start path, where the play-click
     * listener can intervene.
     */
    private int playState = 0;

    // Message 1 hides the controls, message 2 refreshes the progress once a second
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that built the view, so
            // ticks and hides run on the UI thread.
            switch (msg.what) {
                case 2:
                    long pos = updateProgress();
                    if (!seeking) {
                        msg = this.obtainMessage(2);
                        // Aligns the next tick to the next whole second of playback: at position
                        // 3400 ms the delay is 1000 - 400 = 600 ms. When no player is set, pos is
                        // 0 and the delay is a plain 1000 ms. While seeking, the chain is not
                        // renewed; onStopTrackingTouch restarts it.
                        this.sendMessageDelayed(msg, 1000L - pos % 1000L);
                    }
                    break;
                case 1:
                    hide();
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekListener != null) {
                seekListener.onProgressChanged(seekBar, progress, fromUser);
            }

            // updateProgress's own setProgress calls also arrive here with fromUser false; the
            // outside listener still hears them, but the time label is left to updateProgress.
            if (!fromUser) {
                return;
            }

            long duration = PlayerController.this.duration;
            // Progress is in thousandths because the seek bar max is 1000: with a duration of
            // 120000 ms, progress 250 gives 30000 ms.
            long newposition = (duration * progress) / 1000L;
            String time = TimeFormatUtil.formatDuration(newposition);
            if (currentTimeView != null) {
                currentTimeView.setText(time);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.logError(TAG,"---------onStartTrackingTouch--------:");
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(seekBar);
            }
            seeking = true;
            // Keeps the controls up for an hour during the drag. This only happens when a
            // buffering indicator is set and not visible; with no indicator, the controls keep
            // their current timeout.
            if (bufferingView != null && bufferingView.getVisibility() != VISIBLE) {
                show(3600000);
            }
            // Drops any queued tick so it cannot run between touches.
            handler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long duration = PlayerController.this.duration;
            long newposition = (duration * seekBar.getProgress()) / 1000L;
            // Uses the same thousandths mapping as onProgressChanged, so the seek target matches
            // the time label shown during the drag.
            mediaPlayer.seekTo(newposition);
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(seekBar);
            }
            if (bufferingView != null && bufferingView.getVisibility() != VISIBLE) {
                show(3000);
            }
            // show(3000) above queues an immediate tick while seeking is still true. Removing it,
            // then clearing seeking and posting one tick a second later, leaves a single chain and
            // gives the player time to reach the new position.
            handler.removeMessages(2);
            seeking = false;
            handler.sendEmptyMessageDelayed(2, 1000L);
        }
    };


    public PlayerController(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns the player position in ms, or 0 when no player is set or a drag is in progress. Only
     * the visible bar is updated: the seek bar when the controls are shown, the thin bar
     * otherwise.
     */
    private long updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            // Scales the position to 0..1000, with long arithmetic so that 1000 * position cannot
            // overflow int: 45000 of 180000 ms gives 250.
            long pos = 1000L * position / duration;
            if (isShowing() && seekBar != null) {
                seekBar.setProgress((int) pos);
            }
            if (!isShowing() && progressBar != null) {
                progressBar.setProgress((int) pos);
            }
        }

        int percent = mediaPlayer.getBufferPercentage();

        Logger.logError(TAG,"mPlayer.getBufferPercentage:percent:"+percent);
        if (isShowing() && seekBar != null) {
            // The buffer level is a percentage, so multiplying by 10 matches the seek bar's
            // 0..1000 scale: 37% becomes 370.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (!isShowing() && progressBar != null) {
            progressBar.setSecondaryProgress(percent * 10);
        }

        // Stored even when the duration is not positive, so a later seek then computes position 0.
        this.duration = duration;

        if (endTimeView != null) {
            endTimeView.setText(TimeFormatUtil.formatDuration(this.duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(TimeFormatUtil.formatDuration((long) position));
        }

        return position;
    }

    /**
     * Acts on the current playState and reports the resulting code (2, 3 or 4) to the status
     * listener, but does not change playState itself. That only happens when updatePlayState is
     * called. A press while preparing (state 1) does nothing.
     */
    private void togglePlayPause() {


        Logger.logError("llcTest","--------------:playState"+playState);
        // 0 idle, 2 playing, 3 resumed, 4 paused
        switch (playState) {
            case 2:
            case 3:
                mediaPlayer.pause();
                if (playStatusListener != null) {
                    playStatusListener.onPlayStatusChanged(4);
                }
                break;
            case 4:
                mediaPlayer.resume();
                if (playStatusListener != null) {
                    playStatusListener.onPlayStatusChanged(3);
                }
                break;
            // From idle, the play-click listener is asked first; a true answer returns without
            // starting the player or notifying the status listener.
            case 0:
                if (playClickListener != null) {
                    if (playClickListener.onPlayClick()) {
                        return;
                    }
                }
                mediaPlayer.start();
                if (playStatusListener != null) {
                    playStatusListener.onPlayStatusChanged(2);
                }
                break;

            case 5:

                if (playClickListener != null) {
                    if (playClickListener.onPlayClick()) {
                        return;
                    }
                }
                mediaPlayer.start();
                if (playStatusListener != null) {
                    playStatusListener.onPlayStatusChanged(2);
                }

                break;
        }
    }

    /**
     * Runs from initView and again from onFinishInflate, so the fields are looked up and the
     * listeners are set twice. Every id looked up here must exist in the layout, because the
     * results are dereferenced without checks.
     */
    private void bindViews(View view) {
        fullScreenButton = view.findViewById(R.id.tv_fullscreen);
        exitFullScreenButton = view.findViewById(R.id.tv_exit_fullscreen);
        titleView = view.findViewById(R.id.tv_title);
        playButton = view.findViewById(R.id.tv_play_option);
        lastButton = view.findViewById(R.id.tv_play_last);
        nextButton = view.findViewById(R.id.tv_play_next);
        currentTimeView = view.findViewById(R.id.tv_current_time);
        endTimeView = view.findViewById(R.id.tv_end_time);
        seekBar = view.findViewById(R.id.sb_play_progress);
        progressBar = view.findViewById(R.id.pb_play_progress);
        progressLayout = view.findViewById(R.id.rl_play_progress);
        // Widens the seek bar's touch target. A touch within 500 px above or below the bar's hit
        // rect is replayed to the bar, with y moved to the bar's vertical center and x made
        // relative to the bar's left edge, clamped to its width. With the bar's left at 40 and its
        // width at 600, touch x 20 gives 0 and touch x 700 gives 600. Touches outside that band
        // return false.
        progressLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect = new Rect();
                seekBar.getHitRect(seekRect);
                if (event.getY() >= (seekRect.top - 500) && event.getY() <= (seekRect.bottom + 500)) {
                    float y = seekRect.top + seekRect.height()/2;
                    float x = event.getX() - seekRect.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > seekRect.width()) {
                        x = seekRect.width();
                    }

                    MotionEvent me = MotionEvent.obtain(
                            event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return seekBar.onTouchEvent(me);
                }
                return false;
            }
        });

        titleLayout = view.findViewById(R.id.ll_title);
        thumbView = view.findViewById(R.id.iv_thumb);

        // The max of 1000 is the scale shared by every progress and seek computation in this
        // class.
        seekBar.setThumbOffset(1);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        exitFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoBackListener != null) {
                    videoBackListener.onVideoBack();
                }
            }
        });

        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onFullScreenClick();
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastListener != null) {
                    lastListener.onPlayLastClick();
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.onPlayNextClick();
                }
            }
        });
        // Focus order matters here; see requestControlsFocus.
        requestControlsFocus();

    }

    private void initView(Context context) {
        this.context = context;
        rootView = inflateLayout();
        bindViews(rootView);
    }

    /**
     * Each requestFocus call takes focus from the previous one, so the last focusable view in this
     * order ends up focused: the seek bar if it can take focus.
     */
    private void requestControlsFocus() {
        if (playButton != null) {
            playButton.requestFocus();
        }
        if (lastButton != null) {
            lastButton.requestFocus();
        }
        if (nextButton != null) {
            nextButton.requestFocus();
        }
        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
        }
        if (seekBar != null) {
            seekBar.requestFocus();
        }

    }


    @Override
    public void show(int delay) {
        if (!controlsShown) {
            requestControlsFocus();
            if (!TextUtils.isEmpty(title)) {
                titleLayout.setVisibility(View.VISIBLE);
            }

            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            controlsShown = true;

            if (shownListener != null) {
                shownListener.onShown();
            }
        }

        playButton.setVisibility(View.VISIBLE);
        lastButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // Cancels any pending hide, so each call restarts the countdown instead of adding a second
        // one.
        handler.removeMessages(1);
        // Refreshes the progress at once and starts the tick chain if it is not running.
        handler.sendEmptyMessage(2);
        // A delay of 0 keeps the controls up until hide is called. show(3000) hides them three
        // seconds later.
        if (delay != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1), delay);
        }

    }

    @Override
    public boolean isShowing() {
        return controlsShown;
    }


    @Override
    public void updatePlayState(int state) {

        Logger.logError(TAG,"---------点击--------:");
        if ((state == 2) || (state == 3)) {
            Logger.logError(TAG, "------------state == STATE_PLAYING || state == STATE_RESUME-----:" + state);
            if (state == 2) {
                Logger.logError(TAG, "updateControllerState:STATE_PLAYING");
                playState = 2;
            } else {
                playState = 3;
            }

            thumbView.setVisibility(View.GONE);

            if (playButton != null) {
                Logger.logError(TAG, "updateControllerState:pause");
                playButton.setBackgroundResource(R.mipmap.pause);
            }

        } else if (state == 0) {
            Logger.logError(TAG, "updateControllerState:STATE_IDLE");
            playState = 0;
            thumbView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            lastButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);

            if (playButton != null) {
                playButton.setBackgroundResource(R.mipmap.play);
            }

            if (bufferingView != null) {
                bufferingView.setVisibility(View.GONE);
            }

            // Idle drops the pending auto-hide and shows the controls with no timeout, so they
            // stay up until hidden explicitly.
            handler.removeMessages(1);
            show(0);

        } else if (state == 1) {
            Logger.logError(TAG, "updateControllerState:STATE_PREPARING");
            // The buttons hidden here come back on the next show call, which sets them VISIBLE
            // again.
            playState = 1;
            thumbView.setVisibility(View.GONE);
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE); // 缓冲时屏蔽掉点击选择
            if (bufferingView != null) {
                bufferingView.setVisibility(View.VISIBLE);
            }
        } else if(state == 4){
            // Pausing changes only the icon; the thumbnail stays hidden and the controls keep
            // their current visibility.
            playState = 4;

            if(playButton != null){
                playButton.setBackgroundResource(R.mipmap.play);
            }
        }

    }

    @Override
    public void hide() {
        if (!controlsShown) {
            return;
        }

        try {
            titleLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            lastButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        } catch (IllegalArgumentException ex) {
        }
        // Runs even if the block above threw IllegalArgumentException, so the state flag and the
        // hidden listener stay in step with the call.
        controlsShown = false;
        if (hiddenListener != null) {
            hiddenListener.onHidden();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first key-down toggles: a held key's repeats and the release do not.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            this.togglePlayPause();
            this.show(3000);
            this.requestControlsFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayState(0);
            }

            return true;
        } else {
            this.show(3000);
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing both message kinds ends the tick chain and any pending hide, so neither touches
        // the view after detach. Nothing restarts the chain on re-attach until show is called.
        super.onDetachedFromWindow();
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }

        if (lastButton != null) {
            lastButton.setEnabled(enabled);
        }

        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    @Override
    public void setExitFullScreenBtnVisibility(boolean visible) {
        exitFullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFullScreenBtnVisibility(boolean visible) {
        fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMediaBufferingIndicator(View bufferingView, ViewGroup.LayoutParams layoutParams) {

        if (bufferingView != null) {
            if (this.bufferingView != null) {
                removeView(this.bufferingView);
            }
            this.bufferingView = bufferingView;
            addView(bufferingView, layoutParams);
        }
    }

    @Override
    public void setMediaPlayer(MediaControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setOnFullScreenClickListener(OnFullScreenClickListener listener) {
        fullScreenListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        playClickListener = listener;
    }

    public void setOnPlayLastClickListener(OnPlayLastClickListener listener) {
        lastListener = listener;
    }

    public void setOnPlayNextClickListener(OnPlayNextClickListener listener) {
        nextListener = listener;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener listener) {
        playStatusListener = listener;
    }

    public void setOnSeekChangeListener(SeekChangeListener listener) {
        seekListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }

    public void setOnVideoBackListener(OnVideoBackListener listener) {
        videoBackListener = listener;
    }

    /**
     * A null or empty URL leaves the current thumbnail unchanged. A loaded image is put on
     * thumbView when Glide delivers it.
     */
    public void setThumbnail(String url) {

        Logger.logError(TAG,"---------setThumbnail--------:");
        if (!TextUtils.isEmpty(url)) {
            GlideRequest<Drawable> builder = GlideApp.with(getContext()).load(url);
            builder.placeholder(R.mipmap.image_loading);
            builder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    thumbView.setImageDrawable(resource);
                }
            });
        }


    }

    /**
     * The stored title also decides whether the first show call reveals the title row.
     */
    public void setTitle(String title) {
        this.title = title;

        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(GONE);
        }
    }

    /**
     * Subclasses can override this to supply another layout, but it must contain every id that
     * bindViews looks up.
     */
    protected View inflateLayout() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.layout_video_player, this);
    }

    public interface OnVideoBackListener {
        void onVideoBack();
    }

    /**
     * In onProgressChanged and onStartTrackingTouch this is called before the controller's own
     * handling; in onStopTrackingTouch it is called after the seek.
     */
    public interface SeekChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Fires only on the change from shown to hidden, not on hide calls made while already hidden.
     */
    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }

    /**
     * Receives 2 (started), 3 (resumed) or 4 (paused) from the play button and the play/pause
     * keys.
     */
    public interface OnPlayStatusListener {
        void onPlayStatusChanged(int state);
    }

    public interface OnPlayClickListener {
        // Returning true keeps the controller from starting playback
        boolean onPlayClick();
    }

    public interface OnFullScreenClickListener {
        void onFullScreenClick();
    }

    public interface OnPlayNextClickListener {
        void onPlayNextClick();
    }

    public interface OnPlayLastClickListener {
        void onPlayLastClick();
    }
}
