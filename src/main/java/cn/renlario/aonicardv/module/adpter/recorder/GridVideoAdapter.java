/*
 * Shows recorder videos as a grid of fixed-size cells whose size comes from the screen width, with
 * each thumbnail and its resolution and time labels read from a local cache file for that video.
 * Selection state lives on each VideoBean's check flag: a user press on a cell's check box sets
 * the flag and posts an ItemCheckedEvent, while taps and long presses go to listeners set by the
 * caller. Select-all and edit-mode changes arrive as EventBus events and apply only while the
 * fragment is visible, so register must be called before they can arrive and unregister when the
 * adapter is done.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.GlideRequest;
import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.ui.recorder.RecorderVideoFragment;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid adapter for videos under RecorderVideoFragment. Layout, selection and thumbnail loading
 * follow the same rules as RecorderUrgentVideoAdapter.
 */
public class GridVideoAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this empty default with the caller's list, so adapter and caller
     * share one list object that setVideos later refills in place.
     */
    private List<VideoBean> videos = new ArrayList<>();
    private RecorderVideoFragment fragment;
    private CheckedChangeListener itemClickListener;
    private ItemClickListener itemLongClickListener;

    private int spanCount;
    private int availableWidth; // 表示出去padding及其他尺寸后，图片可用的宽度
    private int spacing;
    /**
     * Cell width in pixels, fixed at construction; cell height is derived from it at a 16:9 ratio
     * on each bind.
     */
    private int itemSize;
    /**
     * Changed only by an EditModeEvent received while the fragment is visible; decides whether
     * check boxes show and whether taps toggle the mask.
     */
    private boolean selectMode;

    public GridVideoAdapter(List<VideoBean> videos, RecorderVideoFragment fragment, int column) {
        this.videos = videos;
        this.fragment = fragment;
        this.spanCount = column;

        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.dp_15);
        int marginRight = fragment.getResources().getDimensionPixelSize(R.dimen.dp_220);
        int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
        availableWidth = screenWidth - padding - marginRight;
        spacing = fragment.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Integer division. For example, an available width of 1000 px, spacing of 20 px and 4
        // columns give (1000 - 80) / 4 = 230 px per cell. The subtracted spacing makes room for
        // the left margin each cell gets in onBindViewHolder. A column count of zero makes this
        // division throw ArithmeticException.
        itemSize = (availableWidth - spanCount * spacing) / spanCount;
    }

    /**
     * Without this call neither onMessageEvent handler receives events; pair each call with
     * unregister.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void setItemClickListener(CheckedChangeListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }


    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a video when the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GridVideoViewHolder gridVideoViewHolder = (GridVideoViewHolder) holder;
        // The cast requires the RecyclerView to use a GridLayoutManager; size and margins are
        // rewritten on every bind, so recycled cells never keep old values.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemSize;
        // With a 230 px width this gives 230 * 9 / 16 = 129 px after integer division.
        layoutParams.height = itemSize * 9 / 16;
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;

        // Metadata comes from the cached thumbnail file rather than the video; when none is found
        // both labels are hidden.
        CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(
                CacheManager.getCachePath(videos.get(position).getPath()));
        if (info != null) {
            String resolution = info.resolution;
            String fileTime = info.file_time;
            if (resolution != null) {
                // Keeps the text after the last 'x' and appends "P", so "1920x1080" becomes
                // "1080P"; with no 'x' the whole string is kept.
                String newResolution = resolution.substring(resolution.lastIndexOf("x") + 1, resolution.length()) + "P";
                gridVideoViewHolder.resolutionText.setVisibility(View.VISIBLE);
                gridVideoViewHolder.resolutionText.setText(newResolution);
            } else {
                gridVideoViewHolder.resolutionText.setVisibility(View.GONE);
            }
            if (fileTime != null) {
                gridVideoViewHolder.timeText.setVisibility(View.VISIBLE);
                gridVideoViewHolder.timeText.setText(fileTime);
            } else {
                gridVideoViewHolder.timeText.setVisibility(View.GONE);
            }
        } else {
            gridVideoViewHolder.resolutionText.setVisibility(View.GONE);
            gridVideoViewHolder.timeText.setVisibility(View.GONE);
        }

        // The listener is attached before the setChecked calls below, which also fire it; the
        // isPressed check lets only a real user press change the bean flag and post an event. The
        // position used is the one captured at bind time.
        gridVideoViewHolder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (gridVideoViewHolder.selectBox.isPressed()) {
                    videos.get(position).setCheck(isChecked);
                    ItemCheckedEvent msg = new ItemCheckedEvent(isChecked, videos.size());
                    EventBus.getDefault().post(msg);
                }
            }
        });
        // The mask mirrors the bean flag each time the cell is bound.
        if (videos.get(position).isCheck()) {
            gridVideoViewHolder.selectBox.setChecked(true);
            gridVideoViewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            gridVideoViewHolder.selectBox.setChecked(false);
            gridVideoViewHolder.maskView.setVisibility(View.GONE);
        }
        if (selectMode) {
            gridVideoViewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
            // Only the box is unchecked here; bean flags are reset when an EditModeEvent
            // arrives.
            gridVideoViewHolder.selectBox.setChecked(false);
            gridVideoViewHolder.selectBox.setVisibility(View.GONE);
        }
        gridVideoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // A tap in select mode toggles only the mask; any change to the bean flag is
                    // left to itemClickListener, which receives the check box and position.
                    if (gridVideoViewHolder.maskView.getVisibility() == View.GONE) {
                        gridVideoViewHolder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        gridVideoViewHolder.maskView.setVisibility(View.GONE);
                    }
                }
                if (itemClickListener != null) {
                    itemClickListener.onCheckChanged(gridVideoViewHolder.selectBox, position, selectMode);
                }
            }
        });
        gridVideoViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(v, position, selectMode);
                }
                // Returning true consumes the long press so no click is delivered after it.
                return true;
            }
        });
        String cachePath = CacheManager.getCachePath(videos.get(position).getPath());
        File file = new File(cachePath);
        // The load status records whether a cached thumbnail was present at this bind; when it is
        // missing the placeholder is shown, and a later rebind picks the file up once it exists.
        if (file.exists()) {
            videos.get(position).setLoadStatus(true);
            GlideRequest<Drawable> requestBuilder = GlideApp.with(fragment.getContext()).load(file);
            requestBuilder.placeholder(R.mipmap.image_loading);
            requestBuilder.into(gridVideoViewHolder.thumbnail);
        } else {
            videos.get(position).setLoadStatus(false);
            gridVideoViewHolder.thumbnail.setImageResource(R.mipmap.image_loading);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new GridVideoViewHolder(view);
    }

    /**
     * Looks up a cell's views once per inflated layout so binds reuse them.
     */
    public class GridVideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView resolutionText;
        public TextView timeText;
        public CheckBox selectBox;
        public View maskView;

        public GridVideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video);
            resolutionText = itemView.findViewById(R.id.tv_resolution);
            timeText = itemView.findViewById(R.id.tv_time);
            selectBox = itemView.findViewById(R.id.cb_select);
            maskView = itemView.findViewById(R.id.mask);
        }
    }

    /**
     * Delivered on the main thread, which notifyDataSetChanged requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Applies only when the fragment's page is the one shown; sets every video's check flag to
        // the event value.
        if (videos != null && fragment.getUserVisibleHint()) {
            for (VideoBean video : videos) {
                video.setCheck(event.checked);
            }
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        // Events reaching a fragment whose page is not shown are ignored, so another page's edit
        // mode does not leak here.
        if (!fragment.getUserVisibleHint()) {
            return;
        }
        selectMode = event.enabled;
        // Entering or leaving edit mode clears every check flag, so no selection carries over
        // between sessions.
        for (VideoBean video : videos) {
            video.setCheck(false);
        }
        notifyDataSetChanged();
    }


    /**
     * A null or empty argument is ignored and the grid keeps its current videos; otherwise the
     * contents are copied into the shared list and the whole grid is redrawn.
     */
    public void setVideos(List<VideoBean> videos) {
        if (videos != null) {
            if (videos.size() > 0) {
                this.videos.clear();
                this.videos.addAll(videos);
                notifyDataSetChanged();
            }
        }
    }
}
