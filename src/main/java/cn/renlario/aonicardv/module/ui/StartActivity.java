/*
 * Runs the same permission check and 2000 ms delay as SplashActivity, but its only destination is
 * MainActivity, with no guide or privacy screen in between.
 */
package cn.renlario.aonicardv.module.ui;

import android.Manifest;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.PermissionChecker;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class StartActivity extends BaseActivity {

    private LinearLayout llRootStart;
    /**
     * Set only before askPermissions is called; on the delayed path it stays null.
     */
    private String[] permissions;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        llRootStart = findViewById(R.id.ll_root_start);
        // With all permissions held, the move to MainActivity runs on the inherited handler after
        // 2000 ms.
        if(PermissionChecker.hasPermissions(StartActivity.this)){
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
                        // Checked again because a grant may cover only part of the list; on
                        // failure the screen stays.
                        if (PermissionChecker.hasPermissions(StartActivity.this)) {
                            goToMain();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // Any denial ends this activity without opening MainActivity.
                        StartActivity.this.finish();
                    }
                });
    }

    private void goToMain() {
        // finish() after starting MainActivity keeps Back there from returning to this screen.
        ActivityStack.startActivity(this, MainActivity.class);
        finish();
    }

}
