/*
 * Lets the user edit a driver number setting and send it to the recorder through CarControl. The
 * setting key arrives as the "setting_key" intent extra. initView looks up the matching setting
 * item and builds the dialogs. initData fills the title and edit box from that item, and
 * initListener registers the heartbeat and dialog callbacks. Pressing OK checks the text, pads it
 * to nine characters and sends it, and the command callback decides whether the screen stays or
 * finishes. A heartbeat disconnect raises a warning dialog whose OK button leads to MainActivity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.toast.ToastUtils;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import java.util.regex.Pattern;

public class DriverNumberActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack, View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.edit_driver_number)
    EditText driverNumberEdit;
    private Dialog progressDialog;
    /**
     * initView looks this up from the intent key. ok() sends under its settingItemKey, and only a
     * successful reply overwrites its settingItemValue.
     */
    private CarControlSettings.SettingItem settingItem;
    private WarningDialog tipDialog ;
    private DialogFactory dialogFactory ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_number);
        //注意view需要在super()之前赋值
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void initData() {
        titleTv.setText(getString(R.string.my_driver_number_setting));
        // This needs initView to have set settingItem already. The trim drops the trailing pad
        // spaces that ok() adds, so a value saved as "AB12     " shows as "AB12".
        driverNumberEdit.setText(settingItem.settingItemValue.trim());
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        String settingKey = intent.getStringExtra("setting_key");
        settingItem = CarControlSettings.getSettingItem(settingKey);
        dialogFactory  = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this);
        //提示窗
        tipDialog = dialogFactory.createBaseDialog(this);
    }

    @Override
    public void initListener() {
        CarControl.setOnHeartBeatCallBack(this);
        tipDialog.okButton.setOnClickListener(this);
    }

    @Override
    public void OnHeartBeatConnectOK() {

    }

    @Override
    public void OnHeartBeatConnectFail() {

    }

    @Override
    public void OnHeartBeatDisconnect() {
        // The null check skips the warning if initView has not built the dialog yet.
        if(tipDialog!=null){
            tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
            tipDialog.show();
        }
    }

    @OnClick(R.id.tv_back)
    public void back() {
        this.finish();
    }

    @OnClick(R.id.tv_ok)
    public void ok() {
        // 判断数据类型
        String driverNumber = driverNumberEdit.getText().toString().trim();
        // Spaces are removed before matching, so "AB 12" passes. An empty or all-space entry fails
        // because the pattern needs at least one ASCII letter or digit, and characters such as '-'
        // also fail.
        if (!isAlphanumeric(driverNumber)) {
            ToastUtils.show(this, R.string.my_driver_number_setting_hint);
            return;
        }
        // 不足9位时用空格补齐
        if (driverNumber.length() < 9) {
            // This right-pads with spaces to exactly nine characters: "AB12" (4) gets 5 spaces.
            // Input longer than nine is sent unchanged, not cut.
            int padCount = 9 - driverNumber.length();
            for (int i=0; i < padCount; i++) {
                driverNumber += " ";
            }
        }
        // 显示progressDialog
        saveDriverNumber(driverNumber);
    }

    // 保存司机编号
    private void saveDriverNumber(final String driverNumber) {
        progressDialog.show();
        // This sends the padded value under this item's key. The callback below is the only place
        // the progress dialog is dismissed.
        CarControl.doSetSettingItemValue(settingItem.settingItemKey, driverNumber, new CarControl.OnCarControlCallback() {
            @Override
            public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo commandResponseInfo) {
                // When the device replies, the progress dialog closes. A failure shows the error
                // hint and keeps this screen; only an accepted number is kept locally and finishes
                // it.
                progressDialog.dismiss();
                // errorCode is tested first, so rval is read only when no error code came back.
                if (errorCode != 0 || commandResponseInfo.rval < 0) {
                    Toast.makeText(DriverNumberActivity.this, getString(R.string.my_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                settingItem.settingItemValue = driverNumber;
                Toast.makeText(DriverNumberActivity.this, getString(R.string.my_driver_number_setting_hint2), Toast.LENGTH_SHORT).show();
                DriverNumberActivity.this.finish();
            }
        });
    }

    private boolean isAlphanumeric(String str) {
        Pattern pattern=Pattern.compile("^[a-zA-Z0-9]+$");
        return pattern.matcher(str.replace(" ","")).matches();
    }

    /**
     * This is reached only through the tip dialog's OK button, which initListener registers. After
     * a disconnect warning it closes the dialog and starts MainActivity.
     */
    @Override
    public void onClick(View v) {
        tipDialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


}
