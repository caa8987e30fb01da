/*
 * Shows the urgent videos from the media store in a three-column grid grouped under date headers,
 * and lets the user play them or delete checked ones. MediaScanner hands a cursor to
 * onCursorReady, which builds the VideoBean list and posts refreshList. refreshList picks the
 * empty view or the data view, gives the list to the adapter, and then regroups the videos by date
 * for the span lookup and header decoration. DeleteEvent and SelectEvent travel over EventBus, and
 * registration follows the page's visibility hint. initView must run before initData, initListener
 * or onResume, since they all use videoAdapter.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.DeleteEvent;
import cn.renlario.aonicardv.data.SelectEvent;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.module.adpter.album.UrgentVideoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.EmptyViewUtils;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.MediaScanner;
import cn.renlario.aonicardv.util.PhotoGridHelper;
import cn.renlario.aonicardv.widget.DateHeaderDecoration;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 媒体库中的紧急视频
 */
public class UrgentFragment extends BaseFragment implements MediaScanner.ScanCallback, MediaScannerConnection.OnScanCompletedListener, ItemClickListener, CheckedChangeListener {
    /**
     * Set by UrgentFragment_ViewBinding and nulled on unbind, which is why posted refreshes check
     * it for null.
     */
    @BindView(R.id.rv_urgent)
    RecyclerView urgentRv;
    private View emptyView;
    /**
     * Null until the first cursor arrives; refreshList treats null as still loading and leaves the
     * spinner showing.
     */
    public List<VideoBean> videoBeans;
    /**
     * Holds only entries whose file delete succeeded; it is emptied after each delete pass.
     */
    private List<VideoBean> pendingDeleteList = new ArrayList<>();
    private UrgentVideoAdapter videoAdapter;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    private DialogFactory dialogHelper;
    private DateHeaderDecoration itemDecoration;
    private List<AlbumBean> albumBeans;
    /**
     * Rebuilt on every refreshAlbumView, and the span lookup reads this field at layout time, so
     * spans always follow the latest grouping.
     */
    public List<DateHeaderDecoration.DateItem> albumItems;
    private GridLayoutManager layoutManager;
    @BindView(R.id.iv_loading)
    ImageView loadingIv;

    public UrgentFragment() {
        new Handler();
    }

    @Override
    public void findViews(View view) {

        emptyView = view.findViewById(R.id.layout_no_data_view);  //空页面
    }

    @Override
    public void initData() {
        // Registers the adapter, then refreshes with whatever list exists; before any scan the
        // list is null, so only the loading spinner is shown.
        videoAdapter.register();
        refreshList();

    }

    @Override
    public void initView() {
        videoAdapter = new UrgentVideoAdapter(this);
        dialogHelper = new DialogFactory();
        progressDialog = dialogHelper.createSpinnerDialog(getContext());
        // Leaving this null makes the first refreshAlbumView create the grid manager and attach it
        // to the RecyclerView.
        layoutManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks the view again on resume, because the list may have changed while the page was not
        // shown.
        if (videoBeans == null || videoBeans.isEmpty()) {
            EmptyViewUtils.showEmptyView(1, emptyView,
                    urgentRv, R.mipmap.urgent_video_empty, getActivity().getResources().getString(R.string.urgent_video_empty_hint));

        } else {
            EmptyViewUtils.showDataView(3, emptyView, urgentRv);
        }
        videoAdapter.notifyDataSetChanged();
        refreshAlbumView();
    }

    @Override
    public void initListener() {
        videoAdapter.setLongClickListener(this);
        videoAdapter.setClickListener(this);
    }


    /**
     * Walks every row and keeps one only if its file still exists on disk, the TAGS value resolves
     * to cached thumbnail info, and that info's file_time contains a space. The part before the
     * first space becomes the grouping date; for example, file_time "A B" gives the date "A".
     */
    public List<VideoBean> buildVideoList(Cursor cursor) {
        List<VideoBean> videoBeanList = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            File file = new File(path);
            // The media store can still list files that are gone from disk, so these rows are
            // skipped.
            if (!file.exists()) {
                continue;
            }
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String tags = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TAGS));
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            Logger.logError("llcTest","---1--------time-:" + dateAdded);
            Logger.logError("llcTest","---1--------duration-:"+duration);
            Logger.logError("llcTest","----1-------tags-:"+tags);
            Logger.logError("llcTest","----1-------name-:"+displayName);
            // Rows whose tag has no cached info are dropped from the list.
            CarControl.CarDvThumbnailMediaInfo info = CacheManager.getCarDvThumbnailMediaInfo(tags);
            if(info != null){
                String resolution = info.resolution;
                String fileTime = info.file_time;
                if(!TextUtils.isEmpty(fileTime) && info.file_time.contains(" ")){
                    String date = info.file_time.split(" ")[0];
                    videoBeanList.add(new VideoBean(date,path,displayName,resolution,fileTime,duration));
                }

            }
        }
        // Closes the cursor here, so the caller must not read it afterwards.
        cursor.close();
        return videoBeanList;
    }

    /**
     * Returns 0 before the first scan has delivered a list.
     */
    public int getVideoCount() {
        if (videoBeans == null) {
            return 0;
        }
        return videoBeans.size();
    }
    @Override
    public void onCursorReady(Cursor cursor) {
        // Builds the list on the callback's thread; the view work is posted to the handler, which
        // was created along with the fragment.
        videoBeans = buildVideoList(cursor);
        Logger.logError("llcTest","--------111888---:"+videoBeans.size());
        handler.post(new Runnable() {//在主线程中刷新列表
            @Override
            public void run() {
                // urgentRv is null once the bindings are cleared, and the refresh is skipped then.
                if(urgentRv != null){
                    refreshList();
                }
            }
        });
    }


    @Override
    public void onCheckChanged(CheckBox buttonView, int position, boolean selectMode) {
            if (!selectMode) {
                // Outside select mode a tap opens the player with request code 10001. The list is
                // posted sticky, so a subscriber that registers after this post still receives it.
                ActivityStack.startActivityForResultWithIntExtra(getActivity(), PlayVideoActivity.class, "position", position, 10001);
                EventBus.getDefault().postSticky(new VideoList(videoBeans));
            } else {
                //点击多选
                buttonView.setPressed(true);
                // In select mode the tap toggles the box by hand instead of opening the player.
                if (buttonView.isChecked()) {
                    buttonView.setChecked(false);
                } else {
                    buttonView.setChecked(true);
                }
                buttonView.setPressed(false);
            }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result code of 200 triggers a rescan of the event folder; isAdded guards against a
        // detached fragment.
        if (isAdded() && resultCode == 200) {
            MediaScanner.scanVideos(DownloadManager.eventPath, this);
        }
    }
    @Override
    public void onItemClick(View view, int position, boolean selectMode) {
        // A click only broadcasts a SelectEvent; it does not change this fragment's own state.
        EventBus.getDefault().post(new SelectEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteEvent event){
        progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Deletes the file of each checked item. A failed delete is not collected, so that item
        // stays in the list and stays checked.
        for (int i = 0; i < videoBeans.size(); i++) {
            if (videoBeans.get(i).isCheck()) {
                if (new File(videoBeans.get(i).getPath()).delete()) {
                    pendingDeleteList.add(videoBeans.get(i));
                }
            }
        }

        // Only successful deletes change the list, trigger the refresh and show the toast.
        if (pendingDeleteList.size() > 0) {
            videoBeans.removeAll(pendingDeleteList);
            pendingDeleteList.clear();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Expects pendingDeleteList to be non-empty, otherwise get(0) throws. Each completed scan
        // drops the head entry and scans the next path, one at a time, until the list empties and
        // the view refreshes.
        videoBeans.remove(pendingDeleteList.get(0));
        pendingDeleteList.remove(0);
        if (pendingDeleteList.size() > 0) {
            MediaScannerConnection.scanFile(getContext(), new String[]{pendingDeleteList.get(0).getPath()}, null, this);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                    progressDialog.dismiss();
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    private void refreshList() {
        // The spinner is hidden in both branches when a list exists; it stays visible only while
        // videoBeans is null.
        loadingIv.setVisibility(View.VISIBLE);
        if (videoBeans != null && videoBeans.isEmpty()) {
            loadingIv.setVisibility(View.INVISIBLE);
            EmptyViewUtils.showEmptyView(1, emptyView, urgentRv, R.mipmap.urgent_video_empty,
                    getActivity().getResources().getString(R.string.urgent_video_empty_hint));

        } else if (videoBeans != null && !videoBeans.isEmpty()) {
            EmptyViewUtils.showDataView(3, emptyView, urgentRv);
            loadingIv.setVisibility(View.INVISIBLE);

        }
        // Sets the adapter again on every refresh, so the whole list is rebound.
        videoAdapter.setVideos(videoBeans);
        urgentRv.setAdapter(videoAdapter);
        refreshAlbumView();
    }
    private void refreshAlbumView() {
        // Regroups by date on each call, so the headers and spans match the current videoBeans.
        albumBeans = AlbumBean.getClassifyAlbumBeanByVideoBean(videoBeans);
        albumItems = buildAlbumItems(albumBeans);
        if (layoutManager == null) {
            // Three columns; getPhotoSpanFlag decides each position's span from albumItems.
            layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return PhotoGridHelper.getPhotoSpanFlag(albumItems, position);
                }
            });
            urgentRv.setLayoutManager(layoutManager);
        }

        // itemDecoration holds the decoration built from the previous albumItems; a new one is built
        // from the current items on every refresh.
        if (itemDecoration != null) {
            // Removing the old decoration first keeps a single header decoration attached, instead
            // of stacking a new one on each refresh.
            urgentRv.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new DateHeaderDecoration(albumItems);
        urgentRv.addItemDecoration(itemDecoration);
    }
    private List<DateHeaderDecoration.DateItem> buildAlbumItems(List<AlbumBean> albumBeans) {
        List<DateHeaderDecoration.DateItem> albumItems = new ArrayList<>();
        for (int i = 0; i < albumBeans.size(); i++) {
            // Makes one DateItem per group, holding its position, date and video count; for
            // example, groups of 4 and 2 videos give items with counts 4 and 2.
            albumItems.add(new DateHeaderDecoration.DateItem(
                    albumBeans.get(i).getPosition(),
                    albumBeans.get(i).getDate(),
                    albumBeans.get(i).getVideoBeanList().size()));
        }
        return albumItems;
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_urgent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the EventBus subscription and the adapter's registration together with the view.
        EventBus.getDefault().unregister(this);
        videoAdapter.unregister();
    }
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Ties the subscription to the visibility hint, so this page receives DeleteEvent and
        // SelectEvent while it is visible.
        if (!visible) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
    }
}
