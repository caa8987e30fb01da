/*
 * About screen: it shows the title and the installed package's versionName, and opens the web site
 * page or the privacy detail page from its rows. Views and clicks are wired by the ButterKnife
 * binding that BaseActivity.onCreate creates.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.WifiConnectionManager;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView titleTv;

    @BindView(R.id.tv_version)
    TextView versionTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity binds ButterKnife
        // there and the bound views must already exist.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        titleTv.setText(getString(R.string.my_about));
        try {
            PackageManager packageManager = getPackageManager();
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // whatever the layout holds.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionTv.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {

    }

    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.rl_enter_web_site)
    public void enterWebSite() {
        // Wi-Fi is turned off only when NetworkUtil.isIpPrefixMatch returns true; the web site
        // page opens in either case.
        if (NetworkUtil.isIpPrefixMatch(this)) {
            WifiConnectionManager.getInstance(this).disableWifi();
        }
        ActivityStack.startActivity(this, WebSiteActivity.class);
    }

    @OnClick(R.id.rl_enter_privacy)
    public void enterPrivacy() {
        ActivityStack.startActivity(this, PrivacyDetailActivity.class);
    }
}
