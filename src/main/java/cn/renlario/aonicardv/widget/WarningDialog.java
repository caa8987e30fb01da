/*
 * A dialog that cannot be cancelled, showing one warning message and an ok button. Callers reach
 * the button through the public okButton field to attach their own handler.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.ColorResUtils;

public class WarningDialog extends Dialog {

    private TextView warningText;
    public TextView okButton;

    public WarningDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_warning);
        setCanceledOnTouchOutside(false);
        // Neither back nor a touch outside closes the dialog, so it stays open until code closes
        // it, for example a handler on okButton.
        setCancelable(false);
        warningText = findViewById(R.id.tv_warning_word);
        okButton = findViewById(R.id.tv_ok);
    }

    /**
     * Returns this so the text can be set in a chain right after construction.
     */
    public WarningDialog setWarning(String warning){
        warningText.setText(warning);
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (hasFocus && window != null) {
            View decorView = window.getDecorView();
            // When the window gains focus with a zero width or height, a new layout pass is
            // requested so that the content gets measured.
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout();
                ColorResUtils.log("重新布局");
            }
        }
    }
}
