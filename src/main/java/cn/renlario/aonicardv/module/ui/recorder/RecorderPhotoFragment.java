/*
 * Shows the photos listed on the connected recorder as a paged grid, and handles deleting and
 * downloading them. A sticky RecorderPhotoListEvent supplies photoList, which is sorted by the
 * digits in each name, largest first. refreshPhotos then marks which photos exist locally, cuts
 * the current page into pagePhotos, binds the adapter and requests missing thumbnails for the
 * visible cells. Delete, download, open and check-all requests arrive as EventBus events. A delete
 * sends selectedPaths to the device one batch at a time, and each successful reply in
 * OnCommandCallback sends the next batch until the list is done.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.DeleteFilesEvent;
import cn.renlario.aonicardv.data.DownloadFilesEvent;
import cn.renlario.aonicardv.data.DownloadCheckEvent;
import cn.renlario.aonicardv.data.RecorderPhotoListEvent;
import cn.renlario.aonicardv.data.PhotoList;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderPhotoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.EmptyViewUtils;
import cn.renlario.aonicardv.util.FileUtil;
import cn.renlario.aonicardv.util.ListUtil;
import cn.renlario.aonicardv.widget.DateHeaderDecoration;
import cn.renlario.aonicardv.widget.RecorderDownloadDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the recorder's photos in a paged grid, newest first. Receives the list through a sticky
 * RecorderPhotoListEvent, deletes on the device in batches, and queues downloads.
 */
public class RecorderPhotoFragment extends BaseFragment implements CarControl.OnCardvThumbnailCallback, CheckedChangeListener, CarControl.OnCarControlCallback,
        ItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener {

    public RecyclerView recyclerView;
    private View noDataView;
    private LinearLayout dataLayout;
    private RecorderPhotoAdapter photoAdapter = null;
    private DialogFactory dialogFactory;
    private ProgressDialog progressDialog;
    private RecorderAlbumActivity albumActivity;
    private List<AlbumBean> albumBeans;
    private RecorderDownloadDialog downloadDialog;
    private List<PhotoBean> photoList = null;         // 存放所有的照片对象（所有月份的照片）
    private List<PhotoBean> pagePhotos = null;     // 存放当前页的照片对象
    /**
     * Checked photos captured by the delete event; selectedPaths holds their paths at the same
     * indexes, and removeDeletedPhotos removes these beans once the last batch is confirmed.
     */
    private List<PhotoBean> selectedPhotos = null;
    private List<String> selectedPaths = null;
    /**
     * Queue handed to the download dialog. The download event fills it and sets each photo to
     * status 1, and only onDismiss empties it, so a second request before then adds to the same
     * list.
     */
    private List<PhotoBean> downloadingPhotos = new ArrayList<>();
    /**
     * Index in selectedPaths where the next delete batch starts; it advances by batchSize after
     * each successful device reply.
     */
    private int deleteIndex;
    /**
     * One-based page number; paginate clamps it into 1..pageCount.
     */
    private int currentPage = 1;
    private int pageCount = 0;
    /**
     * Number of paths per delete command; initData lowers it to 5 or 3 for the two chip values it
     * recognises.
     */
    private int batchSize = 10;
    /**
     * Photos per page; with columnCount 3 a full page fills two grid rows.
     */
    private int pageSize = 6;
    private int columnCount = 3;
    /**
     * Passed to RecorderDownloadDialog; set to true when an open request finds no downloaded photo
     * and falls back to downloading.
     */
    private boolean downloadAll;
    private TextView upButton;
    private TextView downButton;
    private TextView pageText;
    GridLayoutManager gridLayoutManager;


    public RecorderPhotoFragment() {
        new Handler();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_recorder_photo);
    }

    @Override
    public void findViews(View view) {
        dataLayout = view.findViewById(R.id.ll_root_data);
        recyclerView = view.findViewById(R.id.rv_photo);
        pageText = view.findViewById(R.id.tv_page);
        upButton = view.findViewById(R.id.tv_up);
        upButton.setOnClickListener(this);
        downButton = view.findViewById(R.id.tv_dowm);
        downButton.setOnClickListener(this);
        noDataView = view.findViewById(R.id.layout_no_data_view);
    }

    @Override
    public void initData() {
        // A null chip, or any other value, keeps the default batch size of 10.
        String chip = CarControl.DeviceInfo.chip;
        if (chip != null) {
            if (chip.equals("LT")) {
                batchSize = 5;
            } else if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
                batchSize = 3;
            }
        }

        // Guarded because EventBus throws when the same subscriber registers twice; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        albumActivity = (RecorderAlbumActivity) getActivity();
    }

    @Override
    public void initView() {
        dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createSpinnerDialog(getContext());
        gridLayoutManager = null;
        // A new view gets a new adapter, registered again; onDestroyView unregistered the old one.
        photoAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first list event photoList is null and nothing is drawn; after it, each
        // resume re-checks local files and reloads the page.
        if (photoList != null) {
            refreshPhotos();
        }
    }

    @Override
    public void initListener() {}

    /**
     * Returns 0 until a photo list has arrived.
     */
    public int getPhotoCount() {
        return photoList == null ? 0 : photoList.size();
    }

    /**
     * 分批删除记录仪上的照片
     */
    private void deleteFiles(List<String> fileList, int fromIndex) {
        // Lists of 1..batchSize paths are sent whole. Longer lists are cut to one batch from
        // fromIndex: with 23 paths and batchSize 10 the remainder is 3, so fromIndex 0 gives
        // copyRange(fileList, 0, 9) and fromIndex 10 gives (10, 19). At fromIndex 20 exactly the
        // remainder is left, so start becomes 23 and the range is (20, 22).
        if (fileList.size() <= 0 || fileList.size() > batchSize) {
            int start;
            int remainder = fileList.size() % batchSize;
            if (fileList.size() - fromIndex == remainder) {
                start = fileList.size();
            } else {
                start = fromIndex + batchSize;
            }

            int end = start - 1;
            fileList = ListUtil.copyRange(fileList, fromIndex, end);
        }

        // The reply reaches OnCommandCallback, which sends the next batch or finishes.
        CarControl.doDeleteFile("photo", fileList, this);
    }

    /**
     * 按日期由近至远顺序排列
     */
    public void sortByName(List<PhotoBean> list) {
        // Sorts in place, largest parsed value first. A name that parses to 0 sorts after all
        // others: a null name, one with other characters left after the separators are stripped,
        // or one with too many digits for a long.
        Collections.sort(list, new Comparator<PhotoBean>() {
            public int compare(PhotoBean o1, PhotoBean o2) {
                if (parseDateToLong(o1.getName()) < parseDateToLong(o2.getName()))
                    return 1;
                else if (parseDateToLong(o1.getName()) == parseDateToLong(o2.getName()))
                    return 0;
                return -1;
            }
        });
    }

    /**
     * 将按日期分组的照片转换成日期头数据
     *
     * @param albumBeans 照片按日期分组
     */
    private List<DateHeaderDecoration.DateItem> toAlbumItems(List<AlbumBean> albumBeans) {

        // One DateItem per album, in the given order, with the album's position, date and photo
        // count.
        List<DateHeaderDecoration.DateItem> albumItems = new ArrayList<>();
        for (int i = 0; i < albumBeans.size(); i++) {
            AlbumBean albumBean = albumBeans.get(i);
            albumItems.add(new DateHeaderDecoration.DateItem(albumBean.getPosition(), albumBean.getDate(), albumBean.getPhotoBeanList().size()));
        }

        return albumItems;
    }

    /**
     * 根据日期长字符转换成long型计算
     */
    private long parseDateToLong(String date) {
        long timestamp;
        if (date != null) {
            try {
                // Removes underscores, hyphens, colons and spaces, so "12_34-56 78:90" becomes
                // 1234567890.
                String dateString = date.replace("_", "")
                        .replace("-", "")
                        .replace(":", "")
                        .replace(" ", "");
                timestamp = Long.parseLong(dateString);
            } catch (Exception e) {
                timestamp = 0;
            }
        } else {
            timestamp = 0;
        }

        return timestamp;
    }

    /**
     * 从机返回文件删除成功
     */
    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo response) {
        // Only callbacks with error code 0 are handled. Response msg_id 11 is the delete reply. A
        // failed reply, from the link or the device, ends the batch chain: the dialog closes and
        // the list stays as it is.
        if (errorCode != 0 || response.rval < 0) {
            progressDialog.dismiss();
            return;
        }
        switch (response.msg_id) {
            case 11:
                // Gets the same start index and batch size that deleteFiles used for the batch
                // just confirmed.
                FileUtil.deleteCachedFiles(selectedPaths, deleteIndex, batchSize);
                deleteIndex += batchSize;
                // With 23 paths deleteIndex becomes 10, then 20, then 30, so only the third reply
                // reaches the else branch; until then the dialog stays up.
                if (deleteIndex < selectedPaths.size()) {
                    deleteFiles(selectedPaths, deleteIndex);
                } else {
                    if (!isDetached()) {
                        progressDialog.dismiss();
                        Toast.makeText(MyApplication.getInstance(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    }
                    // Runs outside the isDetached check, so photoList drops the deleted beans in
                    // either case.
                    removeDeletedPhotos();
                }
        }
    }

    /**
     * 获取照片缩略图成功
     */
    @Override
    public void OnThumbnailGetted(int position) {
        // The position is an index into pagePhotos, as requested.
        if (position < pagePhotos.size()) {
            // Flags the cell as loaded before redrawing it; loadThumbnails redraws cached cells
            // that do not have this flag yet.
            pagePhotos.get(position).setLoadStatus(true);
            photoAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Sets status 3 when the local path for a photo exists and 0 otherwise, overwriting any
     * earlier status. refreshPhotos runs this before paging on every redraw.
     */
    public void markDownloadStatus(List<PhotoBean> photoList) {
        if (photoList == null) {
            return;
        }

        for (int i = 0; i < photoList.size(); i++) {
            String localPath = DownloadManager.getInstance().getLocalPath(0, photoList.get(i).getPath());
            File localFile = new File(localPath);
            if (localFile.exists()) {
                photoList.get(i).setDownloadStatus(3);
            } else {
                photoList.get(i).setDownloadStatus(0);
            }
        }
    }

    private List<PhotoBean> paginate(List<PhotoBean> photoList) {
        List<PhotoBean> photosOnPage = new ArrayList<>();
        // Null, empty or a page below 1 resets to page 1 and returns an empty page without
        // touching pageCount or the label.
        if (photoList == null || photoList.size() == 0 || currentPage < 1) {
            currentPage = 1;
            return photosOnPage;
        }

        // Ceiling division: 14 photos at 6 per page give 14 / 6 = 2, and 12 < 14 adds one, giving
        // 3 pages.
        int pages = photoList.size() / pageSize;
        if (pages * pageSize < photoList.size()) {
            pages += 1;
        }
        pageCount = pages;
        // Pulls the page back after the list shrinks: page 3 with only 12 photos left becomes page
        // 2.
        if (currentPage > pageCount) {
            currentPage = pageCount;
        }
        pageText.setText(currentPage + "/" + pageCount);

        // Page 3 of 14 photos takes indexes 12 and 13, then stops at the end of the list.
        for (int i = 0; i < this.pageSize; i++) {
            int index = (currentPage - 1) * pageSize + i;
            if (index >= photoList.size()) {
                break;
            }
            photosOnPage.add(photoList.get(index));
        }

        return photosOnPage;
    }

    /**
     * Same ceiling division as paginate, used when a new list arrives; photoList must be non-null.
     */
    private void computePageCount() {
        pageCount = photoList.size() / pageSize;
        if (pageCount * pageSize < photoList.size()) {
            pageCount += 1;
        }
    }

    @Override
    public void onCheckChanged(CheckBox checkBox, int position, boolean selectMode) {

        if (!selectMode) {
            if (albumBeans == null) {
                return;
            }

            // Maps the cell to its index in photoList: page 2, cell 4 gives 6 + 4 = 10.
            // onActivityResult handles the result and does not check request code 10000.
            int indexOnAlbum = (currentPage - 1) * pageSize + position;
            ActivityStack.startActivityForResultWithStringExtra(getActivity(), RecorderBigImageActivity.class,
                    "position", "" + indexOnAlbum, 10000);

            // The whole sorted list is posted sticky, so the viewer receives it whenever it
            // subscribes, and the index above points into it.
            EventBus.getDefault().postSticky(new PhotoList(photoList));

        } else {
            // In select mode the tap toggles the checkbox, with the pressed state set around it.
            checkBox.setPressed(true);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setPressed(false);
        }

    }

    private void refreshPhotos() {
        // With no photos, the empty view is shown and the adapter and paging stay as they were.
        if (photoList == null || photoList.isEmpty()) {
            EmptyViewUtils.showEmptyView(1, noDataView, dataLayout,
                    R.mipmap.photo_empty, this.getActivity().getResources().getString(R.string.photo_empty_hint));
            return;
        }

        EmptyViewUtils.showEmptyView(3, noDataView, dataLayout,
                R.mipmap.photo_empty, this.getActivity().getResources().getString(R.string.photo_empty_hint));
        markDownloadStatus(photoList);
        pagePhotos = paginate(photoList);

        // The adapter is built once per view and afterwards only gets the new page; initView sets
        // it to null for a new view.
        if (photoAdapter == null) {
            photoAdapter = new RecorderPhotoAdapter(pagePhotos, this, columnCount);
            photoAdapter.register();
            photoAdapter.setItemClickListener(this);
            photoAdapter.setItemLongClickListener(this);
        } else {
            photoAdapter.setPhotos(pagePhotos);
        }

        recyclerView.setAdapter(photoAdapter);
        // updateAlbums has to run before loadThumbnails, because it creates gridLayoutManager,
        // which loadThumbnails reads.
        updateAlbums();
        loadThumbnails();
    }

    private void loadThumbnails() {
        if (pagePhotos == null || pagePhotos.isEmpty() || recyclerView == null) {
            return;
        }

        // Only cells on screen are requested; before the first layout these calls return -1.
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int last = gridLayoutManager.findLastVisibleItemPosition();
        int lastIndex = pagePhotos.size() - 1;
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            // Before layout, falls back to at most the first 15 cells, capped at the last index of
            // the page, which is at most 5 with pageSize 6.
            last = lastIndex < 14 ? lastIndex : 14;
        }
        List<Integer> loadItems = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            // Uncached thumbnails are collected by their index in pagePhotos; cached ones that are
            // not yet flagged are only redrawn.
            if (!CacheManager.checkCacheExist(pagePhotos.get(i).getPath())) {
                loadItems.add(i);
            } else {
                if (!pagePhotos.get(i).isLoadStatus()) {
                    photoAdapter.notifyItemChanged(i);
                }
            }
        }
        // This fragment is passed as the callback; its OnThumbnailGetted takes an index into
        // pagePhotos.
        CarControl.doGetPhotoThumbnail(pagePhotos, loadItems, this);
    }

    private void removeDeletedPhotos() {
        // Removes by equality the beans captured when the delete began, then renumbers and
        // redraws; paginate clamps currentPage if that page is gone.
        photoList.removeAll(selectedPhotos);
        updateItemPositions();
        refreshPhotos();
    }

    private void updateItemPositions() {
        // Keeps each itemPosition equal to the photo's index in photoList.
        for (int i = 0; i < photoList.size(); i++) {
            photoList.get(i).setItemPosition(i);
        }
    }

    private void updateAlbums() {
        // Rebuilds albumBeans from the whole list on every refresh; onCheckChanged opens the
        // viewer only once albumBeans is set.
        albumBeans = AlbumBean.getClassifyAlbumBeanByPhotoBean(photoList);
        toAlbumItems(albumBeans);
        // Created once per view, after initView has set it to null.
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any request that returns 200 renumbers the photos and redraws from photoList, the same
        // list the viewer received.
        if (isAdded() && resultCode == 200) {
            updateItemPositions();
            refreshPhotos();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean selectMode) {
        // refreshPhotos registers this fragment as both the click and the long-click listener, so
        // both forward to the host activity.
        albumActivity.select();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up:
                // Up needs a page before the current one; down needs a page after it.
                if (currentPage <= 1) {
                    return;
                }
                if (pageCount <= 0 || currentPage > pageCount) {
                    return;
                }
                currentPage -= 1;
                break;
            case R.id.tv_dowm:
                if (pageCount <= 0) {
                    return;
                }
                if (currentPage >= pageCount) {
                    return;
                }
                currentPage += 1;
                break;
            default:
                return;
        }

        refreshPhotos();

    }

    private boolean hasNoPhotos() {
        // Shared guard for the open, delete and download events: nothing happens without photos or
        // when this page is not the one shown.
        return photoList == null || photoList.isEmpty() || !getUserVisibleHint();
    }

    /**
     * 打开选中的已下载照片，没有则先下载选中的照片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadCheckEvent event) {
        if (hasNoPhotos()) {
            return;
        }
        String first = null;
        // Scans the whole list, every page, in order, for the first checked photo with status 3.
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i).isCheck() && photoList.get(i).getDownloadStatus() == 3) {
                first = photoList.get(i).getPath();
                break;
            }
        }
        if (first != null) {
            openPhoto(first);
        } else {
            // No checked photo is downloaded yet, so the flag is set and the download handler is
            // called directly instead of through EventBus.
            downloadAll = true;
            onMessageEvent(new DownloadFilesEvent());
        }
    }

    private void openPhoto(String localPath) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteFilesEvent event) {
        if (hasNoPhotos()) {
            return;
        }

        // New lists for each delete; paths and beans are added together, so index i is the same
        // photo in both.
        selectedPhotos = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        for (PhotoBean bean : photoList) {
            if (bean.isCheck()) {
                selectedPaths.add(bean.getPath());
                selectedPhotos.add(bean);
            }
        }

        deleteIndex = 0;
        // Sends the first batch; OnCommandCallback sends the rest and closes the dialog, which
        // can't be cancelled meanwhile.
        deleteFiles(selectedPaths, 0);
        progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 将选中的未下载文件添加到下载队列，
     * 由RecorderDownloadDialog下载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadFilesEvent event) {
        if (hasNoPhotos()) {
            return;
        }
        for (PhotoBean bean : photoList) {
            // Only checked photos with status 0 are queued and moved to status 1, so a photo
            // already queued or downloaded is not added twice.
            if (bean.isCheck() && bean.getDownloadStatus() == 0) {
                bean.setDownloadStatus(1);
                downloadingPhotos.add(bean);
            }
        }

        // If nothing is queued, no dialog opens.
        if (downloadingPhotos.isEmpty()) {
            return;
        }

        downloadDialog = new RecorderDownloadDialog(getActivity(), R.style.BaseDialogStyle, 0, downloadAll, downloadingPhotos) {
            @Override
            public void onDownloaded(String path) {
                // A finished file's path goes to openPhoto; a null path is ignored.
                if (path != null) {
                    openPhoto(path);
                }
            }
        };
        // onDismiss redraws the queued cells and empties the queue.
        downloadDialog.setOnDismissListener(this);
        downloadDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Redraws every queued photo by its position on the shown page (-1, which changes nothing,
        // for one on another page) once the dialog closes, then empties the queue for the next
        // download.
        for (int i = 0; i < downloadingPhotos.size(); i++) {
            photoAdapter.notifyItemChanged(pagePhotos.indexOf(downloadingPhotos.get(i)));
        }
        downloadingPhotos.clear();
    }

    /**
     * 全选或取消全选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckAllEvent event) {
        if (photoList == null || !getUserVisibleHint()) {
            return;
        }

        // Sets every photo on every page, not just the cells shown.
        for (PhotoBean bean : photoList) {
            bean.setCheck(event.checked);
        }
    }

    /**
     * 接收照片列表
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecorderPhotoListEvent event) {
        // Sticky, so a list posted before initData registered is still delivered.
        if (event.photos == null) {
            return;
        }

        // Replaces any earlier list and starts again at page 1.
        photoList = event.photos;
        // Sorts event.photos in place; photoList is the same list object.
        sortByName(photoList);
        currentPage = 1;
        computePageCount();
        pageText.setText(currentPage + "/" + pageCount);
        refreshPhotos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Events posted while unregistered are missed, except sticky ones such as the photo list,
        // which come again on the next register.
        EventBus.getDefault().unregister(this);

        if (photoAdapter != null) {
            // Pairs with the register call in refreshPhotos.
            photoAdapter.unregister();
        }
    }
}
