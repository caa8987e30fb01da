/*
 * A popup with download, delete and share actions, built by the constructor from the
 * pop_recorder_edit layout. Each row passes clicks to a single RecorderEditListener once
 * setListener has stored it; clicks before that are ignored. The share row's visibility starts
 * from the constructor flag and can later be changed with setShareVisible. setButtonsEnabled and
 * setShareIconEnabled swap icons and label colours and toggle whether the rows respond.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.ColorResUtils;

public class RecorderEditPopWindow extends PopupWindow {
    private Context context;
    public LinearLayout shareLayout;
    public LinearLayout downloadLayout;
    public LinearLayout deleteLayout;
    public TextView deleteText;
    public TextView deleteLabel;
    public TextView shareText;
    public TextView shareLabel;
    public TextView downloadText;
    private RecorderEditListener listener;
    /**
     * Holds the constructor flag so that initViews can read it when setting the share row's
     * visibility.
     */
    private boolean shareVisible = true;

    public RecorderEditPopWindow(int width, int height, Context context, boolean isShareVisible) {
        super(width,height);
        this.context = context;
        // Must be assigned before initViews runs, because initViews reads it.
        this.shareVisible = isShareVisible;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_recorder_edit,null);
        setContentView(contentView);
        setAnimationStyle(R.style.EditPopWindowStyle);
        downloadText = contentView.findViewById(R.id.tv_download);
        deleteText = contentView.findViewById(R.id.tv_delete);
        deleteLabel = contentView.findViewById(R.id.tv_delete_text);
        shareText = contentView.findViewById(R.id.tv_share);
        shareLabel = contentView.findViewById(R.id.tv_share_text);
        downloadLayout = contentView.findViewById(R.id.rl_download);
        deleteLayout = contentView.findViewById(R.id.rl_delete);
        shareLayout = contentView.findViewById(R.id.rl_share);

        // GONE removes the row from the layout instead of leaving a blank gap.
        shareLayout.setVisibility(shareVisible ? View.VISIBLE : View.GONE);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    // With no listener stored yet, the click is dropped.
                    return;
                }
                listener.onDownload();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onDelete();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onShare();
            }
        });
    }

    /**
     * Toggles all three actions: the download, delete and share icons, the delete and share label
     * colours, and every layout.
     */
    public void setButtonsEnabled(boolean enabled) {
        downloadText.setBackgroundResource(enabled ? R.mipmap.download_enable_true : R.mipmap.download_enable_false);
        deleteText.setBackgroundResource(enabled ? R.mipmap.delete_enable_true : R.mipmap.delete_enable_false);

        // Labels use recorder_edit_text_s while enabled and recorder_edit_text_n while disabled.
        deleteLabel.setTextColor(ColorResUtils.getColor(enabled ? R.color.recorder_edit_text_s : R.color.recorder_edit_text_n));
        shareText.setBackgroundResource(enabled ? R.mipmap.remove_enable_true : R.mipmap.remove_enable_false);

        shareLabel.setTextColor(ColorResUtils.getColor(enabled ? R.color.recorder_edit_text_s : R.color.recorder_edit_text_n));

        // Disabling the layouts is what stops clicks from reaching the listener; the icon and
        // colour swaps only change the look.
        shareLayout.setEnabled(enabled);
        downloadLayout.setEnabled(enabled);
        deleteLayout.setEnabled(enabled);
    }

    public void setListener(RecorderEditListener listener) {
        // Null is ignored, so a listener that is already stored cannot be removed.
        if (listener == null) {
            return;
        }
        this.listener = listener;
    }

    /**
     * Leaves shareLabel's colour unchanged, unlike setButtonsEnabled.
     */
    public void setShareIconEnabled(boolean isEnable) {
        shareText.setBackgroundResource(isEnable ? R.mipmap.remove_enable_true : R.mipmap.remove_enable_false);
        // Only the row is toggled; shareText keeps whatever enabled state it already had.
        shareLayout.setEnabled(isEnable);
    }

    public void setShareVisible(boolean isVisible) {
        // Overrides the isShareVisible choice made in the constructor.
        shareLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public interface RecorderEditListener {
        void onShare();
        void onDelete();
        void onDownload();
    }

}
