/*
 * Shows the dashcam's RTSP live stream full-screen and passes user actions (photo, short clip,
 * live resolution, mic and beep switches) to CarControl, then updates the UI from the device's
 * replies and push notifications. Playback is a message state machine on mainHandler: 100 and 101
 * start the player and arm a 502 watchdog, 200 clears it, 400 stops the player and retries up to
 * ten times, and 102 stops it. Command replies reach CommandCallbackHandler, which cancels the 123
 * and 533 watchdogs that photo, clip and resolution requests arm; device events reach
 * OnNotication. Clip and event-recording progress share one Timer and static counters, so a
 * recreated activity can resume a clip using lastDestroyTime. mainHandler is built in
 * initListener, so that must run before surface callbacks, onResume or initData's TrafficMonitor
 * use it.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.LocationUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.util.TrafficMonitor;
import cn.renlario.aonicardv.util.parser.IntArrayParser;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.aonicardv.wifip2p.WifiAction;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;
import cn.renlario.httpcontrolutil.SocketUtils;

import com.bumptech.glide.Glide;
import com.welnorel.player.RtspPlayer;
import com.welnorel.player.RtspPlayerView;

import rx.Subscription;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the heartbeat, notification and thumbnail listener, and as the callback for the
 * small-record status query. Most other commands report to the separate CommandCallbackHandler
 * instead.
 */
public class RecorderActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack, CarControl.OnNotificationHandler, CarControl.OnCardvThumbnailCallback, DialogInterface.OnKeyListener, View.OnClickListener, RtspPlayer.OnPlayStartListener, RtspPlayerView.OnSurfaceViewListener, CarControl.OnCarControlCallback {

    @BindView(R.id.pb_recorder_video)
    ProgressBar recorderVideoPb;
    @BindView(R.id.ll_recorder_clarity)
    LinearLayout llRecorderClarity;
    @BindView(R.id.tv_record_notication)
    TextView tvRecordnotication;
    @BindView(R.id.tv_recorder_clarity_high)
    TextView tvRecorderClarityHigh;
    @BindView(R.id.tv_recorder_clarity_medium)
    TextView tvRecorderClarityMedium;
    @BindView(R.id.tv_recorder_clarity_low)
    TextView tvRecorderClarityLow;
    @BindView(R.id.fl_player_container)
    FrameLayout playerContainerFl;
    @BindView(R.id.fl_player_root)
    FrameLayout playerRootFl;
    @BindView(R.id.iv_loading)
    ImageView loadingIv;
    @BindView(R.id.rl_recorder_play)
    RelativeLayout rlRecorderPlay;
    @BindView(R.id.tv_fullscreen_video)
    TextView fullscreenVideoTv;
    @BindView(R.id.tv_fullscreen_take_photo)
    TextView fullscreenTakePhotoTv;
    @BindView(R.id.tv_recorder_album)
    TextView recorderAlbumTv;
    @BindView(R.id.tv_urgent)
    TextView tvUrgent;
    @BindView(R.id.tv_sound_volume)
    TextView soundRecordingVolumeTv;
    @BindView(R.id.iv_sound_mic)
    ImageView soundRecordingMicIv;

    @BindView(R.id.tv_speed)
    TextView tvSpeed;

    @BindView(R.id.ll_exit_fullscreen)
    LinearLayout exitfullScreenLl;
    @BindView(R.id.layout_fullscreen_option)
    LinearLayout fullScreenOptionLayout;
    /**
     * Set by whichever surface callback comes first, and it gates every play start from onResume
     * and from the rtsp_url notification. It is cleared before going to the album or settings
     * screens, so that a later surface callback starts playback again.
     */
    private boolean surfaceReady = false;
    private RtspPlayerView rtspPlayerView;
    /**
     * One Timer serves both the short-clip and the event-recording progress. Each starter cancels
     * the other's timer, and onDestroy cancels whatever is left.
     */
    private Timer timer;
    /**
     * Created during construction on the main thread, so its runnables (hide notices, progress
     * cleanup, delayed dialogs) run on the main looper.
     */
    private Handler taskHandler = new Handler();
    private HideNoticeTask hideNoticeTask;
    private HideVolumeTask hideVolumeTask;
    /**
     * URL handed to RtspPlayer. The rtsp_url notification replaces it, and case 100 falls back to
     * AppSettings.rtspUrl when it is empty.
     */
    private String playUrl = null;
    /**
     * Failed attempts since the last fresh start or success. Case 400 stops scheduling retries
     * once it passes 10.
     */
    private int retryCount = 0;
    /**
     * Ticks of the 502 watchdog. markRtspLoading sends the first tick at once, so a count above 5
     * is reached on the sixth tick, about five seconds after play starts.
     */
    private int mRtspTimeoutCount = 0;
    /**
     * Ticks of the 123 photo/clip watchdog. The first tick is immediate and the fifth gives up,
     * about four seconds later.
     */
    private int recordTimeoutCount = 0;
    /**
     * Set when the 123 watchdog gave up, so that a late reply (msg_id 2 or 3) is dropped instead
     * of changing the buttons again.
     */
    private boolean recordTimedOut = false;
    /**
     * Set when the 533 watchdog gave up, so that a late msg_id 32 reply can no longer commit
     * pendingClarity or restart playback a second time.
     */
    private boolean clarityTimedOut = false;
    private int clarityTimeoutCount = 0;
    public String fileName;
    //模拟倒计时
    private int maxRecordSeconds = 10;
    /**
     * Static, so it outlives the activity. initData adds the seconds spent destroyed so that a
     * clip in progress can resume its bar.
     */
    public static int recordProgress = 0;
    public static int urgentProgress = 0;
    /**
     * Written in onDestroy and read in initData to measure how long the screen was gone.
     */
    private static long lastDestroyTime;
    /**
     * Gates the blinking of tvUrgent. Cleared when an event recording ends.
     */
    private boolean urgentRecording = false;
    /**
     * Passed with fileName to DownloadManager to locate the file that deleteTempFile removes.
     */
    private int fileType = 0;

    /**
     * These strings are compared against NotificationInfo.type in OnNotication and showNotice. The
     * two normal-record ones are matched but have no effect.
     */
    private String normalStartEvent = "normal_record_start";
    private String normalEndEvent = "normal_record_end";
    private String eventStartEvent = "event_record_start";
    private String eventEndEvent = "event_record_end";
    private String openLightEvent = "open_light";
    private String frontCarMoveEvent = "front_car_move";
    private String driverFatigueEvent = "driver_time_long";

    private DialogFactory dialogFactory;
    private ProgressDialog progressDialog;
    private WarningDialog tipDialog;
    private WifiAction connectionHelper;

    private CustomDialog confirmDialog;
    /**
     * -1 means unknown and hides the clarity row. 0, 1 and 2 highlight low, medium and high. It
     * changes only from a msg_id 31 reply or a successful msg_id 32 reply.
     */
    private int currentClarity = -1;
    /**
     * The level a clarity button asked for. It is copied into currentClarity only when the msg_id
     * 32 reply has rval 0.
     */
    private int pendingClarity = -1;

    public Subscription subscription;
    private TrafficMonitor trafficMonitor;
    /**
     * True only when the beep item exists and its view is bound. showAndHideOption uses it to
     * decide whether the volume control may appear.
     */
    private boolean volumeAvailable = false;
    private CommandCallbackHandler commandCallback = new CommandCallbackHandler();
    /**
     * Static, like recordProgress. It lets initData tell whether a clip was still running when the
     * previous instance died.
     */
    private static boolean smallVideoRecording = false;
    /**
     * Cached references to live items in CarControlSettings. The toggle handlers change their
     * values in place and send them back to the device.
     */
    private CarControlSettings.SettingItem micSetting;
    private CarControlSettings.SettingItem beepSetting;
    private Handler mainHandler;


    /**
     * Appends a key-only item to the shared settings list. This runs on every msg_id 6 reply,
     * after parseAllSettings has filled the list.
     */
    private void addRestoreSettingItem() {
        CarControlSettings.SettingItem restoreItem = new CarControlSettings.SettingItem();
        restoreItem.settingItemKey = "restore_factory_settings";
        CarControlSettings.getAllSettingItems().add(restoreItem);
    }

    private void addWifiPasswordItem() {
        CarControlSettings.SettingItem wifipwdItem = new CarControlSettings.SettingItem();
        wifipwdItem.settingItemKey = "wifi_password_modify";
        wifipwdItem.settingItemValue = "";
        CarControlSettings.getAllSettingItems().add(wifipwdItem);
    }

    private void deleteTempFile() {
        // Any running subscription is ended before the file is removed. The path comes from
        // DownloadManager for the current fileType and fileName, and the delete result is ignored.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        File tempFile = new File(DownloadManager.getInstance().getLocalPath(fileType, fileName));
        tempFile.delete();
    }



    private void refreshMicIcon() {
        // Also caches micSetting for optionSoundIn. If the device reported no "mic" item, the
        // cache becomes null and the mic button does nothing.
        micSetting = CarControlSettings.getSettingItem("mic");
        if (micSetting == null) {
            return;
        }
        if (soundRecordingMicIv == null) {
            return;
        }
        // Only the exact value "on" counts as enabled. Anything else, including null, shows the
        // closed icon.
        if ("on".equals(micSetting.settingItemValue)) {
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.open_do_sound));
        } else {
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.close_do_sound));
        }
    }

    private void refreshVolumeIcon() {
        // Also caches beepSetting and updates volumeAvailable. Both early returns leave the
        // control unavailable.
        beepSetting = CarControlSettings.getSettingItem("beep_sound");
        if (beepSetting == null) {
            volumeAvailable = false;
            return;
        }
        if (soundRecordingVolumeTv == null) {
            volumeAvailable = false;
            return;
        }

        volumeAvailable = true;

        if ("on".equals(beepSetting.settingItemValue)) {
            soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_open);
        } else {
            soundRecordingVolumeTv.setBackgroundResource(R.mipmap.recording_icon_sound_close);
        }
    }

    private void resetRecordProgress() {
        // The static counter is zeroed because startRecordProgress counts up from its current
        // value without resetting it.
        recordProgress = 0;

        recorderVideoPb.setProgress(0);

        // Buttons stay disabled until a reply, the clip cleanup runnable or a watchdog timeout
        // enables them again.
        setRecordButtonsEnabled(false);
    }

    /**
     * Any 502 tick still queued is removed and the flag cleared, so an old timeout chain cannot
     * fail a new stream.
     */
    private void clearRtspLoading() {
        // Called before every new start and on success, failure or stop. With the flag cleared, a
        // 502 tick that is still running returns without doing anything.
        Logger.logError("recTest0812", "-------------removeRtspMessage:");
        mainHandler.removeMessages(502);
        AppFlags.isRtspLoading = false;
        mRtspTimeoutCount = 0;
    }

    private void markRtspLoading() {
        // The counter is reset before the immediate 502 tick, so that tick counts as the first of
        // the timeout chain.
        Logger.logError("recTest0812", "-------------sendRtspMessage:");
        AppFlags.isRtspLoading = true;
        mRtspTimeoutCount = 0;
        mainHandler.sendEmptyMessage(502);
    }

    private void resizePlayer(int width, int height) {
        // Both the player root and the play layout get the same size. The player view is then
        // detached and re-added to the container with matching view bounds.
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) playerRootFl.getLayoutParams();
        rootParams.width = width;
        rootParams.height = height;

        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) rlRecorderPlay.getLayoutParams();
        playParams.width = width;
        playParams.height = height;

        playerContainerFl.removeAllViews();

        rtspPlayerView.setView(0, 0, width, height);
        playerContainerFl.addView(rtspPlayerView);
    }

    private void refreshClarityButtons() {
        Logger.logError("recTest0828", "---------setRecorderClarity----mCurrentClarity:" + currentClarity);
        // A negative value means the device has not reported a resolution yet, so the whole row is
        // hidden instead of guessing a level.
        if (currentClarity < 0) {
            llRecorderClarity.setVisibility(View.GONE);
            return;
        }

        llRecorderClarity.setVisibility(View.VISIBLE);

        // The chosen level is white and the others are divider-colored: 0 highlights low, 1
        // medium, and any other value (in practice 2) high.
        switch (currentClarity) {
            case 0:
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
                break;
            default:
                tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.white));
                tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
                break;
        }
    }

    private void setRecordButtonsEnabled(boolean enabled) {
        // Album, clip and photo controls are switched together, and each gets a disabled
        // background so their state is visible.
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

    private void syncDeviceTime() {
        // Runs only when the device's settings include a "time" item. The null callback means the
        // device's reply is not handled.
        CarControlSettings.SettingItem timeItem = CarControlSettings.getSettingItem("time");
        if (timeItem == null) {
            return;
        }

        // The value sent is "auto," followed by the phone's current formatted time with spaces
        // turned into underscores.
        CarControl.doSetSettingItemValue(
                timeItem.settingItemKey,
                "auto," + DateUtil.formatDateTime(new Date(), true, true, true, true, 0, true).replace(" ", "_"),
                null
        );
    }

    private void showLocationPermissionDialog() {
        // The positive button opens the system location settings with request code 0. That result
        // also reaches onActivityResult, which re-queries the video settings.
        dialogFactory
                .createAlertDialog(RecorderActivity.this, R.string.location_authorization_alert)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.discount), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent, 0);
                    }
                })
                .show();
    }

    private void replyPhotoDone(CarControl.NotificationInfo info) {
        // Builds a fake msg_id 2 reply with errorCode 0 and sends it through commandCallback. A
        // take_photo_end notification therefore follows the same path as a direct photo reply: it
        // cancels the 123 watchdog, re-enables the buttons and shows a toast.
        CarControl.CommandResponseInfo response = new CarControl.CommandResponseInfo();
        response.msg_id = 2;
        response.param = info.param;
        commandCallback.OnCommandCallback(0, response);
    }

    /**
     * The timer is shared with the urgent progress, so any running timer is cancelled first. Ticks
     * run on the Timer thread once per second, and the first tick comes immediately.
     */
    private void startRecordProgress() {
        tvUrgent.setVisibility(View.GONE);
        // Set before the timer starts so that initData in a recreated activity can see a clip was
        // running.
        smallVideoRecording = true;

        setRecordButtonsEnabled(false);
        recorderVideoPb.setProgressDrawable(getResources().getDrawable(R.drawable.recorder_small_video_recording_progress));
        recorderVideoPb.setVisibility(View.VISIBLE);
        recorderVideoPb.setMax(maxRecordSeconds);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counts on from whatever recordProgress holds, so callers zero it first or leave
                // a resumed value. With maxRecordSeconds 10 and a start at 0, the bar reaches 10
                // after ten ticks, and the following tick cancels the timer.
                if (recordProgress < maxRecordSeconds) {
                    int progress = ++recordProgress;
                    if (recorderVideoPb != null) {
                        recorderVideoPb.setProgress(progress);
                    }

                } else {
                    smallVideoRecording = false;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, 1000);

        // Runs on the main looper 15000 ms later (10 * 1000 + 5000). It hides the bar and
        // re-enables the buttons only if the counter reached the maximum by then.
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordProgress >= maxRecordSeconds) {
                    recorderVideoPb.setVisibility(View.GONE);
                    setRecordButtonsEnabled(true);
                    smallVideoRecording = false;
                }
            }
        }, maxRecordSeconds * 1000 + 5000);
    }

    private void onVideoSaved(String param) {
        // Re-enables the buttons and hides the bar straight away, without waiting for the delayed
        // cleanup from startRecordProgress.
        setRecordButtonsEnabled(true);
        recorderVideoPb.setVisibility(View.GONE);
        Toast.makeText(RecorderActivity.this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();

    }

    private void startUrgentProgress(boolean start, int curTime, int totalTime) {
        // Called with false when the device reports the end of an event recording. It hides the
        // bar and the urgent label and leaves the timer as it is.
        urgentRecording = start;
        if (!start) {
            recorderVideoPb.setVisibility(View.GONE);
            tvUrgent.setVisibility(View.GONE);
            return;
        }

        recorderVideoPb.setVisibility(View.VISIBLE);
        recorderVideoPb.setProgressDrawable(getResources().getDrawable(R.drawable.recorder_urgent_recording_progress));
        recorderVideoPb.setMax(totalTime);

        // Starts from the device-reported elapsed time. For example, with curTime 3 and totalTime
        // 10 the timer moves through 4 to 10 in seven one-second ticks.
        urgentProgress = curTime;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (urgentProgress < totalTime) {
                    ++urgentProgress;
                    // The label is posted to the main looper and blinks: it is visible on even
                    // counts while urgentRecording holds, and hidden otherwise.
                    taskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (urgentProgress % 2 == 0 && urgentRecording) {
                                tvUrgent.setVisibility(View.VISIBLE);
                            } else {
                                tvUrgent.setVisibility(View.GONE);
                            }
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
        }, 0, 1000);

        // the timer counts whole seconds, the delay is in milliseconds
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For curTime 3 and totalTime 10, this runs after (10 - 3) * 1000 + 5000 = 12000
                // ms. It hides the bar and frees the buttons only if the count reached totalTime.
                if (urgentProgress >= totalTime) {
                    recorderVideoPb.setVisibility(View.GONE);
                    setRecordButtonsEnabled(true);
                    smallVideoRecording = false;
                }
            }
        }, (totalTime - curTime) * 1000L + 5000);
    }

    private void addDeviceInfoItems() {
        // Adds four local rows for the settings screen after the parsed device settings.
        // sd_card_size starts empty and is filled by the msg_id 19 reply.
        CarControlSettings.SettingItem formatCard = new CarControlSettings.SettingItem();
        formatCard.settingItemKey = "format_sd_card";

        CarControlSettings.SettingItem fwVersion = new CarControlSettings.SettingItem();
        fwVersion.settingItemKey = "fw_version";
        fwVersion.settingItemValue = CarControl.DeviceInfo.fw_version;


        CarControlSettings.SettingItem sdCardSize = new CarControlSettings.SettingItem();
        sdCardSize.settingItemKey = "sd_card_size";
        sdCardSize.settingItemValue = "";

        CarControlSettings.SettingItem appVersion = new CarControlSettings.SettingItem();
        appVersion.settingItemKey = "app_version";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the app-version item is still added, but with no value.
            appVersion.settingItemValue = "V " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CarControlSettings.getAllSettingItems().add(sdCardSize);
        CarControlSettings.getAllSettingItems().add(formatCard);
        CarControlSettings.getAllSettingItems().add(fwVersion);
        CarControlSettings.getAllSettingItems().add(appVersion);
    }

    @OnClick(R.id.ll_discount_link)
    public void discountLink() {
        // Opens the confirmation dialog. The actual disconnect happens only from that dialog's OK
        // button.
        showDisconnectDialog();
    }

    /**
     * Kept as a single instance so that showNotice can remove the pending hide before posting a
     * new one.
     */
    class HideNoticeTask implements Runnable {

        @Override
        public void run() {
            tvRecordnotication.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a single instance so that showAndHideOption can restart its five-second hide.
     */
    class HideVolumeTask implements Runnable {

        @Override
        public void run() {
            soundRecordingVolumeTv.setVisibility(View.GONE);
        }
    }

    public void showDisconnectDialog() {
        // Built once on first use and shown again afterwards. The negative button is labelled OK:
        // it clears IsConnected, stops the heartbeat and finishes. The positive button is labelled
        // Cancel and only dismisses.
        if (confirmDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.discount_connect_recorder_hint));
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    CarControl.IsConnected.set(false);
                    CarControl.HeartBeatStop();
                    finish();
                }
            });

            builder.setPositiveButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            confirmDialog = builder.createPromptDialog();
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
        }

        confirmDialog.show();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Device info from CarControl sets the stream URL and the file server address. A missing
        // port falls back to "80", and a non-numeric port makes Integer.valueOf throw.
        AppSettings.rtspUrl = CarControl.DeviceInfo.rtsp_url;
        AppSettings.fileServerPort = Integer.valueOf(CarControl.DeviceInfo.file_server_port != null ? CarControl.DeviceInfo.file_server_port : "80");
        AppSettings.fileServerUrl = "http://" + MyApplication.recorderHost + ":" + AppSettings.fileServerPort;
        DownloadManager.getInstance().setBaseUrl(AppSettings.fileServerUrl).setNetwork(SocketUtils.wifiNetwork).build();

        Glide.with(this).load(R.mipmap.loading).into(loadingIv);

        fullScreenOptionLayout.setVisibility(View.VISIBLE);
        exitfullScreenLl.setVisibility(View.VISIBLE);
        // Gives a 16:9 player sized by screen height. For example, a height of 1080 gives a width
        // of 16 * 1080 / 9 = 1920.
        int screenWidth = 16 * DeviceInfo.screenHeightPixels / 9;
        resizePlayer(screenWidth, DeviceInfo.screenHeightPixels);

        // progressDialog is created in initView, so initView must run before this.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        // The reply arrives as msg_id 6 in CommandCallbackHandler, which parses the settings and
        // appends the local rows.
        CarControl.doGetAllSettings(commandCallback);

        // Adds the whole seconds spent destroyed. For example, a clip at 3 when the screen closed,
        // reopened 4 s later, gives 7. That lies between 1 and 11, so the progress timer resumes
        // from 7.
        recordProgress = (int) (recordProgress + ((System.currentTimeMillis() - lastDestroyTime) / 1000));
        if (smallVideoRecording && recordProgress > 0 && recordProgress < 12) {
            startRecordProgress();
        }

        playUrl = AppSettings.rtspUrl;

        // Only prompts: playback and everything else continue whether or not location is turned
        // on.
        if (!LocationUtil.isLocationEnabled(RecorderActivity.this)) {
            //定位未开启
            showLocationPermissionDialog();
        }
        try {
            // Gets mainHandler, whose 999 case shows msg.obj as kb/s. Any exception while starting
            // is printed and then ignored.
            trafficMonitor = new TrafficMonitor(this, mainHandler);
            trafficMonitor.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        // Creates the dialogs and the player view that initListener and initData dereference, so
        // this must come before both.
        dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createSpinnerDialog(this);
        tipDialog = dialogFactory.createBaseDialog(this);

        hideVolumeTask = new HideVolumeTask();
        hideNoticeTask = new HideNoticeTask();

        // Built with the application context. The surface listener makes the surface-created and
        // surface-changed callbacks start playback.
        rtspPlayerView = new RtspPlayerView(getApplication());
        rtspPlayerView.setRtspPlayerSurfaceListerner(this);

    }

    /**
     * 初始化监听
     */
    @Override
    public void initListener() {
        // Back presses on the progress dialog reach onKey, and the warning dialog's OK button
        // reaches onClick, which finishes the activity.
        progressDialog.setOnKeyListener(this);
        tipDialog.okButton.setOnClickListener(this);
        RtspPlayer.getInstance().setPlayListener(this);
        // Bound to the main looper, so every state change below runs on the UI thread whatever
        // thread posted it.
        mainHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    //准备播放
                    case 100: {
                        // A fresh start: it clears any old watchdog and resets the retry budget
                        // before starting the player.
                        clearRtspLoading();
                        Logger.logError("recTest0812", "-------------准备播放:");
                        retryCount = 0;
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }
                        // The notification or initData may not have set a URL yet, so the one
                        // saved in AppSettings is used instead.
                        if (StringUtil.isEmpty(playUrl)) {
                            playUrl = AppSettings.rtspUrl;
                        }

                        RtspPlayer.getInstance().setPlayUrl(playUrl);
                        RtspPlayer.getInstance().startPlay();
                        markRtspLoading();
                        //标记开始拉流，等待拉流成功或超时
                        break;
                    }
                    //重新播放
                    case 101: {
                        // The retry path is the same as case 100, but it keeps retryCount so that
                        // repeated failures add up toward the limit of ten.
                        clearRtspLoading();
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }

                        Logger.logError("recTest0812", "-------------重新播放:");
                        RtspPlayer.getInstance().setPlayUrl(playUrl);
                        RtspPlayer.getInstance().startPlay();

                        markRtspLoading();
                        //标记开始拉流，等待拉流成功或超时
                        break;
                    }
                    //暂停播放
                    case 102: {
                        Logger.logError("recTest0812", "-------------暂停播放:");
                        // Any pending retry is removed first; otherwise a 101 queued by case 400
                        // would restart the stream one second after it was stopped.
                        mainHandler.removeMessages(101);
                        Logger.logError("recTest0812", "-------------移除超时:");
                        clearRtspLoading();
                        RtspPlayer.getInstance().stopPlay();
                        break;
                    }
                    //拉流成功
                    case 200: {
                        Logger.logError("recTest0812", "-------------拉流成功:");
                        // Removes a queued retry, resets the retry budget and hides the loading
                        // image once frames arrive.
                        mainHandler.removeMessages(101);
                        retryCount = 0;
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.GONE);
                        }
                        clearRtspLoading();
                        Logger.logError("recTest0812", "-----MSG_RTSP_PLAY_STATE_SUCCESS--------isRtspLoading:" + AppFlags.isRtspLoading);
                        break;
                    }
                    //拉流失败
                    case 400: {
                        // Stops the player and schedules a retry one second later. After the
                        // eleventh failure in a row no retry is queued, and the loading image
                        // stays visible.
                        clearRtspLoading();
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }

                        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
                            @Override
                            public void playStopped() {

                            }
                        });
                        retryCount++;
                        Logger.logError("recTest0812", "-------------重新" + retryCount + "次拉流");
                        if (retryCount <= 10) {
                            mainHandler.sendEmptyMessageDelayed(101, 1000);
                        }
                        break;
                    }
                    //拉流超时
                    case 502: {
                        // Every tick is counted, but ticks that arrive after success, failure or
                        // stop find the flag cleared and end the chain.
                        mRtspTimeoutCount++;
                        Logger.logError("recTest0812", "-----MSG_RTSP_PLAY_STATE_TIME_OUT--------isRtspLoading:" + AppFlags.isRtspLoading);
                        if (!AppFlags.isRtspLoading) {
                            break;
                        }
                        if (mRtspTimeoutCount > 5) {
                            RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
                                @Override
                                public void playStopped() {
                                }
                            });
                            Logger.logError("recTest0812", "-------------播放超时:");
                            // Timing out is handled as a play failure, so it goes through the same
                            // retry counting as case 400.
                            sendEmptyMessage(400);
                        } else {
                            sendEmptyMessageDelayed(502, 1000);
                        }
                        break;
                    }
                    // 切换画质超时
                    case 533: {
                        // Armed by the clarity buttons. After five ticks, about four seconds with
                        // no msg_id 32 reply, it marks the switch as timed out, redraws the last
                        // confirmed level and restarts the stream.
                        clarityTimeoutCount++;
                        if (clarityTimeoutCount >= 5) {
                            clarityTimedOut = true;
                            mainHandler.removeMessages(533);

                            Logger.logError("recTest0828", "---------MSG_TOGGLE_SHARPNESS_TIME_OUT----setRecorderClarity:");
                            refreshClarityButtons();
                            mainHandler.sendEmptyMessage(101);
                        } else {
                            sendEmptyMessageDelayed(533, 1000);
                        }
                        break;
                    }

                    // 拍摄或录制小视频超时
                    case 123: {
                        // Armed by takePhoto and recorderVideo. On the fifth tick with no reply it
                        // re-enables the buttons and shows a timeout toast. A reply that arrives
                        // later is ignored because recordTimedOut is set.
                        recordTimeoutCount++;
                        if (recordTimeoutCount >= 5) {
                            recordTimedOut = true;
                            mainHandler.removeMessages(123);
                            setRecordButtonsEnabled(true);
                            Toast.makeText(RecorderActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                        } else {
                            sendEmptyMessageDelayed(123, 1000);
                        }
                        break;
                    }

                    // 刷新网速
                    case 999: {
                        // tvSpeed may be unbound when this arrives, so it is checked. msg.obj is
                        // printed as it is, followed by kb/s.
                        if (tvSpeed != null) {
                            tvSpeed.setText(msg.obj + "kb/s");
                        }
                        break;
                    }
                }

                super.handleMessage(msg);
            }
        };
    }


    public void showNotice(String event) {
        // An event outside the three known ones still shows the view, with whatever background it
        // had before.
        tvRecordnotication.setVisibility(View.VISIBLE);
        if (openLightEvent.equals(event)) {
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_lamp);
        } else if (frontCarMoveEvent.equals(event)) {
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_starting);
        } else if (driverFatigueEvent.equals(event)) {
            tvRecordnotication.setBackgroundResource(R.mipmap.recording_icon_fatigue);
        }

        // Repeated notices push the hide back, so the view stays until three seconds after the
        // last one.
        taskHandler.removeCallbacks(hideNoticeTask);
        taskHandler.postDelayed(hideNoticeTask, 3000);
    }

    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
        Logger.logError("recTest", "--------------OnCommandCallback----:" + info.toString());
        // Any non-zero errorCode is dropped here, unlike CommandCallbackHandler, which only drops
        // negative ones.
        if (errorCode != 0) {
            return;
        }
        switch (info.msg_id) {
            // small record status
            case 21:
                // This reply comes from the doGetSmallRecordStatus call in onResume, where this
                // activity is passed as the callback.
                Logger.logError("recTest", "--------------APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS----:" + info.toString());
                Logger.logError("recTest", "--------------APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS----:" + info.event_param);

                if (TextUtils.isEmpty(info.event_param)) {
                    return;
                }

                // Element 0 is used as elapsed time and element 1 as total. Progress resumes only
                // when 0 < elapsed < total; for example, [3, 10] continues the bar from 3.
                int[] recordInfo = IntArrayParser.parse(info.event_param);
                if (recordInfo[0] > 0 && recordInfo[1] > 0 && recordInfo[0] < recordInfo[1]) {
                    startUrgentProgress(true, recordInfo[0], recordInfo[1]);
                }
                break;
        }
    }

    @Override
    public void OnHeartBeatConnectFail() {
    }

    @Override
    public void OnHeartBeatConnectOK() {

    }

    @Override
    public void OnHeartBeatDisconnect() {
        // Queues a stop through mainHandler so that the watchdog and the pending retry are cleared
        // along with the player.
        mainHandler.sendEmptyMessage(102);
        if (connectionHelper != null) {
            connectionHelper.fail();
            throw null;
        }

        if (isDestroyed()) {
            return;
        }

        // The warning is shown 500 ms later through taskHandler. Its OK button leads to onClick,
        // which finishes the activity.
        taskHandler.postDelayed(new Runnable() {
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
    public void OnNotication(CarControl.NotificationInfo info) {
        Logger.logError("recTest", "----------NotificationInfo-----info---:" + info.type);

        // A new stream URL is stored and the settings are fetched again. Playback starts now only
        // if the surface exists; otherwise the first surface callback starts it with this playUrl.
        if ("rtsp_url".equals(info.type)) {
            AppSettings.rtspUrl = info.param;
            CarControl.doGetAllSettings(commandCallback);
            playUrl = info.param;
            Logger.logError("recTest0812", "--------OnNotication-----准备播放:");
            if (surfaceReady) {
                Logger.logError("recTest0812", "--------onResume-----准备播放:");
                mainHandler.sendEmptyMessage(100);
            }
        } else if ("take_photo_start".equals(info.type)) {
            // Disables the buttons while the device takes a photo. The matching end notification
            // re-enables them through replyPhotoDone.
            setRecordButtonsEnabled(false);
        } else if ("take_photo_end".equals(info.type)) {
            replyPhotoDone(info);
        } else if ("small_video_start".equals(info.type)) {
            // The bar itself starts only when the msg_id 3 reply succeeds. This only zeroes the
            // counter and disables the buttons.
            resetRecordProgress();
        } else if ("small_video_end".equals(info.type)) {
            onVideoSaved(info.param);
        } else if (frontCarMoveEvent.equals(info.type) || driverFatigueEvent.equals(info.type) || openLightEvent.equals(info.type)) {
            showNotice(info.type);
        } else if (eventStartEvent.equals(info.type)) {
            // The parameter is read as the event recording length in seconds. Values that do not
            // parse and values of zero or less are ignored.
            try {
                int urgentRecordTime = Integer.parseInt(info.param);
                if (urgentRecordTime > 0) {
                    startUrgentProgress(true, 0, urgentRecordTime);
                }
            } catch (Exception e) {

            }
        } else if (eventEndEvent.equals(info.type)) {
            startUrgentProgress(false, 0, 0);
        } else if (normalStartEvent.equals(info.type)) {

        } else if (normalEndEvent.equals(info.type)) {

        }
    }

    @Override
    public void OnThumbnailGetted(int index) {
        // Shows the saved toast only for names ending in upper-case ".MP4", and only while the
        // activity is alive.
        if (isDestroyed()) {
            return;
        }

        if (fileName.endsWith(".MP4")) {
            Toast.makeText(RecorderActivity.this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.rl_recorder_album)
    public void enterAlbum() {
        // Cleared before leaving so that the surface callback on return starts a new stream.
        surfaceReady = false;
        // The album opens only after the player confirms it has stopped. runOnUiThread moves the
        // start onto the main thread.
        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
            @Override
            public void playStopped() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.startActivity(RecorderActivity.this, RecorderAlbumActivity.class);
                    }
                });

            }
        });


    }

    @OnClick(R.id.ll_exit_fullscreen)
    public void exitFullScreen() {
        finish();
    }


    @OnClick(R.id.ll_recorder_setting)
    public void jumpRecorderSetting() {
        // Same stop-then-navigate sequence as the album, with request code 10002, so the return
        // lands in onActivityResult.
        surfaceReady = false;
        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
            @Override
            public void playStopped() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.startActivityForResultWithArrayExtras(RecorderActivity.this, RecorderSettingActivity.class, null, 10002);
                    }
                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, re-queries the video settings six seconds
        // later, after the device has had time to apply changes.
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CarControl.doGetVideoSettingInfo(commandCallback);
            }
        }, 6000);
    }

    /**
     * 点击事件处理
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // The warning dialog's OK button is the only view given this listener, so any click closes
        // the warning and the screen.
        tipDialog.dismiss();
        finish();
    }

    /**
     * 设置布局
     *
     * @param savedInstanceState 传入参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recorder);
        super.onCreate(savedInstanceState);

        //注册eventbus
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Queued rather than run inline, so the player stop and watchdog cleanup run on the main
        // looper after onDestroy returns.
        mainHandler.sendEmptyMessage(102);
        super.onDestroy();
        // Drops pending hide tasks, progress cleanups and delayed dialogs so that none of them
        // touch views of the destroyed activity.
        taskHandler.removeCallbacksAndMessages(null);
        // Static counters and smallVideoRecording are kept, and this timestamp lets the next
        // instance work out how far a clip has gone.
        lastDestroyTime = System.currentTimeMillis();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this);
        //取消录制定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // trafficMonitor is null if its constructor threw in initData.
        trafficMonitor.stop();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A back press on the progress dialog removes the temporary file. Returning false lets the
        // dialog handle the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deleteTempFile();
        }
        return false;
    }

    /**
     * 处理接收的消息
     *
     * @param event 接收的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the link is down, an open warning is dismissed and shown again with the disconnect
        // text.
        if (!CarControl.IsConnected.get()) {
            if (connectionHelper != null) {
                connectionHelper.fail();
                throw null;
            }

            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }

            if (tipDialog != null && !tipDialog.isShowing() && !isDestroyed()) {
                tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                tipDialog.show();
            }
        }

        // Handlers are registered again on every resume, so notifications and heartbeat events
        // come back to this screen after other screens.
        CarControl.setGuiNotificationHandler(this);
        CarControl.setOnHeartBeatCallBack(this);

        // This activity is the callback here, so the status reply lands in the activity's own
        // OnCommandCallback (case 21).
        CarControl.doGetSmallRecordStatus(this);

        refreshMicIcon();
        refreshVolumeIcon();
        // The volume control always starts hidden; showAndHideOption reveals it.
        soundRecordingVolumeTv.setVisibility(View.GONE);
        CarControl.doGetVideoSettingInfo(commandCallback);
        // The msg_id 31 reply sets currentClarity and shows the clarity row.
        CarControl.doGetLiveResolution(commandCallback);

        // True only if the surface survived. After album or settings it was cleared, and the
        // surface callback starts playback instead.
        if (surfaceReady) {
            Logger.logError("recTest0812", "--------onResume-----准备播放:");
            mainHandler.sendEmptyMessage(100);
        }

    }


    @Override
    public void onRtspPlayerViewSurfaceChanged() {
        // The first surface callback starts playback. The flag keeps the second one (created, then
        // changed) from queuing another start.
        if (surfaceReady) {
            return;
        }
        surfaceReady = true;
        Logger.logError("recTest0812", "--------onRtspPlayerViewSurfaceChanged-----准备播放:");
        mainHandler.sendEmptyMessage(100);
    }

    @Override
    public void onRtspPlayerViewSurfaceCreated() {
        // Mirrors onRtspPlayerViewSurfaceChanged; whichever comes first sends the one 100 message.
        if (surfaceReady) {
            return;
        }
        Logger.logError("recTest0812", "--------onRtspPlayerViewSurfaceCreated-----准备播放:");
        surfaceReady = true;
        mainHandler.sendEmptyMessage(100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.ll_sound_in)
    public void optionSoundIn() {
        // The value is flipped locally and the icon updated before the command is sent. With a
        // null callback, a failure on the device is not reflected here.
        if (micSetting == null) {
            return;
        }

        if ("on".equals(micSetting.settingItemValue)) {
            micSetting.settingItemValue = "off";
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.close_do_sound));
        } else {
            micSetting.settingItemValue = "on";
            soundRecordingMicIv.setImageDrawable(getDrawable(R.mipmap.open_do_sound));
        }

        CarControl.doSetSettingItemValue(micSetting.settingItemKey, micSetting.settingItemValue, null);
    }

    @OnClick(R.id.iv_sound_volume)
    public void optionSoundVolume() {
        // Same optimistic toggle as the mic, applied to the beep item.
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

    @Override
    public void playStarted(final int result) {
        // The result arrives from the player and is passed to the main-looper handler: 0 leads to
        // case 200, anything else to case 400.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    mainHandler.sendEmptyMessage(200);
                } else {
                    mainHandler.sendEmptyMessage(400);
                }
            }
        });
    }

    @OnClick(R.id.tv_fullscreen_video)
    public void recorderVideo() {
        // The buttons stay disabled until the msg_id 3 reply or the 123 watchdog. Progress starts
        // only on a successful reply.
        resetRecordProgress();
        recordTimedOut = false;
        recordTimeoutCount = 0;
        mainHandler.sendEmptyMessage(123);
        CarControl.doRecordShortVideo(commandCallback);
    }

    @OnClick(R.id.tv_recorder_clarity_high)
    public void setRecorderClarityHigh() {
        Logger.logError("recTest0828", "---------setRcorderClarityHigh----mCurrentClarity:" + currentClarity);
        // 2 is the level for high. Tapping the level that is already confirmed does nothing.
        if (currentClarity == 2) {
            return;
        }

        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        // The watchdog is armed before the stop, so its four seconds also cover the player
        // shutdown and the command round trip.
        mainHandler.sendEmptyMessage(533);

        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
            @Override
            public void playStopped() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingIv != null) {
                            loadingIv.setVisibility(View.VISIBLE);
                        }
                        // The highlight changes at once, but currentClarity stays on the old level
                        // until the msg_id 32 reply confirms the switch.
                        pendingClarity = 2;

                        tvRecorderClarityHigh.setTextColor(getResources().getColor(R.color.white));
                        tvRecorderClarityMedium.setTextColor(getResources().getColor(R.color.recorder_divide));
                        tvRecorderClarityLow.setTextColor(getResources().getColor(R.color.recorder_divide));
                        CarControl.doSetLiveResolution("2", commandCallback);
                    }
                });
            }
        });


    }

    @OnClick(R.id.tv_recorder_clarity_low)
    public void setRecorderClarityLow() {
        Logger.logError("recTest0828", "---------setRcorderClarityLow----mCurrentClarity:" + currentClarity);
        // Same flow as the high button, with level 0.
        if (currentClarity == 0) {
            return;
        }

        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        mainHandler.sendEmptyMessage(533);
        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
            @Override
            public void playStopped() {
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
        });


    }

    @OnClick(R.id.tv_recorder_clarity_medium)
    public void setRecorderClarityMedium() {
        Logger.logError("recTest0828", "---------setRcorderClarityMedium----mCurrentClarity:" + currentClarity);
        // Same flow as the high button, with level 1.
        if (currentClarity == 1) {
            return;
        }

        clarityTimeoutCount = 0;
        clarityTimedOut = false;
        mainHandler.sendEmptyMessage(533);
        RtspPlayer.getInstance().stopPlay(new RtspPlayer.OnPlayStoppedListener() {
            @Override
            public void playStopped() {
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
        });
    }

    @OnClick(R.id.iv_recorder_option)
    public void showAndHideOption() {
        // Shows the control only when it is available and currently hidden; every other case hides
        // it. Either way, a hide is scheduled five seconds later.
        soundRecordingVolumeTv.setVisibility(volumeAvailable && soundRecordingVolumeTv.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        taskHandler.removeCallbacks(hideVolumeTask);
        taskHandler.postDelayed(hideVolumeTask, 5000);
    }

    @OnClick(R.id.tv_fullscreen_take_photo)
    public void takePhoto() {
        // The buttons are re-enabled by the msg_id 2 reply, by a take_photo_end notification
        // through replyPhotoDone, or by the 123 watchdog.
        setRecordButtonsEnabled(false);
        recordTimedOut = false;
        recordTimeoutCount = 0;
        mainHandler.sendEmptyMessage(123);
        CarControl.doTakePhoto(commandCallback);
    }

    /**
     * Shared callback for settings, resolution, SD card, photo and clip commands, dispatched by
     * msg_id on whatever thread CarControl calls it from.
     */
    class CommandCallbackHandler implements CarControl.OnCarControlCallback {

        @Override
        public void OnCommandCallback(int errorCode, final CarControl.CommandResponseInfo info) {
            Logger.logError("recTest", "---------CommandResponseInfo-----info----:" + info.toString());
            // Only negative error codes are dropped here. The activity's own OnCommandCallback
            // also drops positive ones.
            if (errorCode < 0) {
                return;
            }

            if (isDestroyed()) {
                return;
            }

            switch (info.msg_id) {
                // all settings
                case 6:
                    // The local rows are appended after parsing, so the msg_id 19 reply can find
                    // sd_card_size. SettingsLoadedEvent tells EventBus subscribers that the list
                    // is ready.
                    CarControlSettings.parseAllSettings(info.param);
                    syncDeviceTime();
                    addRestoreSettingItem();
                    addWifiPasswordItem();
                    addDeviceInfoItems();

                    refreshMicIcon();
                    refreshVolumeIcon();

                    CarControl.doGetSdCardSpace(commandCallback);

                    EventBus.getDefault().post(new SettingsLoadedEvent());
                    break;

                // result of switching the live resolution
                case 32:
                    // A reply after the 533 watchdog gave up is dropped; the timeout path has
                    // already redrawn the buttons and restarted the stream.
                    if (clarityTimedOut) {
                        return;
                    }
                    mainHandler.removeMessages(533);

                    // Only rval 0 commits the requested level. Otherwise the redraw brings back
                    // the last confirmed level. The stream restarts in both cases.
                    if (info.rval == 0) {
                        Logger.logError("recTest0828", "---------111----:" + info.toString());
                        currentClarity = pendingClarity;
                    }
                    refreshClarityButtons();
                    mainHandler.sendEmptyMessage(101);
                    break;

                // current live resolution
                case 31:

                    // Only a successful reply with a numeric parameter of 0, 1 or 2 updates
                    // currentClarity. Anything else leaves the row as it was.
                    if (info.rval != 0 || StringUtil.isEmpty(info.param)) {
                        return;
                    }

                    int clarity = 0;
                    try {
                        clarity = Integer.parseInt(info.param);
                    } catch (Exception ex) {
                        return;
                    }

                    if (clarity == 0 || clarity == 1 || clarity == 2) {
                        currentClarity = clarity;
                        refreshClarityButtons();
                    }
                    break;

                // sd card space
                case 19:
                    // The reply text is stored as it is in the sd_card_size row, if that row
                    // exists.
                    if (CarControlSettings.getAllSettingItems().size() > 0) {
                        CarControlSettings.SettingItem sdCardSize = CarControlSettings.getSettingItem("sd_card_size");
                        if (sdCardSize != null) {
                            sdCardSize.settingItemValue = info.param;
                        }
                    }
                    break;

                // take photo
                case 2:
                    // The watchdog is removed before the timeout check, so a late reply still
                    // cancels any tick that remains.
                    mainHandler.removeMessages(123);

                    if (recordTimedOut) {
                        return;
                    }

                    setRecordButtonsEnabled(true);

                    if (info.rval >= 0) {
                        Toast.makeText(RecorderActivity.this, getString(R.string.photo_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        String text = getString(R.string.take_photo_fail);

                        // -31 and -32 get SD-card messages. Any other negative rval shows the
                        // generic photo failure.
                        switch (info.rval) {
                            case -31:
                                text = getString(R.string.recorder_no_sd_card);
                                break;

                            case -32:
                                text = getString(R.string.recorder_format_error_sd_card);
                                break;
                        }

                        Toast.makeText(RecorderActivity.this, text, Toast.LENGTH_SHORT).show();

                    }
                    break;

                // record short video
                case 3:
                    if (recordTimedOut) {
                        return;
                    }

                    mainHandler.removeMessages(123);

                    if (info.rval >= 0) {
                        // A successful reply starts the ten-tick clip progress. Failure clears the
                        // static flag and frees the buttons.
                        startRecordProgress();
                    } else {
                        smallVideoRecording = false;

                        setRecordButtonsEnabled(true);
                        String text = getString(R.string.record_small_video_fail);

                        switch (info.rval) {
                            case -31:
                                text = getString(R.string.recorder_no_sd_card);
                                break;

                            case -32:
                                text = getString(R.string.recorder_format_error_sd_card);
                                break;
                        }

                        Toast.makeText(RecorderActivity.this, text, Toast.LENGTH_SHORT).show();

                    }
                    break;

                default:
                    break;
            }
        }

    }
}
