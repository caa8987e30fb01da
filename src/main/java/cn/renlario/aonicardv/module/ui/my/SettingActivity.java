/*
 * Shows the app's settings screen. It binds its views through initView, refreshes the language
 * label, cache size and mobile-data icon on every onResume, and sends every tap through one
 * onClick switch. The language, help, about and log rows open other screens through ActivityStack,
 * while the data switch and the cache row act in place. The cache row's right-hand text doubles as
 * state: updateCacheSize writes a size or "0.00MB", and showClearCacheDialog does nothing while
 * the row reads "0.00MB". Five quick taps on the title reveal the log row, and mobileDataEnabled
 * caches the last known data state so each toggle can request its opposite.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.FileSizeFormatter;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.util.statusbar.StatusBarUtil;
import cn.renlario.aonicardv.widget.CommonItemLayout;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    //设置
    private View logView;
    /**
     * Log row; it is made visible, together with logView, by the five-tap title sequence in
     * onClick, and opens LogActivity when tapped.
     */
    private CommonItemLayout logInfoItem;//日志
    private CommonItemLayout clearCacheItem;//清除缓存
    private CommonItemLayout helpItem;//帮助与反馈
    private CommonItemLayout languageItem;//语言设置
    private CommonItemLayout aboutItem; //关于
    private LinearLayout connectLayout; //移动网络
    private ImageView mobileDataSwitch; //移动数据开关
    /**
     * Last known mobile-data state. updateMobileDataStatus sets it from NetworkUtil on each
     * resume, and toggleMobileData flips it only when a change succeeds.
     */
    private boolean mobileDataEnabled = false;

    private DialogFactory loadingDialogHelper;
    /**
     * Clear-cache confirmation, built on the first call to showClearCacheDialog and reused on
     * every later call.
     */
    private CustomDialog alertDialog;//弹出Dialog提示
    /**
     * Uptime stamps of the last five title taps, oldest first. It is null until the first tap and
     * set back to null after a trigger, so each sequence starts again from zeros.
     */
    long[] clickTimes = null;// 日志点击时间

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        bindViews();
    }

    @Override
    public void initListener() {

    }

    /**
     * Looks up each row and registers this activity as its click listener, so every tap reaches
     * onClick, which tells the rows apart by view id. It must run after activity_setting is set as
     * the content view, since every lookup reads that layout.
     */
    private void bindViews() {
        StatusBarUtil.setStatusBarMode(this, 1);
        findViewById(R.id.tv_back).setOnClickListener(this);
        loadingDialogHelper = new DialogFactory();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        titleView.setText(getString(R.string.my_setting));


        //增加移动数据
        connectLayout = findViewById(R.id.layout_view_recorder_settings_connect);//connect mobile data
        // The data row and the language row are forced visible here, whatever the layout declares.
        connectLayout.setVisibility(View.VISIBLE);
        mobileDataSwitch = findViewById(R.id.iv_recorder_settings_connect);//connect mobile data
        mobileDataSwitch.setOnClickListener(this);
        //语言设置
        languageItem = findViewById(R.id.cil_settings_language);
        languageItem.setVisibility(View.VISIBLE);
        languageItem.setOnClickListener(this);
        //帮助
        helpItem = findViewById(R.id.cil_settings_help);
        helpItem.setOnClickListener(this);
        //清除缓存
        clearCacheItem = findViewById(R.id.cil_settings_clear);
        clearCacheItem.setOnClickListener(this);
        //支持设备列表
        CommonItemLayout connectList = findViewById(R.id.cil_settings_connect_list);//connect list
        //关于
        aboutItem = findViewById(R.id.cil_settings_about);
        aboutItem.setOnClickListener(this);
        //日志
        logView = findViewById(R.id.tv_log);
        logInfoItem = findViewById(R.id.cil_settings_loginfo);
        logInfoItem.setOnClickListener(this);
    }

    //显示缓存大小
    private void updateCacheSize() {
        clearCacheItem.setRightTextVisibility(View.VISIBLE);

        // Stays empty when the cache folder is missing or measuring it throws. The empty text is
        // then shown as "0.00MB", the same string showClearCacheDialog treats as nothing to clear.
        String cacheSize = "";
        File file = new File(CacheManager.CACHE_ROOT_DIR);
        if (file.exists()) {
            try {
                cacheSize = FileSizeFormatter.getFolderSizeText(file.getAbsoluteFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearCacheItem.setRightText(TextUtils.isEmpty(cacheSize) ? "0.00MB" : cacheSize);
    }

    /**
     * Shows the stored language code as its native name; the default is "zh", and the code is
     * written by SwitchAppLanuageActivity. A code not in the chain leaves the previous right text
     * in place.
     */
    private void updateLanguageText() {
        String lang = PrefsUtil.getString("app_lanuage", "zh");
        languageItem.setRightTextVisibility(View.VISIBLE);
        if (lang.equals("zh")) {
            languageItem.setRightText("简体中文");
        } else if (lang.equals("en")) {
            languageItem.setRightText("English");
        } else if (lang.equals("zh-hant")) {
            languageItem.setRightText("繁體中文");
        } else if (lang.equals("lt")) {
            languageItem.setRightText("lietuvių");
        } else if (lang.equals("et")) {
            languageItem.setRightText("Eesti");
        } else if (lang.equals("lv")) {
            languageItem.setRightText("latviešu");
        } else if (lang.equals("pl")) {
            languageItem.setRightText("Polski");
        } else if (lang.equals("ro")) {
            languageItem.setRightText("Română");
        } else if (lang.equals("ru")) {
            languageItem.setRightText("Pусский ");
        } else if (lang.equals("uk")) {
            languageItem.setRightText("Українськa ");
        } else if (lang.equals("sk")) {
            languageItem.setRightText("Slovenčina ");
        } else if (lang.equals("es")) {
            languageItem.setRightText("Español");
        } else if (lang.equals("de")) {
            languageItem.setRightText("Deutsche");
        } else if (lang.equals("it")) {
            languageItem.setRightText("Italiano");
        } else if (lang.equals("fr")) {
            languageItem.setRightText("Français");
        } else if (lang.equals("cs")) {
            languageItem.setRightText("Český");
        } else if (lang.equals("hu")) {
            languageItem.setRightText("Magyar");
        }

    }


    /**
     * Reads the real data state from NetworkUtil, caches it for toggleMobileData and picks the
     * open or closed switch icon to match.
     */
    private void updateMobileDataStatus() {
        mobileDataEnabled = NetworkUtil.isMobileDataEnabled(SettingActivity.this);
        Logger.logError("llcTest1019", "-------getMobileDataStatus:" + mobileDataEnabled);
        if (mobileDataEnabled) {
            mobileDataSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.switch_btn_open));
        } else {
            mobileDataSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.switch_btn_close));
        }
    }

    private void toggleMobileData() {
        // Requests the opposite of the cached state, and the flag and icon flip only on success,
        // so after a failed call they still show the last known state. Example: cached false, the
        // call returns true, the flag becomes true and the open icon is shown.
        boolean success = NetworkUtil.setMobileDataEnabled(SettingActivity.this, !mobileDataEnabled);
        Logger.logError("llcTest1019", "-------setMobileDataEnabled:" + success);
        if (success) {
            mobileDataEnabled = !mobileDataEnabled;
            mobileDataSwitch.setImageDrawable(getResources().getDrawable(mobileDataEnabled ? R.mipmap.switch_btn_open : R.mipmap.switch_btn_close));
        }
    }


    /**
     * Each return to this screen re-reads the language, cache size and data state, so a change
     * made in the language picker or in system settings shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //语言设置
        updateLanguageText();
        updateCacheSize();
        //设备连接开关状态
        PrefsUtil.getBoolean("auto_connect_recorder", true);
        updateMobileDataStatus();


    }

    //显示清除缓存弹框
    public void showClearCacheDialog() {
        // Skips the dialog when the row already reads "0.00MB". updateCacheSize shows that text
        // for an empty or absent cache, and the clearing thread writes it after a delete.
        if (clearCacheItem.getRightText().equals("0.00MB")) {
            return;
        }
        // The dialog is built once and kept; later taps only show it again.
        if (alertDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.my_clear_cache_alert));
            // The negative slot carries the OK label and starts clearing, while the positive slot
            // carries Cancel and only dismisses.
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The progress dialog cannot be cancelled, so the user cannot interact while
                    // the folder is deleted on a worker thread.
                    final ProgressDialog progressDialog = loadingDialogHelper.createSpinnerDialog(SettingActivity.this);
                    progressDialog.setMessage(getString(R.string.my_clearing_cache));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    File file = new File(CacheManager.CACHE_ROOT_DIR);
                    if (file.exists()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread. The result is posted back with
                                // runOnUiThread because the toast, the row text and the progress
                                // dialog must be touched on the UI thread.
                                FileSizeFormatter.deleteFolder(file.getAbsolutePath(), true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SettingActivity.this, getString(R.string.my_clear_cache_hint), Toast.LENGTH_SHORT).show();
                                        // Writes the empty marker directly instead of measuring
                                        // again, so a later tap on the row does nothing until
                                        // onResume measures the folder.
                                        clearCacheItem.setRightText("0.00MB");
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.createPromptDialog();
            // Unlike the progress dialog, this confirmation can be closed with back or with a tap
            // outside it.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        }
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Stays null for the cases that act in place and return. Only the cases that break set it
        // and reach the startActivity call at the end.
        Class target = null;
        switch (view.getId()) {
            case R.id.tv_back:
                //关闭当前返回界面
                finish();
                return;
            case R.id.iv_recorder_settings_connect:
                //移动数据开关
                toggleMobileData();
                return;
            case R.id.cil_settings_language:
                //切换语言
                target = SwitchAppLanuageActivity.class;
                break;
            case R.id.cil_settings_help:
                //帮助与反馈
                target = HelpActivity.class;
                break;
            case R.id.cil_settings_clear:
                //清除缓存
                showClearCacheDialog();
                return;
            case R.id.cil_settings_about:
                //关于
                target = AboutActivity.class;
                break;
            case R.id.cil_settings_loginfo:
                //日志
                target = LogActivity.class;
                break;
            case R.id.tv_title:
                if (clickTimes == null) {
                    clickTimes = new long[5];//初始化将右移位置及末尾都置为0
                }
                // Drops the oldest stamp and shifts the rest left, freeing the last slot for the
                // newest tap.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);//从第二位开始拷贝，之后的位置全部前移一位
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Triggers when the oldest of the five stamps is at most 2000 ms old. Example:
                // taps at 10000, 10400, 10800, 11200 and 11600 leave 10000 in slot 0, and 11600 -
                // 10000 = 1600 triggers. With fewer than five taps, slot 0 is still 0, so the
                // uptime since boot is compared instead.
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 2000) {//连续点击5次且时间差在2秒内，则触发
                    clickTimes = null;
                    logView.setVisibility(View.VISIBLE);
                    logInfoItem.setVisibility(View.VISIBLE);
                }
                return;
            default:
                return;
        }

        ActivityStack.startActivity(this, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the ids that bindViews looks up already
        // resolve if initView runs during the base class's creation.
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }
}
