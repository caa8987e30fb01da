/*
 * Plays a list of videos one at a time in a PlayerVideoView driven by a PlayerController, with
 * previous and next controls and auto-advance. The list arrives as a sticky VideoList event once
 * onCreate registers with EventBus, and the starting index comes from the "position" intent extra.
 * currentIndex is shared by every listener. playAt stops the current stream and swaps the source,
 * and startPlayback sets the title, starts playback and sets the thumbnail. The screen is kept on
 * until onDestroy.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.media.PlayerController;
import cn.renlario.aonicardv.media.PlayerVideoView;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 类描述：播放视频
 */

public class PlayVideoActivity extends BaseActivity {
  @BindView(R.id.tv_title_name)
  TextView tvTitle;

  @BindView(R.id.player)
  PlayerVideoView playerVideoView;

  @BindView(R.id.tv_exit)
  TextView tvExit;

  private ProgressDialog loadingDialog;

  private int currentIndex;
  private DialogFactory dialogHelper;
  private PlayerController playerController;
  private List<VideoBean> videoList;

  /**
   * Enters full screen and shows the current video's name as the controller title; initView hides
   * this button.
   */
  PlayerController.OnFullScreenClickListener fullScreenListener = new PlayerController.OnFullScreenClickListener() {
    @Override public void onFullScreenClick() {
      playerVideoView.enterFullScreen();
      playerController.setTitle(videoList.get(currentIndex).getName());
    }
  };

  /**
   * Steps back one video; at index 0 it does nothing.
   */
  PlayerController.OnPlayLastClickListener playLastListener = new PlayerController.OnPlayLastClickListener() {
    @Override public void onPlayLastClick() {
      if (currentIndex > 0) {
        currentIndex--;
        playAt(currentIndex);
      }
    }
  };

  PlayerController.OnPlayNextClickListener playNextListener = new PlayerController.OnPlayNextClickListener() {
    @Override public void onPlayNextClick() {
      if (currentIndex < videoList.size() - 1) {
        currentIndex++;
        playAt(currentIndex);
      }
    }
  };

  PlayerController.OnVideoBackListener videoBackListener = new PlayerController.OnVideoBackListener() {
    @Override public void onVideoBack() {
      finish();
    }
  };

  /**
   * A status value of 2 clears the controller title; other values change nothing.
   */
  PlayerController.OnPlayStatusListener playStatusListener = new PlayerController.OnPlayStatusListener() {
    @Override public void onPlayStatusChanged(int status) {
      if (status == 2) {
        playerController.setTitle("");
      }
    }
  };

  PlayerController.OnPlayClickListener playClickListener = new PlayerController.OnPlayClickListener() {
    @Override public boolean onPlayClick() {
      return false;
    }
  };

  /**
   * Auto-advances to the next video; after the last one, playback stays ended.
   */
  IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
    @Override public void onCompletion(IMediaPlayer iMediaPlayer) {
      if (currentIndex < videoList.size() - 1) {
        currentIndex++;
        playAt(currentIndex);
      }
    }
  };

  /**
   * Stops the old stream before changing the source so two videos never play at once; position
   * must be a valid index into videoList.
   */
  private void playAt(int position) {
    playerVideoView.stopPlayback();
    playerVideoView.setDataSource(videoList.get(position).getPath());
    startPlayback(position);
  }

  /**
   * A null fileCreateTime leaves the previous title showing.
   */
  private void showTitleAt(int position) {
    String time = videoList.get(position).fileCreateTime;
    if (time != null) tvTitle.setText(time);
  }

  @Override public void initData() {

  }

  @Override public void initView() {
    dialogHelper = new DialogFactory();
    loadingDialog = dialogHelper.createSpinnerDialog(this);
    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    loadingDialog.setMessage(getString(R.string.recorder_album_loading_data_hint));
    loadingDialog.setCancelable(false);
    playerController = new PlayerController(this);
    playerController.setFullScreenBtnVisibility(false); //全屏
    ProgressBar bar = new ProgressBar(this);
    playerVideoView.setMediaController(playerController);
    playerVideoView.setMediaBufferingIndicator(bar, new FrameLayout.LayoutParams(
        150, 150, Gravity.CENTER));
  }

  @Override public void initListener() {
    playerController.setOnFullScreenClickListener(fullScreenListener);
    playerController.setOnPlayLastClickListener(playLastListener);
    playerController.setOnPlayNextClickListener(playNextListener);
    playerController.setOnFullScreenClickListener(fullScreenListener);
    playerController.setOnVideoBackListener(videoBackListener);
    playerController.setOnPlayStatusListener(playStatusListener);
    playerController.setOnPlayClickListener(playClickListener);
    playerVideoView.setOnCompletionListener(completionListener);
  }

  @OnClick(R.id.tv_exit)
  public void back() {
    finish();
  }

  /**
   * Setting the content view before super.onCreate means the views exist by the time the base
   * class runs. Registering here delivers the sticky VideoList right away, so playback can start
   * inside onCreate.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_play_video);
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (playerVideoView != null) playerVideoView.stopPlayback();
    EventBus.getDefault().unregister(this);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * A missing "position" extra defaults to 0. A newer sticky VideoList received while the activity
   * is alive restarts playback from that same intent position.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onMessageEvent(VideoList videoList) {
    this.videoList = videoList.videos;
    int position = getIntent().getIntExtra("position", 0);
    currentIndex = position;
    playerVideoView.setDataSource(this.videoList.get(position).getPath());
    startPlayback(currentIndex);
  }

  @Override protected void onPause() {
    super.onPause();
    // Suspended here and restored in onResume through the view's own onResume.
    playerVideoView.suspendPlayback();
  }

  @Override protected void onResume() {
    super.onResume();
    playerVideoView.onResume();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * The title and thumbnail both come from the entry at position, which must be in range.
   */
  public void startPlayback(int position) {
    showTitleAt(position);
    if (playerVideoView != null) {
      playerVideoView.start();
    }
    playerController.setThumbnail(videoList.get(position).getPath());
  }
}
