/*
 * Log viewer: it shows a device description with the jallaTec readiness flag from preferences, and
 * the text stored under "app_log". Views are found with findViewById inside initData, which
 * BaseActivity.onCreate calls after setContentView here, so the lookups see the loaded layout.
 * Both texts are also written to Logger at error level.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.PrefsUtil;

public class LogActivity extends BaseActivity {

    private TextView titleTv;
    private TextView devicesInfoTv;
    private TextView crashInfoTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_loginfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

        // The back button is wired by hand, since this class has no ButterKnife annotations.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTv = findViewById(R.id.tv_title);
        devicesInfoTv = findViewById(R.id.tv_devices_info);
        crashInfoTv = findViewById(R.id.tv_crash_info);

        titleTv.setText("日志查看");

        //APP设备信息
        devicesInfoTv.setText(DeviceInfo.getDeviceDescription());

        //jallaTec API
        boolean isJallaTecReady = PrefsUtil.getBoolean("APP_JallaTec_API_LOG", false);
        // The text built here, the description plus the jallaTec readiness flag, replaces the text
        // set above.
        StringBuffer logInfo = new StringBuffer();
        logInfo.append(DeviceInfo.getDeviceDescription());
        // Example: with the flag never stored, the line reads "-jallaTec API Ready:false" because
        // getBoolean falls back to false.
        logInfo.append("\n-jallaTec API Ready:" + isJallaTecReady);
        devicesInfoTv.setText(logInfo.toString());
        Logger.logError("llcTest0908", "------------logInfo:" + logInfo.toString());

        //APP日志信息
        String logText = PrefsUtil.getString("app_log","");
        Logger.logError("llcTest0908", "------------mLogText:" + logText);
        // Shows the stored log as saved, without trimming or formatting.
        crashInfoTv.setText("" + logText);
    }
}
