/*
 * Dialog built from a fixed layout, with one OK button that closes the dialog and opens the system
 * Wi-Fi settings screen; back presses can also close it.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.renlario.aonicardv.R;

public class WifiConnectDialog extends Dialog {
    public WifiConnectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        // Must run before findViewById, otherwise the button lookup returns null.
        setContentView(R.layout.diakog_connect_recorder_wifi);
        setCancelable(true);
        TextView tvOk = findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context, and none is set here, so the dialog expects an Activity context.
                dismiss();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
    }
}
