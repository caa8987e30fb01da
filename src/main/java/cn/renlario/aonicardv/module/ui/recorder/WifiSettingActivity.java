/*
 * Lets the user change the recorder's Wi-Fi password while its SSID is shown but not editable. ok
 * checks the field text, then submitWifiSetting sends SSID and password through CarControl. When
 * the reply's rval is 0, the SSID, password and device model are saved through
 * RecorderConnectStore. A lost connection, found on resume or reported by OnHeartBeatDisconnect,
 * shows tipDialog, whose OK button opens MainActivity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.RecorderConnectStore;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;

public class WifiSettingActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack,View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_wifi_ssd)
    EditText wifiSsidEdit;
    @BindView(R.id.edit_wifi_password_again)
    EditText wifiPasswordAgainEdit;
    @BindView(R.id.ll_wifi_password_again)
    LinearLayout mLlWifiPasswordAgain;
    @BindView(R.id.edit_wifi_password)
    EditText wifiPasswordEdit;
    @BindView(R.id.tv_submit_ok)
    TextView submitTv;

    private Dialog loadingDialog;
    private DialogFactory dialogFactory;
    private WarningDialog tipDialog;
    private WifiManager wifiManager;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the content view already exists while
        // BaseActivity.onCreate runs.
        setContentView(R.layout.activity_wifi_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume, as initListener does at creation.
        CarControl.setOnHeartBeatCallBack(this);
        if (!CarControl.IsConnected.get()) {
            // 未链接提示
            if (tipDialog != null) {
                // A dialog already showing is closed and shown again with the disconnect text;
                // isDestroyed keeps it from showing on a finished activity.
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                if (!tipDialog.isShowing() && !isDestroyed()){
                    tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                    tipDialog.show();
                }
            }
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

        // Posting through handler runs the dialog update and the Wi-Fi change on the main thread,
        // 500 ms after the disconnect is reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 断开连接提示
                if (tipDialog != null && !isDestroyed()) {
                    tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                    tipDialog.show();
                }
                // Turns the phone's Wi-Fi on even when no dialog was shown.
                wifiManager.setWifiEnabled(true);
            }
        },500);

    }

    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    @Override
    public void initData() {
        // Not focusable, so the SSID cannot be edited; it always shows
        // MyApplication.recorderSsid.
        wifiSsidEdit.setFocusable(false);
        titleTv.setText(getString(R.string.my_wifi_setting));
        wifiSsidEdit.setText(MyApplication.recorderSsid);
        mLlWifiPasswordAgain.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        dialogFactory = new DialogFactory();
        loadingDialog = dialogFactory.createProgressDialog(this);
        tipDialog = dialogFactory.createBaseDialog(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void initListener() {
        CarControl.setOnHeartBeatCallBack(this);
        tipDialog.okButton.setOnClickListener(this);
    }

    @OnClick(R.id.tv_submit_ok)
    public void ok() {
        // Each field is trimmed and has inner spaces removed, so "ab cd 1234" counts as the 8
        // characters "abcd1234".
        String wifiSsid = wifiSsidEdit.getText().toString().trim().replace(" ", "");
        String wifiPassword = wifiPasswordEdit.getText().toString().trim().replace(" ", "");
        String wifiPasswordAgain = wifiPasswordAgainEdit.getText().toString().trim().replace(" ", "");
        // Checks run in order and stop at the first failure: an SSID under 4 characters, then a
        // password outside 8 to 16, then a password that StringUtil rejects as not alphanumeric.
        if (wifiSsid.length() < 4) {
            Toast.makeText(this, getString(R.string.my_wifi_password_setting_hint5), Toast.LENGTH_SHORT).show();
            return;
        } else if (wifiPassword.length() < 8 || wifiPassword.length() > 16){
            Toast.makeText(this, getString(R.string.my_wifi_password_setting_hint3), Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtil.isAlphanumeric(wifiPassword)){
            Toast.makeText(this, getString(R.string.my_wifi_password_setting_hint2), Toast.LENGTH_SHORT).show();
            return;
        }

        submitWifiSetting();

    }

    private void submitWifiSetting() {
        loadingDialog.show();
        // The model is read before sending, so the saved record holds the model from send time.
        final String model = CarControl.DeviceInfo.model;
        // 发送命令到设备端
        CarControl.doModifyWifiSetting(wifiSsidEdit.getText().toString(), wifiPasswordEdit.getText().toString().trim().replace(" ", ""), new CarControl.OnCarControlCallback() {
            @Override
            public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo response) {
                Logger.logError("kkcTest", "---------------info:" + response);
                // rval 0 saves the new settings and reports success; any other value shows the
                // failure text. The dialog closes in both branches.
                if (response.rval == 0) {
                    loadingDialog.dismiss();
                    RecorderConnectStore.saveRecorderConnect(wifiSsidEdit.getText().toString(),
                            wifiPasswordEdit.getText().toString().trim().replace(" ", ""), model);
                    Toast.makeText(WifiSettingActivity.this, getString(R.string.my_wifi_password_setting_hint4), Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(WifiSettingActivity.this, getString(R.string.my_wifi_password_setting_hint6), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only tipDialog's OK button uses this listener, set in initListener.
            case R.id.tv_ok:    //提示弹窗确定按钮
                tipDialog.dismiss();
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }
}
