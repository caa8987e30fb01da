/*
 * Builds two dialogs that share one custom theme: a privacy notice with a single confirm button,
 * and a prompt with a message plus confirm and cancel buttons. Callers set options through the
 * chained setters of CustomDialogBuilder and then call one create method. That method inflates the
 * layout, connects button taps to the stored listeners, and applies the cancel, dim, gravity and
 * animation settings to the window. The setters only store values, so they take effect only when
 * called before the create method. The buttons never dismiss the dialog themselves; a listener
 * gets the dialog and can do that.
 */
package cn.renlario.aonicardv.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * Thin Dialog subclass whose constructor only passes the activity and theme resource to Dialog;
 * all configuration happens in the nested builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps every option between the setter calls and a create call; each create call builds a
     * fresh dialog from the current values, so one builder can produce several dialogs.
     */
    public static class CustomDialogBuilder {
        private Activity activity;
        /**
         * Replaced on every create call; the button handlers read this field when tapped, so they
         * pass whichever dialog this builder created most recently.
         */
        private CustomDialog dialog;
        private LayoutInflater inflater;
        private View contentView;
        private CharSequence message;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * -1 means "not set" here and in backgroundColor and textColor; as an int colour, -1
         * equals opaque white (0xFFFFFFFF), so that colour cannot be applied through those two
         * fields.
         */
        private int backgroundRes = -1;
        private int backgroundColor = -1;
        /**
         * Applied only to the confirm button of the privacy dialog.
         */
        private int visibility = View.VISIBLE;
        private float textSize = -1;
        private int textColor = -1;
        private boolean cancelOnTouchOutside = true;
        private boolean cancelable = true;
        private int animationRes = -1;
        /**
         * 2f lies outside the valid 0..1 range and serves as the "not set" marker; the create
         * methods copy only values within 0..1.
         */
        private float dimAmount = 2f;
        /**
         * Passed to Window.setGravity by both create methods.
         */
        private int gravity = Gravity.CENTER;//默认居中

        /**
         * Assigned only by createPromptDialog, so it stays null until that method has run.
         */
        private TextView messageView;

        public CustomDialogBuilder(Activity activity) {
            this.activity = activity;
            // Fetched once from the activity and reused by both create methods.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 创建只有确定按钮的隐私弹框
         */

        @SuppressLint("InflateParams")
        public CustomDialog createPrivacyDialog() {
            dialog = new CustomDialog(activity, R.style.CD_Dialog_Theme);
            // Inflated without a parent, so the root's layout params from XML are dropped; the
            // window size set further down decides the dialog's size.
            contentView = inflater.inflate(R.layout.cd_dialog_privacy_content, null);
            TextView okBtn = contentView.findViewById(R.id.btn_ok);
            okBtn.setVisibility(visibility);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a positive listener, a tap does nothing and the dialog stays open.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            // FLAG_DIM_BEHIND darkens whatever lies behind the dialog window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // WRAP_CONTENT in both directions lets the window shrink to the inflated layout.
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            // The 2f default and any value below 0 or above 1 fail this check and leave dimAmount
            // as the theme set it, e.g. 0.5f passes and 1.5f is skipped.
            if (dimAmount != 2f && dimAmount >= 0f && dimAmount <= 1f) {
                attributes.dimAmount = dimAmount;
            }
            window.setGravity(gravity);
            // -1 means no custom style was given, so the theme's CD_Dialog_Anim animation is used.
            window.setWindowAnimations(animationRes == -1 ? R.style.CD_Dialog_Anim : animationRes);
            return dialog;
        }

        /**
         * 创建有确定和取消的tip框
         */

        @SuppressLint("InflateParams")
        public CustomDialog createPromptDialog() {
            dialog = new CustomDialog(activity, R.style.CD_Dialog_Theme);
            contentView = inflater.inflate(R.layout.cd_dialog_prompt_content, null);
            LinearLayout layoutDialog = contentView.findViewById(R.id.layout_dialog);
            // A background resource wins over a background colour when both are set; with neither
            // set, the layout keeps the background from its XML.
            if (backgroundRes != -1) {
                layoutDialog.setBackgroundResource(backgroundRes);
            } else if (backgroundColor != -1) {
                layoutDialog.setBackgroundColor(backgroundColor);
            }
            // Replaces the params from the layout file: full width of its parent, height fitting
            // its content.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutDialog.setLayoutParams(params);

            messageView = contentView.findViewById(R.id.content_prompt_message);
            // A null message shows empty text, because TextView treats null text as empty.
            messageView.setText(message);
            // setTextSize(float) reads the value in sp; -1 keeps the size from the layout.
            if (textSize != -1) {
                messageView.setTextSize(textSize);
            }
            if (textColor != -1) {
                messageView.setTextColor(textColor);
            }

            TextView okBtn = contentView.findViewById(R.id.btn_positive);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // Negative taps report BUTTON_NEGATIVE to negativeListener; if no listener is set,
            // nothing happens.
            TextView cancelBtn = contentView.findViewById(R.id.btn_negative);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            // Both cancel flags default to true, so back presses and outside taps close the dialog
            // unless switched off beforehand.
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            if (dimAmount != 2f && dimAmount >= 0f && dimAmount <= 1f) {
                attributes.dimAmount = dimAmount;
            }
            window.setGravity(gravity);
            window.setWindowAnimations(animationRes == -1 ? R.style.CD_Dialog_Anim : animationRes);
            return dialog;
        }

        /**
         * 设置弹框是否可以取消
         *
         * @param cancelable true:弹框可以取消
         */
        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置点击非dialog区域关闭弹框
         *
         * @param cancelOnTouchOutside true:可以点击非dialog区域关闭弹框
         */
        public CustomDialogBuilder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * 设置弹框的message内容
         *
         * @param message 弹框message内容
         */
        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 设置弹框出场消失进场动画
         *
         * @param animationRes 自定义动画
         */
        public CustomDialogBuilder setAnimationStyle(int animationRes) {
            // Passing -1 switches back to the default CD_Dialog_Anim style.
            this.animationRes = animationRes;
            return this;
        }

        /**
         * 设置Window透明度
         *
         * @param dimAmount 非dialog区域的透明度取值范围：0~1
         */
        public CustomDialogBuilder setDimAmount(float dimAmount) {
            // Values outside 0..1 are stored but ignored when the dialog is created.
            this.dimAmount = dimAmount;
            return this;
        }

        /**
         * 设置取消按钮监听器
         *
         * @param text     取消按钮内容（未使用）
         * @param listener 取消按钮监听器
         */
        public CustomDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * 设置确认按钮监听器
         *
         * @param text     确认按钮内容（未使用）
         * @param listener 确认按钮监听器
         */
        public CustomDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

    }
}
