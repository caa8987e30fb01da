/*
 * Binds recorder photos into a grid of fixed-size 16:9 cells and keeps each photo's check flag,
 * check box and mask overlay in step. A touch on a box updates the bean and posts
 * ItemCheckedEvent. Taps and long presses on the thumbnail go to optional listeners with the
 * position and the current selectMode. Between register() and unregister(), CheckAllEvent and
 * EditModeEvent change flags or mode, but only while the fragment's page is shown. Thumbnails come
 * from the cache file CacheManager names, and the file server URL is used when that file is empty.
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
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.k.AppSettings;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.ui.recorder.RecorderPhotoFragment;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.StringUtil;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid adapter for photo thumbnails. Cell size is fixed in the constructor from the screen width
 * and the column count, and selection follows CheckAllEvent and EditModeEvent events received while
 * registered.
 */
public class RecorderPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and refilled in place by setPhotos; positions captured by the listeners
     * index into it.
     */
    private List<PhotoBean> photos;
    /**
     * Supplies resources and context for sizing and image loading; its getUserVisibleHint gates
     * both event handlers.
     */
    private RecorderPhotoFragment fragment;
    /**
     * Receives every thumbnail tap; when null, a tap only flips the mask in select mode.
     */
    private CheckedChangeListener itemClickListener;
    /**
     * Receives long presses; when null, the long press is still consumed.
     */
    private ItemClickListener itemLongClickListener;

    /**
     * Column count; zero makes the itemSize division throw ArithmeticException.
     */
    private int spanCount;
    private int availableWidth; // 表示出去padding及其他尺寸后，图片可用的宽度
    /**
     * Pixel gap applied as every cell's left and bottom margin.
     */
    private int spacing;
    /**
     * Cell width in pixels, fixed at construction; binding derives the height from it.
     */
    private int itemSize;

    /**
     * Changed only by EditModeEvent; binding reads it for box visibility, and both listeners
     * receive it.
     */
    private boolean selectMode;

    /**
     * The fragment must be attached, because its resources are read here.
     */
    public RecorderPhotoAdapter(List<PhotoBean> photos, RecorderPhotoFragment fragment, int column) {
        this.photos = photos;
        this.fragment = fragment;
        this.spanCount = column;

        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.dp_15);
        int marginRight = fragment.getResources().getDimensionPixelSize(R.dimen.dp_220);
        int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
        // Uses the full screen width, not the RecyclerView's width, and is computed once, so a
        // later width change does not resize cells.
        availableWidth = screenWidth - padding - marginRight;
        // Every cell gets spacing as its left margin, so it is subtracted once per column; e.g.
        // availableWidth 800, spacing 20, 3 columns: (800 - 60) / 3 = 246 px.
        spacing = fragment.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // 有多列就有多少gap数
        itemSize = (availableWidth - spanCount * spacing) / spanCount;
    }

    /**
     * Pair with unregister(); EventBus throws if the same instance registers twice.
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
        // After this call, CheckAllEvent and EditModeEvent no longer reach the adapter; call it
        // once per register().
        EventBus.getDefault().unregister(this);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return photos == null ? 0 : photos.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not stay with a photo if the list changes order.
        return position;
    }


    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes PhotoViewHolder instances, so this cast holds for this
        // adapter's holders.
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        // Works only under a GridLayoutManager; any other layout manager makes this cast throw
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemSize;
        // 16:9 cell; a width of 246 gives 246 * 9 / 16 = 138 after integer division.
        layoutParams.height = itemSize * 9 / 16;
        // Left margins give the gap between columns, and bottom margins the gap between rows.
        layoutParams.leftMargin = layoutParams.bottomMargin = spacing;
        // Photos show no resolution label; the time label is always shown.
        photoViewHolder.resolutionText.setVisibility(View.GONE);
        photoViewHolder.timeText.setVisibility(View.VISIBLE);
        // The listeners below capture this position value, not the holder's current adapter
        // position.
        String path = photos.get(position).getPath();
        // The path must have a "." after its last "/", or substring throws; "/x/IMG_a.jpg" gives
        // "IMG_a".
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        // The timestamp taken from the name is read as yyyyMMddHHmmss and shown as time of day
        // only.
        String fileDate = DateUtil.formatDate(DateUtil.parseDate(DateUtil.extractTimestamp(fileName), "yyyyMMddHHmmss"), "HH:mm:ss");
        if (!StringUtil.isEmpty(fileDate)) {
            photoViewHolder.timeText.setText(fileDate);
        } else {
            // Fallback when no time can be formatted from the file name.
            photoViewHolder.timeText.setText("00:00:00");
        }
        // Set before the setChecked calls below, so a recycled holder's old listener, bound to
        // another position, is not the one they fire.
        photoViewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a touch counts. setChecked during binding also fires this listener and must
                // not change the bean or post ItemCheckedEvent.
                if (photoViewHolder.selectBox.isPressed()) {
                    photos.get(position).setCheck(isChecked);
                    // Carries the new state and the total item count, not the number checked.
                    ItemCheckedEvent msg = new ItemCheckedEvent(isChecked, photos.size());
                    // This adapter does not subscribe to ItemCheckedEvent, so the post reaches
                    // only other bus subscribers.
                    EventBus.getDefault().post(msg);
                }
            }
        });

        // Mask visibility follows the bean flag on every bind, undoing any mask flipped by a tap
        // alone.
        if (photos.get(position).isCheck()) {
            photoViewHolder.selectBox.setChecked(true);
            photoViewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.selectBox.setChecked(false);
            photoViewHolder.maskView.setVisibility(View.GONE);
        }
        // Runs after the block above, so outside select mode a checked photo keeps its mask while
        // its box is unchecked and hidden.
        if (selectMode) {
            photoViewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
            // Outside select mode only the box is cleared; the bean's check flag is kept.
            photoViewHolder.selectBox.setChecked(false);
            photoViewHolder.selectBox.setVisibility(View.GONE);
        }

        photoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // The mask is toggled directly here; the bean's flag is left to the click
                    // listener.
                    if (photoViewHolder.maskView.getVisibility() == View.GONE) {
                        photoViewHolder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        photoViewHolder.maskView.setVisibility(View.GONE);
                    }
                }
                // Called after any mask flip, with the box itself rather than its checked state.
                if (itemClickListener != null) {
                    itemClickListener.onCheckChanged(photoViewHolder.selectBox, position, selectMode);
                }
            }
        });
        photoViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(v, position, selectMode);
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        // Checked on every bind, so a cache file written later is used the next time this cell
        // rebinds.
        String cachePath = CacheManager.getCachePath(photos.get(position).getPath());
        File file = new File(cachePath);
        // loadStatus records only whether a cache file exists, even when the image is then loaded
        // by URL.
        if (file.exists()) {
            photos.get(position).setLoadStatus(true);
            GlideRequest<Drawable> requestBuilder;
            // A 0-byte file takes the URL branch; a file of any other size is given to Glide as
            // is.
            if (file.length() > 0) {
                requestBuilder = GlideApp.with(fragment.getContext()).load(file);
                // Unlike the URL branch, no error drawable is set for the file load.
                requestBuilder.placeholder(R.mipmap.image_loading);
            } else {
                // An empty cache file makes the image load from AppSettings.fileServerUrl + path, and the
                // loading image is also shown on error.
                String bitmapUrl = AppSettings.fileServerUrl + photos.get(position).getPath();
                // Plain concatenation, so any separator between the server URL and the path must
                // already be in one of them.
                requestBuilder = GlideApp.with(fragment.getContext()).load(bitmapUrl);
                requestBuilder.placeholder(R.mipmap.image_loading);
                requestBuilder.error(R.mipmap.image_loading);
            }
            // into() starts the load, and Glide clears any earlier request on this ImageView
            // first, which matters for recycled holders.
            requestBuilder.into(photoViewHolder.thumbnail);
        } else {
            photos.get(position).setLoadStatus(false);
            // No cache file: only the placeholder is shown, with no network request.
            photoViewHolder.thumbnail.setImageResource(R.mipmap.image_loading);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the view layout params from the
        // RecyclerView's layout manager, which binding then casts.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; views are looked up once per
     * holder.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView resolutionText;
        public TextView timeText;
        public CheckBox selectBox;
        public View maskView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // item_photo must contain all five ids; a missing one leaves its field null and
            // binding throws NullPointerException.
            thumbnail = itemView.findViewById(R.id.iv_photo);
            resolutionText = itemView.findViewById(R.id.tv_resolution);
            timeText = itemView.findViewById(R.id.tv_time);
            selectBox = itemView.findViewById(R.id.cb_select);
            maskView = itemView.findViewById(R.id.mask);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Ignored unless the fragment's page is the one shown; sets every photo's check flag to the
        // event value.
        if (photos != null && fragment.getUserVisibleHint()) {
            // Unbound photos change too, so they show the new state when scrolled into view.
            for (PhotoBean photo : photos) {
                photo.setCheck(event.checked);
            }
            // Rebinds every cell so boxes and masks show the new flags.
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        // While another page is shown, selectMode stays as it was, so each adapter keeps its own
        // mode.
        if (!fragment.getUserVisibleHint()) {
            return;
        }
        // Check flags are left unchanged here. When selectMode is false, binding only unchecks and
        // hides the boxes.
        selectMode = event.enabled;
        notifyDataSetChanged();
    }


    /**
     * Null or empty input is ignored and the current items stay. The held list, which is the one
     * given to the constructor, is cleared and refilled in place.
     */
    public void setPhotos(List<PhotoBean> photos) {
        if (photos != null) {
            if (photos.size() > 0) {
                this.photos.clear();
                this.photos.addAll(photos);
                notifyDataSetChanged();
            }
        }
    }
}
