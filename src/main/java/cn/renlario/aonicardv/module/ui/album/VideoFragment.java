/*
 * Shows locally stored videos in a three-column grid grouped under date headers, and deletes or
 * moves the ones the user has checked. A media cursor arrives through onCursorReady, parseCursor
 * turns its rows into VideoBean objects, and refreshVideoList hands them to the adapter before
 * updateAlbumLayout rebuilds the date groups, the span lookup and the header decoration.
 * videoBeans is the list shared by the grid, the player launch and the delete and move handlers,
 * which remove entries from it in place. Delete and move requests arrive as event bus messages, so
 * they are handled only while the fragment is registered, which setUserVisibleHint ties to
 * visibility.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.data.DeleteEvent;
import cn.renlario.aonicardv.data.MoveEvent;
import cn.renlario.aonicardv.data.SelectEvent;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.module.adpter.album.VideoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.EmptyViewUtils;
import cn.renlario.aonicardv.util.FileUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.MediaScanner;
import cn.renlario.aonicardv.util.PhotoGridHelper;
import cn.renlario.aonicardv.widget.DateHeaderDecoration;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements MediaScanner.ScanCallback, MediaScannerConnection.OnScanCompletedListener, ItemClickListener, CheckedChangeListener {
    @BindView(R.id.iv_loading)
    ImageView loadingIv;
    @BindView(R.id.rv_video)
    RecyclerView videoRv;
    /**
     * Null until the first cursor is parsed; refreshVideoList leaves the loading and empty views
     * untouched while it is null, whereas onResume treats null like an empty list.
     */
    public List<VideoBean> videoBeans;
    private List<AlbumBean> albumBeans;
    /**
     * One entry per date group, built from the grouped videos; the span lookup reads this field at
     * layout time, so replacing it takes effect without a new lookup.
     */
    public List<DateHeaderDecoration.DateItem> albumItems;
    private DialogFactory progressHelper;
    private ProgressDialog progressDialog;
    /**
     * Holds only videos whose file deletion succeeded; the delete handler empties it right after
     * removing them from videoBeans, and onScanCompleted consumes it from the front.
     */
    private List<VideoBean> deleteBeans = new ArrayList<>();
    /**
     * Filled with checked items on the main thread, then read and cleared by the background move
     * thread.
     */
    private List<VideoBean> moveBeans = new ArrayList<>();
    private DateHeaderDecoration itemDecoration;
    private VideoAdapter adapter;
    private View noDataView;
    GridLayoutManager layoutManager;

    /**
     * Tied to the looper of the thread that builds the fragment; onCursorReady posts through it so
     * refreshVideoList runs there rather than on whatever thread delivered the cursor.
     */
    private Handler handler = new Handler();

    public VideoFragment() {
        new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_video);
    }

    @Override
    public void findViews(View view) {
        noDataView = view.findViewById(R.id.layout_no_data_view);
    }

    @Override
    public void initData() {
        // Relies on initView having created the adapter first; the adapter is unregistered again
        // in onDestroyView.
        adapter.registerEventBus();

        // videoBeans may still be null here, in which case only the adapter is attached and the
        // date layout is built.
        refreshVideoList();
    }

    @Override
    public void initView() {
        // Must exist before initData and initListener, which both call into it.
        adapter = new VideoAdapter(this);
        // 创建对话框
        this.progressHelper = new DialogFactory();
        // 创建进度对话框
        this.progressDialog = progressHelper.createSpinnerDialog(getContext());

        // Cleared so that the next updateAlbumLayout call creates a new grid manager and attaches
        // it to the current RecyclerView.
        layoutManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoBeans == null || videoBeans.isEmpty()) {
            EmptyViewUtils.showEmptyView(1, noDataView, videoRv,
                    R.mipmap.video_empty, getActivity().getResources().getString(R.string.video_empty_hint));
        } else {
            EmptyViewUtils.showDataView(3, noDataView, videoRv);
        }
        // Rebinds all rows and regroups by date on every resume, so list changes made while the
        // fragment was away are shown.
        adapter.notifyDataSetChanged();
        updateAlbumLayout();
    }

    /**
     * 初始化监听器
     */
    @Override
    public void initListener() {
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
    }

    private void updateAlbumLayout() {
        albumBeans = AlbumBean.getClassifyAlbumBeanByVideoBean(this.videoBeans);
        albumItems = buildAlbumItems(albumBeans);
        // The grid manager is built once; its span lookup reads the albumItems field on each call,
        // so later regrouping needs no new lookup.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span for each position comes from PhotoGridHelper, given the current
                    // date groups.
                    return PhotoGridHelper.getPhotoSpanFlag(albumItems, position);
                }
            });
            videoRv.setLayoutManager(layoutManager);
        }

        // The old decoration still holds the previous group list, so it is removed before the new
        // one is added; otherwise both would draw headers.
        if (itemDecoration != null) {
            videoRv.removeItemDecoration(itemDecoration);
        }

        itemDecoration = new DateHeaderDecoration(albumItems);
        videoRv.addItemDecoration(itemDecoration);
    }

    /**
     * Maps each album group to a header item holding the group's position, its date and its video
     * count; for example a group with position 4, date D and two videos gives the item (4, D, 2).
     */
    private List<DateHeaderDecoration.DateItem> buildAlbumItems(List<AlbumBean> albumBeans) {
        List<DateHeaderDecoration.DateItem> dateItems = new ArrayList<>();
        for (int i = 0; i < albumBeans.size(); i++) {
            DateHeaderDecoration.DateItem item = new DateHeaderDecoration.DateItem(
                    albumBeans.get(i).getPosition(),
                    albumBeans.get(i).getDate(),
                    albumBeans.get(i).getVideoBeanList().size()
            );
            dateItems.add(item);
        }
        return dateItems;
    }

    /**
     * 将查询到的数据在RecyclerView中展示
     */
    private void refreshVideoList() {
        // The loading image is shown only once a list exists and is hidden again by whichever
        // branch below matches.
        if (videoBeans != null) {
            loadingIv.setVisibility(View.VISIBLE);
        }
        if (videoBeans != null && videoBeans.isEmpty()) {
            loadingIv.setVisibility(View.INVISIBLE);
            EmptyViewUtils.showEmptyView(1, noDataView, videoRv,
                    R.mipmap.video_empty, getActivity().getResources().getString(R.string.video_empty_hint));
        } else if (videoBeans != null && !videoBeans.isEmpty()) {
            EmptyViewUtils.showDataView(3, noDataView, videoRv);
            loadingIv.setVisibility(View.INVISIBLE);
        }
        adapter.setVideos(videoBeans);
        // Setting the adapter on every refresh makes the RecyclerView rebind all visible rows.
        videoRv.setAdapter(adapter);
        updateAlbumLayout();
    }

    /**
     * Reads rows from the cursor's current position to its end and closes the cursor when done, so
     * the caller must not use it afterwards.
     */
    public List<VideoBean> parseCursor(Cursor cursor) {
        List<VideoBean> videoList = new ArrayList<>();
        VideoBean video;

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            Logger.logError("llcTest", "-----------path-:" + path);
            // Rows whose file no longer exists on disk are skipped.
            if (!new File(path).exists()) {
                continue;
            }

            long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            Logger.logError("llcTest", "-----------time-:" + dateTime);
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            Logger.logError("llcTest", "-----------duration-:" + duration);
            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
            Logger.logError("llcTest", "-----------resolution-:" + resolution);
            String videoTags = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TAGS));
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            Logger.logError("llcTest", "-----------tags-:" + videoTags);
            Logger.logError("llcTest", "-----------name-:" + fileName);
            // Cached camera metadata is looked up by the row's TAGS text; when found, its
            // resolution and file_time replace the index values.
            CarControl.CarDvThumbnailMediaInfo carDvThumbnailMediaInfo = CacheManager.getCarDvThumbnailMediaInfo(videoTags);
            if (carDvThumbnailMediaInfo != null) {
                resolution = carDvThumbnailMediaInfo.resolution;
                String fileCreateTime = carDvThumbnailMediaInfo.file_time;
                // A cached entry whose file_time is empty or has no space is dropped, since the
                // date is the text before the first space; a file_time "A B" gives date "A".
                if (!TextUtils.isEmpty(fileCreateTime) && carDvThumbnailMediaInfo.file_time.contains(" ")) {
                    String date = carDvThumbnailMediaInfo.file_time.split(" ")[0];
                    video = new VideoBean(date, path, fileName, resolution, fileCreateTime, duration);
                    videoList.add(video);
                }
            } else {
                // Without cached metadata, DATE_ADDED seconds become milliseconds for formatting,
                // and the date is again the text before the first space.
                String fileCreateTime = DateUtil.formatTimestamp(dateTime * 1000, true, true, true, true, 0);
                String date = fileCreateTime.split(" ")[0];
                video = new VideoBean(date, path, fileName, resolution, fileCreateTime, duration);
                videoList.add(video);
            }
        }
        cursor.close();
        return videoList;
    }

    public int getVideoCount() {
        // Zero before the first cursor arrives.
        return videoBeans == null ? 0 : videoBeans.size();
    }

    /**
     * Writes the tag text onto the media index row at the given URI; a null URI is ignored. It is
     * called from the background move thread.
     */
    public void updateVideoTags(String tags, Uri specificUri) {
        if (specificUri != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TAGS, tags);
            getContext().getContentResolver().update(specificUri, values, null, null);
        }
    }

    //------------------------------------------- Callback -------------------------------------------//
    @Override
    public void onCursorReady(Cursor cursor) {
        // The cursor is parsed and closed on the calling thread; only the view refresh is posted,
        // and it is skipped once the view is gone.
        videoBeans = parseCursor(cursor);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoRv != null) {
                    refreshVideoList();
                }
            }
        });
    }

    @Override
    public void onCheckChanged(CheckBox checkBox, int position, boolean selectMode) {
        // Outside select mode, this opens the player at the tapped position with request code 10001
        // and posts the current list. In select mode, it flips the checkbox, briefly pressing it for
        // visual feedback.
        if (!selectMode) {
            ActivityStack.startActivityForResultWithIntExtra(getActivity(), PlayVideoActivity.class, "position", position, 10001);
            // Posted sticky so the player activity receives the list even though it subscribes
            // after this post.
            EventBus.getDefault().postSticky(new VideoList(videoBeans));
        } else {
            checkBox.setPressed(true);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setPressed(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips a result that reaches a fragment no longer attached to an activity.
        if (isAdded()) {
            if (resultCode == 200) {
                // Result code 200 triggers a rescan of the recording folder; the new cursor comes
                // back through onCursorReady.
                MediaScanner.scanVideos(DownloadManager.recPath, this);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean selectMode) {
        // Item clicks only broadcast a SelectEvent; position and selectMode are not used.
        EventBus.getDefault().post(new SelectEvent());
    }

    /**
     * Runs on the main thread: deletes each checked file synchronously, then drops the deleted
     * ones from the list and refreshes; if none were deleted, the dialog closes at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteEvent event) {
        progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
        for (int i = 0; i < videoBeans.size(); i++) {
            if (videoBeans.get(i).isCheck()) {
                File file = new File(videoBeans.get(i).getPath());
                // A file that fails to delete stays in the list.
                if (file.delete()) deleteBeans.add(videoBeans.get(i));
            }
        }
        if (deleteBeans.size() > 0) {
            videoBeans.removeAll(deleteBeans);
            deleteBeans.clear();
            // Already on the main thread, so runOnUiThread runs this immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshVideoList();
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Works through deleteBeans one item at a time and expects it to be non-empty: each finished
     * scan removes the head item from both lists and scans the next path, and the last one
     * refreshes the view.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        videoBeans.remove(deleteBeans.get(0));
        deleteBeans.remove(0);
        if (deleteBeans.size() > 0) {
            MediaScannerConnection.scanFile(getContext(), new String[]{deleteBeans.get(0).getPath()}, null, this);
        } else {
            // The scan callback is not guaranteed to arrive on the main thread, so the view work
            // is moved there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshVideoList();
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Collects checked items on the main thread, then on a worker thread copies each file to its
     * EVENT folder path, deletes the original and writes a tag string onto the new file's index
     * row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MoveEvent event) {
        progressDialog.setMessage(getString(R.string.recorder_album_move_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
        for (int i = 0; i < videoBeans.size(); i++) {
            if (videoBeans.get(i).isCheck()) {
                moveBeans.add(videoBeans.get(i));
            }
        }
        List<VideoBean> moveSuccessBeans = new ArrayList<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.logError("llcTest", "-------moveBeans-----:" + moveBeans.size());
                for (VideoBean videoBean : moveBeans) {
                    // The tag joins create time, resolution, duration, 0 and 30 with commas; time
                    // T, resolution R and duration 5000 give "T,R,5000,0,30".
                    String fileTag = videoBean.getFileCreateTime() + ","
                            + videoBean.getResolution() + ","
                            + videoBean.getDuration() + ","
                            + "0" + ","
                            + "30";
                    // The target keeps the file name and swaps every /REC/ segment for /EVENT/.
                    String newPath = videoBean.getPath().replace("/REC/", "/EVENT/");
                    try {
                        boolean isCopy = FileUtil.copyFile(videoBean.getPath(), newPath);
                        boolean isDelete = new File(videoBean.getPath()).delete();
                        // A video counts as moved only when both the copy and the delete succeed;
                        // otherwise it stays in the list.
                        if (isCopy && isDelete) {
                            Uri uri = FileUtil.getVideoUri(getActivity(), new File(newPath));
                            updateVideoTags(fileTag, uri);
                            moveSuccessBeans.add(videoBean);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared on the worker thread so the next move starts from an empty list.
                moveBeans.clear();
                if (moveSuccessBeans.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shown list changes on the main thread, never during a layout.
                            videoBeans.removeAll(moveSuccessBeans);
                            moveSuccessBeans.clear();
                            refreshVideoList();
                            progressDialog.dismiss();
                            Toast.makeText(MyApplication.getInstance(), getString(R.string.move_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the fragment and its adapter leave the event bus with the view, since their
        // handlers touch views.
        EventBus.getDefault().unregister(this);
        adapter.unregisterEventBus();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Registration follows visibility, so only a visible fragment reacts to delete and move
        // events.
        if (!visible) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }
}
