/*
 * Shows the dash cam's settings in four tabs (system, car, Wi-Fi and recorder), filling one
 * RecyclerView adapter with the CarControlSettings items of type 0, 1, 2 or 3. A tapped row goes
 * through onPositionChanged, which either opens a detail screen or shows a confirmation dialog for
 * formatting the SD card or restoring factory settings. Those dialogs send CarControl commands
 * whose replies come back to OnCommandCallback. SD card space queries use a separate
 * SdCardSpaceCallback that writes into the "sd_card_size" item and redraws the list. Leaving the
 * screen shows a progress dialog and sends an RTSP start command, and a lost connection shows a
 * warning whose OK button opens MainActivity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.i.listener.PositionListener;
import cn.renlario.aonicardv.k.AppSettings;
import cn.renlario.aonicardv.data.SettingsLoadedEvent;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderSettingAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.net.DownloadApi;
import cn.renlario.aonicardv.net.RetrofitFactory;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.ColorResUtils;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.aonicardv.widget.FirmwareUpdateDialog;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.converter.gson.GsonConverterFactory;

public class RecorderSettingActivity extends BaseActivity implements PositionListener, CarControl.OnCarControlCallback, CarControl.OnHeartBeatCallBack, View.OnClickListener {
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.rv_recorder_setting)
    RecyclerView recorderSettingRv;
    @BindView(R.id.rl_system_setting)
    LinearLayout systemSettingLl;
    @BindView(R.id.rb_system_setting)
    RadioButton systemSettingRb;
    @BindView(R.id.tv_system_setting)
    TextView systemSettingTv;
    @BindView(R.id.rl_car_setting)
    LinearLayout carSettingLl;
    @BindView(R.id.rb_car_setting)
    RadioButton carSettingRb;
    @BindView(R.id.tv_car_setting)
    TextView carSettingTv;
    @BindView(R.id.rl_wifi_setting)
    LinearLayout wifiSettingLl;
    @BindView(R.id.rb_wifi_setting)
    RadioButton wifiSettingRb;
    @BindView(R.id.tv_wifi_setting)
    TextView wifiSettingTv;
    @BindView(R.id.rl_recorder_setting)
    LinearLayout recorderSettingLl;
    @BindView(R.id.rb_recorder_setting)
    RadioButton recorderSettingRb;
    @BindView(R.id.tv_recorder_setting)
    TextView recorderSettingTv;

    /**
     * Last tapped row index, stored even when it is out of range; onResume redraws this row when
     * the user returns from a detail screen.
     */
    private int selectedPosition;
    private RecorderSettingAdapter adapter;
    /**
     * Shown while a format, restore or RTSP command is pending, and dismissed in OnCommandCallback
     * when the reply arrives.
     */
    public Dialog progressDialog;
    /**
     * Disconnect warning; its OK button is routed to onClick, which opens MainActivity.
     */
    private WarningDialog tipDialog;
    /**
     * Built lazily on their first show and reused afterwards, so each is configured only once.
     */
    private CustomDialog formatDialog, restoreDialog;
    private FirmwareUpdateDialog loadingDialog;
    private DialogFactory dialogHelper;
    /**
     * Posts the disconnect warnings with a 500 ms delay.
     */
    private Handler handler = new Handler();
    /**
     * One instance is reused for every SD space query, so those replies never reach the main
     * OnCommandCallback switch.
     */
    private SdCardSpaceCallback sdCardCallback = new SdCardSpaceCallback();
    private RetrofitFactory retrofitClient; // 配置 Retrofit

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_recorder_setting);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onMessageEvent only receives
        // SettingsLoadedEvent while this registration holds.
        EventBus.getDefault().register(this);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks the device for free SD space; the reply arrives in SdCardSpaceCallback as msg_id
        // 19.
        CarControl.doGetSdCardSpace(sdCardCallback);
    }

    @Override
    public void initData() {
        // The adapter is created in initView, so initView has to run before this method and before
        // initListener, or both would use a null adapter.
        recorderSettingRv.setLayoutManager(new LinearLayoutManager(this));
        recorderSettingRv.setAdapter(adapter);
    }

    @Override
    public void initView() {
        adapter = new RecorderSettingAdapter(this);
        dialogHelper = new DialogFactory();
        progressDialog = dialogHelper.createProgressDialog(this);
        tipDialog = dialogHelper.createBaseDialog(this);
        String product = CarControl.DeviceInfo.model;
        String build_time = CarControl.DeviceInfo.build_time;
        // The system tab is the one selected when the screen opens.
        switchSystemSetting();
    }

    @Override
    public void initListener() {
        // Row taps reach onPositionChanged through PositionListener.
        adapter.setItemClickListener(this);
        // The only view that uses this activity as its OnClickListener, so onClick can treat every
        // click as the warning's OK button.
        tipDialog.okButton.setOnClickListener(this);
    }

    /**
     * Runs on the main thread because it rewrites views. It always switches to the system tab,
     * even if another tab was open when the settings finished loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingsLoadedEvent event) {
        switchSystemSetting();
    }

    @OnClick(R.id.rl_system_setting)
    public void switchSystemSetting() {
        titleTv.setText(getString(R.string.recoder_setting_system));
        // If the user set the time by hand, a shared "time" item still reading "auto" is rewritten
        // to "manual" before the list is built. The change is made in CarControlSettings, so other
        // readers of that item also see "manual".
        if (PrefsUtil.getBoolean("is_sett_time_of_manual", false)){
            CarControlSettings.SettingItem item = CarControlSettings.getSettingItem("time");
            if(item != null && item.settingItemValue != null && "auto".equals(item.settingItemValue))
                item.settingItemValue = "manual";
        }
        // Type 0 selects the system group; the other tabs use 1, 2 and 3.
        List<CarControlSettings.SettingItem> settingItemList = CarControlSettings.getSettingItemGuiResourceListByType(0);
        adapter.setSettingItems(settingItemList);
        // resetTabs has to run before the highlight below, since it paints every tab as
        // unselected.
        resetTabs();
        systemSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_s));
        systemSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_s));
        systemSettingRb.setChecked(true);
    }

    @OnClick(R.id.rl_car_setting)
    public void switchCarSetting() {
        titleTv.setText(getString(R.string.recoder_setting_car));
        List<CarControlSettings.SettingItem> settingItemList = CarControlSettings.getSettingItemGuiResourceListByType(1);
        adapter.setSettingItems(settingItemList);
        resetTabs();
        carSettingRb.setChecked(true);
        carSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_s));
        carSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_s));
    }

    @OnClick(R.id.rl_wifi_setting)
    public void switchWifiSetting() {
        titleTv.setText(getString(R.string.recoder_setting_wifi));
        List<CarControlSettings.SettingItem> settingItemList = CarControlSettings.getSettingItemGuiResourceListByType(2);
        adapter.setSettingItems(settingItemList);
        resetTabs();
        wifiSettingRb.setChecked(true);
        wifiSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_s));
        wifiSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_s));
    }

    @OnClick(R.id.rl_recorder_setting)
    public void switchRecorderMsg() {
        titleTv.setText(getString(R.string.recoder_setting_firmware));
        // Fresh SD space is requested each time this tab opens; the reply redraws the list once
        // the "sd_card_size" item has been updated.
        CarControl.doGetSdCardSpace(sdCardCallback);
        List<CarControlSettings.SettingItem> settingItemList = CarControlSettings.getSettingItemGuiResourceListByType(3);
        adapter.setSettingItems(settingItemList);
        resetTabs();
        recorderSettingRb.setChecked(true);
        recorderSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_s));
        recorderSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_s));
    }

    /**
     * Unchecks all four radio buttons and gives each tab the unselected _n colours, so the caller
     * only has to highlight one tab.
     */
    private void resetTabs() {
        systemSettingRb.setChecked(false);
        systemSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_n));
        systemSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_n));

        carSettingRb.setChecked(false);
        carSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_n));
        carSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_n));

        wifiSettingRb.setChecked(false);
        wifiSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_n));
        wifiSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_n));

        recorderSettingRb.setChecked(false);
        recorderSettingLl.setBackground(ColorResUtils.getDrawable(R.color.recorder_setting_bg_color_n));
        recorderSettingTv.setTextColor(ColorResUtils.getColor(R.color.recorder_edit_text_n));
    }


    /**
     * Chooses what a tap does. Rows with exactly two options and a value of "on" or "off" do
     * nothing here. Other rows are routed by key. For example, "volume" with options low/mid/high
     * opens SettingSelectActivity with setting_key "volume", while an "rtsp_switch" row valued
     * "on" with two options is skipped.
     */
    @Override
    public void onPositionChanged(int position) {
        selectedPosition = position;
        // Guards against a position past the end of the current tab's list, which can happen after
        // switching to a shorter tab.
        if (position >= adapter.getSettingItems().size())
            return;
        CarControlSettings.SettingItem settingItem = adapter.getSettingItems().get(position);
        List<String> options = settingItem.settingItemOptions;
        Class activityClass = null;
        // 开关类选项（on/off）不跳转
        if (options == null || options.size() != 2 || settingItem.settingItemValue == null || (!"on".equals(settingItem.settingItemValue) && !"off".equals(settingItem.settingItemValue))) {
            // Keys in this list open the generic option picker, except "ev" and "stamp", which are
            // handled inside.
            if ("flicker".equals(settingItem.settingItemKey) || "language".equals(settingItem.settingItemKey)
                    || "auto_power_off".equals(settingItem.settingItemKey) || "volume".equals(settingItem.settingItemKey)
                    || "gsensor".equals(settingItem.settingItemKey) || "tired_tip".equals(settingItem.settingItemKey)
                    || "ev".equals(settingItem.settingItemKey) || "time_format".equals(settingItem.settingItemKey)
                    || "stamp".equals(settingItem.settingItemKey) || "lcd_auto_off".equals(settingItem.settingItemKey)
                    || "image_quality".equals(settingItem.settingItemKey) || "resolution".equals(settingItem.settingItemKey)
                    || "screen_display".equals(settingItem.settingItemKey) || "loop_recording".equals(settingItem.settingItemKey)
                    || "tsr".equals(settingItem.settingItemKey) || "wb".equals(settingItem.settingItemKey)
                    || "power_off_delay".equals(settingItem.settingItemKey) || "record_mode".equals(settingItem.settingItemKey)
                    || "format_remind".equals(settingItem.settingItemKey)
                    || "speed_unit".equals(settingItem.settingItemKey)
                    || "gps_format".equals(settingItem.settingItemKey)
                    || "overspeed".equals(settingItem.settingItemKey)
                    || "parking_mode".equals(settingItem.settingItemKey)
                    || "ir_led".equals(settingItem.settingItemKey)
                    || "rtsp_switch".equals(settingItem.settingItemKey)
            ) {
                if ("ev".equals(settingItem.settingItemKey))
                    activityClass = EVActivity.class;
                else if ("stamp".equals(settingItem.settingItemKey)) {
                    // "stamp" opens the picker with select_mode false only when the chip is known
                    // and is not "LT"; otherwise nothing opens. Both cases return, so this key
                    // never reaches the generic launch below.
                    if (CarControl.DeviceInfo.chip != null && !CarControl.DeviceInfo.chip.equals("LT")) {
                        ActivityStack.startActivityWithExtras(RecorderSettingActivity.this, SettingSelectActivity.class, "setting_key", settingItem.settingItemKey, "select_mode", false);
                    }
                    return;
                } else
                    activityClass = SettingSelectActivity.class;
            } else if ("time".equals(settingItem.settingItemKey))
                activityClass = TimeSettingActivity.class;
            else if ("driver_id".equals(settingItem.settingItemKey))
                activityClass = DriverNumberActivity.class;
            else if ("wifi_password_modify".equals(settingItem.settingItemKey)) {
                // The Wi-Fi password screen is started without a setting_key extra, so it returns
                // instead of reaching the generic launch.
                ActivityStack.startActivity(RecorderSettingActivity.this, WifiSettingActivity.class);
                return;
            } else if ("format_sd_card".equals(settingItem.settingItemKey)) {
                showFormatDialog();
                return;
            } else if ("restore_factory_settings".equals(settingItem.settingItemKey)) {
                showRestoreDialog();
                return;
            } else
                return;
            // Reached only by branches that set activityClass; every other branch returns earlier,
            // so activityClass is never null here.
            ActivityStack.startActivityWithStringExtra(RecorderSettingActivity.this, activityClass, "setting_key", settingItem.settingItemKey);
        }
    }

    /**
     * Receives replies to the format, restore and RTSP start commands sent with this activity as
     * callback. A reply with msg_id 13 closes the screen, 4 reports the format result, and 5
     * reports the restore result. Any other msg_id only closes the progress dialog.
     */
    @Override
    public void OnCommandCallback(int error_code, CarControl.CommandResponseInfo response) {
        // On an error the progress dialog is closed with no toast, and the response is not read.
        if (error_code < 0) {
            progressDialog.dismiss();
            return;
        }
        // A value of -1 means no toast is shown.
        int toastHintMsgId;
        switch (response.msg_id) {
            case 13: {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The screen is closed here rather than in onBackPressed, so leaving waits for
                // this reply.
                finish();
                toastHintMsgId = -1;
                break;
            }
            case 4:
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Format result codes map to messages: -31 means no SD card, -32 means a format
                // error, and any other negative value uses the generic failure text. Zero means
                // success and triggers a new space query so the size row updates. A positive value
                // shows the other hint.
                if (response.rval < 0) {
                    if (response.rval == -31)
                        toastHintMsgId = R.string.recorder_no_sd_card;
                    else if (response.rval == -32)
                        toastHintMsgId = R.string.recorder_format_error_sd_card;
                    else
                        toastHintMsgId = R.string.take_photo_fail;
                }else if (response.rval == 0) {
                    CarControl.doGetSdCardSpace(sdCardCallback);
                    toastHintMsgId = R.string.my_format_sd_card_hint2;
                } else {
                    toastHintMsgId = R.string.my_format_sd_card_hint3;
                }
                break;
            case 5:
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The heartbeat is stopped once the device confirms the factory reset.
                CarControl.HeartBeatStop();
                toastHintMsgId = R.string.my_restore_factory_settings_hint2;
                break;
            default:
                if (progressDialog != null)
                    progressDialog.dismiss();
                toastHintMsgId = -1;
                break;
        }
        if (toastHintMsgId != -1)
            Toast.makeText(this, getString(toastHintMsgId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnHeartBeatConnectFail() {
        Log.e("llcDebug", "-------------心跳失败-----:OnHeartBeatConnectFail");
    }

    @Override
    public void OnHeartBeatConnectOK() {
        Log.e("llcDebug", "-------------心跳成功-----:OnHeartBeatConnectOK");
    }

    @Override
    public void OnHeartBeatDisconnect() {
        Log.e("llcDebug", "-------------心跳断开-----:OnHeartBeatDisconnect");
        // Above API 23 the warning is always shown. On API 23 or lower it is skipped while the
        // recorder tab is selected; for example, API 23 with that tab checked shows nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || !recorderSettingRb.isChecked()) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // The warning appears 500 ms after any loading dialog is dismissed, and only if
            // tipDialog exists.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                        tipDialog.show();
                    }
                }
            }, 500);
        }
    }

    /**
     * desc:  显示格式化Dialog
     *
     */
    public void showFormatDialog() {
        // Confirming sends the format command with this activity as callback and shows progress;
        // the result comes back as msg_id 4. The "ok" label sits on the negative button and
        // "cancel" on the positive one.
        if (formatDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.my_format_sd_card_hint));
            builder.setNegativeButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CarControl.doFormatTFCard(RecorderSettingActivity.this);
                    progressDialog.show();
                }
            });
            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            formatDialog = builder.createPromptDialog();
            formatDialog.setCancelable(true);
            formatDialog.setCanceledOnTouchOutside(true);
        }
        formatDialog.show();
    }

    /**
     * desc:  显示恢复出厂设置Dialog
     *
     */
    public void showRestoreDialog() {
        // Built and reused like the format dialog; confirming sends the factory reset, whose reply
        // comes back as msg_id 5.
        if (restoreDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.my_restore_factory_settings_hint));
            builder.setNegativeButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CarControl.doDefaultSetting(RecorderSettingActivity.this);
                    progressDialog.show();
                }
            });
            builder.setPositiveButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            restoreDialog = builder.createPromptDialog();
            restoreDialog.setCancelable(true);
            restoreDialog.setCanceledOnTouchOutside(true);

        }
        restoreDialog.show();
    }

    /**
     * Dismisses the warning and starts MainActivity; this screen is not finished here.
     */
    @Override
    public void onClick(View v) {
        tipDialog.dismiss();
        Intent intent = new Intent(RecorderSettingActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The screen does not close at once; it closes only when a reply with msg_id 13 reaches
     * OnCommandCallback.
     */
    @Override
    public void onBackPressed() {
        startRtspWithProgress();
    }

    @OnClick(R.id.tv_back)
    public void back() {
        // Above API 23 the RTSP start is always sent. On API 23 or lower it is sent only while
        // connected; otherwise the disconnect warning appears after 500 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || CarControl.IsConnected.get()) {
            startRtspWithProgress();
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                        tipDialog.show();
                    }
                }
            }, 500);
        }
    }

    private void startRtspWithProgress() {
        // Progress is shown before the command is sent so it stays visible until OnCommandCallback
        // dismisses it.
        progressDialog.show();
        CarControl.doStartRtsp(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches and follows the same rule as back(); all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !CarControl.IsConnected.get()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                        tipDialog.show();
                    }
                }
            }, 500);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            startRtspWithProgress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps SD space replies apart from the command replies handled above.
     */
    class SdCardSpaceCallback implements CarControl.OnCarControlCallback { // 存储卡空间查询回调
        @Override
        public void OnCommandCallback(int error_code, CarControl.CommandResponseInfo responseInfo) {
            // Errors and replies arriving after the activity is destroyed are dropped, so a late
            // reply never touches the adapter.
            if (error_code < 0 || isDestroyed())
                return;

            if (responseInfo.msg_id == 19) {
                // The size is written only when the settings list is non-empty and holds a
                // "sd_card_size" item. The list is redrawn for every msg_id 19 reply, even when
                // nothing was written.
                if (CarControlSettings.getAllSettingItems().size() > 0) {
                    CarControlSettings.SettingItem item = CarControlSettings.getSettingItem("sd_card_size");
                    if (item != null)
                        item.settingItemValue = responseInfo.param;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, using AppSettings.fileServerUrl as the base URL.
        retrofitClient = new RetrofitFactory.ClientBuilder()
                // 增加结果解析支持
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppSettings.fileServerUrl)
                .build();
        retrofitClient
                .getRetrofit()
                .create(DownloadApi.class);
        // Redraws the last tapped row, whose value a detail screen may have changed.
        adapter.notifyItemChanged(selectedPosition);
        // Registered again on every resume, so disconnect reports reach this screen after
        // returning from others.
        CarControl.setOnHeartBeatCallBack(this);
        // When the device is not connected, any warning already showing is dismissed and shown
        // again with the disconnect text. This is skipped if the activity has been destroyed.
        if (!CarControl.IsConnected.get() && tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            if (!tipDialog.isShowing() && !isDestroyed()) {
                tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                tipDialog.show();
            }
        }
    }
}
