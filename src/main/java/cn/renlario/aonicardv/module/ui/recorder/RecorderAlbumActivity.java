/*
 * Shows the dash camera's files in three tabs (normal videos, event videos and photos) and runs a
 * multi-select edit mode over them. Selecting a tab asks CarControl for that tab's list once.
 * OnCommandCallback parses the reply into the matching field and posts it as a sticky EventBus
 * event, and a 60000 ms timer posts an empty list if no reply fills the field. Select mode swaps
 * the top bar and opens a bottom RecorderEditPopWindow, and ItemCheckedEvent posts keep the
 * checked count in step. Leaving through back sends a stop-access command every 2000 ms until the
 * reply with msg_id 13 finishes the activity.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.data.DeleteFilesEvent;
import cn.renlario.aonicardv.data.CancelSelectEvent;
import cn.renlario.aonicardv.data.DownloadFilesEvent;
import cn.renlario.aonicardv.data.MoveFilesEvent;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.RecorderPhotoListEvent;
import cn.renlario.aonicardv.data.SelectEnabledEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.data.RecorderVideoListEvent;
import cn.renlario.aonicardv.data.RecorderUrgentVideoListEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.module.adpter.recorder.RecorderPagerAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.PhotoVideoParser;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.ColorResUtils;
import cn.renlario.aonicardv.widget.ControlSlideViewPager;
import cn.renlario.aonicardv.widget.CustomDialog;
import cn.renlario.aonicardv.widget.RecorderEditPopWindow;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：录制相册
 */

public class RecorderAlbumActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, RecorderEditPopWindow.RecorderEditListener,
        CarControl.OnCarControlCallback, CarControl.OnHeartBeatCallBack, View.OnClickListener

{
    @BindView(R.id.tl_album)
    TabLayout albumTl;
    @BindView(R.id.vp_album)
    ControlSlideViewPager albumVp;
    @BindView(R.id.tv_back)
    LinearLayout backTv;
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_left)
    TextView leftTv;
    @BindView(R.id.tv_right_text)
    TextView rightTv;
    @BindView(R.id.root_layout)
    LinearLayout rootLayout;

    /**
     * Bottom edit menu that is shown only while select mode is on. This activity is its listener
     * for delete, share and download.
     */
    private RecorderEditPopWindow selectMenu;
    private DialogFactory dialogHelper;

    /**
     * Last list from a successful reply for each tab. A null value means no list has been received
     * yet, and onTabSelected asks the device only while the field is null. The event tab also asks
     * again after a move.
     */
    private List<VideoBean> normalVideos;
    private  List<VideoBean> eventVideos;
    private List<PhotoBean> photos;

    private Dialog loadingDialog;
    private WarningDialog disconnectDialog;
    private RecorderPagerAdapter pagerAdapter;
    private CustomDialog moveDialog;
    private CustomDialog deleteDialog;
    /**
     * Count of checked items on the current page. It is reset to 0 when select mode is entered or
     * left, and each ItemCheckedEvent moves it by one.
     */
    private int selectedCount;
    /**
     * Set in onDestroy so that device replies arriving after it are ignored by OnCommandCallback.
     * initData clears it again.
     */
    private boolean destroyed;
    /**
     * Created during field initialisation, so its runnables run on the thread that built the
     * activity. It carries the access poll, the delayed disconnect dialog and the 60000 ms list
     * fallbacks.
     */
    private Handler handler  = new Handler();
    /**
     * Time the latest list request was sent. It is only written to the log.
     */
    private long loadStartTime = 0L;

    /**
     * Set when a move is confirmed, so the next selection of the event tab fetches that list again
     * even though one is held. It is cleared when that fetch starts.
     */
    private boolean isMove = false;

    /**
     * While true, accessRunnable sends the stop-access command again every 2000 ms. The msg_id 13
     * reply and onDestroy clear it.
     */
    private boolean accessPolling = false;
    private Runnable accessRunnable = new Runnable() {
        @Override
        public void run() {
            if (accessPolling) {
                CarControl.doStopAccessFiles(RecorderAlbumActivity.this);
                // The runnable reposts itself, so the command repeats until accessPolling turns
                // false. The msg_id 13 reply also removes a pending run.
                handler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Puts the bar into select mode. Paging is locked, back and tabs are hidden, the left button
     * offers select all, the menu opens at the bottom of rootLayout, and EditModeEvent(true) is
     * posted. selectedCount is reset to 0 here, which replaces the page count that select() stored
     * just before.
     */
    private void enterSelectMode() {
        albumVp.setScroll(false);
        rightTv.setText(getString(R.string.exit));
        leftTv.setText(getString(R.string.all_select));
        backTv.setVisibility(View.GONE);
        leftTv.setVisibility(View.VISIBLE);
        albumTl.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        selectMenu.showAtLocation(rootLayout,Gravity.BOTTOM,0,0);
        EventBus.getDefault().post(new EditModeEvent(true));
        selectedCount = 0;
        titleTv.setText(getString(R.string.selected) + " " + selectedCount);
    }

    /**
     * Starts the exit path. It stops thumbnail loading, shows the loading dialog with its key
     * listener cleared, and starts the stop-access poll at once. The activity finishes only when
     * the device answers with msg_id 13.
     */
    private void stopAccessWithDialog() {
        CarControl.doStopGetThumbnail();
        loadingDialog.setOnKeyListener(null);
        loadingDialog.show();
        accessPolling = true;
        handler.post(accessRunnable);
    }

    /**
     * Reverses enterSelectMode. It also disables the menu buttons and share icon and posts
     * CheckAllEvent(false), so nothing stays checked for the next round.
     */
    private void exitSelectMode() {
        albumVp.setScroll(true);
        rightTv.setText(getString(R.string.select));
        selectMenu.setButtonsEnabled(false);
        selectMenu.setShareIconEnabled(false);
        backTv.setVisibility(View.VISIBLE);
        leftTv.setVisibility(View.GONE);
        albumTl.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.GONE);
        selectMenu.dismiss();
        EventBus.getDefault().post(new EditModeEvent(false));
        EventBus.getDefault().post(new CheckAllEvent(false));
        selectedCount = 0;
    }

    /**
     * The delete dialog is built on first use and reused afterwards. Confirm sits on the negative
     * button and cancel on the positive one.
     */
    public void showDeleteDialog() {
        if (deleteDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.delete_hint));
            builder.setNegativeButton(getString(R.string.ok),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // DeleteFilesEvent is posted before exitSelectMode, which then posts
                    // CheckAllEvent(false).
                    EventBus.getDefault().post(new DeleteFilesEvent());

                    exitSelectMode();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.cancel),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // 创建自定义样式dialog
            deleteDialog = builder.createPromptDialog();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);
        }
        deleteDialog.show();
    }

    /**
     * Same pattern as showDeleteDialog. In addition, confirm sets isMove, so the event tab reloads
     * its list the next time it is selected.
     */
    public void showMoveDialog() {
        if (moveDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(getString(R.string.move_hint));
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    isMove = true;
                    EventBus.getDefault().post(new MoveFilesEvent());

                    exitSelectMode();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // 创建自定义样式dialog
            moveDialog = builder.createPromptDialog();
            moveDialog.setCancelable(true);
            moveDialog.setCanceledOnTouchOutside(true);
        }
        moveDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_recorder_album);
        super.onCreate(savedInstanceState);
        // Registers for the @Subscribe methods below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the loading dialog up front. It is closed by a list reply in OnCommandCallback or by a
     * 60000 ms fallback in onTabSelected.
     */
    @Override
    public void initData() {

        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.select);
        titleTv.setVisibility(View.GONE);
        // loadingDialog is created in initView, so initView must have run before this.
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        albumTl.setupWithViewPager(albumVp);

        // Re-enables handling of device replies in OnCommandCallback.
        destroyed = false;
    }

    @Override
    public void initView() {

        dialogHelper = new DialogFactory();
        loadingDialog = dialogHelper.createProgressDialog(this);
        disconnectDialog = dialogHelper.createBaseDialog(this);
        pagerAdapter = new RecorderPagerAdapter(getSupportFragmentManager(), this);
        // The menu is as wide as the default display in pixels and as tall as its content.
        selectMenu = new RecorderEditPopWindow(getWindow().getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT ,this, false);

    }

    @Override
    public void initListener() {

        albumTl.addOnTabSelectedListener(this);

        selectMenu.setListener(this);

        albumVp.addOnPageChangeListener(this);

        // The disconnect dialog's ok button routes to onClick, which returns to MainActivity.
        disconnectDialog.okButton.setOnClickListener(this);

        // The adapter supplies the three pages that getCurrentPageFileCount casts by position.
        albumVp.setAdapter(pagerAdapter);
        albumTl.setVisibility(View.VISIBLE);

        //设置view控件的宽度和高度
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        albumVp.measure(widthSpec, heightSpec);
        //拿到高度
        int height =albumVp.getMeasuredHeight();
        //拿到宽度
        int width=albumVp.getMeasuredWidth();
    }

    /**
     * Registers for heartbeat callbacks. When CarControl reports no connection, it re-shows the
     * disconnect warning. A dialog that is already open is dismissed first and then shown again
     * with fresh text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CarControl.setOnHeartBeatCallBack(this);
        if(!CarControl.IsConnected.get()) {
            if (disconnectDialog != null) {
                if (disconnectDialog.isShowing())
                    disconnectDialog.dismiss();

                if (!disconnectDialog.isShowing() && !isDestroyed()) {
                    disconnectDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                    disconnectDialog.show();
                }
            }
        }
    }

    @Override
    public void OnHeartBeatConnectOK() {

    }

    @Override
    public void OnHeartBeatDisconnect() {
        // The handler was created on the thread that built the activity, so the dialog is shown
        // there, 500 ms after the callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips showing the dialog if the activity was destroyed during the 500 ms delay.
                if (disconnectDialog != null && !isDestroyed()) {
                    disconnectDialog.setWarning(getString(R.string.tip_cardv_disconnect));
                    disconnectDialog.show();
                }
            }
        }, 500L);
    }

    @Override
    public void OnHeartBeatConnectFail() {

    }

    /**
     * Handles device replies by msg_id: 9 is a file list reply and 13 is the stop-access reply.
     * Replies with other ids are ignored.
     */
    @Override
    public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo response) {

        if(destroyed)return;


        // response is read without a null check, so each callback must carry a response.
        switch (response.msg_id) {
            case 9:
                if (response.rval < 0) {

                    // A failed reply names no type. Tabs without a list show the error payload
                    // (an empty list) but keep none, so selecting them asks the device again.
                    if (normalVideos == null)
                        EventBus.getDefault().postSticky(new RecorderVideoListEvent(PhotoVideoParser.parseVideoList(response.param)));

                    if (eventVideos == null)
                        EventBus.getDefault().postSticky(new RecorderUrgentVideoListEvent(PhotoVideoParser.parseVideoList(response.param)));

                    if (photos == null)
                        EventBus.getDefault().postSticky(new RecorderPhotoListEvent(PhotoVideoParser.parsePhotoList(response.param)));


                } else {
                    // response.type is the same string onTabSelected passed to doGetFileList. Each
                    // list therefore lands in its own field and is sent as its own event type.
                    if ("normal".equals(response.type)) {

                        DateUtil.nowMillis();

                        // The field is set before posting, so the 60000 ms fallback for this tab
                        // finds it non-null and does nothing.
                        normalVideos = PhotoVideoParser.parseVideoList(response.param);
                        EventBus.getDefault().postSticky(new RecorderVideoListEvent(normalVideos));
                        Logger.logToFile("llcTest", response.param);
                    } else if ("event".equals(response.type)) {

                        DateUtil.nowMillis();

                        eventVideos = PhotoVideoParser.parseVideoList(response.param);
                        EventBus.getDefault().postSticky(new RecorderUrgentVideoListEvent(eventVideos));

                    } else if ("photo".equals(response.type)) {

                        DateUtil.nowMillis();

                        photos = PhotoVideoParser.parsePhotoList(response.param);
                        EventBus.getDefault().postSticky(new RecorderPhotoListEvent(photos));
                    }
                }

                // Closes the loading dialog after every list reply, whether it succeeded or
                // failed.
                loadingDialog.dismiss();
                break;

            case 13:
                // The device acknowledged stop-access. The poll flag is cleared and any pending
                // run is removed before the activity finishes.
                accessPolling = false;
                handler.removeCallbacks(accessRunnable);
                loadingDialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * The bar's back button leaves through the stop-access path rather than finishing at once.
     */
    @OnClick(R.id.tv_back)
    public void back() {
        stopAccessWithDialog();
    }

    /**
     * Acts only in select mode, which is recognised by the right button no longer reading select.
     * It toggles between checking all and none on the current page. For example, check all on a
     * page of 12 files sets selectedCount to 12, and the title reads selected 12.
     */
    @OnClick(R.id.tv_left)
    public void allSelect() {
        if (!rightTv.getText().toString().equals(getString(R.string.select))) {
            if(leftTv.getText().toString().equals(getString(R.string.all_select)))
            {
                leftTv.setText(getString(R.string.cancel_all_select));

                EventBus.getDefault().post(new CheckAllEvent(true));

                selectedCount = getCurrentPageFileCount();
                selectMenu.setButtonsEnabled(true);
            }
            else{
                selectedCount = 0;
                leftTv.setText(getString(R.string.all_select));
                EventBus.getDefault().post(new CheckAllEvent(false));

                selectMenu.setButtonsEnabled(false);
            }

            titleTv.setText(getString(R.string.selected) + " " + selectedCount);
        }
    }

    /**
     * Toggles select mode. Nothing happens when the current page has no files (a count of 0), so
     * select mode is never entered on an empty page.
     */
    @OnClick(R.id.tv_right_text)
    public void select() {
        selectedCount = getCurrentPageFileCount();
        if (selectedCount == 0)
            return;
        if (rightTv.getText().toString().equals(getString(R.string.select)))
            enterSelectMode();
        else
            exitSelectMode();
    }

    /**
     * Maps the pager index to its fragment: 0 is normal videos, 1 is event videos and 2 is photos.
     * Any other index gives 0. The casts require the adapter to return those fragment types at
     * those positions.
     */
    private int getCurrentPageFileCount() {

        int itemCount = 0;

        int index = albumVp.getCurrentItem();
        if (index == 0) {
            itemCount = ((RecorderVideoFragment) pagerAdapter.getItem(0)).getVideoCount();
        }
        else if (albumVp.getCurrentItem() == 1) {
            itemCount = ((RecorderUrgentVideoFragment) pagerAdapter.getItem(1)).getVideoCount();
        }

        else if (albumVp.getCurrentItem() == 2) {
            itemCount = ((RecorderPhotoFragment) pagerAdapter.getItem(2)).getPhotoCount();
        }

        return itemCount;
    }

    /**
     * Moves the pager to the chosen tab and fetches that tab's list only if none is held. Share is
     * shown only on tab 0, which matches onShare acting only on page 0.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        switch (index) {
            case 0:
                albumVp.setCurrentItem(0);
                selectMenu.setShareVisible(true);
                Logger.logError("llcTest", "-------onTabSelected---:0");

                // A held list stops the request here, so the loading dialog stays closed when the
                // tab is revisited.
                if(normalVideos != null)
                    return;

                loadStartTime = DateUtil.nowMillis();
                Logger.logError("llcTest", "-------获取视频开始时间---:" + loadStartTime);
                loadingDialog.show();
                CarControl.doGetFileList("normal", this);

                // Fallback: if no reply has filled the list after 60000 ms (one minute), an empty
                // list is published and the loading dialog closed, so the page does not wait
                // forever. The list is not kept, so the tab asks again when next selected.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(normalVideos == null)
                        {
                            EventBus.getDefault().postSticky(new RecorderVideoListEvent(new ArrayList<VideoBean>()));
                            loadingDialog.dismiss();
                        }
                    }
                }, 60000);


                break;
            case 1:
                albumVp.setCurrentItem(1);
                selectMenu.setShareVisible(false);
                Logger.logError("llcTest", "-------onTabSelected---:1"+"---------isMove-:"+isMove);

                // The event tab fetches again after a confirmed move even when a list is held.
                // isMove is cleared before the request, so only one refetch follows.
                if(!isMove && eventVideos != null)
                    return;

                isMove = false;
                loadStartTime = DateUtil.nowMillis();
                Logger.logError("llcTest", "-------获取紧急视频开始时间---:" + loadStartTime);
                loadingDialog.show();
                CarControl.doGetFileList("event", this);

                // Same fallback as tab 0. A failed reply leaves the field null, so this still runs
                // afterwards and posts an empty list again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(eventVideos == null)
                        {
                            EventBus.getDefault().postSticky(new RecorderUrgentVideoListEvent(new ArrayList<VideoBean>()));
                            loadingDialog.dismiss();
                        }
                    }
                }, 60000);


                break;
            case 2:
                albumVp.setCurrentItem(2);
                selectMenu.setShareVisible(false);
                Logger.logError("llcTest", "-------onTabSelected---:2");

                if(photos != null)
                    return;

                loadStartTime = DateUtil.nowMillis();
                Logger.logError("llcTest", "-------获取图片开始时间---:" + loadStartTime);
                loadingDialog.show();
                // The type string "photo" comes back in response.type, which is how
                // OnCommandCallback routes the reply to photos.
                CarControl.doGetFileList("photo", this);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only acts when no list is held by then. A list set by OnCommandCallback
                        // is left untouched.
                        if(photos == null)
                        {
                            EventBus.getDefault().postSticky(new RecorderPhotoListEvent(new ArrayList<PhotoBean>()));
                            loadingDialog.dismiss();
                        }
                    }
                }, 60000);


                break;
        }
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Starting a drag (state 1) stops thumbnail fetching.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_DRAGGING)
        {
            CarControl.doStopGetThumbnail();
        }
    }

    /**
     * Posts CancelSelectEvent and then leaves select mode, which also posts EditModeEvent(false)
     * and CheckAllEvent(false).
     */
    public void onCancelSelectClick() {

        EventBus.getDefault().post(new CancelSelectEvent());
        exitSelectMode();
    }

    @Override
    public void onDelete() {

        // With nothing checked, a hint toast is shown instead of the confirm dialog.
        if (selectedCount == 0)
            Toast.makeText(this, getString(R.string.select_hint), Toast.LENGTH_LONG).show();
        else {
            showDeleteDialog();
        }
    }

    @Override
    public void onShare() {

        // Share acts only on the normal video page, where it opens the move confirmation.
        // onTabSelected hides the share button on the other pages.
        if (albumVp.getCurrentItem() == 0){
            if (selectedCount == 0)
                Toast.makeText(this, getString(R.string.select_hint), Toast.LENGTH_LONG).show();
            else
                showMoveDialog();
        }
    }

    @Override
    public void onDownload() {

        // Queues every checked file of the shown tab for the download dialog. DownloadCheckEvent
        // is the fragments' open-or-download-one step, whose dialog closes after the first file.
        EventBus.getDefault().post(new DownloadFilesEvent());
    }

    @Override
    public void onClick(View view) {

        // Only the disconnect dialog's ok button is registered with this listener. It closes the
        // dialog and opens MainActivity.
        disconnectDialog.dismiss();
        startActivity(new Intent(RecorderAlbumActivity.this, MainActivity.class));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            //拿到宽度
            int width=albumVp.getMeasuredWidth();


            Log.e("==========", "onWindowFocusChanged  width = " + width + " ; height = " + albumVp.getMeasuredHeight());
            // Logged only. 20 px are taken off the width, the rest is converted to dp, 157 is
            // subtracted and the result is split by 3 with integer division. For example, 517 dp
            // after conversion gives (517 - 157) / 3 = 120.
            int dpInt = (ColorResUtils.px2dp(width-20) -157)/3;
            Log.e("==========", "onWindowFocusChanged  dpInt = " + dpInt);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.post(accessRunnable);
        EventBus.getDefault().unregister(this);
        // Clears every sticky event on the default bus, so lists posted here do not reach
        // subscribers that register later.
        EventBus.getDefault().removeAllStickyEvents();
        destroyed = true;
        accessPolling = false;
        // Closes the dialog that may still be open from stopAccessWithDialog or a pending list
        // request.
        loadingDialog.dismiss();
    }

    /**
     * Back closes select mode when the menu is open, and otherwise starts the stop-access exit.
     * super is not called for back, so the default back handling does not run and the activity
     * waits for the msg_id 13 reply.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMenu.isShowing())
                exitSelectMode();
            else {
                stopAccessWithDialog();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectEnabledEvent event) {

        // Enables or disables the select button as SelectEnabledEvent posts require.
        rightTv.setEnabled(event.enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemCheckedEvent event) {
        // Each check adds one and each uncheck subtracts one. The menu buttons and share icon are
        // on while the count is above 0.
        selectedCount += event.checked ? 1 : -1;
        titleTv.setText(getString(R.string.selected) + " " + selectedCount);
        selectMenu.setButtonsEnabled(selectedCount > 0);
        selectMenu.setShareIconEnabled(selectedCount > 0);

        // When the count equals the page total, for example 5 of 5, the left button offers cancel
        // all. Otherwise it offers select all.
        if(selectedCount == getCurrentPageFileCount()){
            leftTv.setText(getString(R.string.cancel_all_select));
        }
        else{
                leftTv.setText(getString(R.string.all_select));
        }


    }




}
