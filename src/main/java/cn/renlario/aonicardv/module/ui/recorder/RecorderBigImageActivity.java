/*
 * Full-screen viewer for camera photos that pages through a PhotoList received as a sticky
 * EventBus event, starting at the index passed as the "position" intent extra. On each page change
 * the title is set from the file time in cached EXIF data, and a thumbnail is fetched from the
 * device when no cached copy exists. While the screen is resumed, a handler turns one page every
 * 10 seconds and closes the screen after the last photo; touches pause and restart that countdown.
 * Heartbeat callbacks and onResume show a disconnect warning whose OK button opens MainActivity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.data.PhotoList;
import cn.renlario.aonicardv.module.adpter.album.PhotoPagerAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.widget.ImageBrowserViewPager;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the two CarControl callbacks plus the click listener used by the warning dialog's OK
 * button.
 */
public class RecorderBigImageActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack, View.OnClickListener, CarControl.OnCardvThumbnailCallback {
    @BindView(R.id.ll_exit)
    LinearLayout llExit;
    @BindView(R.id.tv_title_name)
    TextView tvTitle;
    @BindView(R.id.vp)
    ImageBrowserViewPager mVp;
    /**
     * Filled from the sticky PhotoList event and null until it arrives, so the methods that index
     * it depend on that event having been delivered.
     */
    private List<PhotoBean> photos;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the shown photo, first parsed from the intent and then kept in step with the pager
     * by onPageSelected.
     */
    private int position;
    private DialogFactory dialogHelper;
    private WarningDialog tipDialog;
    private ProgressDialog progressDialog;
    /**
     * Built while the activity is constructed on the main thread, so the auto-play runnable runs
     * on the UI thread.
     */
    private Handler autoPlayHandler =new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recorder_big_image);
        super.onCreate(savedInstanceState);
        // Registering hands over the last posted sticky PhotoList at once on the main thread, so
        // the pager is filled here when such an event exists.
        EventBus.getDefault().register(this);

    }

    private Runnable  autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with 5 photos: from index 3 it moves to 4 and schedules itself again; at
            // index 4 it closes the screen instead, so the modulo never wraps back to 0.
            if(mVp==null || photos.size()<=0||mVp.getCurrentItem()>=photos.size()-1){//如果当前位置大于或者等于最后一张图片，则退出
                finish();
            }else {
                mVp.setCurrentItem((mVp.getCurrentItem() + 1) % photos.size(),true);//切换当前图片位置
                autoPlayHandler.postDelayed(this, 10000);//重新设置递归
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onMessageEvent(PhotoList list) {
        photos = list.photos;
        // The extra must be a decimal string, because a missing or non-numeric value makes
        // Integer.valueOf throw.
        position= Integer.valueOf(getIntent().getStringExtra("position"));

        adapter = new PhotoPagerAdapter(this, photos,true);
        mVp.setAdapter(adapter);
        updateTitle(position);
        // Added before setCurrentItem below, so jumping to a start index other than 0 also updates
        // position and the title.
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageSelected(int position) {
                RecorderBigImageActivity.this.position = position;
                CacheManager.getCachePath(photos.get(position).getPath());
                updateTitle(position);
            }
        });
        mVp.setCurrentItem(position);
    }

    @Override
    public void initView() {
        tvTitle.setVisibility(View.GONE);
        // The width is 16/9 of the screen height, so 1080 px high gives 1920 px wide; the cast in
        // resizeView needs the pager's parent to be a RelativeLayout.
        resizeView(mVp, 16 * DeviceInfo.screenHeightPixels / 9, DeviceInfo.screenHeightPixels);
        dialogHelper = new DialogFactory();
        progressDialog = dialogHelper.createSpinnerDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        tipDialog = dialogHelper.createBaseDialog(this);
        dialogHelper = new DialogFactory();
    }

    @Override
    public void initListener() {
        tipDialog.okButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
    private void resizeView(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void updateTitle(int position) {
        // Reads the shot time from EXIF data in the locally cached file; when nothing is read, it
        // asks the device for the file, and OnThumbnailGetted retries the read.
        CarControl.CarDvThumbnailMediaInfo info=CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(photos.get(position).getPath()));
        if (info != null && tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText(info.file_time);
        } else {
            requestThumbnail(position);
        }

    }

    @Override
    public void OnHeartBeatConnectOK() {

    }

    @Override
    public void OnHeartBeatConnectFail() {

    }

    @Override
    public void OnHeartBeatDisconnect() {
        // The check keeps the dialog from being shown on a destroyed activity.
        if (tipDialog != null && !isDestroyed()) {
            tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
            tipDialog.show();
        }
    }



    @OnClick(R.id.ll_exit)
    public void back() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the 10-second countdown to the first automatic page turn; onPause removes it
        // again.
        autoPlayHandler.postDelayed(autoPlayRunnable, 10000);
        CarControl.setOnHeartBeatCallBack(this);
        if (!CarControl.IsConnected.get()) {
            if (tipDialog != null) {
                // Dismissing and then showing again refreshes the warning text even when the
                // dialog was already open.
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                if (!tipDialog.isShowing() && !isDestroyed()) {
                    tipDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                    tipDialog.show();
                }
            }
        }
    }//管理activity生命周期

    @Override
    public void onPause() {
        super.onPause();
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void OnThumbnailGetted(int index) {
        CarControl.CarDvThumbnailMediaInfo info;

        // Uses the position field, the page shown now, so the title follows whatever page is
        // visible when the download finishes.
        info = CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(photos.get(position).getPath()));

        if (info != null) {
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText(info.file_time);
        }
    }

    private void requestThumbnail(int position) {
        List<PhotoBean> requestFiles = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        // Only a photo with no cached copy is requested, as a one-item list paired with index 0.
        if (CacheManager.checkCacheExist(photos.get(position).getPath())) {
        } else {
            requestFiles.add(photos.get(position));
            indexes.add(0);
            CarControl.doGetVideoThumbnail(requestFiles, indexes, this);
        }


    }

    @Override
    public void onClick(View view) {
        // Runs for the warning dialog's OK button, the only view given this listener in
        // initListener.
        tipDialog.dismiss();
        Intent regainConnectIntent = new Intent(this, MainActivity.class);
        this.startActivity(regainConnectIntent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down cancels the pending page turn and lifting it schedules a new one, so each
        // touch restarts the full 10-second wait; the event is still passed on so paging gestures
        // keep working.
        if(ev.getAction()==MotionEvent.ACTION_DOWN&&autoPlayHandler!=null){
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
        if(ev.getAction()==MotionEvent.ACTION_UP){
            autoPlayHandler.postDelayed(autoPlayRunnable,10000);
        }
        return super.dispatchTouchEvent(ev);
    }
}
