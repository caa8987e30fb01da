/*
 * Plays recorder videos one at a time from the device's file server, stepping through a list that
 * arrives as a sticky VideoList event. Registering with EventBus in onCreate hands over the list,
 * and the intent's "position" extra picks the first video. playVideo streams that video, points
 * the controller at a cached thumbnail and fills the title from the cached file's EXIF time. If no
 * EXIF info is cached, a thumbnail request goes to CarControl, and OnThumbnailGetted sets the
 * title once it lands. Controller callbacks move currentIndex back or forward, and a heartbeat
 * disconnect stops playback and shows a dialog whose button opens MainActivity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.k.AppSettings;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.media.PlayerController;
import cn.renlario.aonicardv.media.PlayerVideoView;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 描述：व्हिडीओ播放界面
 */
public class RecorderPlayVideoActivity extends BaseActivity
		implements View.OnClickListener, CarControl.OnHeartBeatCallBack, CarControl.OnCardvThumbnailCallback {
	@BindView(R.id.ll_exit)
	LinearLayout llExit;
	@BindView(R.id.player)
	PlayerVideoView playerVideoView;
	@BindView(R.id.tv_title_name)
	TextView tvTitle;

	/**
	 * Set only by onMessageEvent; every index-based method reads it, so they rely on that event
	 * having arrived.
	 */
	private List<VideoBean> videoList;
	/**
	 * Index of the playing video in videoList; the last, next and completion listeners keep it
	 * within 0 to size-1.
	 */
	public int currentIndex;
	private WarningDialog tipDialog;
	private Handler handler;
	private DialogFactory dialogHelper;

	private PlayerController playerController;

	/**
	 * Builds the stream URL by putting AppSettings.fileServerUrl in front of the file path. currentIndex
	 * must be a valid index into videoList.
	 */
	private String videoUrl(int currentIndex) {
		VideoBean videoBean = videoList.get(currentIndex);
		return AppSettings.fileServerUrl + videoBean.getPath();
	}

	/**
	 * Asks the recorder for a thumbnail only when none is cached. The one file goes in at index 0,
	 * so indexes holds just 0.
	 */
	private void requestThumbnail(int position) {
		List<Integer> indexes = new ArrayList<>();
		boolean cacheExist = CacheManager.checkCacheExist(videoList.get(position).getPath());
		if (!cacheExist) {
			List<FileBean> requestFiles = new ArrayList<>();
			requestFiles.add(videoList.get(position));
			indexes.add(0);
			CarControl.doGetVideoThumbnail(requestFiles, indexes, this);
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo(int index) {
		String url = videoUrl(index);
		Logger.logError("llcTest", "---getPath---mPath-:" + url);
		if (playerVideoView != null) {
			playerVideoView.stopPlayback();
			playerVideoView.setDataSource(url);
			playerVideoView.start();
		}
		// The thumbnail path points into the cache whether or not a file is there yet; updateTitle
		// below may request one.
		String cachePath = CacheManager.getCachePath(videoList.get(index).getPath());
		File file = new File(cachePath);
		playerController.setThumbnail(file.getAbsolutePath());
		updateTitle(index);
	}

	PlayerController.OnPlayLastClickListener playLastListener = new PlayerController.OnPlayLastClickListener() {
		@Override
		public void onPlayLastClick() {
			// Stops at index 0, so pressing back on the first video does nothing.
			if (currentIndex > 0) {
				currentIndex -= 1;
				playVideo(currentIndex);
			}
		}
	};

	PlayerController.OnPlayNextClickListener playNextListener = new PlayerController.OnPlayNextClickListener() {
		@Override
		public void onPlayNextClick() {
			// On the last video nothing happens: with 5 videos, index 4 stays at 4.
			if (currentIndex < videoList.size() - 1) {
				playVideo(++currentIndex);
			}
		}
	};

	PlayerController.OnFullScreenClickListener fullScreenListener = new PlayerController.OnFullScreenClickListener() {
		// Left empty; the full-screen button is hidden in initView.
		@Override
		public void onFullScreenClick() {
		}
	};

	PlayerController.OnVideoBackListener videoBackListener = new PlayerController.OnVideoBackListener() {
		@Override
		public void onVideoBack() {
			finish();
		}
	};

	private void setViewSize(View view, int width, int height) {
		// The cast needs the view's parent to be a RelativeLayout; any other parent throws
		// ClassCastException here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	private void updateTitle(int index) {
		// Reads the recording time from the cached thumbnail's EXIF data; with no info the title
		// is left as it is and a thumbnail is requested instead.
		CarControl.CarDvThumbnailMediaInfo info = CacheManager
				.getMediaInfoFromExif(CacheManager.getCachePath(videoList.get(index).getPath()));
		if (info != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(info.file_time);
		} else {
			requestThumbnail(index);
		}
	}

	PlayerController.OnPlayStatusListener playStatusListener = new PlayerController.OnPlayStatusListener() {
		@Override
		public void onPlayStatusChanged(int status) {
			// Only status 2 clears the controller's title; other statuses leave it alone.
			if (status == 2) {
				playerController.setTitle("");
			}
		}
	};

	PlayerController.OnPlayClickListener playClickListener = new PlayerController.OnPlayClickListener() {
		@Override
		public boolean onPlayClick() {
			return false;
		}
	};

	IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer iMediaPlayer) {
			// Auto-advance keeps the same bound as the next button, so playback ends after the
			// last video.
			if (currentIndex < videoList.size() - 1) {
				playVideo(++currentIndex);
			}
		}
	};

	@Override
	public void initData() {
		// Stores an empty string under the app_log preference each time this screen's data is set
		// up.
		PrefsUtil.putString("app_log", "");
	}

	@Override
	public void initView() {
		// Hidden until an EXIF time is found for the current video.
		tvTitle.setVisibility(View.GONE);
		dialogHelper = new DialogFactory();
		tipDialog = dialogHelper.createBaseDialog(this);

		int width = DeviceInfo.screenWidthPixels;

		// The player is sized landscape from the screen width: a width of 1080 gives a view 1920
		// wide and 1080 high.
		int playerVideoWidth = 16 * width / 9;
		int playerVideoHeight = width;

		setViewSize(playerVideoView, playerVideoWidth, playerVideoHeight);

		handler = new Handler();

		playerController = new PlayerController(this);
		playerController.setFullScreenBtnVisibility(false);
		// The spinner sits centred in a 150 by 150 frame over the player while it buffers.
		ProgressBar bufferingIndicator = new ProgressBar(this);
		playerVideoView.setMediaController(playerController);
		playerVideoView.setMediaBufferingIndicator(bufferingIndicator,
				new FrameLayout.LayoutParams(150, 150, Gravity.CENTER));

	}

	@Override
	public void initListener() {
		// The dialog's OK button routes to onClick, which opens MainActivity.
		tipDialog.okButton.setOnClickListener(this);
		playerController.setOnFullScreenClickListener(fullScreenListener);
		playerController.setOnPlayLastClickListener(playLastListener);
		playerController.setOnPlayNextClickListener(playNextListener);
		playerController.setOnVideoBackListener(videoBackListener);
		playerController.setOnPlayStatusListener(playStatusListener);
		playerController.setOnPlayClickListener(playClickListener);
		playerVideoView.setOnCompletionListener(completionListener);
	}

	@Override
	public void OnHeartBeatConnectFail() {

	}

	@Override
	public void OnHeartBeatConnectOK() {

	}

	@Override
	public void OnHeartBeatDisconnect() {
		if (playerVideoView != null) {
			playerVideoView.stopPlayback();
		}
		// The dialog is shown 500 ms after playback stops, posted through the handler made in
		// initView.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tipDialog != null) {
					tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
					tipDialog.show();
				}
			}
		}, 500);
	}

	@Override
	public void OnThumbnailGetted(int position) {
		// Uses currentIndex rather than position, since requestThumbnail always sends index 0; the
		// title follows whichever video is current when the callback arrives.
		CarControl.CarDvThumbnailMediaInfo info = CacheManager
				.getMediaInfoFromExif(CacheManager.getCachePath(videoList.get(currentIndex).getPath()));
		if (info != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(info.file_time);
		}
	}

	@OnClick(R.id.ll_exit)
	public void back() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// This activity is not finished here.
		tipDialog.dismiss();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs.
		setContentView(R.layout.activity_recorder_play_video);
		super.onCreate(savedInstanceState);
		// Registering hands over any sticky VideoList at once, which starts playback through
		// onMessageEvent.
		EventBus.getDefault().register(this);

		// Keeps the screen on while videos play; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		// Playback stops before the base teardown and the EventBus unregistration.
		if (playerVideoView != null) {
			playerVideoView.stopPlayback();
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageEvent(VideoList event) {
		videoList = event.videos;
		// The extra is a String: "3" starts at the fourth video, while a missing or non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		currentIndex = Integer.valueOf(getIntent().getStringExtra("position"));
		playVideo(currentIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playerVideoView != null) {
			// Paired with playerVideoView.onResume in onResume.
			playerVideoView.suspendPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerVideoView.onResume();
		// Registers this activity for heartbeat events again each time it returns to the front.
		CarControl.setOnHeartBeatCallBack(this);
		if (!CarControl.IsConnected.get()) {
			if (tipDialog != null) {
				// A dialog already showing is dismissed, then shown again with the disconnect
				// text; the isDestroyed check keeps it from showing on a destroyed activity.
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				if (!tipDialog.isShowing() && !isDestroyed()) {
					tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
					tipDialog.show();
				}
			}
		}
	}
}
