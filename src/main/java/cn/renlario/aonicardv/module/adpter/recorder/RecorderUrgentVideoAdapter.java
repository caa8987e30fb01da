/*
 * Binds recorder videos into a grid of fixed-size 16:9 cells and keeps each video's check flag,
 * check box and mask overlay in step. A touch on a box updates the bean and posts
 * ItemCheckedEvent. Thumbnail taps and long presses go to optional listeners with the position and
 * the current selectMode. Resolution and time labels come from metadata CacheManager reads for the
 * cached thumbnail, and the image comes only from that cache file. Between register() and
 * unregister(), EditModeEvent switches select mode and clears every flag, and CheckAllEvent sets
 * them all, but only while the fragment's page is shown.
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
import cn.renlario.aonicardv.module.ui.recorder.RecorderUrgentVideoFragment;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid adapter for video thumbnails. Cell size is fixed in the constructor, and the resolution
 * label comes from the cached thumbnail's EXIF data.
 */
public class RecorderUrgentVideoAdapter extends RecyclerView.Adapter {

    /**
     * Replaced in the constructor by the caller's list, which is then held by reference and
     * refilled by setData.
     */
    private List<VideoBean> videos = new ArrayList<>();
    /**
     * Receives every thumbnail tap; when null, a tap only flips the mask in select mode.
     */
    private CheckedChangeListener itemClickListener;
    /**
     * Receives long presses; when null, the press is still consumed.
     */
    private ItemClickListener itemLongClickListener;

    /**
     * Gives resources and context, and its getUserVisibleHint gates both event handlers.
     */
    private RecorderUrgentVideoFragment fragment;

    /**
     * Zero columns make the itemSize division throw ArithmeticException.
     */
    private int spanCount;
    private int availableWidth; // 表示出去padding及其他尺寸后，图片可用的宽度
    private int spacing;
    /**
     * Cell width in pixels, fixed at construction; binding derives the height from it.
     */
    private int itemSize;
    /**
     * Set only by EditModeEvent; read in binding and passed to both listeners.
     */
    private boolean selectMode;

    /**
     * The fragment must be attached, since its resources are read for sizing.
     */
    public RecorderUrgentVideoAdapter(List<VideoBean> videos, RecorderUrgentVideoFragment fragment, int column) {
        this.videos = videos;
        this.fragment = fragment;
        this.spanCount = column;

        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.dp_15);
        int marginRight = fragment.getResources().getDimensionPixelSize(R.dimen.dp_220);
        int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
        // Uses the full screen width minus dp_15 padding and the dp_220 right margin. It is
        // computed once.
        availableWidth = screenWidth - padding - marginRight;
        spacing = fragment.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // One spacing per column, because each cell has it as a left margin; e.g. (800 - 3 * 20) /
        // 3 = 246 px.
        itemSize = (availableWidth - spanCount * spacing) / spanCount;
    }

    /**
     * Pair with unregister(); registering the same instance twice makes EventBus throw.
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
        // Stops CheckAllEvent and EditModeEvent delivery; pair each register() with one call.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes order.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // All holders come from onCreateViewHolder, so this cast holds.
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // This cast assumes a GridLayoutManager.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemSize;
        // 16:9; 246 wide gives 138 high after integer division.
        layoutParams.height = itemSize * 9 / 16;
        // Left margins space the columns, and bottom margins space the rows.
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;

        // Returns null when no cached thumbnail info is available, and then both labels are
        // hidden.
        CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(
                CacheManager.getCachePath(videos.get(position).getPath()));
        if (info != null) {
            // Each field is tested on its own, so one label can show while the other is hidden.
            String resolution = info.resolution;
            String fileTime = info.file_time;
            if (resolution != null) {
                // "1920x1080" becomes "1080P"; with no "x" the whole string gets "P" appended.
                String newResolution = resolution.substring(resolution.lastIndexOf("x") + 1, resolution.length()) + "P";
                videoViewHolder.resolutionText.setVisibility(View.VISIBLE);
                videoViewHolder.resolutionText.setText(newResolution);
            } else {
                videoViewHolder.resolutionText.setVisibility(View.GONE);
            }
            if (fileTime != null) {
                videoViewHolder.timeText.setVisibility(View.VISIBLE);
                // file_time is shown as stored, whereas the photo adapter derives the time from
                // the file name.
                videoViewHolder.timeText.setText(fileTime);
            } else {
                videoViewHolder.timeText.setVisibility(View.GONE);
            }
        } else {
            // Every branch sets both visibilities, so a recycled holder never shows another
            // video's labels.
            videoViewHolder.resolutionText.setVisibility(View.GONE);
            videoViewHolder.timeText.setVisibility(View.GONE);
        }

        // Replaced before the setChecked calls below, so a recycled holder's old listener for
        // another position is not the one fired.
        videoViewHolder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores the setChecked calls made during binding; only a touch updates the bean
                // and posts ItemCheckedEvent.
                if (videoViewHolder.selectBox.isPressed()) {
                    videos.get(position).setCheck(isChecked);
                    // Sends the new state and the total count of videos.
                    ItemCheckedEvent msg = new ItemCheckedEvent(isChecked, videos.size());
                    // This adapter does not subscribe to ItemCheckedEvent, so only other bus
                    // subscribers see it.
                    EventBus.getDefault().post(msg);
                }
            }
        });
        // The mask follows the bean flag on every bind, undoing a mask flipped by a tap alone.
        if (videos.get(position).isCheck()) {
            videoViewHolder.selectBox.setChecked(true);
            videoViewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.selectBox.setChecked(false);
            videoViewHolder.maskView.setVisibility(View.GONE);
        }
        // Runs after the block above, so outside select mode a checked video keeps its mask while
        // its box is unchecked and hidden.
        if (selectMode) {
            videoViewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
            // Hidden boxes are unchecked. The bean flags are cleared by the EditModeEvent handler.
            videoViewHolder.selectBox.setChecked(false);
            videoViewHolder.selectBox.setVisibility(View.GONE);
        }
        videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // The mask is flipped in the view only; the click listener receives the box
                    // and selectMode.
                    if (videoViewHolder.maskView.getVisibility() == View.GONE) {
                        videoViewHolder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.maskView.setVisibility(View.GONE);
                    }
                }
                // Called after any mask flip, with the box itself rather than its checked state.
                if (itemClickListener != null) {
                    itemClickListener.onCheckChanged(videoViewHolder.selectBox, position, selectMode);
                }
            }
        });
        videoViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(v, position, selectMode);
                }
                // Consumes the long press so no click is also delivered.
                return true;
            }
        });
        // Checked on each bind, so a cache file that appears later is used when the cell rebinds.
        String cachePath = CacheManager.getCachePath(videos.get(position).getPath());
        File file = new File(cachePath);
        // Unlike RecorderPhotoAdapter, an empty cache file is loaded as is, with no URL fallback.
        if (file.exists()) {
            // loadStatus records only that the cache file exists, whatever its size.
            videos.get(position).setLoadStatus(true);
            // fragment.getContext() is null when the fragment is detached, so binding relies on it
            // being attached.
            GlideRequest<Drawable> requestBuilder = GlideApp.with(fragment.getContext()).load(file);
            requestBuilder.placeholder(R.mipmap.image_loading);
            // into() starts the load after Glide clears any earlier request on this ImageView,
            // which matters for recycled holders.
            requestBuilder.into(videoViewHolder.thumbnail);
        } else {
            videos.get(position).setLoadStatus(false);
            // Without a cache file, only the placeholder is set and no request is made.
            videoViewHolder.thumbnail.setImageResource(R.mipmap.image_loading);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives layout params from the
        // RecyclerView's layout manager, which binding casts.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Inner class, so each holder references its adapter; views are looked up once per holder.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView resolutionText;
        public TextView timeText;
        public CheckBox selectBox;
        public View maskView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // item_video must contain all five ids; a missing one leaves its field null and
            // binding throws NullPointerException.
            thumbnail = itemView.findViewById(R.id.iv_video);
            resolutionText = itemView.findViewById(R.id.tv_resolution);
            timeText = itemView.findViewById(R.id.tv_time);
            selectBox = itemView.findViewById(R.id.cb_select);
            maskView = itemView.findViewById(R.id.mask);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Ignored unless the fragment's page is the one shown; checks or unchecks every video.
        if (videos != null && fragment.getUserVisibleHint()) {
            for (VideoBean video : videos) {
                video.setCheck(event.checked);
            }
            // Rebinds every cell so boxes and masks show the new flags.
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        // While another page is shown, this adapter keeps its mode and its check flags.
        if (!fragment.getUserVisibleHint()) {
            return;
        }
        // Entering or leaving select mode always starts with nothing checked.
        selectMode = event.enabled;
        // Assumes videos is non-null, since it is iterated without a null test.
        for (VideoBean video : videos) {
            video.setCheck(false);
        }
        // The rebind shows or hides every box and clears every mask, since all flags are now
        // false.
        notifyDataSetChanged();
    }


    /**
     * Null or empty input leaves the current items unchanged. Otherwise the held list, the one
     * given to the constructor, is refilled in place.
     */
    public void setData(List<VideoBean> videos) {
        if (videos != null) {
            if (videos.size() > 0) {
                this.videos.clear();
                this.videos.addAll(videos);
                notifyDataSetChanged();
            }
        }
    }
}
