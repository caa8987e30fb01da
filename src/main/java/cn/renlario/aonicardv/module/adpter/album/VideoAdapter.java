/*
 * Shows local videos as a grid of thumbnails with resolution and time labels, a checkbox and a
 * selection mask. Each bind restores the checkbox and mask from the bean, so selection survives
 * view recycling, and both CheckAllEvent and EditModeEvent rebind every row. Clicks and long
 * clicks go to listeners set by the host, which decide what a click means in and out of edit mode.
 * Events reach this adapter only between registerEventBus and unregisterEventBus, and every bind
 * reads videoFragment.albumItems to size its cell.
 */
package cn.renlario.aonicardv.module.adpter.album;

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
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.module.ui.album.VideoFragment;
import cn.renlario.aonicardv.util.PhotoGridHelper;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of local videos. Each item's check flag lives on its VideoBean, while edit mode is driven
 * by EditModeEvent events.
 */
public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Source of the sizing data in albumItems, of resources and context, and of the isAdded check
     * used by the event handlers.
     */
    private VideoFragment videoFragment;

    private List<VideoBean> videos;
    /**
     * Starts false and is changed only by EditModeEvent.
     */
    private boolean editMode;
    private CheckedChangeListener itemClickListener;
    private ItemClickListener itemLongClickListener;

    public VideoAdapter(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
        // Rebinds every row; the list is kept by reference.
        notifyDataSetChanged();
    }

    public void setItemClickListener(CheckedChangeListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        // videos stays null until setVideos runs, which counts as an empty grid.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;

        // item types 0 and 2 take a full third of the width without side margins
        if(PhotoGridHelper.getPhotoItemType(videoFragment.albumItems, position) == 0
                || PhotoGridHelper.getPhotoItemType(videoFragment.albumItems, position) == 2){
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) baseHolder.itemView.getLayoutParams();
            // With widthPixels 1080 the cell is 360 wide and 360 * 9 / 16 = 202 high in integer
            // math, a 16:9 cell.
            params.width = videoFragment.getResources().getDisplayMetrics().widthPixels / 3;
            params.height = videoFragment.getResources().getDisplayMetrics().widthPixels / 3 * 9 / 16;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }else {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) baseHolder.itemView.getLayoutParams();
            // Other types shrink by 10 and add 5 on each side, so with 1080 pixels the cell is 350
            // wide and still fills 360 with its margins.
            params.width = videoFragment.getResources().getDisplayMetrics().widthPixels / 3 - 10;
            params.height = videoFragment.getResources().getDisplayMetrics().widthPixels / 3 * 9 / 16;
            params.leftMargin = 5;
            params.rightMargin = 5;
        }

        //外边距
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) baseHolder.itemView.getLayoutParams();
        params.bottomMargin = 5;

        // Thumbnails come straight from the local video file through a file URI.
        GlideRequest<Drawable> requestBuilder = GlideApp.with(videoFragment.getContext())
                .load(Uri.fromFile(new File(videos.get(position).getPath())));
        requestBuilder.placeholder(R.mipmap.image_loading);
        requestBuilder.into(holder.videoIv);

        String resolution = videos.get(position).getResolution();
        String time = videos.get(position).getFileCreateTime();

        if (resolution != null) {
            //规范化分辨率
            String _resolution = resolution.substring(resolution.lastIndexOf("x") + 1, resolution.length());
            // For "1920x1080" the text after the last x gives "1080", shown as "1080P"; a value
            // without any x keeps the whole string.
            _resolution += "P";
            holder.resolutionTv.setVisibility(View.VISIBLE);
            holder.resolutionTv.setText(_resolution);
        } else {
            holder.resolutionTv.setVisibility(View.GONE);
        }
        if (time != null) {
            // Keeps everything from the first space on, space included, so a "date time" value
            // shows as " time".
            time = time.substring(time.indexOf(" "), time.length());
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.timeTv.setText(time);
        } else {
            holder.timeTv.setVisibility(View.GONE);
        }

        holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user tap, so the setChecked calls below during
                // binding neither write back to the bean nor post events.
                if (holder.selectCb.isPressed()) {
                    videos.get(position).setCheck(isChecked);
                    // Posts the new state together with the total item count.
                    EventBus.getDefault().post(new ItemCheckedEvent(isChecked, videos.size()));
                }
            }
        });
        if (videos.get(position).isCheck()) {
            holder.selectCb.setChecked(true);
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.selectCb.setChecked(false);
            holder.mask.setVisibility(View.GONE);
        }
        if (editMode) {
            holder.selectCb.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode unticks the box on screen but leaves the bean's flag as it was.
            holder.selectCb.setChecked(false);
            holder.selectCb.setVisibility(View.GONE);
        }

        //设置点击事件
        holder.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // In edit mode the mask toggles straight away; the listener gets the checkbox,
                    // position and edit flag to act on the selection itself.
                    holder.mask.setVisibility(holder.mask.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                if (itemClickListener != null) {
                    itemClickListener.onCheckChanged(holder.selectCb, position, editMode);
                }
            }
        });

        holder.videoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(v, position, editMode);
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Delivered on the main thread, so notifyDataSetChanged is called from the UI thread. Nothing
     * happens unless videoFragment.isAdded() returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        if (!videoFragment.isAdded()) return;
        for (VideoBean video : videos) {
            // Sets every bean, so rows recycled later also show the new state.
            video.setCheck(event.checked);
        }
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeEvent event) {
        // Ignored while the fragment is not attached.
        if (!videoFragment.isAdded()) return;
        // The enabled flag of an EditModeEvent switches edit mode for all items.
        editMode = event.enabled;
        notifyDataSetChanged();
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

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
            // Fills the @BindView fields from itemView through
            // VideoAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
