/*
 * Lists files being downloaded from the recorder, one row per file, showing the cached thumbnail,
 * the date and size read from that cached image's EXIF data, and a progress text that always
 * starts at zero percent. Cancel taps are passed to a ProgressListener with the row position.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.GlideRequest;
import cn.renlario.aonicardv.GlideApp;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.i.listener.ProgressListener;
import cn.renlario.aonicardv.util.FileSizeFormatter;
import cn.renlario.aonicardv.widget.ProgressImageView;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.List;

public class RecorderDownloadAdapter extends RecyclerView.Adapter {

    private List<? extends FileBean> files;
    /**
     * Public so it can be swapped after construction; onProgress serves as the cancel callback,
     * with the row position as its argument.
     */
    public ProgressListener cancelListener;

    public RecorderDownloadAdapter(List<? extends FileBean> files, ProgressListener listener) {
        this.files = files;
        this.cancelListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return files == null ? 0 : files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {

        //Glide请求缩略图
        String cachePath = CacheManager.getCachePath(files.get(position).path);
        final File photoFile = new File(cachePath);
        GlideRequest<Drawable> requestBuilder = GlideApp.with(
                baseHolder.itemView.getContext())
                .load(photoFile);
        requestBuilder.placeholder(R.mipmap.image_loading);

        ViewHolder holder = (ViewHolder) baseHolder;
        requestBuilder.into(holder.thumbPiv);

        // Placeholders shown when the cached file yields no media info.
        String date = "xx-xx-xx xx:xx:xx";
        String size = "0M";

        //通过缓存
        CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(cachePath);
        if (info != null) {
            date = info.file_time;
            size = FileSizeFormatter.formatSize(info.size);
        }
        // Rows are recycled, so progress is reset to zero on every bind; a file with no EXIF info
        // shows the placeholder date and the label followed by " 0%/0M".
        holder.thumbPiv.setProgress(0);
        holder.dateTv.setText(date);
        holder.progressTv.setText(baseHolder.itemView.getResources().getString(R.string.recorder_album_download_progress) + " 0%/" + size);

        holder.cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // position is the adapter position captured when this row was bound.
                    cancelListener.onProgress(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recorder_album_dwnload, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.thumb_piv)
        public ProgressImageView thumbPiv;
        @BindView(R.id.tv_date)
        TextView dateTv;
        @BindView(R.id.tv_progress)
        public TextView progressTv;
        @BindView(R.id.tv_cancel)
        TextView cancelTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
