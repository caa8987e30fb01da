/*
 * Shows a setting's options on an EVMeterView and sends whichever option the user picks to the
 * recorder. initView reads "setting_key" from the intent, looks up the setting item and gives the
 * meter its options with the current value. initListener then routes selections to onSelect.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.widget.EVMeterView;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

public class EVActivity extends BaseActivity implements EVMeterView.OnSelectListener {
    @BindView(R.id.tv_title)
    TextView titleTv;

    @BindView(R.id.ev_setting)
    EVMeterView evMeterView;
    CarControlSettings.SettingItem settingItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_ev);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        titleTv.setText(R.string.car_setting_name_ev);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        String settingKey = intent.getStringExtra("setting_key");
        settingItem = CarControlSettings.getSettingItem(settingKey);
        // toArray keeps list order, so the meter's positions line up with settingItemOptions
        // indexes.
        String[] values = settingItem.settingItemOptions.toArray(new String[0]);
        evMeterView.setValues(values,settingItem.settingItemValue);
    }

    @Override
    public void initListener() {
        evMeterView.setOnSelectListener(this);
    }

    @OnClick(R.id.tv_back)
    public void back() {
        this.finish();
    }

    @Override
    public void onSelect(int position) {
        // The position indexes the same list handed to the meter, so position 2 picks the third
        // option. The local value changes before the command is sent, and the empty callback does
        // not look at the reply.
        settingItem.settingItemValue = settingItem.settingItemOptions.get(position);
        CarControl.doSetSettingItemValue(settingItem.settingItemKey, settingItem.settingItemValue, new CarControl.OnCarControlCallback() {
            @Override
            public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo commandResponseInfo) {

            }
        });
    }
}
