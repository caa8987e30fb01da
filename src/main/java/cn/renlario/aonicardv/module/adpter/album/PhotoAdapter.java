/*
 * Shows a list of PhotoBean entries as a grid of thumbnails, each with a resolution label, a time
 * label, a checkbox and a selection mask. Photos arrive through setPhotos. The owning
 * PhotoFragment supplies the context, the screen width and the sections list that decide each
 * cell's size. Selection lives in each bean's check flag: CheckAllEvent and EditModeEvent from the
 * default EventBus change it or the mode, and user checkbox taps post ItemCheckedEvent. register
 * must run before those events can arrive, and unregister must run when the adapter is discarded;
 * clicks and long clicks go to the listeners set by the two setters.
 */
package cn.renlario.aonicardv.module.adpter.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.GlideRequest;
import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.ui.album.PhotoFragment;
import cn.renlario.aonicardv.util.PhotoGridHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAdapter extends RecyclerView.Adapter {
    private PhotoFragment fragment;
    private List<PhotoBean> photos;
    /**
     * Changed only by EditModeEvent; while false, every bound checkbox is hidden and unchecked.
     */
    private boolean selectMode;

    /**
     * Gets each thumbnail tap with the checkbox, the bind-time position and the current mode;
     * while null, taps only flip the mask in select mode.
     */
    private CheckedChangeListener clickListener;
    private ItemClickListener longClickListener;

    public PhotoAdapter(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list itself, so check flags written later land in the caller's beans.
     */
    public void setPhotos(List<PhotoBean> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setClickListener(CheckedChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemCount() {
        // Before setPhotos the grid is empty rather than failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        // The cast requires the RecyclerView to use a GridLayoutManager; the layout params are
        // edited in place and take effect when the cell is laid out.
        ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        // Item types 0 and 2 take a full third of the width without side margins
        if (PhotoGridHelper.getPhotoItemType(fragment.sections, position) == 0
                || PhotoGridHelper.getPhotoItemType(fragment.sections, position) == 2) {
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3;
            params.height = (fragment.getResources().getDisplayMetrics().widthPixels / 3) * 9 / 16;
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            // On a 1080 px wide screen, type 0 and 2 cells are 360 px wide, while the others are
            // 350 px wide plus 5 + 5 margin, so every column still spans 360 px; all heights are
            // 360 * 9 / 16 = 202 px.
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3 - 10;
            params.height = (fragment.getResources().getDisplayMetrics().widthPixels / 3) * 9 / 16;
            params.leftMargin = 5;
            params.rightMargin = 5;
        }
        params.bottomMargin = 5;

        // The thumbnail is decoded from the local file at the bean's path, with the loading image
        // shown until it is ready.
        GlideRequest<Drawable> builder = GlideApp.with(fragment.getContext())
                .load(Uri.fromFile(new File(photos.get(position).getPath())));
        builder.placeholder(R.mipmap.image_loading);
        builder.into(h.photoIv);

        String resolution = photos.get(position).getResolution();
        String time = photos.get(position).getFileCreateTime();

        if (resolution != null) {
            // Keeps the text after the last 'x' and appends "P", so "1920x1080" becomes "1080P";
            // without an 'x' the whole string gets the suffix.
            resolution = resolution.substring(resolution.lastIndexOf("x") + 1, resolution.length()) + "P";
            h.resolutionTv.setVisibility(View.VISIBLE);
            h.resolutionTv.setText(resolution);
        } else {
            h.resolutionTv.setVisibility(View.GONE);
        }
        if (time != null) {
            // Keeps the text from the first space onward, space included, so "A B" shows as " B".
            time = time.substring(time.indexOf(" "), time.length());
            h.timeTv.setVisibility(View.VISIBLE);
            h.timeTv.setText(time);
        } else {
            h.timeTv.setVisibility(View.GONE);
        }

        // The setChecked calls below also fire this listener on a recycled holder, and isPressed
        // is false then, so only a user's touch updates the bean and posts an ItemCheckedEvent.
        h.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (h.selectCb.isPressed()) {
                    photos.get(position).setCheck(isChecked);
                    EventBus.getDefault().post(new ItemCheckedEvent(isChecked, photos.size()));
                }
            }
        });
        // The checkbox and the mask both mirror the bean's flag.
        if (photos.get(position).isCheck()) {
            h.selectCb.setChecked(true);
            h.mask.setVisibility(View.VISIBLE);
        } else {
            h.selectCb.setChecked(false);
            h.mask.setVisibility(View.GONE);
        }

        if (selectMode) {
            h.selectCb.setVisibility(View.VISIBLE);
        } else {
            // Outside select mode the checkbox is cleared, but the bean's flag and the mask keep
            // the state set above.
            h.selectCb.setChecked(false);
            h.selectCb.setVisibility(View.GONE);
        }

        h.photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // The tap only flips the mask; the bean and the checkbox are left to the click
                    // listener.
                    h.mask.setVisibility(h.mask.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                if (clickListener != null) {
                    clickListener.onCheckChanged(h.selectCb, position, selectMode);
                }
            }
        });

        h.photoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, position, selectMode);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing the parent without attaching gives the cell RecyclerView layout params, which
        // onBindViewHolder casts.
        View photoView = inflater.inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(photoView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Events that arrive while the fragment is detached are ignored.
        if (!fragment.isAdded()) return;
        // Sets the same flag on every bean, then rebinds all cells so the checkboxes and masks
        // follow.
        for (PhotoBean photo : photos) {
            photo.setCheck(event.checked);
        }
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        if (!fragment.isAdded()) return;
        // The EditModeEvent flag drives select mode. Every cell rebinds to show or hide its
        // checkbox.
        selectMode = event.enabled;
        notifyDataSetChanged();
    }

    /**
     * EventBus throws if the same adapter is registered twice without unregistering in between.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * The fields are filled in the constructor from the cell's views and are reused on each
     * rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_photo)
        public ImageView photoIv;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.tv_time)
        public TextView timeTv;
        @BindView(R.id.cb_select)
        public CheckBox selectCb;
        @BindView(R.id.mask)
        View mask;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
