/*
 * Hosts the recorder and album tabs and turns Wi-Fi changes into EventBus messages. onCreate binds
 * the tab bar, which at once selects the first tab and creates its fragment, then registers one
 * receiver for Wi-Fi and connectivity broadcasts and one for Wi-Fi Direct; both are unregistered
 * in onDestroy. Plain Wi-Fi state reaches subscribers as PeerInfo from postWifiState, on each
 * broadcast and on resume, while a formed Wi-Fi Direct group is posted from
 * onConnectionInfoAvailable. The activity also hides its bottom bar on HideBottomBarEvent and
 * needs a second Back press within 1500 ms to exit.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.data.MainDestroyEvent;
import cn.renlario.aonicardv.data.PeerInfo;
import cn.renlario.aonicardv.data.HideBottomBarEvent;
import cn.renlario.aonicardv.module.ui.album.AlbumFragment;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.recorder.RecorderFragment;
import cn.renlario.aonicardv.receiver.Wifip2pReceiver;
import cn.renlario.aonicardv.util.LocationUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.util.WifiConnectionManager;
import cn.renlario.aonicardv.util.ota.OtaPathUtil;
import cn.renlario.aonicardv.wifip2p.WifiP2pCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collection;

/**
 * 主页面活页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, WifiP2pCallback {

    /**
     * Tags must match the ones used when the fragments are added in onCheckedChanged, since
     * hideAllFragments finds them by these strings.
     */
    private static final String[] fragmentTags = {"fragment_tag_recorder", "fragment_tag_album"};
    private FragmentManager fragmentManager;
    private RecorderFragment recorderFragment;
    private AlbumFragment albumFragment;
    /**
     * Starts at 0, so the first Back press is far more than 1500 ms later and only shows the exit
     * hint.
     */
    private long lastBackPressTime;
    private RadioGroup tabGroup;
    private RadioButton recorderTab;
    private RadioButton albumTab;
    private RelativeLayout bottomLayout;
    private WifiStateReceiver wifiReceiver;
    private IntentFilter netIntentFilter;
    private Wifip2pReceiver wifip2pReceiver;
    private IntentFilter p2pIntentFilter;

    /**
     * Does not look at the action: every matching broadcast, whether connectivity, network state
     * or Wi-Fi on/off, triggers one postWifiState with receiver set to true.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        public WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            postWifiState(context, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Must be assigned before bindViews, because selecting the first tab there runs
        // onCheckedChanged, which begins a transaction on this manager.
        fragmentManager = getSupportFragmentManager();
        MyApplication.inBackground = true;
        bindViews();
        // Receivers and filters are built here so the registerReceiver calls below get non-null
        // arguments.
        initWifiReceiver();
        // isWifiConnected requires recorderHost to be non-null, so it returns false until it is set
        // again.
        MyApplication.recorderHost = null;
        registerReceiver(wifiReceiver, netIntentFilter);
        registerReceiver(wifip2pReceiver, p2pIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(wifip2pReceiver);
        // Subscribers elsewhere learn of this activity's end through this event; it is posted
        // before this activity unregisters itself from the bus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MainDestroyEvent());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }

    private void initWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        WifiP2pManager wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, so Wi-Fi Direct callbacks arrive on the UI thread;
        // this activity is the channel listener and is passed to Wifip2pReceiver as its
        // WifiP2pCallback.
        wifip2pReceiver = new Wifip2pReceiver(wifiP2pManager, wifiP2pManager.initialize(this, getMainLooper(), this), this);
        p2pIntentFilter = new IntentFilter();
        p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab switch hides whatever is visible, then shows the chosen fragment, creating and
        // adding it only on first use. Example: recorder, album, recorder adds the recorder
        // fragment, then hides it and adds the album fragment, then hides the album fragment and
        // shows the existing recorder fragment again.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentManager, transaction);
        switch (checkedId) {
            case R.id.tab_recorder:
                // Restores the check that hideAllFragments just cleared on both buttons.
                recorderTab.setChecked(true);
                if (recorderFragment == null) {
                    recorderFragment = new RecorderFragment();
                    transaction.add(R.id.layout_fragment_content, recorderFragment, "fragment_tag_recorder");
                }
                transaction.show(recorderFragment);
                break;

            case R.id.tab_album:
                albumTab.setChecked(true);
                if (albumFragment == null) {
                    albumFragment = new AlbumFragment();
                    transaction.add(R.id.layout_fragment_content, albumFragment, "fragment_tag_album");
                }
                transaction.show(albumFragment);
                break;
        }
        transaction.commit();
    }

    private void hideAllFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
        for (String fragmentTag : fragmentTags) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            // A tag not added yet gives null and is skipped; fragments already hidden need no hide
            // call.
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }

        recorderTab.setChecked(false);
        albumTab.setChecked(false);
    }

    private void selectInitialTab() {
        // Only the album tag selects the album tab; any other value, or no extra at all, falls
        // back to the recorder tab.
        String primaryTag = getIntent().getStringExtra("key_intent_jump_base_data");
        int initialTabId;
        if ("fragment_tag_album".equals(primaryTag)) {
            initialTabId = R.id.tab_album;
        } else {
            initialTabId = R.id.tab_recorder;
        }
        tabGroup.check(initialTabId);
    }

    private void bindViews() {
        bottomLayout = findViewById(R.id.layout_main_bottom);
        tabGroup = findViewById(R.id.rg_tabs);
        recorderTab = findViewById(R.id.tab_recorder);
        albumTab = findViewById(R.id.tab_album);
        // The listener is set before selectInitialTab, so its check() call reaches
        // onCheckedChanged and the first fragment is added.
        tabGroup.setOnCheckedChangeListener(this);
        selectInitialTab();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms with the last at 0 shows the hint and stores 10000;
            // another at 11000 ms is 1000 ms later and exits, while one at 12000 ms would show the
            // hint again.
            if (currentTime - lastBackPressTime > 1500) {    //如果两次按下的时间间隔大于1500毫秒，则不退出
                //截获后退键
                Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            } else {    //否则退出程序
                finish();
                // Wi-Fi is turned off on exit only when NetworkUtil.isIpPrefixMatch returns true
                // for this context.
                if (NetworkUtil.isIpPrefixMatch(this)) {
                    WifiConnectionManager.getInstance(this).disableWifi();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isWifiConnected() {
        boolean result = false;

        boolean isWifiEnabled = WifiConnectionManager.getInstance(this).isWifiEnabled();

        Logger.logError("llcTest0412", "---getConnectStatus------isWifiEnabled:" + isWifiEnabled);

        // All four static values must be non-null. recorderSsid is the network passed to
        // isConnectedTo and recorderIpPrefix is the required IP prefix.
        if (isWifiEnabled && MyApplication.recorderHost != null && MyApplication.recorderIpPrefix != null && MyApplication.recorderSsid != null) {

            if (WifiConnectionManager.getInstance(this).isConnectedTo(MyApplication.recorderSsid)) {
                String ipAddress = NetworkUtil.getWifiIpAddress(this);
                // True only when the phone is on the network named by recorderSsid and its Wi-Fi
                // IP starts with recorderIpPrefix; any failed check before this leaves false.
                result = ipAddress.startsWith(MyApplication.recorderIpPrefix);

            }
        }
        return result;
    }

    private void postWifiState(Context context, boolean receiver) {
        // Up to API 27 (O_MR1) the post goes ahead without location; on later releases location
        // services must be on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 || LocationUtil.isLocationEnabled(this)) {
            if (WifiConnectionManager.getInstance(context).isWifiEnabled()) {
                String wifiIpAddress = NetworkUtil.getWifiIpAddress(context);
                // A PeerInfo is posted only when getIpPrefix gives a non-empty result for the
                // current IP.
                if (!StringUtil.isEmpty(OtaPathUtil.getIpPrefix(wifiIpAddress))) {
                    // The first argument is false here and true in onConnectionInfoAvailable,
                    // marking plain Wi-Fi; the last is true from WifiStateReceiver and false from
                    // onResume.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PeerInfo(false, getSsid(), wifiIpAddress, receiver));
                }
            }
        }
    }

    /**
     * Returns the current SSID without quotes. On API 27 it reads the active network's extra info;
     * on other levels it asks WifiManager. For example "abc" with quotes becomes abc, though below
     * KitKat the raw value is returned. It gives "unknown ssid" when API 27 has no connected
     * network with extra info, or WifiManager is null.
     */
    public String getSsid() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo() != null) {
                return activeNetworkInfo.getExtraInfo().replace("\"", "");
            }
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                String ssid = connectionInfo.getSSID();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return ssid;
                }
                return ssid.replace("\"", "");
            }
        }
        return "unknown ssid";
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.recorderHost = null;
        // With recorderHost cleared just above, this check is false unless it is set again in
        // between, so a post runs on each resume.
        if (!isWifiConnected()) {
            // Passes receiver as false, marking the post as coming from a resume rather than a
            // broadcast.
            postWifiState(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBottomBarEvent event) {
        // The bottom tab bar is hidden while event.hide is true. The MAIN thread mode
        // lets it touch views.
        if (event.hide) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * A Wi-Fi Direct group with the recorder: its owner's address is posted as a P2P peer. The
     * other P2P events change nothing here.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // info.isGroupOwner fills the last argument, where postWifiState passes its receiver flag.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PeerInfo(true, getSsid(), info.groupOwnerAddress.getHostAddress(), info.isGroupOwner));
    }

    @Override
    public void onWifiP2pStateChanged(boolean enabled) {
    }

    @Override
    public void onPeersAvailable(Collection<WifiP2pDevice> peers) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDeviceChanged(WifiP2pDevice device) {
    }

    @Override
    public void onChannelDisconnected() {
    }
}
