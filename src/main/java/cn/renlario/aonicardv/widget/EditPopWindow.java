/*
 * A popup offering share and delete actions, built at once by the constructor from the pop_edit
 * layout. Clicks on either row are passed to a single EditActionListener stored by setListener;
 * until one is stored, clicks do nothing. The enable and visibility setters only restyle the
 * inflated views and toggle their state, so they can be called at any time after construction.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class EditPopWindow extends PopupWindow {
    /**
     * Kept only so initViews can inflate the layout.
     */
    private Context context;
    public RelativeLayout shareLayout;
    public RelativeLayout deleteLayout;
    public TextView shareText;
    public TextView deleteText;
    /**
     * Stays null until setListener receives a non-null value, and both click handlers check it on
     * every click.
     */
    private EditActionListener listener;

    public EditPopWindow(int width, int height, Context context) {
        super(width,height);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_edit,null);
        setContentView(contentView);
        setAnimationStyle(R.style.EditPopWindowStyle);
        shareText = contentView.findViewById(R.id.tv_share);
        deleteText = contentView.findViewById(R.id.tv_delete);
        deleteLayout = contentView.findViewById(R.id.rl_delete);
        shareLayout = contentView.findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives before setListener is dropped instead of throwing.
                if (listener == null) {
                    return;
                }
                listener.onShare();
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
    }

    /**
     * Disables delete alone. It swaps the icon to the disabled drawable and disables both the text
     * and its row, so clicks stop reaching onDelete.
     */
    public void setDeleteEnabled(boolean enabled) {
        deleteText.setBackgroundResource(enabled ? R.mipmap.delete_enable_true : R.mipmap.delete_enable_false);
        deleteText.setEnabled(enabled);
        deleteLayout.setEnabled(enabled);
    }

    /**
     * Applies one state to share and delete together. Share uses the remove drawables and delete
     * uses the delete drawables.
     */
    public void setButtonsEnabled(boolean isEnable) {
        shareText.setBackgroundResource(isEnable ? R.mipmap.remove_enable_true : R.mipmap.remove_enable_false);
        deleteText.setBackgroundResource(isEnable ? R.mipmap.delete_enable_true : R.mipmap.delete_enable_false);
        shareText.setEnabled(isEnable);
        shareLayout.setEnabled(isEnable);
        deleteText.setEnabled(isEnable);
        deleteLayout.setEnabled(isEnable);
    }

    public void setListener(EditActionListener listener) {
        // A null argument is ignored, so a listener that is already stored cannot be cleared this
        // way.
        if (listener == null) {
            return;
        }
        this.listener = listener;
    }

    public void setShareEnabled(boolean isEnable) {
        shareText.setBackgroundResource(isEnable ? R.mipmap.remove_enable_true : R.mipmap.remove_enable_false);
        shareText.setEnabled(isEnable);
        shareLayout.setEnabled(isEnable);
    }

    public void setShareVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the row gives up its space in the layout.
        shareLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public interface EditActionListener {
        void onShare();
        void onDelete();
    }

}
