/*
 * Bar with download, delete and share actions; it inflates its layout and adds it as this
 * LinearLayout's child. A tap on each action's container goes to the matching method of a single
 * OnEditListener. setEnable swaps the three icons between enabled and disabled images and switches
 * click handling on the containers on or off together. The views are public fields, so callers can
 * change them directly.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.R;

public class RecorderEditLayout extends LinearLayout {

    /**
     * Set once in initView and never reassigned, so callers can hold references to these views.
     */
    public LinearLayout downloadLayout;
    public LinearLayout deleteLayout;
    public LinearLayout shareLayout;
    public TextView downloadText;
    public TextView deleteText;
    public TextView shareText;
    private OnEditListener editListener;

    public RecorderEditLayout(Context context) {
        super(context);
        initView(context);
    }

    public RecorderEditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecorderEditLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor so the views and click handlers exist however the layout is
     * created.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_recorder_edit, null);
        // The layout was inflated without a parent, which drops its root params, so explicit
        // MATCH_PARENT params are given here to fill this view.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        downloadText = view.findViewById(R.id.tv_download);
        deleteText = view.findViewById(R.id.tv_delete);
        shareText = view.findViewById(R.id.tv_share);
        downloadLayout = view.findViewById(R.id.rl_download);
        deleteLayout = view.findViewById(R.id.rl_delete);
        shareLayout = view.findViewById(R.id.rl_share);

        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (editListener == null) {
                    return;
                }
                editListener.onDownload();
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

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener == null) {
                    return;
                }
                editListener.onShare();
            }
        });
    }

    /**
     * The images go on the text views, while enabling changes the containers; disabled views
     * receive no clicks, so the listener is never called while the bar is disabled.
     */
    public void setEnable(boolean isEnable) {
        if (isEnable) {
            downloadText.setBackgroundResource(R.mipmap.download_enable_true);
            deleteText.setBackgroundResource(R.mipmap.delete_enable_true);
            shareText.setBackgroundResource(R.mipmap.share_enable_true);
        } else {
            downloadText.setBackgroundResource(R.mipmap.download_enable_false);
            deleteText.setBackgroundResource(R.mipmap.delete_enable_false);
            shareText.setBackgroundResource(R.mipmap.share_enable_false);
        }
        downloadLayout.setEnabled(isEnable);
        deleteLayout.setEnabled(isEnable);
        shareLayout.setEnabled(isEnable);
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (onEditListener == null) {
            return;
        }
        this.editListener = onEditListener;
    }

    public interface OnEditListener {
        void onDownload();

        void onDelete();

        void onShare();
    }
}
