/*
 * Privacy policy page: it sets the title and loads a bundled privacy page into a WebView, chosen
 * by the "app_lanuage" preference with English as the fallback, and keeps followed links inside
 * the same WebView. The layout is set before super.onCreate so the ButterKnife binding created
 * there can attach the tv_back click. The title and WebView are looked up directly afterwards.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

public class PrivacyDetailActivity extends BaseActivity {

    TextView titleTv;
    WebView privacyWv;
    private String language;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_detail);
        super.onCreate(savedInstanceState);

        titleTv = findViewById(R.id.tv_title);
        privacyWv = findViewById(R.id.wv_privacy);

        titleTv.setText(getString(R.string.privacy_detail_title));

        WebSettings settings = privacyWv.getSettings();

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        privacyWv.setWebViewClient(webViewClient);

        language = PrefsUtil.getString("app_lanuage", "zh");

        // "zh" or "en" selects privacy_zh.html or privacy_en.html; any other code, such as "fr",
        // fails the "fr," lookup and falls back to privacy_en.html.
        if ("zh,en,".contains(language + ",")) {
            privacyWv.loadUrl("file:///android_asset/privacy_" + language + ".html");
        } else {
            privacyWv.loadUrl("file:///android_asset/privacy_en.html");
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

    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    /**
     * Initialized with the instance, so it is ready before onCreate passes it to setWebViewClient.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
