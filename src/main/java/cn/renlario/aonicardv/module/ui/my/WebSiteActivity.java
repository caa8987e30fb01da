/*
 * Shows a fixed website in a WebView with a progress bar. On every onResume it first turns Wi-Fi
 * off through WifiConnectionManager when NetworkUtil.isIpPrefixMatch returns true. It then sets
 * the title, applies the WebView settings, attaches the two clients and loads the page half a
 * second later. The view client keeps link navigation inside this WebView and cancels loads that
 * hit an SSL error, while the chrome client drives the progress bar.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.WifiConnectionManager;

/**
 * desc：web 网址
 */
public class WebSiteActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops this load rather than going on past the certificate error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this view and returns true, so navigation stays in this WebView
            // instead of passing to another app.
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower progress shows it again for the next page load.
            if (null == progressBar) {
                return;
            } else if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        // onResume uses titleView and webView, so this lookup must have run before the first
        // resume.
        webView = findViewById(R.id.wv_help);
        progressBar = findViewById(R.id.pb_progress);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                //关闭当前返回界面
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the ids looked up in initView resolve if it
        // runs during the base class's creation.
        setContentView(R.layout.activity_website);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.isIpPrefixMatch(this)) {
            WifiConnectionManager.getInstance(this).disableWifi();
        }
        titleView.setText(getString(R.string.about_website));
        // Settings and clients are applied again on every resume, and each call sets the same
        // fixed value.
        WebSettings webSettings = webView.getSettings();

        //支持执行javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置不使用缓存，只从网络获取数据。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用或禁用 DOM 存储 API。
        webSettings.setDomStorageEnabled(true);
        //设置 WebView 是否应启用数据库存储 API。
        webSettings.setDatabaseEnabled(true);
        // 启用或禁用 Application Caches API。
        webSettings.setAppCacheEnabled(true);
        //设置 WebView 是否允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置 WebView 是否保存密码
        webSettings.setSavePassword(true);
        //设置布局算法 NARROW_COLUMNS:尝试所有的列到一个宽度  NORMAL:正常显示不做任何渲染  SINGLE_COLUMN单行列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 放大缩小 缩放功能 依赖setBuiltInZoomControls()函数
        webSettings.setUseWideViewPort(true); //支持双击放大  支持双击缩小 双击触发 DoubleTapZoom(可设置)的缩放比例. 依赖loadWithOverviewMode
        webSettings.setLoadWithOverviewMode(true); //将页面自适应手机屏幕 显示的范围达到最大
        webSettings.setSupportZoom(true);  //设置支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。
        webSettings.setDisplayZoomControls(false);  //设置默认情况下是否应该显示缩放控件
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Posted with a 500 ms delay and repeated on every resume, so coming back to this screen
        // reloads the page from the start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://www.vendor.example/");
            }
        }, 500);
    }
}
