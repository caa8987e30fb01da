/*
 * Shows a list of VideoBean entries as a grid of thumbnails, each with a resolution label, a time
 * label, a checkbox and a selection mask. Videos arrive through setVideos. The owning
 * UrgentFragment supplies the context, the screen width and the albumItems list that decide each
 * cell's size. Each bean's check flag holds its selection: CheckAllEvent sets every flag,
 * EditModeEvent switches select mode, and user checkbox taps post ItemCheckedEvent. register must
 * come before those events are expected and unregister when the adapter is dropped; taps and long
 * presses go to the listeners from the setters.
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
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.ui.album.UrgentFragment;
import cn.renlario.aonicardv.util.PhotoGridHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrgentVideoAdapter extends RecyclerView.Adapter {
    private UrgentFragment fragment;
    private List<VideoBean> videos;
    /**
     * Written only from EditModeEvent; while false, bound checkboxes are hidden and unchecked.
     */
    private boolean selectMode;

    /**
     * Receives thumbnail taps with the checkbox, the bind-time position and the current mode; when
     * null, taps only toggle the mask in select mode.
     */
    private CheckedChangeListener clickListener;
    private ItemClickListener longClickListener;

    public UrgentVideoAdapter(UrgentFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the caller's list itself, so check flags set later are visible in the caller's beans.
     */
    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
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
        // A null list before setVideos yields an empty grid.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        // The cast requires a GridLayoutManager on the RecyclerView; the params are changed in
        // place and used at the next layout pass.
        ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        // Item types 0 and 2 take a full third of the width without side margins
        if (PhotoGridHelper.getPhotoItemType(fragment.albumItems, position) == 0
                || PhotoGridHelper.getPhotoItemType(fragment.albumItems, position) == 2) {
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3;
            params.height = (fragment.getResources().getDisplayMetrics().widthPixels / 3) * 9 / 16;
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            // With a 1080 px screen, type 0 and 2 cells get 360 px, while the others get 350 px
            // plus 5 px on each side, keeping each column 360 px; the height is 360 * 9 / 16 = 202
            // px for every cell.
            params.width = fragment.getResources().getDisplayMetrics().widthPixels / 3 - 10;
            params.height = (fragment.getResources().getDisplayMetrics().widthPixels / 3) * 9 / 16;
            params.leftMargin = 5;
            params.rightMargin = 5;
        }
        params.bottomMargin = 5;

        // The thumbnail comes from the local file at the bean's path, with the loading image until
        // decoding finishes.
        GlideRequest<Drawable> builder = GlideApp.with(fragment.getContext())
                .load(Uri.fromFile(new File(videos.get(position).getPath())));
        builder.placeholder(R.mipmap.image_loading);
        builder.into(h.videoIv);

        String resolution = videos.get(position).getResolution();
        String time = videos.get(position).getFileCreateTime();

        if (resolution != null) {
            // The text after the last 'x' plus "P", so "1280x720" becomes "720P"; with no 'x' the
            // whole string is kept and suffixed.
            resolution = resolution.substring(resolution.lastIndexOf("x") + 1, resolution.length()) + "P";
            h.resolutionTv.setVisibility(View.VISIBLE);
            h.resolutionTv.setText(resolution);
        } else {
            h.resolutionTv.setVisibility(View.GONE);
        }
        if (time != null) {
            // Drops the text before the first space but keeps the space, so "A B" becomes " B".
            time = time.substring(time.indexOf(" "), time.length());
            h.timeTv.setVisibility(View.VISIBLE);
            h.timeTv.setText(time);
        } else {
            h.timeTv.setVisibility(View.GONE);
        }

        // Binding calls setChecked below, which also reaches this listener, but the box is not
        // pressed then, so only user touches change the bean and post an ItemCheckedEvent with the
        // list size.
        h.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (h.selectCb.isPressed()) {
                    videos.get(position).setCheck(isChecked);
                    EventBus.getDefault().post(new ItemCheckedEvent(isChecked, videos.size()));
                }
            }
        });
        // The checkbox and the mask follow the bean's flag.
        if (videos.get(position).isCheck()) {
            h.selectCb.setChecked(true);
            h.mask.setVisibility(View.VISIBLE);
        } else {
            h.selectCb.setChecked(false);
            h.mask.setVisibility(View.GONE);
        }

        if (selectMode) {
            h.selectCb.setVisibility(View.VISIBLE);
        } else {
            // Leaving select mode clears the box only; the bean's flag and the mask stay as set
            // above.
            h.selectCb.setChecked(false);
            h.selectCb.setVisibility(View.GONE);
        }

        h.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // Only the mask flips here; the click listener decides what happens to the
                    // bean and the checkbox.
                    h.mask.setVisibility(h.mask.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                if (clickListener != null) {
                    clickListener.onCheckChanged(h.selectCb, position, selectMode);
                }
            }
        });

        h.videoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, position, selectMode);
                }
                // Consuming the long press stops a click from also firing.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating against the parent without attaching gives the RecyclerView layout params that
        // onBindViewHolder relies on.
        View videoView = inflater.inflate(R.layout.item_video, parent, false);
        return new ViewHolder(videoView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Events that arrive while the fragment is not added are dropped.
        if (!fragment.isAdded()) return;
        // Applies the event's flag to every bean, then redraws all cells.
        for (VideoBean video : videos) {
            video.setCheck(event.checked);
        }
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        if (!fragment.isAdded()) return;
        // Select mode follows the EditModeEvent flag, and all cells redraw.
        selectMode = event.enabled;
        notifyDataSetChanged();
    }

    /**
     * Registering the same adapter twice without unregistering makes EventBus throw.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Holds the cell's views, filled once in the constructor and reused across rebinds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video)
        public ImageView videoIv;
        @BindView(R.id.tv_resolution)
        public TextView resolutionTv;
        @BindView(R.id.tv_time)
        public TextView timeTv;
        @BindView(R.id.cb_select)
        public CheckBox selectCb;
        @BindView(R.id.mask)
        public View mask;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
