/*
 * Connects the app to a recorder over the recorder's Wi-Fi and opens its live preview. A PeerInfo
 * event from EventBus stores the recorder IP, SSID and host in MyApplication and CarControl. Then
 * tryConnectRecorder, or a tap on the enter button, starts an attempt: the spinner and the 522
 * watchdog start, and unless CarControl already reports a connection, the recorder IP is pinged
 * 800 ms later and a heartbeat is started. OnHeartBeatConnectOK and OnCommandCallback then walk a
 * chain of requests (device model, device info, Wi-Fi password, all settings), and connectStep
 * names the step that message 527 resends after a failed reply. The connecting flag is read by
 * every step and gates retries; hideConnectProgress clears it, and the last reply parses the
 * settings, opens RecorderVlcActivity and saves the connection.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.RecorderConnectListBean;
import cn.renlario.aonicardv.data.PeerInfo;
import cn.renlario.aonicardv.data.RecorderConnectedEvent;
import cn.renlario.aonicardv.data.StubEvent;
import cn.renlario.aonicardv.i.listener.ResultListener;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.module.ui.my.SettingActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.ColorResUtils;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.LocationUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.util.RecorderConnectStore;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.util.WifiConnectionManager;
import cn.renlario.aonicardv.util.ota.OtaPathUtil;
import cn.renlario.aonicardv.widget.WifiConnectDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;
import cn.renlario.httpcontrolutil.SocketUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderFragment extends BaseFragment implements CarControl.OnHeartBeatCallBack, View.OnClickListener, CarControl.OnCarControlCallback {
    @BindView(R.id.tv_enter_recorder)
    TextView enterRecorderTv;
    @BindView(R.id.tv_connect_wifi_name)
    TextView connectWifiNameTv;
    @BindView(R.id.iv_connected_state)
    ImageView connectedStateIv;
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_right_image)
    ImageView rightIv;
    @BindView(R.id.tv_progress)
    TextView progressTv;
    @BindView(R.id.tv_big_product_image)
    TextView bigProductImageTv;
    @BindView(R.id.layout_right)
    LinearLayout rightLayout;

    private DialogFactory dialogHelper;
    private WifiConnectDialog loadingDialog;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback; // 当前的WiFi网络请求

    private String connectedSsid; // 已连接的热点sid号
    private boolean paused; // 页面是否转到后台
    private boolean connecting; // 连接中标志，启动后不可连接其他记录仪
    private int heartBeatInterval; // 心跳频率
    private String recorderIp; // 当前记录仪Ip
    private boolean albumOpenFailed = false;//预览界面是否打开失败。
    /**
     * Counts 522 watchdog ticks in the current attempt; showConnectProgress and
     * hideConnectProgress reset it to 0.
     */
    private int retryCount = 0;


    /**
     * Created with no explicit looper, so it uses the looper of the thread that constructs the
     * fragment. Message 522 is the preview-open watchdog, 528 and 525 end an attempt, and 527
     * resends the current request.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The ping in pingAndHeartBeat failed: the attempt ends and the Wi-Fi connect
                // dialog is shown instead of a toast.
                case 528: // ping 失败
                    hideConnectProgress();
                    showLoadingDialog();
                    break;
                case 525: // 连接失败
                    // obj carries the error string ("400" heartbeat, "402" password, "403"
                    // settings); the toast text is the same for every code.
                    hideConnectProgress();
                    String errorCode = (String) msg.obj;
                    Toast.makeText(getActivity(), ColorResUtils.getString(R.string.tip_cardv_connect_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 522: // 等待预览界面打开
                    // The first tick is sent at once by showConnectProgress and each later tick
                    // one second after the previous one. Starting from 0, the tenth tick comes
                    // about 9 seconds in and gives up if the attempt is still running;
                    // albumOpenFailed then blocks openRecorderPreview. hideConnectProgress removes
                    // pending ticks, which ends the loop.
                    retryCount++;
                    if (connecting && retryCount >= 10) {
                        albumOpenFailed = true;
                        hideConnectProgress();
                        Toast.makeText(getActivity(), ColorResUtils.getString(R.string.recorder_album_open_failed_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        this.sendEmptyMessageDelayed(522, 1000);
                    }
                    break;
                case 527: // 重新请求当前步骤
                    // Waits 500 ms, then resends the request for connectStep, so a failed reply
                    // retries the same step rather than restarting the chain; any step above 2
                    // resends all settings.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (connectStep == 0) {
                                requestDeviceModel();
                            } else if (connectStep == 1) {
                                requestDeviceInfo();
                            } else if (connectStep == 2) {
                                requestWifiPassword();
                            } else {
                                requestAllSettings();
                            }
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Step of the command chain that message 527 resends: 0 device model, 1 device info, 2 Wi-Fi
     * password, 3 all settings. OnHeartBeatConnectOK sets 0, and each accepted reply in
     * OnCommandCallback moves it on before the next request is sent.
     */
    private int connectStep = 1;
    /**
     * Static, so the 2000 ms guard in openRecorderPreview holds across fragment instances.
     */
    private static long lastEnterTime = 0;

    /**
     * Appends four rows after the parsed recorder settings, in this order: SD card size, format
     * card, firmware version, app version.
     */
    private void addInfoSettingItems() {
        CarControlSettings.SettingItem formatCardItem = new CarControlSettings.SettingItem();
        formatCardItem.settingItemKey = "format_sd_card";
        CarControlSettings.SettingItem fwVersionItem = new CarControlSettings.SettingItem();
        fwVersionItem.settingItemKey = "fw_version";
        fwVersionItem.settingItemValue = CarControl.DeviceInfo.fw_version;
        CarControlSettings.SettingItem sdCardSizeItem = new CarControlSettings.SettingItem();
        sdCardSizeItem.settingItemKey = "sd_card_size";
        sdCardSizeItem.settingItemValue = "";
        final CarControlSettings.SettingItem appVersionItem = new CarControlSettings.SettingItem();
        appVersionItem.settingItemKey = "app_version";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // For versionName "1.2" the value becomes "V 1.2"; if the package lookup fails, the
            // row is still added with no value.
            appVersionItem.settingItemValue = "V " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CarControlSettings.getAllSettingItems().add(sdCardSizeItem);
        CarControlSettings.getAllSettingItems().add(formatCardItem);
        CarControlSettings.getAllSettingItems().add(fwVersionItem);
        CarControlSettings.getAllSettingItems().add(appVersionItem);
    }

    private void addRestoreFactorySettingItem() {
        // restore factory
        CarControlSettings.SettingItem restoreItem = new CarControlSettings.SettingItem();
        restoreItem.settingItemKey = "restore_factory_settings";
        CarControlSettings.getAllSettingItems().add(restoreItem);
    }

    private void addWifiPasswordSettingItem() {
        CarControlSettings.SettingItem wifiPasswordItem = new CarControlSettings.SettingItem();
        wifiPasswordItem.settingItemKey = "wifi_password_modify";
        wifiPasswordItem.settingItemValue = "";
        CarControlSettings.getAllSettingItems().add(wifiPasswordItem);
    }

    /**
     * Requests a Wi-Fi network that need not offer internet access, so the recorder hotspot can
     * match. It then binds the whole process to it, so sockets reach the recorder and not another
     * network with internet. Runs only while SocketUtils.wifiNetwork is null. onLost clears it, so
     * the next attempt requests again and drops the earlier request; onDestroyView drops it too.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindWifiNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SocketUtils.wifiNetwork == null) { // 之前没有过
                try {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    NetworkRequest request = builder.build();
                    ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {

                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            try {
                                StringUtil.appendAppLog("RTSP:", "---bindProcessToNetwork success");
                                Logger.logError("llcTest0111", "-----------bindProcessToNetwork");
                                // wifiNetwork is set only here, once the system delivers the
                                // network, and not when the request is made.
                                SocketUtils.setWifiNetwork(network);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // bindProcessToNetwork makes new sockets of the whole process
                                    // use this network, not only those opened by this fragment.
                                    connectivityManager.bindProcessToNetwork(network);
                                } else {
                                    //此方法在6.0弃用
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                            } catch (Exception e) {
                                StringUtil.appendAppLog("RTSP:", "---bindProcessToNetwork Exception:" + e.getMessage());
                                Logger.logError("llcTest0111", "-----------bindProcessToNetwork Exception:" + e.getMessage());
                            }
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            SocketUtils.setWifiNetwork(null);
                        }
                    };
                    // A second call before onAvailable still sees wifiNetwork null; the earlier
                    // callback is unregistered here so only one request stays open.
                    if (networkCallback != null) {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    }
                    networkCallback = callback;
                    // The request stays open until it is unregistered, and onAvailable may fire
                    // later, after this method has returned.
                    connectivityManager.requestNetwork(request, callback);
                } catch (Exception e) {

                }
            }
        }
    }

    private void tryConnectRecorder() {
        // Returns unless the phone is on the recorder's Wi-Fi and no attempt and no CarControl
        // connection is running.
        if (!isConnectedToRecorder() || connecting || CarControl.IsConnected.get()) {
            return;
        }
        // connectedSsid holds the SSID of the last attempt, so a repeated PeerInfo or resume for
        // the same recorder does not start again. A receiver PeerInfo and onDestroyView clear it.
        if (connectedSsid != null && connectedSsid.equals(MyApplication.recorderSsid)) {
            return;
        }
        if (paused) {
            return;
        }
        if (connecting) {
            return;
        }
        // connectedSsid is stored before the attempt starts, so a failed attempt still blocks
        // repeats for the same SSID.
        connecting = true;
        // With inBackground cleared, onResume starts no further attempt until other code sets it
        // again.
        MyApplication.inBackground = false;
        connectedSsid = MyApplication.recorderSsid;
        startConnecting();
        // The network request goes out after the spinner starts; the ping itself runs 800 ms later
        // from pingAndHeartBeat.
        bindNetworkIfNeeded();
    }

    /**
     * Runs 800 ms later on the handler. Without a CarControl connection it pings recorderIp:
     * failure posts 528, and success starts the heartbeat to recorderHost on port 3333. With a
     * connection it opens the preview if settings are already loaded, and otherwise posts 527
     * while an attempt is running.
     */
    private void pingAndHeartBeat() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //启动心跳
                if (!(CarControl.IsConnected.get())) {
                    WifiConnectionManager.getInstance(getContext()).pingHost(recorderIp, new ResultListener() {
                        @Override
                        public void onFail(String msg) {
                            Logger.logError("llcTest0414", "-------1----ping onFail Ip:" + recorderIp + " msg:" + msg);
                            handler.sendEmptyMessage(528);
                        }

                        @Override
                        public void onSuccess() {
                            Logger.logError("llcTest0414", "-------1----ping onSuccess Ip:" + recorderIp);
                            heartBeatInterval = 500;
                            // onResume registered this fragment as the heartbeat callback; its
                            // OnHeartBeatConnectOK starts the command chain.
                            CarControl.HeartBeatStart(MyApplication.recorderHost, 3333, "hi", "aoni");
                        }
                    });
                } else { // 直接进入
                    // A non-empty settings list is enough to skip the chain and open the preview
                    // directly.
                    if (CarControlSettings.getAllSettingItems().size() > 0) {
                        hideConnectProgress();
                        openRecorderPreview();
                    } else { // start settings
                        if (connecting) {
                            handler.sendEmptyMessage(527);
                        }
                    }
                }
            }
        }, 800);
    }

    /**
     * Each request passes this fragment as the callback, so its reply comes back through
     * OnCommandCallback.
     */
    private void requestAllSettings() {
        CarControl.doGetAllSettings(this);
    }

    private void requestDeviceInfo() {
        CarControl.doGetDeviceInfo(this);
    }

    private void requestWifiPassword() {
        CarControl.doGetWifiPassword(this);
    }

    private void requestDeviceModel() {
        CarControl.doSetDevicesModel(DeviceInfo.getModel(), this);
    }

    /**
     * The spinner and the 522 watchdog start before the delayed ping, so the watchdog also times
     * the ping and the heartbeat.
     */
    private void startConnecting() {
        showConnectProgress();
        pingAndHeartBeat();
    }

    /**
     * True only when the current SSID equals MyApplication.recorderSsid and the Wi-Fi IP starts with
     * MyApplication.recorderIpPrefix. Both are set from the last PeerInfo, and the result is false
     * while either is null.
     */
    private boolean isConnectedToRecorder() {
        // recorderHost must also be set, since it is the address the heartbeat targets.
        return (WifiConnectionManager.getInstance(getContext()).isWifiEnabled()
                && MyApplication.recorderHost != null
                && MyApplication.recorderIpPrefix != null
                && MyApplication.recorderSsid != null
                && WifiConnectionManager.getInstance(getContext()).isConnectedTo(MyApplication.recorderSsid)
                && NetworkUtil.getWifiIpAddress(getContext()).startsWith(MyApplication.recorderIpPrefix));
    }

    private void bindNetworkIfNeeded() {
        // On API 21 and 22 nothing happens, because bindWifiNetwork acts only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bindWifiNetwork();
        }
    }

    private void setEnterButtonEnabled(boolean enabled) {
        // Checked because hideConnectProgress posts this call, which may run after the views are
        // unbound.
        if (enterRecorderTv != null) {
            enterRecorderTv.setEnabled(enabled);
        }
    }

    /**
     * Shows MyApplication.recorderSsid only while CarControl.IsConnected is true and both globals are
     * set. Otherwise it shows the not-connected hint.
     */
    private void updateWifiNameText() {
        connectWifiNameTv.setText("");
        if (MyApplication.recorderIpPrefix == null || MyApplication.recorderSsid == null) {
            connectWifiNameTv.setText(R.string.recorder_no_connect_hint);
            return;
        }
        if (CarControl.IsConnected.get()) {
            connectWifiNameTv.setText(MyApplication.recorderSsid);
        } else {
            connectWifiNameTv.setText(R.string.recorder_no_connect_hint);
        }

    }

    /**
     * Reads the saved connection list JSON and shows the product image of each entry flagged as
     * last; with no saved list the image is left as it is.
     */
    private void loadConnectList() { // 设置记录仪预览图
        String connectListJson = PrefsUtil.getString("recorder_connect_list", null);
        if (connectListJson != null) {
            Gson gson = new Gson();
            List<RecorderConnectListBean> connectList = gson.fromJson(connectListJson, new TypeToken<List<RecorderConnectListBean>>() {
            }.getType());
            for (int i = 0; i < connectList.size(); i++) {
                if (connectList.get(i).isLast()) {
                    connectList.get(i).setProductImage(bigProductImageTv, true);
                }
            }
        }
    }

    /**
     * Clears the manual-time flag. If the recorder's "time" setting is "auto", it then sends
     * "auto," followed by the current time with spaces turned into underscores, passing a null
     * callback.
     */
    private void syncTimeSetting() {
        PrefsUtil.putBoolean("is_sett_time_of_manual", false);
        // set setting time
        CarControlSettings.SettingItem settingItem = CarControlSettings.getSettingItem("time");
        if (settingItem != null) {
            if (settingItem.settingItemValue != null) {
                if ("auto".equals(settingItem.settingItemValue)) {
                    String strTime = DateUtil.formatDateTime(new Date(), true, true, true, true, 0, true);
                    strTime = strTime.replace(" ", "_");
                    String value = "auto" + "," + strTime;
                    CarControl.doSetSettingItemValue(settingItem.settingItemKey, value, null);
                }
            }
        }
    }

    /**
     * Creates a new dialog on each call and keeps only the latest in loadingDialog, which the
     * PeerInfo handler dismisses once a recorder is found.
     */
    private void showLoadingDialog() {
        loadingDialog = new WifiConnectDialog(getContext(), R.style.BaseDialogStyle);
        loadingDialog.show();
    }

    /**
     * Shown before connecting when location is off; the positive button opens the system location
     * settings.
     */
    private void showLocationPermissionDialog() {
        dialogHelper.createAlertDialog(getActivity(), R.string.location_authorization_alert)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.discount), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationIntent,0);
                    }
                }).show();
    }

    /**
     * 显示progress
     */
    private void showConnectProgress() {
        // Resets the watchdog state for a new attempt and sends the first 522 tick at once.
        albumOpenFailed = false;
        retryCount = 0;//打开cardv album 页面的次数。
        handler.sendEmptyMessage(522);
        // The view changes are posted so they run on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setEnterButtonEnabled(false);
                progressTv.setVisibility(View.VISIBLE);
                progressTv.clearAnimation();
                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.recorder_connect_progress);
                progressTv.startAnimation(operatingAnim);
            }
        });
    }

    /**
     * 隐藏progress
     */
    private void hideConnectProgress() {
        // Clearing connecting here ends the attempt on every path, so later replies neither retry
        // through 527 nor continue the chain.
        retryCount = 0;
        connecting = false;
        // Removing 522 stops the watchdog loop so it cannot set albumOpenFailed later.
        handler.removeMessages(522);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // progressTv is checked because the post may run after the views are unbound.
                if (progressTv != null) {
                    progressTv.clearAnimation();
                    progressTv.setVisibility(View.GONE);
                }
                setEnterButtonEnabled(true);
            }
        });
    }

    /**
     * Sets the Wi-Fi name, the button text and background, the text color and the state icon from
     * CarControl.IsConnected.
     */
    private void updateConnectState() {
        updateWifiNameText();
        if (CarControl.IsConnected.get()) {
            enterRecorderTv.setBackgroundResource(R.mipmap.recorder_connect_btn_s);
            enterRecorderTv.setText(getString(R.string.enter_recorder));
            connectWifiNameTv.setTextColor(getResources().getColor(R.color.connected_state_s));
            connectedStateIv.setImageDrawable(getResources().getDrawable(R.mipmap.connected_icon));
        } else {
            enterRecorderTv.setBackgroundResource(R.mipmap.recorder_connect_btn_n);
            enterRecorderTv.setText(getString(R.string.connect_recorder));
            connectWifiNameTv.setTextColor(getResources().getColor(R.color.connected_state_n));
            connectedStateIv.setImageDrawable(getResources().getDrawable(R.mipmap.no_connect_icon));
        }
    }

    @Override
    public void findViews(View rootView) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused is set, tryConnectRecorder does nothing and a receiver PeerInfo does not
        // start an attempt.
        paused = true;
    }

    @Override
    public void initData() {
        titleTv.setText(getString(R.string.recorder));
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.mipmap.record_settings);
    }

    @Override
    public void initView() {
        // bindWifiNetwork and onDestroyView use this manager.
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        dialogHelper = new DialogFactory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment for heartbeat results on each resume.
        CarControl.setOnHeartBeatCallBack(this);
        updateConnectState();
        // paused must be cleared before tryConnectRecorder, which returns while it is set.
        paused = false;
        loadConnectList();
        // An attempt starts on resume only when inBackground has been set elsewhere;
        // tryConnectRecorder clears it.
        if (MyApplication.inBackground) {
            tryConnectRecorder(); // 连接记录仪
        }
    }

    @Override
    public void initListener() {
        ColorResUtils.applyStyle(2, bigProductImageTv);
        enterRecorderTv.setOnClickListener(this);
    }


    @Override
    public void OnHeartBeatConnectOK() {
        // The heartbeat is up, so the chain starts at step 0, and a failed reply makes 527 resend
        // from there.
        connectStep = 0;
        requestDeviceModel();
    }

    @Override
    public void OnHeartBeatConnectFail() {
        // Outside an attempt a heartbeat failure is not reported; during one it ends the attempt
        // with code "400".
        if (connecting) {
            Message msg = new Message();
            msg.what = 525;
            msg.obj = "400";
            handler.sendMessage(msg);
        }
    }

    @Override
    public void OnHeartBeatDisconnect() {
        // Refreshes only the display; connecting and connectedSsid are left as they are.
        updateConnectState();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so PeerInfo events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * A nonzero error code counts as a failed request and is retried through 527. Each reply moves
     * the chain on: 33 to device info, 1 to Wi-Fi password, 20 to all settings, and 6 finishes.
     * Other ids are ignored.
     */
    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
        Message message;
        if (errorCode != 0) {
            if (connecting) {
                handler.sendEmptyMessage(527);
            }
            return;
        }
        switch (info.msg_id) {
            case 1:
                if (connecting) {
                    // Device info has arrived; the settings GUI resources are loaded before the
                    // password request.
                    CarControlSettings.initGuiResource();
                    connectStep = 2;
                    requestWifiPassword();
                }
                break;
            case 33:
                if (connecting) {
                    connectStep = 1;
                    requestDeviceInfo();
                }
                break;
            case 20: // 获取密码返回
                if (connecting) {
                    if (info.rval == 0 && info.param != null) {
                        // The password is kept in MyApplication.recorderWifiPassword and stored for this SSID,
                        // and saveRecorderConnect reuses it below.
                        MyApplication.recorderWifiPassword = info.param;
                        RecorderConnectStore.updateRecorderConnect(MyApplication.recorderSsid, "wifiPassword", MyApplication.recorderWifiPassword);
                        connectStep = 3;
                        requestAllSettings();
                    } else {
                        message = new Message();
                        message.what = 525;
                        message.obj = "402";
                        handler.sendMessage(message);
                    }
                }
                break;
            case 6: // 所有设置返回
                if (connecting) {
                    // rval 0 with a parameter means the settings arrived; anything else ends the
                    // attempt with "403".
                    if (info.rval == 0 && info.param != null) {
                        CarControlSettings.parseAllSettings(info.param);
                        // Settings are parsed before the time sync looks up the "time" item, the
                        // spinner is hidden before the preview opens, and the extra rows are
                        // appended after the parsed ones.
                        syncTimeSetting();
                        hideConnectProgress();
                        openRecorderPreview();
                        addSettingItems();
                        // Stores the password from the msg_id 20 step together with the SSID and
                        // the device model.
                        RecorderConnectStore.saveRecorderConnect(MyApplication.recorderSsid, MyApplication.recorderWifiPassword, CarControl.DeviceInfo.model);
                        EventBus.getDefault().post(new RecorderConnectedEvent());
                    } else {
                        message = new Message();
                        message.what = 525;
                        message.obj = "403";
                        handler.sendMessage(message);
                    }
                }
                break;
        }
    }

    /**
     * Appends six rows: restore factory settings, the four info rows, then Wi-Fi password modify.
     */
    public void addSettingItems() {
        addRestoreFactorySettingItem();
        addInfoSettingItems();
        addWifiPasswordSettingItem();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StubEvent event) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the state display each time the fragment is shown or hidden.
        updateConnectState();
    }

    @OnClick(R.id.layout_right)
    public void toSetting() {
        ActivityStack.startActivity(getActivity(), SettingActivity.class);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recorder, container, false);
        findViews(rootView);
        bindButterKnife(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Stops the watchdog so it cannot tick against a fragment with no views.
            handler.removeMessages(522);
        }
        // Ends a running attempt, so its replies neither retry nor go on with the chain.
        connecting = false;
        // Nothing hears onLost any more, so the next view requests the network again.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
            SocketUtils.setWifiNetwork(null);
        }
        // Clears the last-attempt SSID so the next view may connect to the same recorder again.
        connectedSsid = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 打开记录仪预览界面
     */
    public void openRecorderPreview() {
        // Returns without opening when the watchdog gave up on this attempt, or within 2000 ms of
        // the last open. Example: after an open at 10000 ms, a call at 11500 is dropped (1500 <
        // 2000), and one at 12000 opens and sets lastEnterTime to 12000.
        long curTime = System.currentTimeMillis();
        if (albumOpenFailed) {
            return;
        }
        if (curTime - lastEnterTime < 2000) {
            return;
        } else {
            lastEnterTime = curTime;
            ActivityStack.startActivity(getActivity(), RecorderVlcActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter_recorder:
                // Above Android 8.1 (API 28 and up), location must be on before connecting.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {//8.1及之前不需要判断GPS是否开启。
                    if (!LocationUtil.isLocationEnabled(getActivity())) {
                        showLocationPermissionDialog();
                        return;
                    }
                }
                if (!isConnectedToRecorder()) { // 判断连接上记录仪
                    // Not on the recorder's Wi-Fi, so the connect dialog is shown instead of an
                    // attempt.
                    showLoadingDialog();
                } else {
                    if (connecting) {
                        return;
                    }
                    // Unlike tryConnectRecorder, a tap ignores paused and connectedSsid and starts
                    // even if CarControl is already connected; pingAndHeartBeat then skips the
                    // ping.
                    connecting = true;
                    bindNetworkIfNeeded();
                    startConnecting();
                }
                break;
        }
    }

    /**
     * 第一次启动或者返回本页面时连接设备，在接受到服务器信息的回调后，启动心跳
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PeerInfo peer) {
        // Only a Wi-Fi address with an IP prefix counts as being on the recorder LAN. There, P2P
        // peers are ignored, and other peers replace the recorder IP, MyApplication.recorderSsid and
        // the CarControl targets (setParam 80, setDataParam 9999) and start an attempt. Without a
        // prefix, only P2P peers are recorded, with no attempt.
        if (!StringUtil.isEmpty(OtaPathUtil.getIpPrefix(NetworkUtil.getWifiIpAddress(getContext()))))
        {
            if (peer.wifiP2p) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) { // 隐藏loadin
                loadingDialog.dismiss();
            }
            recorderIp = peer.deviceIp;
            MyApplication.recorderSsid = peer.deviceName;
            MyApplication.recorderIpPrefix = OtaPathUtil.getIpPrefix(recorderIp);
            // recorderHost is the IP prefix with "1" appended. It is the address given to setParam,
            // setDataParam and HeartBeatStart.
            MyApplication.recorderHost = OtaPathUtil.getIpPrefix(peer.deviceIp) + "1";
            CarControl.setParam(MyApplication.recorderHost, 80);
            CarControl.setDataParam(MyApplication.recorderHost, 9999);
            updateConnectState();
            // A receiver peer clears connectedSsid so the same-SSID guard does not block this
            // attempt. While paused it stops here, and onResume starts an attempt only if
            // inBackground is set.
            if (peer.receiver) { // 直接启动ping,刷新界面后ping地址
                connectedSsid = null;
                if (paused) {
                    return;
                }
            }
            tryConnectRecorder(); // 连接记录仪
        } else
        {
            if (peer.wifiP2p) {
                recorderIp = peer.deviceIp;
                MyApplication.recorderSsid = peer.deviceName;
                MyApplication.recorderIpPrefix = OtaPathUtil.getIpPrefix(recorderIp);
                MyApplication.recorderHost = OtaPathUtil.getIpPrefix(peer.deviceIp) + "1";
                CarControl.setParam(MyApplication.recorderHost, 80);
                CarControl.setDataParam(MyApplication.recorderHost, 9999);
            }
        }
    }
}
