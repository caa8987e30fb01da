/*
 * Connects RecorderActivity to its layout. Views are looked up under a given root, stored into
 * nineteen activity fields, and twelve click handlers are attached. Each required lookup fails
 * with an exception naming the field or method when its id is missing or has the wrong type, so
 * the layout must contain every id used here. Some views both fill a field and carry a listener,
 * while five clickable containers carry only a listener. unbind clears the fields and listeners in
 * one pass and may run only once.
 */
package cn.renlario.aonicardv.module.ui.recorder;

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

public class RecorderActivity_ViewBinding implements Unbinder {
  private RecorderActivity target;

  /**
   * These twelve views are kept only so unbind can detach their listeners. Fields on the activity
   * are cleared separately.
   */
  private View recorderPlayView;

  private View exitFullscreenView;

  private View soundMicView;

  private View soundVolumeView;

  private View clarityHighView;

  private View clarityMediumView;

  private View clarityLowView;

  private View takePhotoView;

  private View recorderVideoView;

  private View discountView;

  private View settingView;

  private View albumView;

  @UiThread
  public RecorderActivity_ViewBinding(final RecorderActivity target, View source) {
    this.target = target;

    View view;
    // Plain field bindings use findRequiredViewAsType, which finds and type-checks in one step.
    target.playerRootFl = Utils.findRequiredViewAsType(source, R.id.fl_player_root, "field 'playerRootFl'", FrameLayout.class);
    target.playerContainerFl = Utils.findRequiredViewAsType(source, R.id.fl_player_container, "field 'playerContainerFl'", FrameLayout.class);
    // When a view is both a field and a click target, it is found once and then cast. The same
    // instance goes into the activity field, the local reference and the listener.
    view = Utils.findRequiredView(source, R.id.rl_recorder_play, "field 'rlRecorderPlay' and method 'showAndHideOption'");
    target.rlRecorderPlay = Utils.castView(view, R.id.rl_recorder_play, "field 'rlRecorderPlay'", RelativeLayout.class);
    recorderPlayView = view;
    // Debouncing drops a click that arrives before the previous click's reset has run, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAndHideOption();
      }
    });
    // The exit-fullscreen container is bound to a field as well as a handler, so the activity can
    // reach it directly.
    view = Utils.findRequiredView(source, R.id.ll_exit_fullscreen, "field 'exitfullScreenLl' and method 'exitFullScreen'");
    target.exitfullScreenLl = Utils.castView(view, R.id.ll_exit_fullscreen, "field 'exitfullScreenLl'", LinearLayout.class);
    exitFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitFullScreen();
      }
    });
    // These views only fill fields and receive no listener here.
    target.fullScreenOptionLayout = Utils.findRequiredViewAsType(source, R.id.layout_fullscreen_option, "field 'fullScreenOptionLayout'", LinearLayout.class);
    target.fullscreenVideoTv = Utils.findRequiredViewAsType(source, R.id.tv_fullscreen_video, "field 'fullscreenVideoTv'", TextView.class);
    target.fullscreenTakePhotoTv = Utils.findRequiredViewAsType(source, R.id.tv_fullscreen_take_photo, "field 'fullscreenTakePhotoTv'", TextView.class);
    target.recorderVideoPb = Utils.findRequiredViewAsType(source, R.id.pb_recorder_video, "field 'recorderVideoPb'", ProgressBar.class);
    target.recorderAlbumTv = Utils.findRequiredViewAsType(source, R.id.tv_recorder_album, "field 'recorderAlbumTv'", TextView.class);
    // The mic and volume controls each keep their field and call their own handler.
    view = Utils.findRequiredView(source, R.id.iv_sound_mic, "field 'soundRecordingMicIv' and method 'optionSoundIn'");
    target.soundRecordingMicIv = Utils.castView(view, R.id.iv_sound_mic, "field 'soundRecordingMicIv'", ImageView.class);
    soundMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.optionSoundIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sound_volume, "field 'soundRecordingVolumeTv' and method 'optionSoundVolume'");
    target.soundRecordingVolumeTv = Utils.castView(view, R.id.tv_sound_volume, "field 'soundRecordingVolumeTv'", TextView.class);
    soundVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.optionSoundVolume();
      }
    });
    // Loading, notification, urgent and speed views are display-only bindings with no click
    // handler.
    target.loadingIv = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'loadingIv'", ImageView.class);
    target.tvRecordnotication = Utils.findRequiredViewAsType(source, R.id.tv_record_notication, "field 'tvRecordnotication'", TextView.class);
    target.tvUrgent = Utils.findRequiredViewAsType(source, R.id.tv_urgent, "field 'tvUrgent'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.llRecorderClarity = Utils.findRequiredViewAsType(source, R.id.ll_recorder_clarity, "field 'llRecorderClarity'", LinearLayout.class);
    // The three clarity choices each call a separate method. Each also keeps its TextView in a
    // field next to the llRecorderClarity container bound just above.
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_high, "field 'tvRecorderClarityHigh' and method 'setRecorderClarityHigh'");
    target.tvRecorderClarityHigh = Utils.castView(view, R.id.tv_recorder_clarity_high, "field 'tvRecorderClarityHigh'", TextView.class);
    clarityHighView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRecorderClarityHigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_medium, "field 'tvRecorderClarityMedium' and method 'setRecorderClarityMedium'");
    target.tvRecorderClarityMedium = Utils.castView(view, R.id.tv_recorder_clarity_medium, "field 'tvRecorderClarityMedium'", TextView.class);
    clarityMediumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRecorderClarityMedium();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recorder_clarity_low, "field 'tvRecorderClarityLow' and method 'setRecorderClarityLow'");
    target.tvRecorderClarityLow = Utils.castView(view, R.id.tv_recorder_clarity_low, "field 'tvRecorderClarityLow'", TextView.class);
    clarityLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRecorderClarityLow();
      }
    });
    // The click goes to the container ll_fullscreen_take_photo, while the field
    // fullscreenTakePhotoTv holds the separate tv_fullscreen_take_photo text view inside it.
    view = Utils.findRequiredView(source, R.id.ll_fullscreen_take_photo, "method 'takePhoto'");
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePhoto();
      }
    });
    // As with photo, the click target is the ll_fullscreen_video container, not the
    // fullscreenVideoTv field.
    view = Utils.findRequiredView(source, R.id.ll_fullscreen_video, "method 'recorderVideo'");
    recorderVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recorderVideo();
      }
    });
    // Discount, setting and album views get only a click handler and no activity field.
    view = Utils.findRequiredView(source, R.id.iv_discount, "method 'discountLink'");
    discountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.discountLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'jumpRecorderSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpRecorderSetting();
      }
    });
    // The album container takes the click, while recorderAlbumTv holds a separate text view.
    view = Utils.findRequiredView(source, R.id.ll_recorder_album, "method 'enterAlbum'");
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterAlbum();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecorderActivity target = this.target;
    // target is cleared before anything else, so a repeated unbind fails fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nineteen fields set in the constructor are nulled, so the activity stops holding views
    // after unbind.
    target.playerRootFl = null;
    target.playerContainerFl = null;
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

    // Removing each listener drops the anonymous class's reference to the activity.
    recorderPlayView.setOnClickListener(null);
    recorderPlayView = null;
    exitFullscreenView.setOnClickListener(null);
    exitFullscreenView = null;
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
    recorderVideoView.setOnClickListener(null);
    recorderVideoView = null;
    discountView.setOnClickListener(null);
    discountView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    albumView.setOnClickListener(null);
    albumView = null;
  }
}
