/*
 * Shows a recorder's videos as pages of six in a three-column grid and runs batch delete, move and
 * download actions on the checked videos. The full list arrives through a sticky EventBus event
 * and is sorted by name value, largest first. Each page slice is fed to one reused adapter, and
 * thumbnails are requested through CarControl for the visible, uncached items. Delete and move
 * send the selected paths in chunks of batchSize, and each successful reply in OnCommandCallback
 * sends the next chunk; after the last one the videos are removed and the page is redrawn.
 * findViews must have set pageText before a list event is handled, because paging writes to it.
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

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.AlbumBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.DeleteFilesEvent;
import cn.renlario.aonicardv.data.DownloadCheckEvent;
import cn.renlario.aonicardv.data.DownloadFilesEvent;
import cn.renlario.aonicardv.data.MoveFilesEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.data.RecorderVideoListEvent;
import cn.renlario.aonicardv.data.VideoList;
import cn.renlario.aonicardv.module.adpter.recorder.GridVideoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DateUtil;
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

/**
 * Receives thumbnail and command replies from CarControl, checkbox and item clicks from the
 * adapter, the download dialog's dismissal and the two paging buttons, so all of them act on the
 * same list and page fields.
 */
public class RecorderVideoFragment extends BaseFragment implements CarControl.OnCardvThumbnailCallback,
        CheckedChangeListener, CarControl.OnCarControlCallback, ItemClickListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    private RecorderAlbumActivity activity;
    private RecyclerView recyclerView;
    private DialogFactory dialogHelper;
    private ProgressDialog progressDialog;
    private GridVideoAdapter adapter = null;
    private GridLayoutManager layoutManager = null;

    /**
     * videoList is the full sorted list, pageVideos is the slice on the current page, and
     * albumList groups videoList for the date headers.
     */
    private List<VideoBean> videoList = null;
    private List<VideoBean> pageVideos = null;
    private List<AlbumBean> albumList = null;

    /**
     * Snapshot of the checked videos and their paths, taken when a delete or move starts. The
     * reply callback reads it for every chunk, so it must stay unchanged until the chain ends.
     */
    private List<VideoBean>   selectedVideos = null;
    private List<String>   selectedPaths  = null;
    /**
     * Videos marked for download and handed to the download dialog; onDismiss empties it.
     */
    private List<VideoBean> pendingDownloads = new ArrayList<>();

    /**
     * Set to true when a DownloadCheckEvent finds no checked video with status 3, and passed to
     * each download dialog made after that.
     */
    private boolean downloadRequested;
    private RecorderDownloadDialog downloadDialog;

    private int batchSize = 10;

    /**
     * Index in selectedPaths where the chunk now in flight starts; each successful reply advances
     * it by batchSize.
     */
    private int batchOffset;

    private LinearLayout dataLayout;
    private TextView pageText;
    private TextView upButton;
    private TextView downButton;
    /**
     * currentPage is 1-based; pageCount is recomputed by paginate and computePageCount whenever
     * the list is shown.
     */
    private int currentPage = 1;
    private int itemsPerPage = 6;
    private int spanCount = 3;
    private View emptyView;
    private int pageCount = 0;

    public RecorderVideoFragment() {
        new Handler();
    }

    @Override
    public void initData() {
        // batchSize is the number of paths per delete or move request: 10 by default, 5 on LT chips
        // and 3 on MSTAR chips. A null chip keeps the default.
        if (CarControl.DeviceInfo.chip != null) {
            if (CarControl.DeviceInfo.chip.equals("LT")) {
                batchSize = 5;
            } else if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
                batchSize = 3;
            }
        }
        // EventBus throws when the same subscriber is registered twice, so the check lets initData
        // run again safely.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        // The host must be a RecorderAlbumActivity, or this cast throws ClassCastException.
        activity = (RecorderAlbumActivity) getActivity();
        dialogHelper = new DialogFactory();
        // One spinner dialog is shared by delete and move, and OnCommandCallback dismisses it.
        progressDialog = dialogHelper.createSpinnerDialog(getActivity());
        // Cleared so refreshPage and refreshAlbums build a new adapter, registered again, and a new
        // manager for the newly inflated RecyclerView.
        layoutManager = null;
        adapter = null;
    }

    @Override
    public void findViews(View view) {
        dataLayout   = view.findViewById(R.id.ll_root_data);
        pageText = view.findViewById(R.id.tv_page);
        upButton = view.findViewById(R.id.tv_up);
        upButton.setOnClickListener(this);
        downButton = view.findViewById(R.id.tv_dowm);
        downButton.setOnClickListener(this);

        emptyView    = view.findViewById(R.id.layout_no_data_view);
        recyclerView = view.findViewById(R.id.rv_video);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to redraw until an event has delivered the list.
        if (videoList != null) {
            refreshPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_recorder_video);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData, and adapter.unregister pairs with
        // adapter.register in refreshPage.
        EventBus.getDefault().unregister(this);
        if (adapter != null)
            adapter.unregister();
    }

    /**
     * Sends one chunk of paths starting at offset. A list of 1 to batchSize paths is sent whole,
     * and offset is not used. The reply arrives in OnCommandCallback, which calls this again with
     * the next offset.
     */
    private void deleteFiles(List<String> paths, int offset) {
        List<String> batchPaths;
        // 数量超过单批上限时，只发送从 offset 开始的一批
        if (paths.size() <= 0 || paths.size() > batchSize) {
            // When the size is an exact multiple of batchSize, remainder is 0. Every chunk then
            // takes offset + batchSize; for example, 10 paths in batches of 5 are sent as 0 to 4
            // and 5 to 9.
            int remainder = paths.size() % batchSize;
            // Example with batchSize 5 and 12 paths: offset 0 sends indices 0 to 4, offset 5 sends
            // 5 to 9, and offset 10 leaves 2 paths, equal to 12 % 5, so it sends 10 to 11. bound
            // is exclusive, so copyRange receives bound - 1 as its last index.
            int bound = (paths.size() - offset == remainder) ? paths.size() : offset + batchSize;
            batchPaths = ListUtil.copyRange(paths, offset, bound - 1);
        } else {
            batchPaths = paths;
        }
        CarControl.doDeleteFile("normal", batchPaths, this);
    }

    /**
     * Builds one header item per album from the album's first position, its date and its video
     * count.
     */
    private List<DateHeaderDecoration.DateItem> toAlbumItems(List<AlbumBean> albumList) {
        List<DateHeaderDecoration.DateItem> dateList = new ArrayList<>();
        for (int i = 0; i < albumList.size(); i++) {
            dateList.add(new DateHeaderDecoration.DateItem(
                    albumList.get(i).getPosition(),
                    albumList.get(i).getDate(),
                    albumList.get(i).getVideoBeanList().size()
                                                          ));
        }
        return dateList;
    }

    /**
     * Drops underscores, hyphens, colons and spaces, then reads what is left as a long, so
     * "12_34-56" becomes 123456. A null name, a name holding any other character or a number too
     * big for a long gives 0.
     */
    private long parseNameToLong(String name) {
        if (name != null) {
            try {
                name = name.replace("_", "");
                name = name.replace("-", "");
                name = name.replace(":", "");
                name = name.replace(" ", "");
                return Long.parseLong(name);
            } catch (Exception exception) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public int getVideoCount() {
        return videoList == null ? 0 : videoList.size();
    }

    /**
     * Sorts in place, largest parsed value first: the comparator returns 1 when lhs is smaller.
     * Values are never negative, so names that parse to 0 end up last. Because Collections.sort is
     * stable, those names keep their relative order.
     */
    public void sortByName(List<VideoBean> videos) {
        Collections.sort(videos, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean lhs, VideoBean rhs) {
                if (parseNameToLong(lhs.getName()) < parseNameToLong(rhs.getName()))
                    return 1;
                else if (parseNameToLong(lhs.getName()) == parseNameToLong(rhs.getName()))
                    return 0;
                else return -1;
            }
        });
    }


    private boolean hasNoVideos() {
        // Also counts as empty when this page is not the one shown, so batch actions are ignored
        // then.
        return videoList == null
               || videoList.isEmpty()
               || !getUserVisibleHint();
    }

    /**
     * Returns the current page's slice of source and fixes currentPage to a valid page. With 13
     * videos and 6 per page, 13 / 6 is 2 and 12 < 13, so there are 3 pages, and page 3 holds only
     * index 12. If source is null or empty, it resets currentPage to 1 and returns an empty list
     * without touching pageText or pageCount.
     */
    private List<VideoBean> paginate(List<VideoBean> source) {
        List<VideoBean> resultList = new ArrayList<>();
        if (source == null || source.size() == 0 || currentPage < 1) {
            currentPage = 1;
            return resultList;
        }
        
        // 计算页数
        pageCount = source.size() / itemsPerPage;
        if (itemsPerPage * pageCount < source.size()) {
            pageCount++;
        }
        
        // 确保当前页不超过总页数
        if (currentPage > pageCount) {
            // After removals shrink the list, this keeps the page inside range; for example, page
            // 3 of a list cut to 12 videos becomes page 2.
            currentPage = pageCount;
        }
        
        // 更新页码显示
        pageText.setText(currentPage + "/" + pageCount);
        
        // 添加当前页的数据
        for (int i = 0; i < itemsPerPage; i++) {
            int index = (currentPage - 1) * itemsPerPage + i;
            if (index >= source.size()) {
                break;
            }
            resultList.add(source.get(index));
        }
        return resultList;
    }

    /**
     * Shows the current page, or the empty view when there is no list. The first call creates and
     * registers the adapter; later calls only swap its data. Thumbnails are then loaded for the
     * visible part of the new page.
     */
    private void refreshPage() {
        if (!(videoList == null || videoList.isEmpty())) {
            EmptyViewUtils.showDataView(3, emptyView, dataLayout);
            pageVideos = paginate(videoList);

            if (null == adapter) {
                adapter = new GridVideoAdapter(pageVideos, this, spanCount);
                adapter.register();
                adapter.setItemClickListener(this);
                adapter.setItemLongClickListener(this);
            } else {
                adapter.setVideos(pageVideos);
            }

            recyclerView.setAdapter(adapter);
            refreshAlbums();
            loadVisibleThumbnails();
        } else {
            EmptyViewUtils.showEmptyView(1, emptyView, dataLayout,
                                             R.mipmap.video_empty, getActivity().getResources().getString(R.string.video_empty_hint));
        }
    }

    /**
     * Handles each command reply. Only the two branches below continue or finish a batch chain;
     * any other message id returns and leaves the list unchanged.
     */
    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo info) {
        Logger.logError("devTest", "-------22333----info-:" + info.msg_id);
        // A failed reply, from the link or the device, ends the batch chain: the dialog closes and
        // the list stays as it is.
        if (errorCode != 0 || info.rval < 0) {
            progressDialog.dismiss();
            return;
        }
        switch (info.msg_id) {
            // The branch that chains deleteFiles: it clears the cached files for the chunk just
            // finished, removes the stored entries for all selected paths, and moves the offset
            // on.
            case 11: {
                FileUtil.deleteCachedFiles(selectedPaths,
                                           batchOffset,
                                           batchSize);
                deleteLocalCopies();
                batchOffset += batchSize;

                // With 12 paths and batchSize 5, requests go out at offsets 0, 5 and 10; the
                // offset then reaches 15, so the chain ends.
                if (batchOffset < selectedPaths.size()) {
                    deleteFiles(selectedPaths, batchOffset);
                    return;
                } else if (!isDetached()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.delete_success),
                                       Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The same chain as above, but the next chunk goes through moveFiles.
            case 24: {
                FileUtil.deleteCachedFiles(selectedPaths,
                                           batchOffset,
                                           batchSize);
                deleteLocalCopies();
                batchOffset += batchSize;

                if (batchOffset < selectedPaths.size()) {
                    moveFiles(selectedPaths, batchOffset);
                    return;
                } else if (!isDetached()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.move_success),
                                       Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                return;
        }

        // Reached only after the last chunk of a delete or move.
        removeProcessedVideos();
    }

    /**
     * removeAll matches by VideoBean equality against the snapshot. The list is then renumbered,
     * and paginate brings the page back into range.
     */
    private void removeProcessedVideos() {
        videoList.removeAll(selectedVideos);
        updateItemPositions();
        refreshPage();
    }

    /**
     * Clears the PrefsUtil entry keyed by each selected path, not only the paths in the chunk just
     * finished.
     */
    private void deleteLocalCopies() {
        for (int i = 0; i < selectedPaths.size(); i++) {
            PrefsUtil.remove(selectedPaths.get(i));
        }
    }

    /**
     * Uses the same chunking rule as deleteFiles; see the example there. The reply goes to the
     * OnCommandCallback branch that calls this again.
     */
    private void moveFiles(List<String> paths, int offset) {
        List<String> batchPaths;
        Logger.logError("devTest", "-------moveFileByCount-----:" + paths.size());
        // 数量超过单批上限时，只发送从 offset 开始的一批
        if (paths.size() <= 0 || paths.size() > batchSize) {
            int remainder = paths.size() % batchSize;
            int bound = (paths.size() - offset == remainder) ? paths.size() : offset + batchSize;
            batchPaths = ListUtil.copyRange(paths, offset, bound - 1);
        } else {
            batchPaths = paths;
        }
        CarControl.doMoveFile("normal", batchPaths, this);
    }

    /**
     * Item positions must match list indices again after removals.
     */
    private void updateItemPositions() {
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).setItemPosition(i);
        }
    }

    /**
     * Regroups the whole list into albums. The grid manager is created only once per inflated
     * view, because initView clears it.
     */
    private void refreshAlbums() {
        albumList = AlbumBean.getClassifyAlbumBeanByVideoBean(videoList);
        toAlbumItems(albumList);

        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Asks for thumbnails only for the visible page items that have no cache yet. Items that are
     * cached but not yet flagged as loaded are redrawn instead.
     */
    private void loadVisibleThumbnails() {
        if (pageVideos == null || pageVideos.isEmpty() || recyclerView == null) {
            return;
        }
        
        // 获取当前可见范围
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        
        // 确保范围有效
        int lastIndex = pageVideos.size() - 1;
        if (first < 0) {
            first = 0;
        }
        // Before the first layout, both find calls return -1. The range then becomes index 0 up to
        // the smaller of the last page index and 14.
        if (last < 0) {
            last = Math.min(lastIndex, 14);
        }
        
        // 收集需要加载的缩略图索引
        List<Integer> indexList = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            if (!CacheManager.checkCacheExist(pageVideos.get(i).getPath())) {
                indexList.add(i);
            } else if (!pageVideos.get(i).isLoadStatus()) {
                adapter.notifyItemChanged(i);
            }
        }
        
        // 请求加载缩略图
        CarControl.doGetVideoThumbnail(pageVideos, indexList, this);
    }

    @Override
    public void OnThumbnailGetted(int position) {
        // The position is an index into pageVideos, as requested. Positions past its end are
        // ignored.
        if (position < pageVideos.size()) {
            pageVideos.get(position).setLoadStatus(true);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Outside select mode, a tap opens the player. The page position is turned into a full-list
     * index; for example, item 3 on page 2 becomes 6 + 3 = 9.
     */
    @Override
    public void onCheckChanged(CheckBox view, int itemPosition, boolean selectMode) {
        if (!selectMode) {
            // 计算当前页条目在完整列表中的索引
            int actualIndex = (currentPage - 1) * itemsPerPage + itemPosition;
            Logger.logError("devTest","-------1111111111-----:" + actualIndex);
            ActivityStack.startActivityForResultWithArrayExtras(getActivity(),
                                                                RecorderPlayVideoActivity.class,
                                                                new String[]{"position",
                                                                             actualIndex + "",
                                                                             "type",
                                                                             "type_normal"},
                                                                10001);
            // Posted as sticky so the player still receives the full list if it subscribes after
            // it starts.
            EventBus.getDefault().postSticky(new VideoList(videoList));
        } else {
            // In select mode the checkbox is toggled by hand, wrapped in a pressed state for
            // visual feedback.
            view.setPressed(true);
            if (view.isChecked()) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }
            view.setPressed(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 200 and only while attached: it renumbers the shared list and
        // redraws the current page.
        if (isAdded() && resultCode == 200) {
            updateItemPositions();
            refreshPage();
        }
    }

    @Override
    public void onItemClick(View view, int itemPosition, boolean selectMode) {
        // Every item click is passed to the host activity's select.
        activity.select();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Redraws each queued video by its position on the shown page (-1, which changes nothing,
        // for one on another page), then empties the queue so the next download starts from
        // nothing.
        for (int i = 0; i < pendingDownloads.size(); i++) {
            adapter.notifyItemChanged(pageVideos.indexOf(pendingDownloads.get(i)));
        }
        pendingDownloads.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        // Sets the check flag on every video in the full list, not just the shown page. This
        // handler does not redraw anything.
        if (videoList == null || !getUserVisibleHint()) {
            return;
        }
        for (VideoBean v : videoList) {
            v.setCheck(event.checked);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MoveFilesEvent event) {
        if (hasNoVideos()) {
            return;
        }
        // Takes a fresh snapshot of the checked videos and restarts at offset 0 before sending the
        // first chunk. The dialog cannot be cancelled, so it stays up until OnCommandCallback
        // dismisses it.
        selectedVideos = new java.util.ArrayList<>();
        selectedPaths  = new java.util.ArrayList<>();
        for (VideoBean v : videoList) {
            if (v.isCheck()) {
                selectedPaths.add(v.getPath());
                selectedVideos.add(v);
            }
        }
        batchOffset = 0;
        moveFiles(selectedPaths, 0);
        progressDialog.setMessage(
                getString(R.string.recorder_album_move_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFilesEvent event) {
        if (hasNoVideos()) {
            return;
        }
        selectedVideos = new java.util.ArrayList<>();
        selectedPaths  = new java.util.ArrayList<>();
        for (VideoBean v : videoList) {
            if (v.isCheck()) {
                selectedPaths.add(v.getPath());
                selectedVideos.add(v);
            }
        }
        batchOffset = 0;
        deleteFiles(selectedPaths, 0);
        progressDialog.setMessage(
                getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadFilesEvent event) {
        if (hasNoVideos()) {
            return;
        }
        // Queues only checked videos with download status 0 and marks them 1, so a video already
        // queued is not added twice. If nothing new was queued, no dialog opens.
        for (VideoBean video : videoList) {
            if (video.isCheck() && video.getDownloadStatus() == 0) {
                video.setDownloadStatus(1);
                pendingDownloads.add(video);
            }
        }
        if (pendingDownloads.isEmpty()) {
            return;
        }
        downloadDialog = new RecorderDownloadDialog(getActivity(), R.style.BaseDialogStyle,
                                                    1,
                                                    downloadRequested, pendingDownloads) {
            @Override
            public void onDownloaded(String path) {
            }
        };
        // Closing the dialog runs onDismiss, which redraws the queued items and empties the queue.
        downloadDialog.setOnDismissListener(this);
        downloadDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCheckEvent event) {
        if (hasNoVideos()) {
            return;
        }
        // Looks for the first checked video with status 3. A download starts only when there is
        // none, and in that case downloadRequested is set first.
        String remotePath = null;
        for (VideoBean video : videoList) {
            if (video.isCheck() && video.getDownloadStatus() == 3) {
                remotePath = video.getPath();
                break;
            }
        }
        if (TextUtils.isEmpty(remotePath)) {
            downloadRequested = true;
            onMessageEvent(new DownloadFilesEvent());
        }
    }

    /**
     * Sticky, so a list posted before this fragment subscribed is still delivered. Each list
     * replaces the list and restarts at page 1.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecorderVideoListEvent event) {
        // A null list is ignored and the current one kept. Otherwise the list object from the
        // event is used directly, and sortByName reorders it in place.
        if (event.videos != null) {
            videoList = event.videos;
            DateUtil.nowMillis();
            sortByName(videoList);
            
            // 初始化分页相关变量
            currentPage = 1;
            // The page label is set before refreshPage, which computes pageCount again in
            // paginate.
            computePageCount();
            pageText.setText(currentPage + "/" + pageCount);
            
            refreshPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up:
                // Moves back one page only while the current page is above 1 and within the page
                // count.
                if (currentPage > 1 && pageCount > 0 && currentPage <= pageCount) {
                    currentPage--;
                    refreshPage();
                }
                break;
            case R.id.tv_dowm:
                // Moves forward one page only while there is a later page.
                if (pageCount > 0 && currentPage < pageCount) {
                    currentPage++;
                    refreshPage();
                }
                break;
        }
    }
    
    /**
     * Rounds up: 12 videos give 2 pages and 13 give 3. videoList must not be null here.
     */
    private void computePageCount() {
        pageCount = videoList.size() / itemsPerPage;
        if (itemsPerPage * pageCount < videoList.size()) {
            pageCount++;
        }
    }
}
