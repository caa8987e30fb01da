/*
 * Full-screen photo browser that pages through a list delivered as a sticky PhotoList event. It
 * starts at the intent's position extra and titles each page with its photo's creation time. A
 * handler-driven slideshow advances one page every ten seconds and stops at the last photo. The
 * slideshow is cancelled on pause and on touch-down, and restarted on resume and touch-up.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.data.PhotoList;
import cn.renlario.aonicardv.module.adpter.album.PhotoPagerAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.widget.ImageBrowserViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BigImageActivity extends BaseActivity {

    // 自动翻页间隔（毫秒）
    private static final long AUTO_PLAY_INTERVAL = 10000L;

    @BindView(R.id.vp)
    ImageBrowserViewPager mVp;
    @BindView(R.id.tv_exit)
    TextView tvExit;
    @BindView(R.id.tv_title_name)
    TextView tvTitle;
    private PhotoPagerAdapter pagerAdapter;

    private List<PhotoBean> photos;
    /**
     * Bound to the looper of the thread that builds the activity; it schedules autoPlayRunnable.
     */
    private Handler autoPlayHandler = new Handler();

    /**
     * Index of the shown photo, set from the intent and then from each page change. updateTitle
     * uses it as an index into photos.
     */
    private int currentPosition;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {

    }

    @OnClick(R.id.tv_exit)
    public void back() {
        finish();
    }

    /**
     * A finger down cancels the pending advance and lifting it schedules a new one, so the
     * slideshow waits a full ten seconds after each touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (autoPlayHandler != null) {
                autoPlayHandler.removeCallbacks(autoPlayRunnable); // 移除任务
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            autoPlayHandler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_big_image);
        super.onCreate(savedInstanceState);
        // Registering delivers a stored sticky PhotoList straight away, which runs onMessageEvent
        // inside onCreate.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a PhotoList posted before this activity started is still delivered. The intent's
     * position must be a valid index into the list, since updateTitle reads it directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoList list) {
        photos = list.photos;
        currentPosition = getIntent().getIntExtra("position", 0);
        updateTitle(currentPosition);
        pagerAdapter = new PhotoPagerAdapter(this, photos, false);
        if(mVp != null) {
            mVp.setAdapter(pagerAdapter);
            // Keeps currentPosition and the title in step with both swipes and slideshow moves.
            mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    updateTitle(currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mVp.setCurrentItem(currentPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending advance so the slideshow does not run while the activity is paused.
        if(autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a ten-second countdown to the first advance; onPause cancels it.
        autoPlayHandler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
    }

    /**
     * Advances one page and reschedules itself only while not on the last photo. With 5 photos at
     * index 3 it moves to 4 and posts again; at index 4 it does nothing, which ends the slideshow
     * until a touch or resume schedules it again.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVp != null && photos != null && photos.size() > 0) {
                // 到最后一张时停止自动翻页
                if (mVp.getCurrentItem() < photos.size() - 1) {
                    mVp.setCurrentItem((mVp.getCurrentItem() + 1) % photos.size(), true);
                    autoPlayHandler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
                }
            }
        }
    };

    /**
        更新标题
     */
    private void updateTitle(int position) {
        // A null creation time leaves the previous title in place.
        String fileCreateTime = photos.get(position).fileCreateTime;
        if (fileCreateTime != null) {
            tvTitle.setText(fileCreateTime);
        }
    }

}
