/*
 * Lets the user change one device setting by checking its options in a list, then sends the result
 * to the device. The setting key comes from the launching intent; the item is read from
 * `CarControlSettings` and handed to a `SettingSelectAdapter`, which gets this activity as well.
 * When a `SettingsLoadedEvent` arrives, the item is read again and the list is rebuilt.
 * `saveSettingValue` joins the checked options, sends them through `CarControl`, stores them
 * locally if the device accepts them, and closes the screen after any reply. A lost connection
 * shows a warning dialog, and its OK button opens `MainActivity`.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.data.SettingsLoadedEvent;
import cn.renlario.aonicardv.module.adpter.recorder.SettingSelectAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingSelectActivity extends BaseActivity implements CarControl.OnHeartBeatCallBack,
    View.OnClickListener {
  @BindView(R.id.rv_setting_select) RecyclerView settingSelectRv;
  @BindView(R.id.tv_title) TextView titleTv;

  private SettingSelectAdapter adapter;
  private DialogFactory dialogFactory;
  private WarningDialog disconnectDialog;
  public Dialog loadingDialog;
  /**
   * Taken from the "select_mode" extra, defaulting to true, and passed unchanged to every adapter
   * this screen builds.
   */
  private boolean selectMode;
  private CarControlSettings.SettingItem settingItem;
  private String settingKey;

  /**
   * Builds a new adapter instead of updating the old one, so every row is recreated from
   * `settingItem` as it stands.
   */
  private void refreshAdapter() {
    adapter = new SettingSelectAdapter(settingItem, selectMode, SettingSelectActivity.this);
    settingSelectRv.setAdapter(adapter);
  }

  /**
   * The layout is set before the base `onCreate` runs, so anything that step does with the view
   * hierarchy finds it in place. The EventBus registration made here is undone in `onDestroy`.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    setContentView(R.layout.activity_setting_select);

    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override public void onResume() {
    super.onResume();
    // The heartbeat callback is set through a static call, so each resume makes this screen its
    // receiver again.
    CarControl.setOnHeartBeatCallBack(this);
    // When the connection was lost while the screen was away, the warning is closed and shown
    // again with fresh text, but not on a destroyed activity.
    if (!CarControl.IsConnected.get() && null != disconnectDialog) {
      if (disconnectDialog.isShowing()) disconnectDialog.dismiss();
      if (!disconnectDialog.isShowing() && !isDestroyed()) {
        disconnectDialog.setWarning(getString(R.string.tip_cardv_disconnect));
        disconnectDialog.show();
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Creates the dialogs that `initListener`, `onResume` and `saveSettingValue` use; `initListener`
   * dereferences `disconnectDialog`, so it depends on this running first.
   */
  @Override public void initView() {
    dialogFactory = new DialogFactory();
    loadingDialog = dialogFactory.createProgressDialog(this);
    disconnectDialog = dialogFactory.createBaseDialog(this);
  }

  @Override public void initListener() {
    disconnectDialog.okButton.setOnClickListener(this);
  }

  /**
   * The item is looked up by the intent's key and stored, and `onMessageEvent` uses the same key
   * to look it up again later.
   */
  @Override public void initData() {
    settingKey = getIntent().getStringExtra("setting_key");
    selectMode = getIntent().getBooleanExtra("select_mode", true);
    settingItem = CarControlSettings.getSettingItem(settingKey);
    settingSelectRv.setLayoutManager(new LinearLayoutManager(this));
    titleTv.setText(CarControlSettings.getSettingItemGuiResource(settingItem.settingItemKey).settingItemDisplayStrId);
    refreshAdapter();
  }

  @OnClick(R.id.tv_back) public void back() {
    finish();
  }

  @Override public void OnHeartBeatConnectOK() {

  }

  @Override public void OnHeartBeatConnectFail() {

  }

  @Override public void OnHeartBeatDisconnect() {
    if (disconnectDialog != null) {
      disconnectDialog.setWarning(getString(R.string.tip_cardv_disconnect));
      disconnectDialog.show();
    }
  }

  public void saveSettingValue() {
    loadingDialog.show();
    // Joins the checked options into a comma-separated value
    String value = "";
    for (int i = 0; i < settingItem.settingItemOptions.size(); i++) {
      // Both sides are wrapped in commas so only whole options match: with value "ab,c", the
      // string ",ab,c," contains ",c," but not ",a,".
      SettingSelectAdapter.ViewHolder holder =
          (SettingSelectAdapter.ViewHolder) settingSelectRv.findViewHolderForAdapterPosition(i);
      // A row scrolled out of view has no holder; its box shows what the current value holds.
      if (holder == null ? ("," + settingItem.settingItemValue + ",").contains("," + settingItem.settingItemOptions.get(i) + ",")
          : holder.switchButton.isChecked()) {
        // The first checked option starts the string without a leading comma. With options [a, b,
        // c] and only a and c checked, the value becomes "a" and then "a,c".
        if (TextUtils.isEmpty(value)) {
          value = settingItem.settingItemOptions.get(i);
        } else {
          value += "," + settingItem.settingItemOptions.get(i);
        }
      }
    }
    // The local item is updated once the device accepts the value.
    final String checkedValue = value;
    // The loading dialog shown above stays open until this callback dismisses it.
    CarControl.doSetSettingItemValue(settingItem.settingItemKey, value,
        new CarControl.OnCarControlCallback() {
          @Override
          public void OnCommandCallback(int resultCode, CarControl.CommandResponseInfo commandResponseInfo) {
            // The screen closes after any reply; a refused value shows the error hint instead.
            if (resultCode == 0 && commandResponseInfo.rval == 0) {
              settingItem.settingItemValue = checkedValue;
            } else {
              Toast.makeText(SettingSelectActivity.this, getString(R.string.my_error), Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
            finish();
          }
        });
  }

  /**
   * The only listener registered here is the disconnect dialog's OK button; it opens
   * `MainActivity` without finishing this screen.
   */
  @Override public void onClick(View view) {
    disconnectDialog.dismiss();
    Intent intent = new Intent();
    intent.setClass(SettingSelectActivity.this, MainActivity.class);
    startActivity(intent);
  }

  /**
   * Delivered on the main thread, which `refreshAdapter` needs because it touches the
   * RecyclerView. Rows are rebuilt from the reloaded item, so check changes that were not saved
   * are replaced.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(SettingsLoadedEvent event) {
    settingItem = CarControlSettings.getSettingItem(settingKey);
    refreshAdapter();
  }
}
