/*
 * Wraps an inflated bar holding a share button and a delete button and forwards their clicks to
 * one OnEditListener. Each enable setter swaps the matching button's enabled or disabled image and
 * turns its click area on or off; setEnable does both buttons at once. Clicks that arrive before a
 * listener is set are dropped.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;

public class EditLayout extends LinearLayout {
    public EditLayout(Context context) {
        super(context);
        initView(context);
    }

    public EditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RelativeLayout shareLayout;
    public RelativeLayout deleteLayout;
    public TextView shareText;
    public TextView deleteText;
    private OnEditListener editListener;


    private void initView(Context context) {

        View popView = LayoutInflater.from(context).inflate(R.layout.pop_edit, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(popView, layoutParams);

        shareText = popView.findViewById(R.id.tv_share);
        deleteText = popView.findViewById(R.id.tv_delete);
        deleteLayout = popView.findViewById(R.id.rl_delete);
        shareLayout = popView.findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener == null) {
                    return;
                }
                editListener.onShare();
            }
        });
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener == null) {
                    return;
                }
                editListener.onDelete();

            }
        });

    }



    public void setDeleteEnable(boolean enable) {
        deleteText.setBackgroundResource(enable ? R.mipmap.delete_enable_true : R.mipmap.delete_enable_false);
        // A disabled layout performs no click, so onDelete is not called while delete is disabled.
        deleteLayout.setEnabled(enable);
    }

    /**
     * Changes both buttons together, while setShareEnable and setDeleteEnable each change one.
     */
    public void setEnable(boolean enable) {
        shareText.setBackgroundResource(enable ? R.mipmap.share_enable_true : R.mipmap.share_enable_false);
        deleteText.setBackgroundResource(enable ? R.mipmap.delete_enable_true : R.mipmap.delete_enable_false);
        shareLayout.setEnabled(enable);
        deleteLayout.setEnabled(enable);

    }

    public void setOnEditListener(OnEditListener listener) {
        // Null is ignored, so passing null cannot clear a listener that is already set.
        if (listener == null) {
            return;
        }
        this.editListener = listener;
    }

    public void setShareEnable(boolean enable) {
        shareText.setBackgroundResource(enable ? R.mipmap.share_enable_true : R.mipmap.share_enable_false);
        shareLayout.setEnabled(enable);
    }

    public interface OnEditListener {
        void onShare();

        void onDelete();
    }
}
