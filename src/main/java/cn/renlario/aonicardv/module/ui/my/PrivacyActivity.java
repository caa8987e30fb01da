/*
 * Privacy consent screen: it shows the policy text with a clickable, colored range that opens
 * PrivacyDetailActivity, plus disagree and agree buttons. Agreeing stores "is_agree_privacy" as
 * true, starts MainActivity and finishes this screen; disagreeing shows a privacy dialog that is
 * built once and reused. Every click passes through isFastDoubleClick, whose single static
 * timestamp is shared by the link and both buttons. The layout is set after super.onCreate, and
 * all views are looked up and wired directly in onCreate, since the init hooks here do nothing.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.widget.CustomDialog;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the 800 ms window spans every instance and every clickable element of this
     * screen.
     */
    private static long lastClickTime;

    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        TextView privacyTitleTv = findViewById(R.id.tv_privacy_title);
        privacyTitleTv.getPaint().setFakeBoldText(true);
        findViewById(R.id.tv_privacy_no_agree).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
        TextView contentTv = findViewById(R.id.tv_privacy_content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.privacy_content));
        // The range comes from string resources as character offsets into privacy_content, so each
        // translation marks its own span. A non-numeric value throws NumberFormatException, and
        // offsets beyond the text make setSpan throw. Example: start 10 and end 16 make characters
        // 10 to 15 clickable and colored.
        int privacyStart = Integer.parseInt(getResources().getString(R.string.privacy_start));
        int privacyEnd = Integer.parseInt(getResources().getString(R.string.privacy_end));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (!isFastDoubleClick()) {
                    startActivity(new Intent(PrivacyActivity.this, PrivacyDetailActivity.class));
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super.updateDrawState is not called, so the link takes its color from the
                // ForegroundColorSpan below and shows no underline.
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_content_special_color)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the pressed span from being tinted.
        contentTv.setHighlightColor(getResources().getColor(R.color.transparent));
        contentTv.setText(builder);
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

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: the first call compares against 0, so it never counts as a double click. A
        // click at 1000 ms followed by one at 1500 ms gives 500, which is under 800, so the second
        // is ignored. The timestamp is updated even for ignored clicks, so a third click at 2100
        // ms is also ignored, being 600 after 1500.
        long elapsed = time - lastClickTime;
        boolean isFastDoubleClick = elapsed < 800;
        lastClickTime = time;
        return isFastDoubleClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_no_agree: {
                if (!isFastDoubleClick()) {
                    // The dialog is built on the first disagree tap and reused afterwards.
                    if (dialog == null) {
                        CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(PrivacyActivity.this);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setAnimationStyle(-2);
                        dialogBuilder.setDimAmount(0.6F);
                        dialogBuilder.setCancelOnTouchOutside(false);
                        dialog = dialogBuilder.createPrivacyDialog();
                    }
                    dialog.show();
                }
                break;
            }

            case R.id.tv_privacy_agree: {
                if (!isFastDoubleClick()) {
                    PrefsUtil.putBoolean("is_agree_privacy", true);
                    startActivity(new Intent(this, MainActivity.class));
                    // Finishing removes the consent screen, so Back from MainActivity does not
                    // return to it.
                    finish();
                }
                break;
            }

            default:
                break;
        }
    }
}
