/*
 * Connects the recorder activity's layout to its fields and click handlers, and undoes that link
 * later. The constructor looks up each view in `source` by id, casts it where the activity has a
 * field for it, and attaches a debouncing click listener that calls the matching activity method
 * with no arguments. Every view that gets a listener is also kept in a private field of this
 * class, because `unbind` needs it to detach the listener. `unbind` nulls the activity's 19 view
 * fields, then clears and drops the 12 listener views; calling it a second time throws.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class RecorderVlcActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by the first `unbind`, so a null value means the bindings
   * are already cleared.
   */
  private RecorderVlcActivity target;

  /**
   * This field and the ones below hold only views that received a click listener; they are this
   * class's only route back to those views when `unbind` detaches the listeners.
   */
  private View rlRecorderPlayView;

  private View exitFullScreenView;

  private View soundMicView;

  private View soundVolumeView;

  private View clarityHighView;

  private View clarityMediumView;

  private View clarityLowView;

  private View takePhotoView;

  private View fullScreenVideoView;

  private View discountView;

  private View settingView;

  private View albumView;

  /**
   * Must run on the UI thread. The quoted strings name the field or method that needs each view,
   * for the error ButterKnife raises when a required id is not in `source`; a layout missing any
   * of these ids fails here rather than later.
   */
  @UiThread
  public RecorderVlcActivity_ViewBinding(RecorderVlcActivity target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, or a listener only.
    View view;
    target.mVideoSurfaceFrame = Utils.findRequiredViewAsType(source, R.id.fl_player_root, "field 'mVideoSurfaceFrame'", FrameLayout.class);
    target.mVideoSurface = Utils.findRequiredViewAsType(source, R.id.video_surface, "field 'mVideoSurface'", SurfaceView.class);
    // Found and cast in two steps, instead of one `findRequiredViewAsType` call, because the
    // untyped view is also needed to attach the listener and keep it for `unbind`.
    view = Utils.findRequiredView(source, R.id.rl_recorder_play, "field 'rlRecorderPlay' and method 'showAndHideOption'");
    target.rlRecorderPlay = Utils.castView(view, R.id.rl_recorder_play, "field 'rlRecorderPlay'", RelativeLayout.class);
    rlRecorderPlayView = view;
    // The anonymous listener captures `target`, so the view keeps the activity reachable until
    // `unbind` replaces the listener with null. The clicked view `p0` is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAndHideOption();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_exit_fullscreen, "field 'exitfullScreenLl' and method 'exitFullScreen'");
    target.exitfullScreenLl = Utils.castView(view, R.id.ll_exit_fullscreen, "field 'exitfullScreenLl'", LinearLayout.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitFullScreen();
      }
    });
    // Views with no click handler are found and cast in a single call and get no entry in this
    // class.
    target.fullScreenOptionLayout = Utils.findRequiredViewAsType(source, R.id.layout_fullscreen_option, "field 'fullScreenOptionLayout'", LinearLayout.class);
    target.fullscreenVideoTv = Utils.findRequiredViewAsType(source, R.id.tv_fullscreen_video, "field 'fullscreenVideoTv'", TextView.class);
    target.fullscreenTakePhotoTv = Utils.findRequiredViewAsType(source, R.id.tv_fullscreen_take_photo, "field 'fullscreenTakePhotoTv'", TextView.class);
    target.recorderVideoPb = Utils.findRequiredViewAsType(source, R.id.pb_recorder_video, "field 'recorderVideoPb'", ProgressBar.class);
    target.recorderAlbumTv = Utils.findRequiredViewAsType(source, R.id.tv_recorder_album, "field 'recorderAlbumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_sound_mic, "field 'soundRecordingMicIv' and method 'optionSoundIn'");
    target.soundRecordingMicIv = Utils.castView(view, R.id.iv_sound_mic, "field 'soundRecordingMicIv'", ImageView.class);
    soundMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionSoundIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sound_volume, "field 'soundRecordingVolumeTv' and method 'optionSoundVolume'");
    target.soundRecordingVolumeTv = Utils.castView(view, R.id.tv_sound_volume, "field 'soundRecordingVolumeTv'", TextView.class);
    soundVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionSoundVolume();
      }
    });
    target.loadingIv = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'loadingIv'", ImageView.class);
    target.tvRecordnotication = Utils.findRequiredViewAsType(source, R.id.tv_record_notication, "field 'tvRecordnotication'", TextView.class);
    target.tvUrgent = Utils.findRequiredViewAsType(source, R.id.tv_urgent, "field 'tvUrgent'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.llRecorderClarity = Utils.findRequiredViewAsType(source, R.id.ll_recorder_clarity, "field 'llRecorderClarity'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_high, "field 'tvRecorderClarityHigh' and method 'setRecorderClarityHigh'");
    target.tvRecorderClarityHigh = Utils.castView(view, R.id.tv_recorder_clarity_high, "field 'tvRecorderClarityHigh'", TextView.class);
    clarityHighView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRecorderClarityHigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_medium, "field 'tvRecorderClarityMedium' and method 'setRecorderClarityMedium'");
    target.tvRecorderClarityMedium = Utils.castView(view, R.id.tv_recorder_clarity_medium, "field 'tvRecorderClarityMedium'", TextView.class);
    clarityMediumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRecorderClarityMedium();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_low, "field 'tvRecorderClarityLow' and method 'setRecorderClarityLow'");
    target.tvRecorderClarityLow = Utils.castView(view, R.id.tv_recorder_clarity_low, "field 'tvRecorderClarityLow'", TextView.class);
    clarityLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRecorderClarityLow();
      }
    });
    // Views from here on only trigger activity methods: the activity has no field for them, and
    // the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.ll_fullscreen_take_photo, "method 'takePhoto'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fullscreen_video, "method 'recorderVideo'");
    fullScreenVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recorderVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_discount, "method 'discountLink'");
    discountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discountLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'jumpRecorderSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpRecorderSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_recorder_album, "method 'enterAlbum'");
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterAlbum();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderVlcActivity target = this.target;
    // A second call fails instead of dereferencing the listener views, which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the check above catches a repeated call even if the rest of
    // this method throws.
    this.target = null;

    target.mVideoSurfaceFrame = null;
    target.mVideoSurface = null;
    target.rlRecorderPlay = null;
    target.exitfullScreenLl = null;
    target.fullScreenOptionLayout = null;
    target.fullscreenVideoTv = null;
    target.fullscreenTakePhotoTv = null;
    target.recorderVideoPb = null;
    target.recorderAlbumTv = null;
    target.soundRecordingMicIv = null;
    target.soundRecordingVolumeTv = null;
    target.loadingIv = null;
    target.tvRecordnotication = null;
    target.tvUrgent = null;
    target.tvSpeed = null;
    target.llRecorderClarity = null;
    target.tvRecorderClarityHigh = null;
    target.tvRecorderClarityMedium = null;
    target.tvRecorderClarityLow = null;

    // Each kept view has its listener replaced with null before its reference is dropped, which
    // releases the captured activity from views that may still be alive.
    rlRecorderPlayView.setOnClickListener(null);
    rlRecorderPlayView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    soundMicView.setOnClickListener(null);
    soundMicView = null;
    soundVolumeView.setOnClickListener(null);
    soundVolumeView = null;
    clarityHighView.setOnClickListener(null);
    clarityHighView = null;
    clarityMediumView.setOnClickListener(null);
    clarityMediumView = null;
    clarityLowView.setOnClickListener(null);
    clarityLowView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    fullScreenVideoView.setOnClickListener(null);
    fullScreenVideoView = null;
    discountView.setOnClickListener(null);
    discountView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    albumView.setOnClickListener(null);
    albumView = null;
  }
}
