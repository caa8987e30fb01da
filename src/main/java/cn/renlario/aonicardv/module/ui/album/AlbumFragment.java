/*
 * Hosts the album's three-tab pager and runs its select mode, in which thumbnails can be checked
 * and then deleted or, on the first tab only, moved. Showing the fragment or picking a tab starts
 * a background thread that scans the matching folder and hands the results to that page's fragment
 * as its ScanCallback. The right header button toggles select mode and the left one toggles
 * check-all. Pages report each checkbox change back through ItemCheckedEvent, which keeps
 * selectedCount and the header labels in step. EventBus registration is dropped when the fragment
 * is hidden or its view destroyed, and is restored when it is shown again.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.DeleteEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.MoveEvent;
import cn.renlario.aonicardv.data.HideBottomBarEvent;
import cn.renlario.aonicardv.data.SelectEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.module.adpter.album.AlbumPagerAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.MediaScanner;
import cn.renlario.aonicardv.widget.ControlSlideViewPager;
import cn.renlario.aonicardv.widget.EditPopWindow;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Album screen with three pages. Index 0 scans recPath, 1 scans eventPath and 2 scans dcimPath.
 * Child pages are driven through EventBus: EditModeEvent shows checkboxes, CheckAllEvent checks or
 * unchecks all, and MoveEvent and DeleteEvent act on the checked files.
 */
public class AlbumFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
        EditPopWindow.EditActionListener,
        ViewPager.OnPageChangeListener {

    @BindView(R.id.tl_album)
    TabLayout albumTl;

    @BindView(R.id.vp_album)
    ControlSlideViewPager albumVp;

    @BindView(R.id.tv_right_text)
    TextView rightTv;

    @BindView(R.id.tv_title)
    TextView titleTv;

    @BindView(R.id.tv_left)
    TextView leftTv;

    @BindView(R.id.tv_back)
    TextView backTv;

    @BindView(R.id.root_layout)
    LinearLayout rootLayout;
    /**
     * Built in initView. Its item i is the page fragment for tab i, and the scan threads and
     * getCurrentPageFileCount cast it to concrete page types.
     */
    private AlbumPagerAdapter adapter;
    /**
     * Bottom action bar shown during select mode. Its share button is visible only after tab 0 is
     * picked, and its buttons are switched on and off as selectedCount leaves and returns to zero.
     */
    private EditPopWindow selectPopup;
    /**
     * Reset to 0 on entering and leaving select mode. It is raised and lowered by ItemCheckedEvent
     * and set to the page total by check-all.
     */
    private int selectedCount; // 被选中的缩略图数量
    private DialogFactory dialogHelper;

    @Override
    public void findViews(View v) {

    }

    /**
     * Needs initView to have run first, since it hands adapter to the pager. It also registers for
     * EventBus, which onDestroyView and onHiddenChanged undo.
     */
    @Override
    public void initData() {
        rightTv.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);
        // 1. 设置返回键不可见
        backTv.setVisibility(View.GONE);
        // 2. 设置选择字样的选择TextView
        rightTv.setText(R.string.select);
        // 3. 设置全选按钮的背景色
        leftTv.setBackgroundColor(Color.TRANSPARENT);
        // 4. 设置显示“已选择”字样的TextView消失
        titleTv.setVisibility(View.GONE);
        // 5. 设置ViewPager的适配器
        albumVp.setAdapter(adapter);
        // 6. TabLayout和ViewPager关联
        albumTl.setupWithViewPager(albumVp);
        // 7. 载入的时候加载缩略图
        loadCurrentPageThumbnails();
    }

    @Override
    public void initView() {
        dialogHelper = new DialogFactory();
        adapter = new AlbumPagerAdapter(getChildFragmentManager(), getContext());
        // The popup spans the full display width and wraps its content height.
        selectPopup = new EditPopWindow(getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getContext());
    }

    @Override
    public void initListener() {
        albumTl.addOnTabSelectedListener(this);
        selectPopup.setListener(this);
        albumVp.addOnPageChangeListener(this);
    }

    /**
     * Header button handler, also reached through SelectEvent. The button's own label decides
     * which way to toggle.
     */
    @OnClick(R.id.tv_right_text)
    public void select() {

        // Used here only as a gate. When the current page has no files the tap does nothing, in
        // either mode. Otherwise both branches reset the count to 0.
        selectedCount = getCurrentPageFileCount();
        if (selectedCount == 0) return;

        if (rightTv.getText().toString().equals(getString(R.string.select))) {
            enterSelectMode();
        } else {
            exitSelectMode();
        }
    }

    /**
     * Toggles check-all by the left label. Checking all sets selectedCount to the page's file
     * count and enables delete and share; unchecking zeroes it and disables the buttons. Either
     * way the pages get a CheckAllEvent and the title shows the new count, so a page of 12 files
     * shows the selected label followed by 12.
     */
    @OnClick(R.id.tv_left)
    public void allSelect() {
        if (leftTv.getText().toString().equals(getString(R.string.all_select))) {
            selectedCount = getCurrentPageFileCount();
            leftTv.setText(getString(R.string.cancel_all_select));
            EventBus.getDefault().post(new CheckAllEvent(true));
            selectPopup.setDeleteEnabled(true);
            selectPopup.setShareEnabled(true);
        } else {
            selectedCount = 0;
            leftTv.setText(getString(R.string.all_select));
            EventBus.getDefault().post(new CheckAllEvent(false));
            selectPopup.setButtonsEnabled(false);
        }
        titleTv.setText(getString(R.string.selected) + selectedCount);
    }

    /**
     * Acts only on tab 0, the tab whose share button is made visible. After confirmation it posts
     * MoveEvent so the pages move their checked files, then it leaves select mode.
     */
    @Override
    public void onShare() {
        if (albumVp.getCurrentItem() == 0) {
            if (selectedCount == 0) {
                Toast.makeText(getContext(), getString(R.string.select_hint), Toast.LENGTH_LONG).show();
                return;
            }
            dialogHelper.createAlertDialog(getActivity(), R.string.move_hint)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posted before exitSelectMode sends CheckAllEvent(false), so with
                            // main-thread subscribers the move is handled while the checks are
                            // still set.
                            EventBus.getDefault().post(new MoveEvent());
                            exitSelectMode();
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Works on every tab. With nothing checked it only shows a hint; otherwise it asks for
     * confirmation and posts DeleteEvent to the pages.
     */
    @Override
    public void onDelete() {
        if (selectedCount == 0) {
            Toast.makeText(getContext(), getString(R.string.select_hint), Toast.LENGTH_LONG).show();
            return;
        }
        dialogHelper.createAlertDialog(getActivity(), R.string.delete_hint)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the move, DeleteEvent goes out before exitSelectMode unchecks
                        // everything.
                        EventBus.getDefault().post(new DeleteEvent());
                        exitSelectMode();
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Switches the pager to the tapped page and shows the share button only for tab 0. Each time
     * it runs, it rescans that page's folder on a fresh thread: videos for tabs 0 and 1 and images
     * for tab 2.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0: {
                albumVp.setCurrentItem(0);
                selectPopup.setShareVisible(true);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires page 0 to implement ScanCallback; otherwise the thread
                        // dies with a ClassCastException.
                        MediaScanner.scanVideos(DownloadManager.recPath, (MediaScanner.ScanCallback) adapter.getItem(0));
                    }
                });
                thread.start();
                break;
            }
            case 1: {
                albumVp.setCurrentItem(1);
                selectPopup.setShareVisible(false);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaScanner.scanVideos(DownloadManager.eventPath, (MediaScanner.ScanCallback) adapter.getItem(1));
                    }
                });
                thread.start();
                break;
            }
            case 2: {
                albumVp.setCurrentItem(2);
                selectPopup.setShareVisible(false);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaScanner.scanImages(DownloadManager.dcimPath, (MediaScanner.ScanCallback) adapter.getItem(2));
                    }
                });
                thread.start();
                break;
            }
        }
    }

    /**
     * Lets a page toggle select mode just as the header button does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectEvent event) {
        select();
    }

    /**
     * Each checkbox change from a page moves selectedCount by one and refreshes the title. It also
     * enables or disables the bottom buttons as the count leaves or reaches zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemCheckedEvent event) {
        if (event.checked) {
            selectedCount++;
        } else {
            --selectedCount;
        }
        titleTv.setText(getString(R.string.selected) + selectedCount);

        if (selectedCount > 0) {
            selectPopup.setDeleteEnabled(true);
            selectPopup.setShareEnabled(true);
        } else {
            selectPopup.setButtonsEnabled(false);
        }

        // When every file is checked the left button offers cancel-all. On a page of 3 files the
        // third check makes 3 == 3 and switches the label, and one uncheck switches it back.
        if (selectedCount == getCurrentPageFileCount()) {
            leftTv.setText(getString(R.string.cancel_all_select));
        } else {
            leftTv.setText(getString(R.string.all_select));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateLayout(R.layout.fragment_album);
    }

    /**
     * 进入选择模式
     */
    private void enterSelectMode() {
        // Swiping is locked and the tabs are hidden, so the current page, and with it
        // getCurrentPageFileCount, stays fixed for the whole select mode.
        albumVp.setScroll(false);
        // 1. 设置取消选择字样的TextView的内容
        rightTv.setText(getString(R.string.exit));
        leftTv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        leftTv.setText(getString(R.string.all_select));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftTv.getLayoutParams();
        params.leftMargin = 17;
        rightTv.setText(getString(R.string.exit));
        // 2. 隐藏TabLayout
        albumTl.setVisibility(View.GONE);
        // 3. 每张缩略图显示checkbox
        EventBus.getDefault().post(new HideBottomBarEvent(true));
        // 4. 弹出底部PopWindow
        selectPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        // 5. 菜单栏用到checkbox监听事件，不再使用点击事件
        EventBus.getDefault().post(new EditModeEvent(true));
        // 6. 已选择文件数目清零
        selectedCount = 0;
        titleTv.setText(getString(R.string.selected) + selectedCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called from the header toggle and after a confirmed move or delete. The final
     * CheckAllEvent(false) leaves no checks behind for the next select mode, which starts counting
     * from 0.
     */
    private void exitSelectMode() {
        albumVp.setScroll(true);
        //1.设置选择框显示，点击事件显示
        rightTv.setText(getString(R.string.select));
        selectPopup.setButtonsEnabled(false);
        //2.设置全选和取消全选字样消失在，左上角要显示回去
        leftTv.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        //3.恢复TabLayout显示
        albumTl.setVisibility(View.VISIBLE);
        //4.设置缩略图不显示checkbox
        EventBus.getDefault().post(new HideBottomBarEvent(false));
        //5.关闭底部PopWindow
        selectPopup.dismiss();
        //6.恢复菜单栏点击事件监听
        EventBus.getDefault().post(new EditModeEvent(false));
        //7.全选按钮恢复原始状态
        EventBus.getDefault().post(new CheckAllEvent(false));
        selectedCount = 0;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initData registers again when the view is made anew.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获得当前页的文件数量
     */
    private int getCurrentPageFileCount() {
        int count = 0;
        // Page index i maps to a fixed page type, so the adapter's order must match these casts.
        // Any other index counts as 0.
        if (albumVp.getCurrentItem() == 0) {
            count = ((VideoFragment) adapter.getItem(0)).getVideoCount();
        } else if (albumVp.getCurrentItem() == 1) {
            count = ((UrgentFragment) adapter.getItem(1)).getVideoCount();
        } else if (albumVp.getCurrentItem() == 2) {
            count = ((PhotoFragment) adapter.getItem(2)).getPhotoCount();
        }
        return count;
    }

    /**
     * 加载缩略图用线程,重新进入相册的时候需要刷新
     */
    private void loadCurrentPageThumbnails() {
        // Runs the same scans as onTabSelected, but for the page already showing, so the current
        // page is refreshed without a tab change.
        Thread thread;
        if (albumVp.getCurrentItem() == 0) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaScanner.scanVideos(DownloadManager.recPath, (MediaScanner.ScanCallback) adapter.getItem(0));
                }
            });
        } else if (albumVp.getCurrentItem() == 1) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaScanner.scanVideos(DownloadManager.eventPath, (MediaScanner.ScanCallback) adapter.getItem(1));
                }
            });
        } else if (albumVp.getCurrentItem() == 2) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaScanner.scanImages(DownloadManager.dcimPath, (MediaScanner.ScanCallback) adapter.getItem(2));
                }
            });
        } else {
            // No thread is made for an index outside 0 to 2.
            return;
        }
        thread.start();
    }

    /**
     * Hiding drops the EventBus registration. Showing restores it and rescans the current page;
     * isRegistered guards against the exception EventBus throws on a second register.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // 载入的时候加载缩略图
            loadCurrentPageThumbnails();
        } else {
            EventBus.getDefault().unregister(this);
        }

    }
}
