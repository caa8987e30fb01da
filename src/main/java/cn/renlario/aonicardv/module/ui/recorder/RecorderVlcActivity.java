/*
 * Shows the dash camera's live RTSP stream through LibVLC on a SurfaceView, and sends the photo,
 * short-video, clarity, mic and beep commands over CarControl. Every stream step is a message on
 * one main-looper Handler. Surface creation, resume or a new stream URL posts a start, and the
 * player's events post success or error. An error retries after 1 s, up to 10 times, and a 1 s
 * tick loop turns a load still pending after about 5 s into an error. Command replies reach
 * CommandResponseHandler by msg_id, each guarded by its own tick-based timeout. initView must run
 * before initData and initListener, which use the handler and dialogs it creates.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.AppFlags;
import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.k.AppSettings;
import cn.renlario.aonicardv.data.MessageEvent;
import cn.renlario.aonicardv.data.SettingsLoadedEvent;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.i.listener.ResultListener;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.LocationUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.util.TrafficMonitor;
import cn.renlario.aonicardv.util.WifiConnectionManager;
import cn.renlario.aonicardv.util.parser.IntArrayParser;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.aonicardv.wifip2p.WifiAction;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;
import cn.renlario.httpcontrolutil.SocketUtils;

import com.bumptech.glide.Glide;

import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity itself is the CarControl notification, heartbeat, thumbnail and command callback.
 * Its own OnCommandCallback gets only the reply to doGetSmallRecordStatus(this). The other
 * commands pass commandCallback and are answered in CommandResponseHandler. As the dialog key
 * listener it watches the back key on progressDialog, and as the click listener it serves the
 * warning dialog's ok button.
 */
public class RecorderVlcActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack, CarControl.OnNotificationHandler, CarControl.OnCardvThumbnailCallback, DialogInterface.OnKeyListener, View.OnClickListener, CarControl.OnCarControlCallback {

    @BindView(R.id.video_surface)
    SurfaceView mVideoSurface;
    @BindView(R.id.fl_player_root)
    FrameLayout mVideoSurfaceFrame;
    @BindView(R.id.ll_exit_fullscreen)
    LinearLayout exitfullScreenLl;
    @BindView(R.id.tv_fullscreen_video)
    TextView fullscreenVideoTv;
    @BindView(R.id.tv_fullscreen_take_photo)
    TextView fullscreenTakePhotoTv;
    @BindView(R.id.layout_fullscreen_option)
    LinearLayout fullScreenOptionLayout;
    @BindView(R.id.iv_loading)
    ImageView loadingIv;

    @BindView(R.id.rl_recorder_play)
    RelativeLayout rlRecorderPlay;

    @BindView(R.id.iv_sound_mic)
    ImageView soundRecordingMicIv;
    @BindView(R.id.tv_sound_volume)
    TextView soundRecordingVolumeTv;
    @BindView(R.id.tv_record_notication)
    TextView tvRecordnotication;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.tv_recorder_album)
    TextView recorderAlbumTv;
    @BindView(R.id.pb_recorder_video)
    ProgressBar recorderVideoPb;
    @BindView(R.id.ll_recorder_clarity)
    LinearLayout llRecorderClarity;


    @BindView(R.id.tv_recorder_clarity_high)
    TextView tvRecorderClarityHigh;
    @BindView(R.id.tv_recorder_clarity_medium)
    TextView tvRecorderClarityMedium;
    @BindView(R.id.tv_recorder_clarity_low)
    TextView tvRecorderClarityLow;
    @BindView(R.id.tv_urgent)
    TextView tvUrgent;


    /**
     * Read by OnThumbnailGetted to choose the video-saved toast, and by cancelAndDeleteFile to
     * build the local path of the file to delete.
     */
    public String fileName;

    /**
     * Static, so the count survives this activity being destroyed and created again. initData adds
     * the seconds spent away, measured from lastDestroyTime.
     */
    public static int recordProgress;    //录制进度
    /**
     * Seconds counted so far by the event-recording timer in startUrgentProgress. It is compared
     * against that call's max.
     */
    public static int urgentProgress;
    private static long lastDestroyTime; //离开页面的时间
    private static boolean isRecording;  //是否正在录制

    /**
     * Set only between onResume and onPause. startVlcPlayer checks it, so a start message handled
     * while paused builds no player.
     */
    private boolean isResumed;

    /**
     * Both tasks are posted on handler and removed before each re-post, so every new trigger
     * restarts their hide countdown instead of adding a second one.
     */
    private HideVolumeTask hideVolumeTask;

    private HideNotificationTask hideNotificationTask;

    private TrafficMonitor trafficMonitor;

    /**
     * Receives the replies to most CarControl commands sent from this activity, and also the
     * synthetic photo reply built by replyTakePhotoEnd.
     */
    private CommandResponseHandler commandCallback = new CommandResponseHandler();

    private DialogFactory dialogHelper;

    private ProgressDialog progressDialog;

    private WarningDialog warningDialog;

    private CustomDialog customDialog;

    /**
     * Shared by the short-video and event-recording progress. Starting either one cancels
     * whichever timer is running, so only one progress count advances at a time.
     */
    private Timer timer;

    /**
     * Cached references to entries in CarControlSettings. The toggle handlers change
     * settingItemValue in place and send it; the refresh methods look them up again.
     */
    private CarControlSettings.SettingItem micSetting;
    private CarControlSettings.SettingItem beepSetting;

    /**
     * Created on the main looper in initView. Stream control, timeouts, the speed display and
     * delayed UI tasks all run through it, so these steps are handled one at a time on the UI
     * thread.
     */
    private Handler handler;

    /**
     * When non-null, a lost connection is passed to its fail() instead of showing warningDialog.
     * This applies both in onResume and on heartbeat disconnect.
     */
    private WifiAction reconnectHelper;

    private boolean surfaceReady = false; //SurfaceView是否Ready
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * reloadCount is incremented before the check against this limit with <=, so ten retries are
     * scheduled and the eleventh error stops retrying.
     */
    private static final int MAX_RELOAD_COUNT = 10;
    private String playUrl = null;
    /**
     * Errors since the last start message; reset by a start, a success and onPause, but not by a
     * replay, so a run of replays uses up one budget.
     */
    private int reloadCount = 0;
    /**
     * Ticks of the stream-load timeout loop; startRtspLoading and stopRtspLoading reset it to 0.
     */
    private int rtspTimeoutCount = 0;
    /**
     * operationTimeoutCount and operationTimedOut belong to the photo and short-video timeout
     * loop. clarityTimedOut and clarityTimeoutCount do the same for clarity switches.
     */
    private int operationTimeoutCount = 0;
    private boolean operationTimedOut = false;
    private boolean clarityTimedOut = false;
    private int clarityTimeoutCount = 0;

    /**
     * Message codes for handler. Only their distinctness matters; releaseVlcPlayer and the cases
     * below remove and post them by these values.
     */
    private static final int MSG_RTSP_PLAY_STATE_SUCCESS = 200;
    private static final int MSG_RTSP_PLAY_STATE_ERROR = 400;
    private static final int MSG_RELOAD_TO_RTSP_PLAY = 101;
    private static final int MSG_RELOAD_TO_RTSP_STOP = 102;
    private static final int MSG_RELOAD_TO_RTSP_START = 100;
    private static final int MSG_RTSP_PLAY_STATE_TIME_OUT = 502;
    private static final int MSG_RECORDER_OPERATION_TIME_OUT = 123;
    private static final int MSG_REFRESH_NETWORK_SPEED = 999;
    private static final int MSG_TOGGLE_SHARPNESS_TIME_OUT = 533;

    /**
     * Length of a short video in seconds. It is the progress bar maximum, and initData uses it for
     * the restore window.
     */
    private int recordMaxSeconds = 10;
    private boolean isUrgentRecording = false;
    /**
     * Passed to DownloadManager.getLocalPath with fileName when a cancelled download's local file
     * is removed.
     */
    private int recordType = 0;

    /**
     * Notification type strings compared with CarControl.NotificationInfo.type in OnNotication.
     * The three alert types also pick the icon in showNotification.
     */
    private String normalRecordStartEvent = "normal_record_start";
    private String normalRecordEndEvent = "normal_record_end";
    private String eventRecordStartEvent = "event_record_start";
    private String eventRecordEndEvent = "event_record_end";
    private String lightNotificationType = "open_light";
    private String frontCarMoveType = "front_car_move";
    private String driverFatigueType = "driver_time_long";
    /**
     * Matching the buttons' commands, 0 is low, 1 medium and 2 high. The value -1 means not known
     * yet, and refreshClarityViews hides the clarity bar while it stays negative.
     */
    private int currentClarity = -1;
    private int pendingClarity = -1;//正在切换的清晰度，切换成功后currentClarity=pendingClarity
    /**
     * Lets showAndHideOption show the volume toggle only after refreshBeepIcon has found a beep
     * setting.
     */
    private boolean volumeAvailable = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_vlc_recorder); //设置视图
        super.onCreate(savedInstanceState);
        // EventBus registration needs at least one @Subscribe method on this class; onMessageEvent
        // provides it.
        EventBus.getDefault().register(this); //订阅EventBus事件
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
    }

    @Override
    protected void onDestroy() {
        // Handled at once: a queued stop would be removed below before it ran.
        handler.dispatchMessage(handler.obtainMessage(MSG_RELOAD_TO_RTSP_STOP));
        //停止视频
        super.onDestroy();

        // Drops every pending message and Runnable, including the stream loops, the delayed
        // warning dialog and the progress checks, so none runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Kept in a static field, so the next instance's initData can add the time spent away to
        // recordProgress.
        lastDestroyTime = System.currentTimeMillis();

        //清除应用常亮属性
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this); //取消订阅EventBus事件
        //销毁定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Ends the traffic sampling started in initData.
        trafficMonitor.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // A later resume starts with the full retry budget.
        reloadCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // Routes the process's traffic over the recorder's Wi-Fi network so the RTSP and HTTP
        // requests reach the device while mobile data is on.
        bindProcessToWifiNetwork();

        StringUtil.appendAppLog("RTSP:", "isOpenMobileNetwork is " + NetworkUtil.isMobileDataEnabled(this));

        // While disconnected, the warning dialog is reset: a dialog already showing is dismissed
        // first, so the second check reaches show() with the disconnect text.
        if (!CarControl.IsConnected.get()) {
            if (reconnectHelper != null) {
                reconnectHelper.fail();
            } else {
                if (warningDialog != null && warningDialog.isShowing()) {
                    warningDialog.dismiss();
                }
                if (warningDialog != null && !warningDialog.isShowing()) {
                    if (!isDestroyed()) {
                        warningDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                        warningDialog.show();
                    }
                }
            }
        }

        // Registered again on each resume, so notifications and heartbeat events come back to this
        // instance after another screen took them.
        CarControl.setGuiNotificationHandler(this);
        CarControl.setOnHeartBeatCallBack(this);
        //获取小视频状态
        CarControl.doGetSmallRecordStatus(this);


        // Redraws the mic and beep icons from the settings cache, which the settings screen may
        // have changed, and starts with the volume toggle hidden.
        refreshMicIcon();
        refreshBeepIcon();
        soundRecordingVolumeTv.setVisibility(View.GONE);

        CarControl.doGetVideoSettingInfo(commandCallback);

        // Its reply, msg_id 31 in CommandResponseHandler, sets currentClarity and shows the
        // clarity buttons.
        CarControl.doGetLiveResolution(commandCallback);

        // When the surface stayed alive through the pause, surfaceCreated does not fire again, so
        // playback is restarted here. Any duplicate start queued by surfaceCreated is removed by
        // releaseVlcPlayer when the first one runs.
        if (surfaceReady) {
            Logger.logError("llcTest0812", "--------onResume-----准备播放:");
            handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_START);
        }
        // The ping result is only written to the logs.
        pingCardv(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData() {
        // Copies the connection details from CarControl.DeviceInfo into AppSettings. A missing
        // file-server port defaults to "80"; a non-numeric port string would make Integer.valueOf
        // throw.
        AppSettings.rtspUrl = CarControl.DeviceInfo.rtsp_url;
        String fileServerPort = CarControl.DeviceInfo.file_server_port;
        AppSettings.fileServerPort = Integer.valueOf(fileServerPort == null ? "80" : fileServerPort);
        AppSettings.fileServerUrl = "http://" + MyApplication.recorderHost + ":" + AppSettings.fileServerPort;
        // Downloads use the same Wi-Fi network object that bindProcessToWifiNetwork binds.
        DownloadManager.getInstance().setBaseUrl(AppSettings.fileServerUrl).setNetwork(SocketUtils.wifiNetwork).build();
        Glide.with(this).load(R.mipmap.loading).into(loadingIv);

        fullScreenOptionLayout.setVisibility(View.VISIBLE);
        exitfullScreenLl.setVisibility(View.VISIBLE);

        //设置ProgressDialog的进度条类型为水平
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable, so the back key closes the dialog after onKey has deleted the partial file.
        progressDialog.setCancelable(true);

        // The reply, msg_id 6, parses the settings, sends the phone's time and appends the
        // local-only items.
        CarControl.doGetAllSettings(commandCallback); //获取所有配置项

        //加上离开页面的时间，恢复录制进度
        recordProgress = (int) ((System.currentTimeMillis() - lastDestroyTime) / 1000 + recordProgress);
        //恢复UI
        if (isRecording) {
            if (recordProgress > 0 && recordProgress < recordMaxSeconds + 2) {
                startRecordingProgress();
            }
        }

        // Initial stream address; an rtsp_url notification replaces it later.
        playUrl = AppSettings.rtspUrl;
        if (!LocationUtil.isLocationEnabled(this)) {
            showLocationPermissionDialog();
        }
        // A failure to create or start the monitor is printed and otherwise ignored. The monitor
        // receives the handler; the MSG_REFRESH_NETWORK_SPEED case shows a message's obj as kb/s.
        try {
            trafficMonitor = new TrafficMonitor(this, handler);
            trafficMonitor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        //创建ProgressDialog
        dialogHelper = new DialogFactory();
        progressDialog = dialogHelper.createSpinnerDialog(this);
        warningDialog = dialogHelper.createBaseDialog(this);

        hideVolumeTask = new HideVolumeTask();
        hideNotificationTask = new HideNotificationTask();


        int screenHeight = DeviceInfo.screenHeightPixels;
        // 16:9 width from the screen height with integer division, for example 1080 gives 1920 and
        // 720 gives 1280. startVlcPlayer uses the same sizing for the video window.
        int screenWidth = screenHeight * 16 / 9;
        setVideoSize(screenWidth, screenHeight);

        // All cases below run on the main thread, so the counters and flags they touch are changed
        // one message at a time.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOAD_TO_RTSP_START://平台开启播放
                    {
                        // Any earlier player and timeout loop are stopped and the retry count
                        // reset before a new load starts.
                        releaseVlcPlayer();
                        stopRtspLoading();
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer READY_PLAY ");
                        Logger.logError("llcTest0812", "-------------准备播放:");
                        reloadCount = 0;
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }
                        //默认使用这个地址
                        if (StringUtil.isEmpty(playUrl)) {
                            playUrl = AppSettings.rtspUrl;
                        }
                        //开始
                        startRtspLoading();
                        // Builds a new LibVLC player for playUrl. If the activity is not resumed
                        // it only stops the timeout loop.
                        startVlcPlayer(); //重新拉流
                    }
                    break;
                    // Same steps as a start, except that reloadCount is kept, so retries after
                    // errors and clarity switches count toward MAX_RELOAD_COUNT.
                    case MSG_RELOAD_TO_RTSP_PLAY: //平台重新开启播放
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer READY_REPLAY ");
                        releaseVlcPlayer();
                        stopRtspLoading();
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }
                        //默认使用这个地址
                        if (StringUtil.isEmpty(playUrl)) {
                            playUrl = AppSettings.rtspUrl;
                        }
                        Logger.logError("llcTest0812", "-------------重新播放:");
                        startRtspLoading();
                        startVlcPlayer(); //重新拉流
                        break;
                    // Sent on heartbeat disconnect and handled directly in onDestroy. It releases
                    // the player, cancels a pending retry and ends the timeout loop.
                    case MSG_RELOAD_TO_RTSP_STOP: //平台暂停播放
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer READY_STOP ");
                        releaseVlcPlayer();
                        Logger.logError("llcTest0812", "-------------暂停播放:");
                        //关闭超时
                        handler.removeMessages(MSG_RELOAD_TO_RTSP_PLAY);
                        Logger.logError("llcTest0812", "-------------移除超时:");
                        stopRtspLoading();
                        break;
                    // The first Playing event cancels any queued retry, restores the full retry
                    // budget, hides the loading image and ends the timeout loop.
                    case MSG_RTSP_PLAY_STATE_SUCCESS: //平台播放结果-成功
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer SUCCESS");
                        Logger.logError("llcTest0812", "-------------拉流成功:");
                        handler.removeMessages(MSG_RELOAD_TO_RTSP_PLAY);
                        reloadCount = 0;
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.GONE);
                        }
                        stopRtspLoading();
                        break;
                    case MSG_RTSP_PLAY_STATE_ERROR: //平台播放结果-错误，正在重新播放中...
                        stopRtspLoading();
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }
                        releaseVlcPlayer(); //释放播放资源

                        // For example, the error that brings reloadCount to 10 still schedules a
                        // replay after 1000 ms. The next one reaches 11, so nothing is posted and
                        // the loading image stays on screen until a new start message resets the
                        // count.
                        reloadCount += 1;
                        StringUtil.appendAppLog("RTSP:", "Reload:" + reloadCount);
                        Logger.logError("llcTest0812", "-------------重新" + reloadCount + "次拉流");
                        if (reloadCount <= MAX_RELOAD_COUNT) {
                            handler.sendEmptyMessageDelayed(MSG_RELOAD_TO_RTSP_PLAY, 1000);
                        }
                        break;
                    // Timeout loop for stream loading. startRtspLoading posts the first tick at
                    // once and each tick re-posts itself after 1 s while AppFlags.isRtspLoading is true.
                    // The 6th tick, about 5 s after loading began, turns into
                    // MSG_RTSP_PLAY_STATE_ERROR. stopRtspLoading clears the flag, so the next tick
                    // ends the loop.
                    case MSG_RTSP_PLAY_STATE_TIME_OUT: //平台播放结果-超时
                        rtspTimeoutCount = rtspTimeoutCount + 1;
                        Logger.logError("llcTest0812", "-----MSG_RTSP_PLAY_STATE_TIME_OUT--------isRtspLoading:" + AppFlags.isRtspLoading);
                        // Once stopRtspLoading has cleared the flag, this tick neither re-posts
                        // nor reports an error, which ends the loop.
                        if (AppFlags.isRtspLoading) {
                            if (rtspTimeoutCount > 5) {
                                StringUtil.appendAppLog("RTSP:", "mMediaPlayer TIME_OUT");
                                Logger.logError("llcTest0812", "-------------播放超时:");
                                sendEmptyMessage(MSG_RTSP_PLAY_STATE_ERROR);
                            } else {
                                sendEmptyMessageDelayed(MSG_RTSP_PLAY_STATE_TIME_OUT, 1000);
                            }
                        }
                        break;
                    // Photo and short-video timeout. It ticks every second until
                    // operationTimeoutCount reaches 5, then marks the operation timed out so a
                    // late reply is ignored, re-enables the buttons and shows a toast.
                    case MSG_RECORDER_OPERATION_TIME_OUT: //录像&拍照超时
                        operationTimeoutCount = operationTimeoutCount + 1;
                        // The first tick is sent at once with the count at 1, and re-posts at 1,
                        // 2, 3 and 4. The fifth tick, about 4 s after the tap, declares the
                        // timeout.
                        if (operationTimeoutCount < 5) {
                            sendEmptyMessageDelayed(MSG_RECORDER_OPERATION_TIME_OUT, 1000);
                        } else {
                            operationTimedOut = true;
                            // Clears any other queued tick, so the loop ends here even if it was
                            // started twice.
                            handler.removeMessages(MSG_RECORDER_OPERATION_TIME_OUT);
                            setRecordButtonsEnabled(true);
                            Toast.makeText(RecorderVlcActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_REFRESH_NETWORK_SPEED:
                        if (tvSpeed != null) {
                            // For example, an obj of 120 is shown as "120kb/s".
                            tvSpeed.setText(msg.obj + "kb/s");
                        }
                        break;
                    // Clarity switch timeout. The first tick is immediate and clarityTimeoutCount
                    // reaches 5 about 4 s later. The switch is then marked timed out, the buttons
                    // are redrawn from currentClarity so the pending choice is discarded, and the
                    // stream is restarted.
                    case MSG_TOGGLE_SHARPNESS_TIME_OUT:
                        clarityTimeoutCount++;
                        if (clarityTimeoutCount < 5) {
                            sendEmptyMessageDelayed(MSG_TOGGLE_SHARPNESS_TIME_OUT, 1000);
                        } else {
                            clarityTimedOut = true;
                            handler.removeMessages(MSG_TOGGLE_SHARPNESS_TIME_OUT);
                            Logger.logError("llcTest0828", "---------MSG_TOGGLE_SHARPNESS_TIME_OUT----setRecorderClarity:");
                            refreshClarityViews();
                            // The player was released when the switch began, so the stream has to
                            // be reloaded even though the switch failed.
                            handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_PLAY);
                        }
                        break;
                    default:
                        break;
                }
                // Handler's default handleMessage does nothing, so this call adds no behaviour.
                super.handleMessage(msg);
            }
        };
        // Registered after handler exists, because surfaceCreated posts to it at once.
        registerSurfaceCallback();
    }

    @Override
    public void initListener() {
        // progressDialog and warningDialog come from initView, which is why this has to run after
        // it.
        progressDialog.setOnKeyListener(this);
        warningDialog.okButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked, so returning from settings or from the location screen
        // refetches the video settings, 6 s later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CarControl.doGetVideoSettingInfo(commandCallback); //获取视频设置项
            }
        }, 6000);
    }

    @OnClick(R.id.ll_recorder_discount)
    public void discountLink() { //断开连接提示
        showConnectRecorderHint();
    }

    @OnClick(R.id.iv_recorder_setting)
    public void jumpRecorderSetting() { //进入设置口
        // Clearing the flag stops onResume from posting a start when the user comes back. Playback
        // then restarts only from surfaceCreated or an rtsp_url notification.
        surfaceReady = false;
        releaseVlcPlayer();
        // 10002 is the request code seen in onActivityResult, which ignores it.
        ActivityStack.startActivityForResultWithArrayExtras(this, RecorderSettingActivity.class, null, 10002);
    }

    @OnClick(R.id.iv_recorder_album)
    public void enterAlbum() { //进入相册
        // Same hand-off as the settings screen: the player is released and onResume will not
        // restart it by itself.
        surfaceReady = false;
        releaseVlcPlayer();
        ActivityStack.startActivity(this, RecorderAlbumActivity.class);
    }

    @OnClick(R.id.iv_recorder_fullscreen)
    public void exitFullScreen() {
        finish();
    }

    @OnClick(R.id.tv_fullscreen_take_photo)
    public void takePhoto() { //拍照
        // The timeout state is reset and the first tick posted before the command, so a reply
        // handled later can cancel the loop.
        setRecordButtonsEnabled(false);
        operationTimedOut = false;
        operationTimeoutCount = 0;
        handler.sendEmptyMessage(MSG_RECORDER_OPERATION_TIME_OUT);
        CarControl.doTakePhoto(commandCallback); //拍照
    }

    @OnClick(R.id.tv_fullscreen_video)
    public void recorderVideo() { //录制短视频
        // Resets the bar to 0 and disables the buttons; a successful reply, msg_id 3, starts the
        // progress timer.
        resetRecordProgress(); //重置录制进度
        operationTimedOut = false;
        operationTimeoutCount = 0;
        handler.sendEmptyMessage(MSG_RECORDER_OPERATION_TIME_OUT);
        CarControl.doRecordShortVideo(commandCallback); //录制短视频
    }

    @OnClick(R.id.tv_recorder_clarity_high)
    public void setRecorderClarityHigh() {
        Logger.logError("llcTest0828", "---------setRcorderClarityHigh----mCurrentClarity:" + currentClarity);
        // A tap on the level already active does nothing, so no timeout or reload is started.
        if (currentClarity == 2) {
            return;
        }
        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        // The timeout loop starts before the player is released. Either the reply, msg_id 32, or
        // the timeout will reload the stream.
        handler.sendEmptyMessage(MSG_TOGGLE_SHARPNESS_TIME_OUT);
        releaseVlcPlayer();
        // Click handlers already run on the UI thread, so runOnUiThread runs this body at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIv != null) {
                    loadingIv.setVisibility(View.VISIBLE);
                }
                // Only a reply with rval 0 copies pendingClarity into currentClarity. Otherwise
                // refreshClarityViews redraws the old level over the colours set here.
                pendingClarity = 2;
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
                CarControl.doSetLiveResolution("2", commandCallback);
            }
        });
    }

    @OnClick(R.id.tv_recorder_clarity_low)
    public void setRecorderClarityLow() {
        Logger.logError("llcTest0828", "---------setRcorderClarityLow----mCurrentClarity:" + currentClarity);
        // Same flow as setRecorderClarityHigh, with level 0 highlighted and "0" sent.
        if (currentClarity == 0) {
            return;
        }
        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        handler.sendEmptyMessage(MSG_TOGGLE_SHARPNESS_TIME_OUT);
        releaseVlcPlayer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIv != null) {
                    loadingIv.setVisibility(View.VISIBLE);
                }
                pendingClarity = 0;
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.white));
                CarControl.doSetLiveResolution("0", commandCallback);
            }
        });
    }

    @OnClick(R.id.tv_recorder_clarity_medium)
    public void setRecorderClarityMedium() {
        Logger.logError("llcTest0828", "---------setRcorderClarityMedium----mCurrentClarity:" + currentClarity);
        // Same flow as setRecorderClarityHigh, with level 1 highlighted and "1" sent.
        if (currentClarity == 1) {
            return;
        }
        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        handler.sendEmptyMessage(MSG_TOGGLE_SHARPNESS_TIME_OUT);
        releaseVlcPlayer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIv != null) {
                    loadingIv.setVisibility(View.VISIBLE);
                }
                pendingClarity = 1;
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
                CarControl.doSetLiveResolution("1", commandCallback);
            }
        });
    }

    @Override
    public void OnHeartBeatConnectOK() {

    }

    @Override
    public void OnHeartBeatConnectFail() {

    }

    @Override
    public void OnHeartBeatDisconnect() {
        // Stops playback first. The disconnect is then passed to reconnectHelper, or shown in the
        // warning dialog.
        handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_STOP);
        if (reconnectHelper != null) {
            reconnectHelper.fail();
        } else {
            if (!isDestroyed()) {
                // The dialog is shown 500 ms later. isDestroyed is checked only when posting, but
                // onDestroy removes all handler callbacks, so a later destroy drops the pending
                // runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (warningDialog != null) {
                            warningDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                            warningDialog.show();
                        }
                    }
                }, 500);
            }
        }
    }


    @Override
    public void OnNotication(CarControl.NotificationInfo info) {
        Logger.logError("llcTest", "----------NotificationInfo-----info---:" + info.type);
        if ("rtsp_url".equals(info.type)) {
            // Both the local playUrl and the shared AppSettings.rtspUrl take the new address, and
            // the settings are fetched again.
            playUrl = AppSettings.rtspUrl = info.param; //平台重新推过来Rtsp的url地址

            CarControl.doGetAllSettings(commandCallback);

            StringUtil.appendAppLog("RTSP:", "playUrl is  " + playUrl + "and rtspPlayerViewReady is " + surfaceReady);
            // Without a ready surface, surfaceCreated starts playback later with the updated
            // playUrl.
            if (surfaceReady) {
                handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_START);
            }
        } else if ("take_photo_start".equals(info.type)) { //拍照开始
            // Disables the buttons for a photo that was started from the device side as well.
            setRecordButtonsEnabled(false);
        } else if ("take_photo_end".equals(info.type)) { //拍照结束
            // The end notification is treated like a command reply for msg_id 2, which re-enables
            // the buttons and shows the result.
            RecorderVlcActivity.this.replyTakePhotoEnd(info);
        } else if ("small_video_start".equals(info.type)) { //短视频开始
            resetRecordProgress();
        } else if ("small_video_end".equals(info.type)) { //短视频结束
            onSmallVideoSaved(info.param);
        } else if (frontCarMoveType.equals(info.type) || driverFatigueType.equals(info.type) || lightNotificationType.equals(info.type)) { //告警消息
            showNotification(info.type);
        } else if (eventRecordStartEvent.equals(info.type)) {
            //event_record_start  事件录像开始
            //param 值为录像时长
            try {
                // The param is the recording length in seconds. A non-numeric value is swallowed,
                // and zero or negative values start no progress.
                int eventRecordMaxSeconds = Integer.parseInt(info.param);
                if (eventRecordMaxSeconds > 0) {
                    startUrgentProgress(true, 0, eventRecordMaxSeconds);
                }
            } catch (Exception e) {
            }


        } else if (eventRecordEndEvent.equals(info.type)) {
            //event_record_end    事件录像结束
            startUrgentProgress(false, 0, 0);
        } else if (normalRecordStartEvent.equals(info.type)) {
            //normal_record_start   普通录像开始，无需处理

        } else if (normalRecordEndEvent.equals(info.type)) {
            //normal_record_end    普通录像结束，无需处理
        }
    }

    @Override
    public void OnThumbnailGetted(int index) {
        if (!isDestroyed()) {
            // The match is case-sensitive, so only names ending in exactly ".MP4" produce the
            // toast.
            if (fileName.endsWith(".MP4")) {
                Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
        Logger.logError("llcTest", "--------------OnCommandCallback----:" + info.toString());
        // Any non-zero errorCode is ignored here, while CommandResponseHandler ignores only
        // negative codes.
        if (errorCode != 0) return;

        if (info.msg_id == 21) { //得到当前是否是紧急录制状态
            Logger.logError("llcTest", "--------------APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS----:" + info.toString());
            Logger.logError("llcTest", "--------------APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS----:" + info.event_param);
            if (!TextUtils.isEmpty(info.event_param)) {
                // result[0] is taken as seconds already recorded and result[1] as the total. For
                // example, [3, 10] sets the bar maximum to 10 starting at 3; the pair is accepted
                // only when 0 < result[0] < result[1].
                int[] result = IntArrayParser.parse(info.event_param);
                if (result[0] > 0 && result[1] > 0 && result[0] < result[1]) {
                    //正在紧急录制
                    startUrgentProgress(true, result[0], result[1]);
                }
            }
        }
    }

    public void showConnectRecorderHint() {
        // Built once and reused on later taps.
        if (customDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);

            builder.setMessage(getString(R.string.discount_connect_recorder_hint));
            // The button passed as negative, labelled ok, marks the recorder disconnected, stops
            // the heartbeat and closes the screen. The positive one, labelled cancel, only
            // dismisses.
            builder.setNegativeButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            //设置CardV断开状态
                            CarControl.IsConnected.set(false);
                            //停止心跳
                            CarControl.HeartBeatStop();
                            finish();
                        }
                    });

            builder.setPositiveButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            customDialog = builder.createPromptDialog();
            customDialog.setCancelable(true);
            customDialog.setCanceledOnTouchOutside(true);
        }
        customDialog.show();
    }

    public void showNotification(String type) { //有新的通知后重置倒计时
        tvRecordnotication.setVisibility(View.VISIBLE);
        // A type matching none of the three keeps the previous background but is still shown for 3
        // s.
        if (lightNotificationType.equals(type)) { //光线
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_lamp);
        } else if (frontCarMoveType.equals(type)) {
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_starting);
        } else if (driverFatigueType.equals(type)) {
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_fatigue);
        }
        handler.removeCallbacks(hideNotificationTask);       //移除之前的倒计时
        handler.postDelayed(hideNotificationTask, 3000); //展示3S,开始倒计时
    }

    class HideNotificationTask implements Runnable { //隐藏告警消息
        @Override
        public void run() {
            tvRecordnotication.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by showAndHideOption, which removes and re-posts it, so the volume toggle hides 5 s
     * after the last tap.
     */
    class HideVolumeTask implements Runnable {
        @Override
        public void run() {
            soundRecordingVolumeTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the warning dialog's ok button is wired to this listener, so any click here
        // dismisses it and leaves the screen.
        warningDialog.dismiss();
        finish();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back on progressDialog cancels the download and removes its local file. Returning false
        // lets the dialog still handle the key and cancel itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndDeleteFile();
        }

        return false;
    }

    private void cancelAndDeleteFile() {
        // subscription is public and may be null when no download was started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // File.delete returns false when the file does not exist, and that result is ignored.
        new File(DownloadManager.getInstance().getLocalPath(recordType, fileName)).delete();
    }

    /**
     * Handles replies by msg_id: 3 short video, 2 photo, 6 all settings, 19 SD card space, 31
     * current clarity and 32 clarity set. Other ids are ignored.
     */
    class CommandResponseHandler implements CarControl.OnCarControlCallback {
        @Override
        public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
            Logger.logError("llcTest", "---------CommandResponseInfo-----info----:" + info.toString());
            // Replies after the activity is destroyed are dropped, because they would touch
            // released views.
            if (errorCode < 0 || isDestroyed()) return;
            String resultText;
            switch (info.msg_id) {
                case 3: { //录制短视频
                    // A reply after the timeout is ignored; the buttons were already re-enabled by
                    // the timeout.
                    if (operationTimedOut) {
                        return;
                    }
                    handler.removeMessages(MSG_RECORDER_OPERATION_TIME_OUT);
                    // A non-negative rval starts the on-screen countdown. A negative one clears
                    // isRecording and re-enables the buttons that resetRecordProgress disabled.
                    if (info.rval >= 0) {
                        startRecordingProgress();
                    } else {
                        isRecording = false;
                        setRecordButtonsEnabled(true);
                        // -31 and -32 each map to their own SD card message; any other negative
                        // rval gets the generic failure text.
                        if (info.rval == -31) {
                            resultText = getString(R.string.recorder_no_sd_card);
                        } else if (info.rval == -32) {
                            resultText = getString(R.string.recorder_format_error_sd_card);
                        } else {
                            resultText = getString(R.string.record_small_video_fail);
                        }
                        Toast.makeText(RecorderVlcActivity.this, resultText, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
                case 2: { //拍照
                    // Unlike case 3, the timeout ticks are removed before the timed-out check, so
                    // a late reply still cancels any remaining tick.
                    handler.removeMessages(MSG_RECORDER_OPERATION_TIME_OUT);
                    if (operationTimedOut) {
                        return;
                    }
                    setRecordButtonsEnabled(true);
                    if (info.rval >= 0) {
                        Toast.makeText(RecorderVlcActivity.this, getString(R.string.photo_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        if (info.rval == -31) {
                            resultText = getString(R.string.recorder_no_sd_card);
                        } else if (info.rval == -32) {
                            resultText = getString(R.string.recorder_format_error_sd_card);
                        } else {
                            resultText = getString(R.string.take_photo_fail);
                        }
                        Toast.makeText(RecorderVlcActivity.this, resultText, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 6: { //获取所有配置项

                    // The settings have to be parsed before the steps below, which read and extend
                    // CarControlSettings.
                    CarControlSettings.parseAllSettings(info.param);

                    sendTimeSetting(); //发送当前时间到记录仪上，必须先获取所有配置项，否则对象为空
                    // Appends items that the settings reply does not carry, so the settings screen
                    // can list them.
                    addRestoreFactorySetting();
                    addWifiPasswordSetting();
                    addDeviceInfoSettings();

                    // Redrawn here because micSetting and beepSetting stay null until the parsed
                    // settings exist.
                    refreshMicIcon();
                    refreshBeepIcon();

                    // Its reply, case 19, fills the sd_card_size item appended just above.
                    CarControl.doGetSdCardSpace(commandCallback);

                    EventBus.getDefault().post(new SettingsLoadedEvent()); //发送EventBus事件
                }
                break;
                case 19: { //得到SD卡空间
                    // The size check skips the lookup while no settings have been loaded.
                    if (CarControlSettings.getAllSettingItems().size() > 0) {
                        CarControlSettings.SettingItem item = CarControlSettings.getSettingItem("sd_card_size");
                        if (item != null) {
                            item.settingItemValue = info.param;
                        }
                    }
                }
                break;
                case 31: { //获取当前清晰度
                    if (info.rval == 0 && !StringUtil.isEmpty(info.param)) {
                        try {
                            int clarity = Integer.parseInt(info.param);
                            // Only 0, 1 and 2 are accepted. Other numbers and unparsable text
                            // leave currentClarity unchanged.
                            if (clarity == 0 || clarity == 1 || clarity == 2) {
                                currentClarity = clarity;
                                refreshClarityViews();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
                case 32: { //设置清晰度
                    // After the timeout has already reloaded the stream, a late reply changes
                    // nothing.
                    if (clarityTimedOut) return;
                    handler.removeMessages(MSG_TOGGLE_SHARPNESS_TIME_OUT);

                    // Any non-zero rval keeps the old level, and refreshClarityViews then undoes
                    // the highlight set on the tap.
                    if (info.rval == 0) {
                        Logger.logError("llcTest0828", "---------111----:" + info.toString());
                        currentClarity = pendingClarity;
                    }
                    refreshClarityViews();
                    // The stream is reloaded on success and on failure alike, since the player was
                    // released when the switch began.
                    handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_PLAY);
                }
                break;
                default:
                    break;
            }
        }

    }

    //显示或隐藏声量
    @OnClick(R.id.ll_sound_out)
    public void showAndHideOption() {
        // The toggle is flipped only when a beep setting exists; otherwise it is forced hidden.
        soundRecordingVolumeTv.setVisibility(volumeAvailable && soundRecordingVolumeTv.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(hideVolumeTask);
        handler.postDelayed(hideVolumeTask, 5000);
    }

    //麦克风
    @OnClick(R.id.ll_sound_in)
    public void optionSoundIn() {
        // micSetting stays null until the settings reply has been parsed, so taps before that do
        // nothing.
        if (micSetting == null) {
            return;
        }
        // The cached value and icon change before the command is sent with a null callback, so the
        // UI shows the new state at once.
        if ("on".equals(micSetting.settingItemValue)) {
            micSetting.settingItemValue = "off";
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.close_do_sound));
        } else {
            micSetting.settingItemValue = "on";
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.open_do_sound));
        }
        CarControl.doSetSettingItemValue(micSetting.settingItemKey, micSetting.settingItemValue, null);
    }

    //声量
    @OnClick(R.id.tv_sound_volume)
    public void optionSoundVolume() {
        // Same pattern as the mic toggle, for the beep_sound setting.
        if (beepSetting == null) {
            return;
        }
        if ("on".equals(beepSetting.settingItemValue)) {
            beepSetting.settingItemValue = "off";
            soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_close);
        } else {
            beepSetting.settingItemValue = "on";
            soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_open);
        }
        CarControl.doSetSettingItemValue(beepSetting.settingItemKey, beepSetting.settingItemValue, null);
    }

    //将进程绑定到记录仪的WiFi网络
    private void bindProcessToWifiNetwork() {
        // Runs only on API 23 or newer, with a Wi-Fi network already recorded in SocketUtils. An
        // exception from binding is logged and not thrown on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SocketUtils.wifiNetwork != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StringUtil.appendAppLog("RTSP:", "--1-bindProcessToNetwork success");
                    connectivityManager.bindProcessToNetwork(SocketUtils.wifiNetwork);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(SocketUtils.wifiNetwork);
                }
            } catch (Exception e) {
                StringUtil.appendAppLog("RTSP:", "--1-bindProcessToNetwork Exception:" + e.getMessage());
            }
            // Returns here so the "null" log line below is written only when binding was skipped.
            return;
        }
        StringUtil.appendAppLog("RTSP:", "--1-bindProcessToNetwork null");
    }

    private void refreshMicIcon() {
        //获取麦克风设置
        micSetting = CarControlSettings.getSettingItem("mic");
        if (micSetting != null) {
            if (soundRecordingMicIv != null) {
                if ("on".equals(micSetting.settingItemValue)) {
                    soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.open_do_sound));
                } else {
                    soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.close_do_sound));
                }
            }
        }
    }

    private void refreshBeepIcon() {
        //获取喇叭设置
        beepSetting = CarControlSettings.getSettingItem("beep_sound");
        // volumeAvailable means the setting exists, not that the beep is on.
        if (beepSetting != null && soundRecordingVolumeTv != null) {
            volumeAvailable = true;
            if ("on".equals(beepSetting.settingItemValue)) {
                soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_open);
            } else {
                soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_close);
            }
        } else {
            volumeAvailable = false;
        }
    }

    private void registerSurfaceCallback() {
        mVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                StringUtil.appendAppLog("RTSP:", "mVideoSurface surfaceChanged");
                Log.d("llcTest1013", "mVideoSurface  surfaceChanged");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("llcTest1013", "mVideoSurface  surfaceCreated");
                StringUtil.appendAppLog("RTSP:", "mVideoSurface surfaceCreated");
                // The flag is set before the start is posted, so onResume and rtsp_url
                // notifications also know they may start playback.
                surfaceReady = true;
                handler.sendEmptyMessage(MSG_RELOAD_TO_RTSP_START);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                StringUtil.appendAppLog("RTSP:", "mVideoSurface surfaceDestroyed");
                Log.d("llcTest1013", "mVideoSurface  surfaceDestroyed");
                // Later onResume calls and rtsp_url notifications will not start playback until
                // the surface is created again.
                surfaceReady = false;
            }
        });
    }

    private void pingCardv(Context context) {
        WifiConnectionManager.getInstance(context).pingHost(MyApplication.recorderHost, new ResultListener() {
            @Override
            public void onFail(String msg) {
                Logger.logError("llcTest", "----------ping " + MyApplication.recorderHost + " onFail");
                StringUtil.appendAppLog("RTSP:", "ping " + MyApplication.recorderHost + " onFail");
            }

            @Override
            public void onSuccess() {
                Logger.logError("llcTest", "----------ping " + MyApplication.recorderHost + " onSuccess");
                StringUtil.appendAppLog("RTSP:", "ping " + MyApplication.recorderHost + " onSuccess");
            }
        });
    }

    private void resetRecordProgress() {
        // The static count is cleared, so a later initData does not restore a finished recording.
        recordProgress = 0;
        recorderVideoPb.setProgress(0);
        setRecordButtonsEnabled(false);
    }

    //关闭Vlc播放器
    private void releaseVlcPlayer() {
        Logger.logError("llcTest0812", "------------- releaseVlcPlayerData:");
        // Views are detached before the player is stopped and released, and the LibVLC instance is
        // released after it. All queued stream messages are then removed so a timeout, result or
        // replay left over from the old player cannot act on the next one.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Non-null here, since startVlcPlayer creates libVlc before mediaPlayer and both are
            // cleared together.
            libVlc.release();
            libVlc = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_RTSP_PLAY_STATE_TIME_OUT);
            handler.removeMessages(MSG_RTSP_PLAY_STATE_SUCCESS);
            handler.removeMessages(MSG_RTSP_PLAY_STATE_ERROR);

            handler.removeMessages(MSG_RELOAD_TO_RTSP_START);
            handler.removeMessages(MSG_RELOAD_TO_RTSP_PLAY);
            handler.removeMessages(MSG_RELOAD_TO_RTSP_STOP);
        }
    }

    //结束拉流超时检测
    private void stopRtspLoading() {
        Logger.logError("llcTest0812", "-------------removeRtspMessage:");
        // AppFlags.isRtspLoading is the flag the timeout tick reads. Clearing it and the count
        // ends the loop at its next tick.
        AppFlags.isRtspLoading = false;
        rtspTimeoutCount = 0;
    }

    //开始拉流
    private void startVlcPlayer() {
        // The timeout loop is stopped too, so a start handled while paused does not turn into
        // error retries.
        if (!isResumed || isDestroyed()) {
            stopRtspLoading();
            return;
        }
        ArrayList<String> options = new ArrayList<>();
        // A 300 ms network cache and verbose LibVLC logging.
        options.add("--network-caching=300");
        options.add("-vvv");
        libVlc = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVlc);

        final IVLCVout vout = mediaPlayer.getVLCVout();
        int screenHeight = DeviceInfo.screenHeightPixels;
        int screenWidth = screenHeight * 16 / 9;
        // The same 16:9 size that initView gives the frames.
        vout.setWindowSize(screenWidth, screenHeight);
        if (mVideoSurface != null) {
            vout.setVideoView(mVideoSurface);
        } else {
            // Leaving here, or at the empty playUrl check below, keeps the timeout loop running.
            // After about 5 s it reports an error, which schedules a retry.
            return;
        }
        vout.attachViews();

        if (StringUtil.isEmpty(playUrl)) {
            StringUtil.appendAppLog("RTSP:", "playUrl is null");
            return;
        } else {
            StringUtil.appendAppLog("RTSP:", "playUrl is " + playUrl);
        }

        // Prepending "" turns the address into a String for Uri.parse.
        Uri mediaUrl = Uri.parse("" + playUrl);
        final Media media = new Media(libVlc, mediaUrl);
        // Decoding is done in software. The options repeat the 300 ms cache and set clock jitter
        // and clock synchronisation to 0 for this stream.
        media.setHWDecoderEnabled(false, false);
        media.addOption(":network-caching=300");
        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");
        mediaPlayer.setMedia(media);
        // Player events arrive off the UI thread and are passed to handler. Playing becomes a
        // success; EndReached and EncounteredError become errors; the rest are only logged.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                Log.d("llcTest0812", "MediaPlayer event.type==" + event.type + "---event.getBuffering:" + event.getBuffering());
                StringUtil.appendAppLog("RTSP:", "MediaPlayer event.type==" + event.type + "---event.getBuffering:" + event.getBuffering());
                switch (event.type) {
                    case MediaPlayer.Event.Opening:
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer onEvent Opening");
                        break;
                    case MediaPlayer.Event.Buffering:
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer onEvent Buffering");
                        break;
                    case MediaPlayer.Event.Playing:
                        handler.sendEmptyMessage(MSG_RTSP_PLAY_STATE_SUCCESS);
                        Log.d("llcTest0812", "Playing==260");
                        break;
                    case MediaPlayer.Event.EndReached:
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer onEvent EndReached");
                        handler.sendEmptyMessage(MSG_RTSP_PLAY_STATE_ERROR);
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        StringUtil.appendAppLog("RTSP:", "mMediaPlayer onEvent EncounteredError");
                        handler.sendEmptyMessage(MSG_RTSP_PLAY_STATE_ERROR);
                        break;
                    case MediaPlayer.Event.Paused:
                    case MediaPlayer.Event.Stopped:
                    default:
                        break;
                }
            }
        });
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // The local Media reference is released once the player has been given it, and
            // playback starts.
            media.release();
            mediaPlayer.play();
        }
    }

    //开始拉流超时检测
    private void startRtspLoading() {
        Logger.logError("llcTest0812", "-------------sendRtspMessage:");
        // The first timeout tick runs at once; see the MSG_RTSP_PLAY_STATE_TIME_OUT case for the
        // rest of the loop.
        AppFlags.isRtspLoading = true;
        rtspTimeoutCount = 0;
        handler.sendEmptyMessage(MSG_RTSP_PLAY_STATE_TIME_OUT);
    }

    private void setVideoSize(int width, int height) {
        // Both the player frame and the play container get the same size, changed through their
        // existing LayoutParams.
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) mVideoSurfaceFrame.getLayoutParams();
        rootParams.width = width;
        rootParams.height = height;
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) rlRecorderPlay.getLayoutParams();
        playParams.width = width;
        playParams.height = height;
    }

    private void refreshClarityViews() {
        Logger.logError("llcTest0828", "---------setRecorderClarity----mCurrentClarity:" + currentClarity);
        // A negative level hides the clarity bar. 0 highlights low, 1 medium, and any other value
        // high.
        if (currentClarity >= 0) {
            llRecorderClarity.setVisibility(View.VISIBLE);
            if (currentClarity == 0) {
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.white));
            } else if (currentClarity == 1) {
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
            } else {
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
            }
        } else {
            llRecorderClarity.setVisibility(View.GONE);
        }
    }


    private void setRecordButtonsEnabled(boolean enabled) {
        // The album entry is disabled along with photo and video, and each button's background
        // switches to its disabled image.
        recorderAlbumTv.setEnabled(enabled);
        fullscreenVideoTv.setEnabled(enabled);
        fullscreenTakePhotoTv.setEnabled(enabled);
        if (enabled) {
            fullscreenTakePhotoTv.setBackgroundResource(R.mipmap.take_photo);
            fullscreenVideoTv.setBackgroundResource(R.mipmap.record_small_video);
            recorderAlbumTv.setBackgroundResource(R.mipmap.recorder_album);
        } else {
            fullscreenTakePhotoTv.setBackgroundResource(R.mipmap.take_photo_disable);
            fullscreenVideoTv.setBackgroundResource(R.mipmap.record_small_video_disable);
            recorderAlbumTv.setBackgroundResource(R.mipmap.recorder_album_disable);
        }
    }

    //发送当前时间到记录仪上，必须先获取所有配置项，否则对象为空
    private void sendTimeSetting() {
        CarControlSettings.SettingItem timeItem = CarControlSettings.getSettingItem("time");
        if (timeItem != null) {
            // The value is "auto," followed by the current time from DateUtil, with its spaces
            // replaced by underscores.
            CarControl.doSetSettingItemValue(timeItem.settingItemKey, "auto," + DateUtil.formatDateTime(new Date(), true, true, true, true, 0, true).replace(" ", "_"), null);
        }
    }

    private void addRestoreFactorySetting() {
        // The key alone is set; its value stays at the item's default.
        CarControlSettings.SettingItem restoreItem = new CarControlSettings.SettingItem();
        restoreItem.settingItemKey = "restore_factory_settings";
        CarControlSettings.getAllSettingItems().add(restoreItem);
    }

    private void addWifiPasswordSetting() {
        CarControlSettings.SettingItem wifiPasswordItem = new CarControlSettings.SettingItem();
        wifiPasswordItem.settingItemKey = "wifi_password_modify";
        // An empty value is stored, to be filled in elsewhere.
        wifiPasswordItem.settingItemValue = "";
        CarControlSettings.getAllSettingItems().add(wifiPasswordItem);
    }

    private void addDeviceInfoSettings() {
        CarControlSettings.SettingItem sdCardItem = new CarControlSettings.SettingItem();
        sdCardItem.settingItemKey = "format_sd_card";


        CarControlSettings.SettingItem fwItem = new CarControlSettings.SettingItem();
        fwItem.settingItemKey = "fw_version";
        // The firmware version comes from CarControl.DeviceInfo. sd_card_size is left empty until
        // the reply to msg_id 19.
        fwItem.settingItemValue = CarControl.DeviceInfo.fw_version;

        CarControlSettings.SettingItem sdCardSizeItem = new CarControlSettings.SettingItem();
        sdCardSizeItem.settingItemKey = "sd_card_size";
        sdCardSizeItem.settingItemValue = "";

        CarControlSettings.SettingItem appVersionItem = new CarControlSettings.SettingItem();
        appVersionItem.settingItemKey = "app_version";
        try {
            // Shown as "V " followed by the app's versionName. If the package lookup fails, the
            // value is left unset.
            appVersionItem.settingItemValue = "V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The order in which the items are added is the order they take in the shared list.
        CarControlSettings.getAllSettingItems().add(sdCardSizeItem);
        CarControlSettings.getAllSettingItems().add(sdCardItem);
        CarControlSettings.getAllSettingItems().add(fwItem);
        CarControlSettings.getAllSettingItems().add(appVersionItem);
    }

    private void showLocationPermissionDialog() { //显示定位权限弹框
        dialogHelper.createAlertDialog(this, R.string.location_authorization_alert).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.discount), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0; onActivityResult does not check it and refetches the video
                // settings 6 s later.
                startActivityForResult(intent, 0);
            }
        }).show();
    }

    private void replyTakePhotoEnd(CarControl.NotificationInfo info) {
        // A synthetic msg_id 2 reply, passed to commandCallback with errorCode 0, so the end
        // notification takes the photo reply path.
        CarControl.CommandResponseInfo response = new CarControl.CommandResponseInfo();
        response.msg_id = 2; //拍照
        response.param = info.param;
        commandCallback.OnCommandCallback(0, response);
    }

    private void startRecordingProgress() {

        // Hides the event-recording label in case it was blinking.
        tvUrgent.setVisibility(View.GONE);
        //开启定时器计时
        isRecording = true;
        setRecordButtonsEnabled(false);
        recorderVideoPb.setProgressDrawable(getResources().getDrawable(R.drawable.recorder_small_video_recording_progress));
        recorderVideoPb.setVisibility(View.VISIBLE);
        recorderVideoPb.setMax(recordMaxSeconds);

        // Cancels whichever timer is running, including an event-recording one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The first run is immediate. Starting at 0, runs at 0 to 9 s raise the count to
                // 10, and the run at 10 s stops the timer. The progress bar is updated from the
                // timer's thread.
                if (recordProgress < recordMaxSeconds) {
                    recordProgress += 1;
                    if (recorderVideoPb != null) {
                        recorderVideoPb.setProgress(recordProgress);
                    }
                } else {
                    isRecording = false;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        };
        timer.schedule(task, 0, 1000);

        // The check runs (10 + 5) * 1000 = 15000 ms after the start, whatever count the run began
        // from. It hides the bar and re-enables the buttons only if the count reached the maximum.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //补充提前结束的
                if (recordProgress >= recordMaxSeconds) {
                    recorderVideoPb.setVisibility(View.GONE);
                    setRecordButtonsEnabled(true);
                    isRecording = false;
                }
            }
        }, (recordMaxSeconds + 5) * 1000);
    }

    private void onSmallVideoSaved(String savedFileName) {
        // Sent on small_video_end. It ends the recording UI whether or not the timer has finished.
        setRecordButtonsEnabled(true);
        recorderVideoPb.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
    }


    public Subscription subscription;

    /**
     * Subscribes on the main thread, which keeps the EventBus registration in onCreate valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }


    private void startUrgentProgress(boolean isStart, int progress, int max) {
        isUrgentRecording = isStart;
        // An end hides the bar and label at once. The timer keeps ticking, but the label stays
        // hidden because isUrgentRecording is now false.
        if (!isStart) {
            recorderVideoPb.setVisibility(View.GONE);
            tvUrgent.setVisibility(View.GONE);

            return;
        }

        recorderVideoPb.setVisibility(View.VISIBLE);
        recorderVideoPb.setProgressDrawable(getResources().getDrawable(R.drawable.recorder_urgent_recording_progress));

        recorderVideoPb.setMax(max);
        // The count starts from the progress passed in, for example 3 from a status reply.
        urgentProgress = progress;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (urgentProgress < max) {
                    urgentProgress += 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to handler because the timer runs on its own thread. The
                            // label is visible on even counts only, so it blinks once a second
                            // while isUrgentRecording is true.
                            tvUrgent.setVisibility(urgentProgress % 2 == 0 && isUrgentRecording ? View.VISIBLE : View.GONE);
                        }
                    });

                    if (recorderVideoPb != null) {
                        recorderVideoPb.setProgress(urgentProgress);
                    }
                } else {

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        };
        timer.schedule(task, 0, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //补充提前结束的
                if (urgentProgress >= max) {
                    recorderVideoPb.setVisibility(View.GONE);
                    setRecordButtonsEnabled(true);
                    isRecording = false;
                }
            }
        }, (max - progress) * 1000L + 5000);
    }

}
