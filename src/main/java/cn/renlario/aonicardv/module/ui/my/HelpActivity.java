/*
 * Help screen: it configures a WebView and loads a bundled help page chosen by the "app_lanuage"
 * preference, keeping any followed link inside the same WebView. The title is set in onResume, so
 * it is refreshed each time the screen returns to the foreground. Views and the back click are
 * bound by ButterKnife in BaseActivity.onCreate, which is why setContentView comes first.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView titleTv;

    @BindView(R.id.wv_help)
    WebView helpWv;

    private String language;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

        WebSettings settings = helpWv.getSettings();

        //支持使用 meta viewport 标签
        settings.setUseWideViewPort(true);
        //设置视图以概述模式加载
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(false);
        //显示缩放按钮
        settings.setBuiltInZoomControls(true);
        //隐藏webview缩放按钮
        settings.setDisplayZoomControls(false);
        //适应内容大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //启用JS
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // webViewClient is a field initializer, so it already exists when initData runs from
        // BaseActivity.onCreate, even though it is declared further down.
        helpWv.setWebViewClient(webViewClient);

        language = PrefsUtil.getString("app_lanuage", "zh");

        // Only listed codes select their own page. "zh" matches "zh," and loads help_zh.html,
        // while "fr" gives "fr,", which is not found, so help_en.html is loaded.
        if ("zh,en,".contains(language + ",")) {
            helpWv.loadUrl("file:///android_asset/help_" + language + ".html");
        } else {
            helpWv.loadUrl("file:///android_asset/help_en.html");
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleTv.setText(R.string.my_help);
    }

    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    /**
     * Every link the page follows is opened in this WebView rather than being handed to another
     * app.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //在当前WebView中加载该URL
            view.loadUrl(url);
            //返回true表示已自行处理该URL
            return true;
        }
    };
}
