/*
 * Shows the device's local photos in a three-column grid grouped under date headers, and handles
 * selecting, deleting and opening them in a full-size viewer. Photos arrive as a media cursor in
 * onCursorReady, parseCursor turns it into photoBeans, and refreshPhotoList hands that list to the
 * adapter and calls setupRecycler to rebuild the date sections, span lookup and header decoration.
 * photoBeans is the shared state read by the adapter, the delete handler and the viewer launch,
 * while deletedPhotos holds files already removed from disk. EventBus registration follows
 * setUserVisibleHint and ends in onDestroyView.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.ProgressDialog;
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
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.i.listener.CheckedChangeListener;
import cn.renlario.aonicardv.i.listener.ItemClickListener;
import cn.renlario.aonicardv.data.DeleteEvent;
import cn.renlario.aonicardv.data.PhotoList;
import cn.renlario.aonicardv.data.SelectEvent;
import cn.renlario.aonicardv.module.adpter.album.PhotoAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.EmptyViewUtils;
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
 * 类描述：照片
 */
public class PhotoFragment extends BaseFragment implements MediaScanner.ScanCallback,
                                                           MediaScannerConnection.OnScanCompletedListener,
                                                           ItemClickListener, CheckedChangeListener {

  @BindView(R.id.iv_loading)
  ImageView loadingIv;

  @BindView(R.id.rv_photo)
  RecyclerView photoRv;

  private PhotoAdapter  photoAdapter;
  private List<PhotoBean>  photoBeans;
  private List<PhotoBean>  deletedPhotos = new ArrayList<>();
  private List<AlbumBean>  albumBeans;
  private ProgressDialog   progressDialog;
  private DateHeaderDecoration itemDecoration;
  public List<DateHeaderDecoration.DateItem> sections;
  private DialogFactory dialogHelper;
  GridLayoutManager layoutManager;
  private Handler handler = new Handler();
  private View noDataView;

  /**
   * Makes one header entry per album group, carrying the group's position, date label and photo
   * count; for example, groups of 4 and 2 photos give two DateItems with counts 4 and 2.
   */
  private List<DateHeaderDecoration.DateItem> buildSections(List<AlbumBean> albums) {
    List<DateHeaderDecoration.DateItem> result = new ArrayList<>();
    for (int i = 0; i < albums.size(); i++) {
      result.add(
          new DateHeaderDecoration.DateItem(albums.get(i).getPosition(), albums.get(i).getDate(),
                                            albums.get(i).getPhotoBeanList().size()));
    }
    return result;
  }

  /**
   * Regroups photoBeans and rebuilds sections on every call. The layout manager is built once per
   * view, and its span lookup reads the sections field, so it always sees the newest sections.
   */
  private void setupRecycler() {
    albumBeans = AlbumBean.getClassifyAlbumBeanByPhotoBean(photoBeans);
    sections = buildSections(albumBeans);
    if (layoutManager == null) {
      layoutManager = new GridLayoutManager(getContext(), 3);
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override public int getSpanSize(int position) {
          // Each position's width out of the 3 spans comes from PhotoGridHelper, based on where
          // that position falls in the sections.
          return PhotoGridHelper.getPhotoSpanFlag(sections, position);
        }
      });
      photoRv.setLayoutManager(layoutManager);
    }
    // The old decoration is removed first; otherwise each refresh would stack another set of date
    // headers.
    if (itemDecoration != null) {
      photoRv.removeItemDecoration(itemDecoration);
    }
    itemDecoration = new DateHeaderDecoration(sections);
    photoRv.addItemDecoration(itemDecoration);
  }

  public PhotoFragment() {
    new Handler();
  }

  @Override public void findViews(View view) {
    noDataView = view.findViewById(R.id.layout_no_data_view);
  }

  /**
   * Relies on initView having created photoAdapter; calling this first would throw a
   * NullPointerException.
   */
  @Override public void initData() {
    photoAdapter.register();
    refreshPhotoList();
  }

  @Override public void initView() {
    photoAdapter = new PhotoAdapter(this);
    dialogHelper = new DialogFactory();
    progressDialog = dialogHelper.createSpinnerDialog(getContext());
    // Resetting this makes setupRecycler build and attach a fresh GridLayoutManager for the newly
    // inflated RecyclerView.
    layoutManager = null;
  }

  @Override public void onResume() {
    super.onResume();
    // A null list, meaning nothing has loaded yet, is treated the same as an empty one and shows
    // the empty placeholder.
    if (photoBeans != null && !photoBeans.isEmpty()) {
      EmptyViewUtils.showDataView(3,noDataView,photoRv);
    }else {
      EmptyViewUtils.showEmptyView(1,noDataView,photoRv,R.mipmap.photo_empty,getActivity().getResources()
              .getString(R.string.photo_empty_hint));
    }
    photoAdapter.notifyDataSetChanged();
    setupRecycler();
  }

  @Override public void initListener() {
    photoAdapter.setClickListener(this);
    photoAdapter.setLongClickListener(this);
  }

  /**
   * Deletes the file of every checked photo and collects only those whose delete succeeded. Files
   * that fail to delete stay in the list. The dialog cannot be cancelled, so the user cannot act
   * while the loop runs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(DeleteEvent event) { //删除文件
    progressDialog.setMessage(getString(R.string.recorder_album_delete_file_hint));
    progressDialog.setCancelable(false);
    progressDialog.show();
    for (int i = 0; i < photoBeans.size(); i++) {
      if (photoBeans.get(i).isCheck()) {
        File file = new File(photoBeans.get(i).getPath());
        if (file.delete()) {
          deletedPhotos.add(photoBeans.get(i));
        }
      }
    }
    if (deletedPhotos.size() > 0) {
      photoBeans.removeAll(deletedPhotos);
      // Emptied here because onScanCompleted also reads this list as its queue of pending
      // removals.
      deletedPhotos.clear();
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          refreshPhotoList();
          progressDialog.dismiss();
          Toast.makeText(MyApplication.getInstance(),
                         getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      progressDialog.dismiss();
    }
  }

  /**
   * Needs the DATA, _ID and DISPLAY_NAME columns. It skips rows whose file no longer exists, rows
   * with no EXIF info, and rows whose file_time is empty or has no space. The date key is the text
   * before the first space. The cursor is closed here, so callers must not reuse it.
   */
  public List<PhotoBean> parseCursor(Cursor cursor) { //解析 cursor 对象，得到照片列表
    List<PhotoBean> photos = new ArrayList<>();
    while (cursor.moveToNext()) {
      String path   = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      File file = new File(path);
      if (!file.exists()) continue;
      long id =
          cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
      CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(path);
      if (info != null) {
        String resolution = info.resolution;
        String yearMonthDay = info.file_time;
        if (!TextUtils.isEmpty(yearMonthDay)&&yearMonthDay.contains(" ")) {
          photos.add(new PhotoBean(info.file_time.split(" ")[0]
              , path, name, resolution, yearMonthDay));
        }
      }
    }
    cursor.close();
    return photos;
  }

  /**
   * Returns 0 before the first load, when photoBeans is still null.
   */
  public int getPhotoCount() {
    return photoBeans == null ? 0 : photoBeans.size();
  }

  /**
   * Parsing runs on the calling thread, and the refresh is posted through the fragment's handler.
   * If the views are not bound, the refresh is skipped, but photoBeans is kept for the next
   * refresh.
   */
  @Override public void onCursorReady(final Cursor cursor) {
    photoBeans = parseCursor(cursor);
    handler.post(new Runnable() {
      @Override public void run() {
        if (photoRv != null) refreshPhotoList();
      }
    });
  }

  @Override @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflateLayout(R.layout.fragment_photo);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
    photoAdapter.unregister();
  }

  /**
   * Only posts a SelectEvent; the position and mode are not used here.
   */
  @Override public void onItemClick(View view, int position, boolean selectMode) {
    EventBus.getDefault().post(new SelectEvent());
  }

  /**
   * In select mode this toggles the checkbox, wrapped in setPressed(true) and setPressed(false) to
   * give pressed feedback. Otherwise it opens BigImageActivity at the position with request code
   * 10000. It posts the list as a sticky event so the viewer receives it even though it subscribes
   * after starting.
   */
  @Override public void onCheckChanged(CheckBox box, int position, boolean selectMode) {
    if (selectMode) {
      box.setPressed(true);
      if (box.isChecked()) {
        box.setChecked(false);
      } else {
        box.setChecked(true);
      }
      box.setPressed(false);
    } else {
      // albumBeans stays null until setupRecycler first runs, so taps made before any load do
      // nothing.
      if (albumBeans == null) return;
      ActivityStack.startActivityForResultWithIntExtra(getActivity(), BigImageActivity.class,
          "position", position, 10000);
      EventBus.getDefault().postSticky(new PhotoList(photoBeans));
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result code of 200 from the viewer rescans DownloadManager.dcimPath, and onCursorReady
    // then reloads the list; the isAdded check prevents this once the fragment is detached.
    if (isAdded()&&resultCode==200) {
      MediaScanner.scanImages(DownloadManager.dcimPath,this);
    }
  }

  /**
   * A null photoBeans leaves the placeholder and indicator as they are; an empty list shows the
   * empty view and a non-empty list shows the grid. Either way, the adapter is then given the list
   * and reattached, and the sections are rebuilt.
   */
  private void refreshPhotoList() {
    if (photoBeans != null) {
      loadingIv.setVisibility(View.VISIBLE);
    }
    if (photoBeans != null && photoBeans.isEmpty()) {
      loadingIv.setVisibility(View.INVISIBLE);
      EmptyViewUtils.showEmptyView(1,noDataView,photoRv,R.mipmap.photo_empty,getActivity().getResources()
              .getString(R.string.photo_empty_hint));
    } else if (photoBeans != null && !photoBeans.isEmpty()) {
      EmptyViewUtils.showDataView(3,noDataView,photoRv);
      loadingIv.setVisibility(View.INVISIBLE);
    }
    photoAdapter.setPhotos(photoBeans);
    photoRv.setAdapter(photoAdapter);
    setupRecycler();
  }

  /**
   * Treats deletedPhotos as a queue. Each completed scan drops the head from photoBeans and the
   * queue, then scans the next path. After the last one it refreshes on the UI thread, since the
   * scan callback may arrive on another thread. Expects the queue to be non-empty when called.
   */
  @Override public void onScanCompleted(String path, Uri uri) {
    photoBeans.remove(deletedPhotos.get(0));
    deletedPhotos.remove(0);
    if (deletedPhotos.size() > 0) {
      MediaScannerConnection.scanFile(getContext(), new String[] { deletedPhotos.get(0).getPath() }, null,
          this);
    } else {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          refreshPhotoList();
          progressDialog.dismiss();
          Toast.makeText(MyApplication.getInstance(),
                         getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Only the visible fragment stays registered, so a DeleteEvent is handled only by the page the
    // user is looking at.
    if (!isVisibleToUser) {
      EventBus.getDefault().unregister(this);
    }else {
      EventBus.getDefault().register(this);
    }

  }
}
