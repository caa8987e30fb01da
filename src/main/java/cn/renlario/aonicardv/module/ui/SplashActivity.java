/*
 * Shows the splash screen and, once the four location and storage permissions are held, moves on
 * to the next screen. With them already granted, the move is posted on the inherited handler for
 * 2000 ms; otherwise askPermissions requests them and moves on only if a recheck passes after a
 * grant. A denial closes the splash instead.
 */
package cn.renlario.aonicardv.module.ui;

import android.Manifest;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.PermissionChecker;
import cn.renlario.aonicardv.util.PrefsUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 启动页面活页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Filled only when a request is needed; askPermissions reads it, so it must be set before that
     * call.
     */
    private String[] permissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        if(PermissionChecker.hasPermissions(SplashActivity.this)){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 2000);
        }else{
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            askPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the 2000 ms drops the pending move on.
        handler.removeCallbacksAndMessages(null);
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

    public void askPermissions() {
        XXPermissions request = XXPermissions.with(this);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        // The grant callback can report a partial grant, so the full check runs
                        // again; if it fails, the screen stays with no further step.
                        if (PermissionChecker.hasPermissions(SplashActivity.this)) {
                            goToMain();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // Any denial, whatever the never flag says, closes the splash without
                        // routing.
                        SplashActivity.this.finish();
                    }
                });
    }

    /**
     * The guide on first launch, then privacy until it is agreed, then MainActivity. finish()
     * ensures Back from the next screen does not return to the splash.
     */
    private void goToMain() {
        // Worked defaults: on a fresh install is_load_guide_page reads true, giving GuideActivity;
        // once GuideActivity.jump stores false, a missing is_agree_privacy reads false and gives
        // PrivacyActivity.
        ActivityStack.startActivity(this, PrefsUtil.getBoolean("is_load_guide_page", true) ? GuideActivity.class : PrefsUtil.getBoolean("is_agree_privacy", false) ? MainActivity.class : PrivacyActivity.class);
        finish();
    }

}
