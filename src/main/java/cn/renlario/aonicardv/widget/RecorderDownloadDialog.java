/*
 * A modal dialog that downloads recorder photos or videos one at a time, always from the head of
 * fileList. Each FileBean carries a status (0 not downloaded, 1 waiting, 2 downloading, 3 done),
 * and startDownload acts only when item 0 is waiting. If that item's thumbnail is not cached, the
 * thumbnail is fetched first. RecorderDownloadCallback draws progress on row 0 and stores media
 * info when the file is saved. It then removes the item and starts the next one, or closes the
 * dialog. Subclasses receive onDownloaded with the local path only after a single-mode photo
 * download.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.data.PhotoSource;
import cn.renlario.aonicardv.download.DownloadCallback;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.i.listener.ProgressListener;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderDownloadAdapter;
import cn.renlario.aonicardv.util.FileSizeFormatter;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 行车记录仪图片/视频下载对话框
 */
public abstract class RecorderDownloadDialog extends Dialog implements ProgressListener, View.OnClickListener,
        DialogInterface.OnShowListener {

    private RecyclerView downloadList;
    private TextView titleText;
    private TextView cancelAllText;
    private RecorderDownloadAdapter adapter;
    /**
     * A new list filled from the constructor's list, so removing finished or cancelled items does
     * not touch the caller's list.
     */
    private List<FileBean> fileList;
    /**
     * The handle of the running download from DownloadManager. It stays null until the first
     * download actually starts.
     */
    private Subscription downloadSubscription;
    private int finishedCount; // 下载完成的数量
    /**
     * Decremented when one item is cancelled, while finishedCount only ever increases. For
     * example, after one of three files finishes, the title shows (1/3).
     */
    private int totalCount; // 需要下载的总数量
    private RecorderDownloadCallback downloadCallback; // 下载监听器
    private int downloadType; // 下载类型：图片/视频/紧急视频
    private int mediaType; // 本地保存路径的类型
    private boolean singleMode; // 是否为单一下载模式，如果为单一下载模式时，则下载完成后直接关闭对话框


    /**
     * 构造函数
     *
     * @param context     上下文环境
     * @param themeResId  Style
     * @param downloadType 下载类型：图片/视频/紧急视频
     * @param list        下载列表(可以是单一文件)
     */
    public RecorderDownloadDialog(@NonNull Context context, @StyleRes int themeResId, int downloadType,
                                  boolean singleMode, List<? extends FileBean> list) {
        super(context, themeResId);
        // initView runs inside the constructor, so the views and counts are ready before show()
        // triggers onShow.
        initView(downloadType, singleMode, list);
    }

    /**
     * 初始化Dialog
     *
     * @param list 下载列表
     */
    private void initView(int downloadType, boolean singleMode, List<? extends FileBean> list) {
        this.singleMode = singleMode;
        this.downloadType = downloadType;
        // 0: 图片, 1: 视频, 其余: 紧急视频
        switch (downloadType) {
            case 0:
                mediaType = 0;
                break;

            case 1:
                mediaType = 1;
                break;

            // Any value other than 0 or 1, for example 2 or 5, saves as media type 2. updateTitle
            // likewise uses the urgent-video title for it.
            default:
                mediaType = 2;
                break;
        }

        //设置本次下载的任务总数
        totalCount = list.size();

        setContentView(R.layout.dialog_recorder_album_download);
        // Back cannot cancel the dialog, so it closes only through cancel-all, an error, or the
        // end of the list.
        setCancelable(false);
        titleText = findViewById(R.id.tv_download_type);
        cancelAllText = findViewById(R.id.tv_cancel_all_download);
        downloadList = findViewById(R.id.rv_download);
        fileList = new ArrayList<>();
        fileList.addAll(list);

        downloadCallback = new RecorderDownloadCallback();
        adapter = new RecorderDownloadAdapter(fileList, this);
        downloadList.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadList.setAdapter(adapter);
        cancelAllText.setOnClickListener(this);
        // Downloads begin in onShow rather than here, so nothing runs before the dialog is on
        // screen.
        setOnShowListener(this);

        updateTitle(downloadType, finishedCount, totalCount);
    }

    /**
     * 下载完成后回调此方法
     *
     */
    public abstract void onDownloaded(String path);

    /**
     * 取消单个下载
     * @param position 文件下标
     */
    @Override
    public void onProgress(int position) {
        // Any exception raised in the body is caught and ignored, and the remaining steps are
        // skipped.
        try {
            deleteCache(position);
            // 2: 下载中
            if (fileList.get(position).getDownloadStatus() == 2) {
                // Only the running item has a subscription to cancel, and startDownload sets
                // status 2 on index 0 only.
                downloadSubscription.unsubscribe();
            }
            // 0: 未下载
            fileList.get(position).setDownloadStatus(0);
            fileList.remove(position);
            totalCount--;
            if (fileList.size() > 0) {
                updateTitle(downloadType, finishedCount, totalCount);
                adapter.notifyDataSetChanged();
                // If the removed item was the running one, the new head is usually waiting (1) and
                // starts now. Otherwise the head is still downloading and startDownload returns at
                // once.
                startDownload();
            } else {
                // Cancelling the last remaining item closes the dialog.
                dismiss();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View view) {
        // cancelAllText is the only view that gets this listener, so every click cancels the whole
        // batch.
        cancelAllDownloads();
    }

    /**
     * 对话框显示监听
     *
     * @param dialog 对话框
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // 开始下载文件
        startDownload();
    }

    /**
     * 下载缩略图完成回调
     */
    CarControl.OnCardvThumbnailCallback thumbnailCallback = new CarControl.OnCardvThumbnailCallback() {

        @Override
        public void OnThumbnailGetted(int position) {
            // Only index 0 is ever requested, so index 0 is used whatever position is passed in.
            // Nothing starts once the downloads were cancelled (status reset to 0) meanwhile.
            if (fileList.isEmpty() || fileList.get(0).getDownloadStatus() != 2) {
                return;
            }
            adapter.notifyItemChanged(0);
            downloadSubscription = DownloadManager.getInstance().download(fileList.get(0).getPath(),
                    DownloadManager.getInstance().getLocalPath(mediaType,fileList.get(0).getPath()), downloadCallback);
        }
    };

    /**
     * 开始下载文件
     */
    private void startDownload() {
        // 1: 等待下载
        if (fileList.get(0).getDownloadStatus() != 1) {
            // Returns when the head is already downloading, done or reset to 0, so repeated calls
            // never start a second download.
            return;
        }

        // 2: 下载中
        fileList.get(0).setDownloadStatus(2);

        // When the thumbnail is not cached it is fetched first, and thumbnailCallback starts the
        // download afterwards. onFileSaved reads media info from that cache entry.
        if (!CacheManager.checkCacheExist(fileList.get(0).getPath())) {
            List<Integer> downloadTask = new ArrayList<>();
            downloadTask.add(0);
            // Photos (type 0) use the photo thumbnail call; normal and urgent videos both use the
            // video call.
            if (downloadType == 0) {
                CarControl.doGetPhotoThumbnail(fileList, downloadTask, thumbnailCallback);
            } else {
                CarControl.doGetVideoThumbnail(fileList, downloadTask, thumbnailCallback);
            }
        } else {
            downloadSubscription = DownloadManager.getInstance().download(fileList.get(0).getPath(),
                    DownloadManager.getInstance().getLocalPath(mediaType, fileList.get(0).getPath()), downloadCallback);
        }
    }

    /**
     * 取消全部下载
     */
    private void cancelAllDownloads() {
        // Only the head's local file is deleted, because downloads run from index 0 only.
        deleteCache(0);
        for (int i = 0; i < fileList.size(); i++) {
            // Resetting every status to 0 also makes a thumbnail callback that arrives later
            // return without starting a download.
            fileList.get(i).setDownloadStatus(0);
        }
        try {
            // downloadSubscription is still null if no download has started yet, for example while
            // a thumbnail is loading. The catch absorbs the resulting exception before dismiss.
            downloadSubscription.unsubscribe();
        } catch (Exception ex) {

        }
        dismiss();
    }

    /**
     * 删除上次下载的缓存文件
     *
     * @param fileIndex 文件下标
     */
    private void deleteCache(int fileIndex) {
        // The local path is built the same way as in the download calls, so it names the file
        // being written for that item.
        String delPath = DownloadManager.getInstance().getLocalPath(mediaType, fileList.get(fileIndex).getPath());
        File file = new File(delPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /***
     * 更新标题数量
     * @param downloadType 下载类型：图片/视频/紧急视频
     * @param finishedCount 已完成数量
     */
    private void updateTitle(int downloadType, int finishedCount, int totalCount) {
        String title;
        if (downloadType == 0) {
            title = getContext().getString(R.string.recorder_album_photo_download);
        } else if (downloadType == 1) {
            title = getContext().getString(R.string.recorder_album_video_download);
        } else {
            title = getContext().getString(R.string.recorder_album_urgent_video_download);
        }
        // For example, 2 of 5 done appends " (2/5)" to the localized title.
        title = title + " (" + finishedCount + "/" + totalCount + ")";
        titleText.setText(title);
    }

    /**
     * 根据MediaStore URI更新下载文件的TAGS
     */
    public void saveMediaTags(String path, Uri uri) {
        // Without a MediaStore uri there is no row to update.
        if (uri == null) {
            return;
        }

            Logger.logError("llcTest","--------111888--downloadPath-:" + path);
            Logger.logError("llcTest","--------111888--uri-:" + uri.toString());

            ContentValues values = new ContentValues();
            Logger.logError("llcTest","--------111888--MediaStore.Video.Media.TAGS-:" + CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(path)).toString());
            // TAGS receives the string form of the media info read from the EXIF of the cached
            // thumbnail for this remote path.
            values.put(MediaStore.Video.Media.TAGS, CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(path)).toString());
            getContext().getContentResolver().update(uri, values, null, null);
    }

    /**
     * 下载监听类
     */
    public class RecorderDownloadCallback extends DownloadCallback {

        @Override
        public void onError(String desc) {
            showDownloadError(desc);
        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onProgress(long length, long fileSize) {
            if (!fileList.isEmpty()) {
                RecorderDownloadAdapter.ViewHolder holder =
                        (RecorderDownloadAdapter.ViewHolder) downloadList.findViewHolderForAdapterPosition(0);
                // The row may be off screen or not yet laid out, and then this progress update is
                // skipped.
                if (holder == null) {
                    return;
                }
                // Percentage of bytes received, computed in long before the int cast. For example,
                // 512 of 2048 bytes gives 512*100/2048 = 25.
                int progress = (int) (length * 100 / fileSize);

                holder.thumbPiv.setProgress(progress);
                holder.progressTv.setText(holder.itemView.getResources().getString(R.string.recorder_album_download_progress)
                        + " " + progress + "%/" + FileSizeFormatter.formatSize(fileSize));
            }
        }

        @Override
        public void onFileSaved(String localPath, Uri mediaStoreUri) {
            // The counter rises before the head is removed, so the title already includes this
            // file.
            finishedCount++;
            updateTitle(downloadType, finishedCount, totalCount);

            CarControl.CarDvThumbnailMediaInfo mediainfo = null;
            if (downloadType == 0){
                mediainfo = CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(fileList.get(0).path));
                // Photos get the cached media info written into the saved file's EXIF; videos get
                // it as MediaStore TAGS instead.
                CacheManager.saveMediaInfoToExif(mediainfo,localPath);
            }else {
                saveMediaTags(fileList.get(0).getPath(),mediaStoreUri);
            }
            // 3: 下载完成
            fileList.get(0).setDownloadStatus(3);

            // 判断是否为单一模式
            if (singleMode) {
                // 发送图片下载结果通知
                if (downloadType == 0) {
                    List list = new ArrayList<>();
                    FileBean photoInfo = new PhotoBean();
                    photoInfo.setPath(localPath);
                    // file_time from the cached media info becomes the create time, and it stays
                    // null when no media info was read.
                    photoInfo.setFileCreateTime(mediainfo != null ? mediainfo.file_time : null);
                    list.add(photoInfo);
                    // Posted as a sticky event, so a subscriber that registers afterwards still
                    // receives the latest PhotoSource.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PhotoSource(list));
                    onDownloaded(localPath);
                }
                // Single mode closes after the first file, whether it is a photo or a video;
                // onDownloaded is called for photos only.
                dismiss();
            } else {
                // 不是单一模式则从列表中移除
                fileList.remove(0);
                adapter.notifyItemRemoved(0);
                // Rebinds the remaining rows so that each row matches its new index.
                adapter.notifyItemRangeChanged(0, fileList.size());
                // 不是最后一个则进行下一个下载操作
                if (fileList.size() > 0) {
                    startDownload();
                } else {
                    dismiss();
                }
            }

            // After the first completion, singleMode stays false for the rest of this dialog's
            // life.
            singleMode = false;

        }
    }

    /**
     * 显示下载错误提示信息
     */
    private void showDownloadError(String desc) {
        Toast toast;
        // An empty or null desc falls back to the generic failure string; otherwise the given text
        // is shown.
        if (TextUtils.isEmpty(desc)) {
            toast = Toast.makeText(MyApplication.getInstance(),
                    getContext().getString(R.string.recorder_album_download_fail),
                    Toast.LENGTH_LONG);
        }else {
            toast= Toast.makeText(MyApplication.getInstance(),desc,Toast.LENGTH_LONG);
        }
        toast.show();

        // An error ends the whole batch: every status is reset to 0 and the dialog closes.
        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).setDownloadStatus(0);
        }

        dismiss();
    }
}
