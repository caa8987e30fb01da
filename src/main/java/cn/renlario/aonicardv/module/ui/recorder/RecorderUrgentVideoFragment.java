/*
 * Shows the device's event videos as a paged three-column grid. A sticky
 * RecorderUrgentVideoListEvent replaces videoList, sorts it newest first by name and returns to
 * page one. refreshList then cuts the current page into displayList, hands it to the adapter and
 * asks the device only for the missing thumbnails of visible items; OnThumbnailGetted marks each
 * one loaded as it arrives. Check-all, delete and download requests come in over EventBus and act
 * on the checked items of the whole list, not just the shown page. Deletes go to the device in
 * batches chained through OnCommandCallback, which share selectedPaths and deleteOffset.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.data.DeleteFilesEvent;
import cn.renlario.aonicardv.data.DownloadCheckEvent;
import cn.renlario.aonicardv.data.DownloadFilesEvent;
import cn.renlario.aonicardv.data.SelectEnabledEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.data.RecorderUrgentVideoListEvent;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderUrgentVideoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.EmptyViewUtils;
import cn.renlario.aonicardv.util.FileUtil;
import cn.renlario.aonicardv.util.ListUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.aonicardv.widget.DateHeaderDecoration;
import cn.renlario.aonicardv.widget.RecorderDownloadDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderUrgentVideoFragment extends BaseFragment implements
        CarControl.OnCardvThumbnailCallback, CheckedChangeListener, CarControl.OnCarControlCallback, ItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener {
    private RecorderUrgentVideoAdapter videoAdapter = null;
    /**
     * The full sorted list from the last list event; each item's itemPosition is kept equal to its
     * index here.
     */
    private List<VideoBean> videoList = null;
    /**
     * Only the items of currentPage; thumbnail requests, OnThumbnailGetted and notifyItemChanged
     * all use indices into this list.
     */
    private List<VideoBean> displayList = null;
    /**
     * Filled together with selectedPaths in the same order, so removing selectedList drops exactly
     * the videos whose paths were deleted.
     */
    private List<VideoBean> selectedList = null;
    private List<String> selectedPaths = null;
    /**
     * Videos handed to the open download dialog, each set to download status 1; emptied in
     * onDismiss.
     */
    private List<VideoBean> downloadingList = new ArrayList<>();
    /**
     * Paths per delete command; initData lowers it to 5 or 3 for some chips.
     */
    private int batchSize = 10;
    /**
     * 1-based; paginateVideos clamps it to the range 1 to totalPages.
     */
    private int currentPage = 1;
    /**
     * With spanCount 3 this fills two grid rows per page.
     */
    private int itemsPerPage = 6;
    private LinearLayout dataLayout;
    private View emptyView;
    /**
     * Index in selectedPaths of the first path of the batch now being deleted.
     */
    private int deleteOffset;
    private ProgressDialog progressDialog;
    private RecorderAlbumActivity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private List<AlbumBean> albumList;
    private DialogFactory dialogHelper;
    /**
     * Set to true by DownloadCheckEvent before it starts a download, and passed to each download
     * dialog made after that.
     */
    private boolean pendingDownload;
    private RecorderDownloadDialog downloadDialog;
    private TextView pageText;
    private TextView upButton;
    private TextView downButton;
    private int totalPages = 0;
    private int spanCount = 3;

    // Deletes the paths in batches of batchSize, starting at offset
    private void deleteFiles(List<String> paths, int offset) {
        List<String> batchPaths;
        // Lists of at most batchSize paths go out in one call; longer lists are cut into batches of
        // batchSize, and OnCommandCallback sends the next batch after each reply.
        if (paths.size() <= 0||paths.size()>batchSize) {
            int remainder = paths.size() % batchSize;
            int end = 0;
            // The last batch takes whatever is left. With 23 paths and batchSize 10 the remainder
            // is 3, so the offsets are 0, 10 and 20, and at offset 20 end becomes 23. The end
            // index passed to copyRange is end minus 1.
            if(paths.size()-offset==remainder){
                end = paths.size();
            }else{
                // With 20 paths the remainder is 0, which never equals size minus offset, so both
                // batches end at offset plus batchSize, giving end indices 9 and 19.
                end = offset+batchSize;
            }
            batchPaths = ListUtil.copyRange(paths, offset, end-1);
        }else{
            batchPaths = paths;
        }
        // The reply comes back through OnCommandCallback, which starts the next batch.
        CarControl.doDeleteFile("event", batchPaths, this);
    }

    /**
     * Builds one DateItem per album from its first position, its date and its number of videos.
     */
    private List<DateHeaderDecoration.DateItem> buildAlbumItems(List<AlbumBean> albums) {
        List<DateHeaderDecoration.DateItem> dateList = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            dateList.add(new DateHeaderDecoration.DateItem(albums.get(i).getPosition(),
                    albums.get(i).getDate(), albums.get(i).getVideoBeanList().size()));
        }
        return dateList;
    }

    /**
     * Strips underscores, dashes, colons and spaces and reads the rest as one number, so
     * "12_34-56" gives 123456. Null, any other leftover character such as a dot, or a value too
     * big for a long all give 0.
     */
    private long parseDateToLong(String name) {
        if (name != null) {
            try {
                return Long.parseLong(name.replace("_", "").replace("-", "").replace(":", "").replace(" ", ""));
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void findViews(View view) {
        dataLayout = view.findViewById(R.id.ll_root_data);
        pageText = view.findViewById(R.id.tv_page);
        upButton = view.findViewById(R.id.tv_up);
        upButton.setOnClickListener(this);
        downButton = view.findViewById(R.id.tv_dowm);
        downButton.setOnClickListener(this);
        emptyView = view.findViewById(R.id.layout_no_data_view);
        recyclerView = view.findViewById(R.id.rv_video);
    }

    @Override
    public void initData() {
        if (CarControl.DeviceInfo.chip != null) {
            if (CarControl.DeviceInfo.chip.equals("LT")) {
                batchSize = 5;
            } else if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
                batchSize = 3;
            }
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new SelectEnabledEvent(true));
    }

    @Override
    public void initView() {
        activity=(RecorderAlbumActivity)getActivity();
        dialogHelper = new DialogFactory();
        progressDialog = dialogHelper.createSpinnerDialog(getActivity());
        gridLayoutManager = null;
    }

    /**
     * The list also counts as empty when this page is not the one shown, so delete and download
     * events are ignored then.
     */
    private boolean isVideoListEmpty() {
        return videoList == null || videoList.isEmpty() || !getUserVisibleHint();
    }

    /**
     * Rounds the page count up and clamps currentPage before slicing. With 14 videos, 14 / 6 is 2
     * and 12 is less than 14, so there are 3 pages, and page 3 holds indices 12 and 13. As a side
     * effect it updates the page label. Empty input returns an empty list and resets to page 1.
     */
    private List<VideoBean> paginateVideos(List<VideoBean> allVideos) {
        List<VideoBean> result = new ArrayList<>();
        if (allVideos == null || allVideos.size() == 0 || currentPage < 1) {
            currentPage = 1;
            return result;
        }

        int total = allVideos.size();
        int pageCount = total / itemsPerPage;
        if (pageCount * itemsPerPage < total) {
            pageCount++;
        }
        totalPages = pageCount;

        if (currentPage > totalPages) {
            currentPage = totalPages;
        }

        pageText.setText(currentPage+ "/" + totalPages);

        for (int i = 0; i < itemsPerPage; i++) {
            int index = (currentPage - 1) * itemsPerPage + i;
            if (index >= allVideos.size()) {
                break;
            }
            result.add(allVideos.get(index));
        }
        return result;
    }

    /**
     * Relies on gridLayoutManager, which refreshAlbums creates before this runs.
     */
    private void loadThumbnails() {
        if (displayList == null || displayList.isEmpty() || recyclerView == null) {
            return;
        }

        int start = gridLayoutManager.findFirstVisibleItemPosition();
        int end = gridLayoutManager.findLastVisibleItemPosition();
        int lastIndex = displayList.size() - 1;

        if (start < 0) start = 0;
        // Before layout both positions are -1, so the range falls back to the whole page, capped
        // at index 14. A 6-item page gives 0 to 5.
        if (end < 0) end = lastIndex < 14 ? lastIndex : 14;

        List<Integer> pendingThumbnails = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            // Cached thumbnails not yet marked loaded only need a redraw; only uncached positions
            // are requested from the device.
            if (!CacheManager.checkCacheExist(displayList.get(i).getPath())) {
                pendingThumbnails.add(i);
            } else if (!displayList.get(i).isLoadStatus()) {
                videoAdapter.notifyItemChanged(i);
            }
        }

        CarControl.doGetVideoThumbnail(displayList, pendingThumbnails, this);
    }

    /**
     * Empty-view mode 1 is used for an empty list and mode 3 otherwise.
     */
    private void refreshList() {
        if (videoList == null || videoList.isEmpty()) {
            EmptyViewUtils.showEmptyView(1, emptyView, dataLayout,
                    R.mipmap.urgent_video_empty, getActivity().getResources().getString(R.string.urgent_video_empty_hint));
            return;
        }

        EmptyViewUtils.showEmptyView(3, emptyView, dataLayout,
                R.mipmap.urgent_video_empty, getActivity().getResources().getString(R.string.urgent_video_empty_hint));

        displayList = paginateVideos(videoList);

        // The adapter is made once and reused with new page data, but it is set on the
        // RecyclerView again on every refresh.
        if (videoAdapter == null) {
            videoAdapter = new RecorderUrgentVideoAdapter(displayList, this,spanCount);
            videoAdapter.register();
            videoAdapter.setItemClickListener(this);
            videoAdapter.setItemLongClickListener(this);
        } else {
            videoAdapter.setData(displayList);
        }
        recyclerView.setAdapter(videoAdapter);
        // Must come before loadThumbnails, which reads the layout manager that this creates on the
        // first pass.
        refreshAlbums();
        loadThumbnails();
    }

    private void removeDeletedVideos() {
        // Renumbers after removal so that playback positions still match indices. If the last page
        // empties, paginateVideos moves back to the new last page.
        videoList.removeAll(selectedList);
        updateItemPositions();
        refreshList();
    }
    /**
     * Removes the stored preference entry for every selected path. It runs after each batch, so it
     * covers all paths each time.
     */
    private void deleteLocalFiles() {
        for (int i = 0; i < selectedPaths.size(); i++) {
            PrefsUtil.remove(selectedPaths.get(i));
        }
    }
    private void updateItemPositions() {
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setItemPosition(i);
        }
    }
    private void refreshAlbums() {
        albumList = AlbumBean.getClassifyAlbumBeanByVideoBean(videoList);
        buildAlbumItems(albumList);
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Uses the same round-up as paginateVideos, so the label set before the first refresh already
     * shows the right count.
     */
    private void computeTotalPages() {
        int total = videoList.size();
        int pages = total / itemsPerPage;
        if (pages * itemsPerPage < total) {
            pages++;
        }
        totalPages = pages;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first list event has arrived.
        if (videoList != null) {
            refreshList();
        }
    }

    @Override
    public void initListener() {

    }
    public int getVideoCount() {
        if(videoList==null){
            return 0;
        }
        return videoList.size();
    }
    /**
     * Sorts in descending order of the number parsed from each name, so larger values come first
     * and names that parse to 0 go last.
     */
    public void sortByName(List<VideoBean> list) {
        Collections.sort(list, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean o1, VideoBean o2) {
                if(parseDateToLong(o1.getName()) < parseDateToLong(o2.getName())){
                    return 1;
                }else if(parseDateToLong(o1.getName()) == parseDateToLong(o2.getName())){
                    return 0;
                }else{
                    return -1;
                }
            }
        });
    }
    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
        // A failed reply, from the link or the device, ends the batch chain: the dialog closes and
        // the list stays as it is.
        if (errorCode != 0 || info.rval < 0) {
            progressDialog.dismiss();
            return;
        }
        switch (errorCode) {
            case 0:
                if (info.msg_id == 11) {
                    // Clears the cached copies of the batch just confirmed, which starts at
                    // deleteOffset.
                    FileUtil.deleteCachedFiles(selectedPaths, deleteOffset, batchSize);
                    deleteLocalFiles();
                    // deleteOffset advances by the same batchSize that deleteFiles used, so the
                    // batches never overlap or skip paths.
                    deleteOffset += batchSize;
                    // With 23 paths and batchSize 10, the offset goes 0, 10, 20 and then 30. Only
                    // at 30 does the chain stop and the list update.
                    if (deleteOffset < selectedPaths.size()) {
                        deleteFiles(selectedPaths, deleteOffset);
                    } else {
                        // The dialog and toast are skipped when isDetached() is true, but the list is
                        // still updated.
                        if (!isDetached()) {
                            progressDialog.dismiss();
                            Toast.makeText(MyApplication.getInstance(), getString(cn.renlario.aonicardv.R.string.delete_success), Toast.LENGTH_SHORT).show();
                        }
                        removeDeletedVideos();
                    }
                }
                break;
        }
    }

    @Override
    public void OnThumbnailGetted(final int position) {
        // The position is an index into displayList, as requested.
        if (position < displayList.size()) {
            displayList.get(position).setLoadStatus(true);
            videoAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onCheckChanged(final CheckBox checkBox, final int position, boolean selectMode) {
        if (!selectMode) {
            // Converts the page position to an index in videoList. Position 1 on page 2 gives 6 +
            // 1 = 7.
            int destPosition =  (currentPage - 1) * itemsPerPage+position;
            ActivityStack.startActivityForResultWithArrayExtras(getActivity(),
                                RecorderPlayVideoActivity.class, new String[]{
                        "position", destPosition+"",
                        "type", "type_event"}, 10001);

                        // Posted sticky so that the player activity receives the full list even
                        // though it registers after this call.
                        EventBus.getDefault().postSticky(new VideoList(videoList));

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
        // Result code 200 renumbers and redraws. isAdded guards against a result arriving after
        // the fragment has left its activity.
        switch (resultCode) {
            case 200:
                if(isAdded()) {
                    updateItemPositions();
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View item, int position, boolean selectMode) {
        activity.select();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_up:
                if(currentPage<=1){
                    return;
                }
                if(totalPages<=0||currentPage>totalPages){
                    return;
                }
                currentPage=currentPage-1;
                break;
            case R.id.tv_dowm:
                if(totalPages<=0){
                    return;
                }
                if(currentPage>=totalPages){
                    return;
                }
                currentPage=currentPage+1;
                break;
            default:
                return;
        }
        refreshList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Redraws every item that was queued by its position on the shown page (-1, which changes
        // nothing, for one on another page) and empties the queue, so the next download event
        // starts from nothing.
        for (int i = 0; i < downloadingList.size(); i++) {
            videoAdapter.notifyItemChanged(displayList.indexOf(downloadingList.get(i)));
        }
        downloadingList.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        if (videoList != null && getUserVisibleHint()) {
            for (VideoBean videoBean : videoList) {
                videoBean.setCheck(event.checked);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFilesEvent event) {
        if (isVideoListEmpty()) {
            return;
        }
        selectedList = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        for (VideoBean videoBean : videoList) {
            if (videoBean.isCheck()) {
                selectedPaths.add(videoBean.getPath());
                selectedList.add(videoBean);
            }
        }
        deleteOffset = 0;
        // The first batch is sent before the dialog shows. Because the dialog cannot be cancelled,
        // only OnCommandCallback closes it.
        deleteFiles(selectedPaths, deleteOffset);
        progressDialog.setMessage(getString(cn.renlario.aonicardv.R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadFilesEvent event) {
        if (isVideoListEmpty()) {
            return;
        }
        for (VideoBean videoBean : videoList) {
            if (videoBean.isCheck() && videoBean.getDownloadStatus() == 0) {
                videoBean.setDownloadStatus(1);
                downloadingList.add(videoBean);
            }
        }
        if (downloadingList.isEmpty()) {
            return;
        }
        downloadDialog = new RecorderDownloadDialog(getActivity(), R.style.BaseDialogStyle,
                2, pendingDownload, downloadingList) {
            // The per-file callback does nothing here; rows are redrawn only when the dialog
            // closes.
            @Override
            public void onDownloaded(String path) {
            }
        };
        downloadDialog.setOnDismissListener(this);
        downloadDialog.show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecorderUrgentVideoListEvent event) {
        if (event.videos != null) {
            Logger.logError("llcTest","-------获取紧急视频---:"+event.videos.size());
            videoList = event.videos;
            sortByName(videoList);
            for(int i=0;i<videoList.size();i++){
                Logger.logError("llcTest","-------获取紧急视频-videoBeanList--:"+videoList.get(i));
            }
            currentPage=1;
            computeTotalPages();
            pageText.setText(currentPage+ "/" + totalPages);
            refreshList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCheckEvent event) {
        if (isVideoListEmpty()) {
            return;
        }
        String path = null;
        for (VideoBean videoBean : videoList) {
            if (videoBean.isCheck() && videoBean.getDownloadStatus() == 3) {
                path = videoBean.getPath();
                break;
            }
        }
        if (TextUtils.isEmpty(path)) {
            pendingDownload = true;
            onMessageEvent(new DownloadFilesEvent());
        }
    }

/**
 * The fields start from their declared defaults; totalPages stays 0 until a list arrives.
 */
public RecorderUrgentVideoFragment() {
        // Required empty public constructor
        new Handler();
        totalPages = 0;
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_recorder_urgent_video);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (videoAdapter != null) {
            videoAdapter.unregister();
        }
    }
}
