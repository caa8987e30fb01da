/*
 * Sets the device clock to automatic or manual mode. Picking auto sends the current time with mode
 * "auto" and closes the screen at once. Picking manual opens a wheel time picker; every wheel
 * change makes the picker report its date back through `onTimeSelect`, which keeps `selectDate`
 * and the picker title current. Submit sends `selectDate` with mode "manual", and the screen
 * closes once the device accepts it. Only the mode is stored in the local setting item. `initView`
 * has to run before `initData` and `initListener`, because both use objects it creates.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DateUtil;
import cn.renlario.aonicardv.util.DialogFactory;
import cn.renlario.aonicardv.widget.WarningDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.Date;

public class TimeSettingActivity extends BaseActivity
    implements OnTimeSelectListener, View.OnClickListener, OnItemSelectedListener, CarControl.OnHeartBeatCallBack {

  @BindView(R.id.rl_auto) RelativeLayout autoRl;
  @BindView(R.id.tv_auto) TextView autoTv;
  @BindView(R.id.rl_manual) RelativeLayout manualRl;
  @BindView(R.id.tv_manual) TextView manualTv;
  @BindView(R.id.tv_title) TextView titleTv;

  private DialogFactory dialogFactory;
  private WarningDialog disconnectDialog;
  private Dialog loadingDialog;
  private CarControlSettings.SettingItem settingItem;
  /**
   * Last date reported by the picker; null until the first report, in which case submit falls back
   * to the current time.
   */
  private Date selectDate;
  private TimePickerView timePicker;

  /**
   * With mode "manual" and a formatted date of "X Y", the device receives "manual,X_Y".
   */
  private void saveTime(Date date, final String mode) {
    loadingDialog.show();
    // The local value holds only the mode, while the device receives the mode plus the formatted
    // date.
    // Sent as "mode,date" with spaces in the date replaced by underscores
    String value = DateUtil.formatDateTime(date, true, true, true, true, 0, true);
    value = value.replace(" ", "_");
    value = mode + "," + value;
    CarControl.doSetSettingItemValue(this.settingItem.settingItemKey, value,
        new CarControl.OnCarControlCallback() {
          @Override
          public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo commandResponseInfo) {
            // On a failed result the loading dialog closes with the error hint, and the local
            // value stays as it was. Otherwise the mode is kept locally.
            if (errorCode < 0 || commandResponseInfo.rval < 0) {
              loadingDialog.dismiss();
              Toast.makeText(TimeSettingActivity.this, getString(R.string.my_error), Toast.LENGTH_SHORT).show();
              return;
            }
            settingItem.settingItemValue = mode;
            // Checked because on the auto path the activity has already finished, and `onDestroy`
            // may have closed the dialog before the reply arrives.
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            // Only manual mode closes the picker and the screen here; the auto path finished the
            // activity in `onClick` without waiting for this reply.
            if ("manual".equals(mode)) {
              timePicker.dismiss();
              finish();
            }
          }
        });
  }

  /**
   * Takes `View` visibility constants; the two callers always pass opposite values, so exactly one
   * mode label shows.
   */
  private void showMode(int manualVis, int autoVis) {
    manualTv.setVisibility(manualVis);
    autoTv.setVisibility(autoVis);
  }

  @Override public void initData() {
    titleTv.setText(getString(R.string.car_setting_name_time));
    // Matched with `contains`, so a stored value with more text after "auto" still counts as auto;
    // any value without "auto" shows as manual.
    if (this.settingItem.settingItemValue.contains("auto")) {
      showMode(View.GONE, View.VISIBLE);
    } else {
      showMode(View.VISIBLE, View.GONE);
    }
  }

  /**
   * Besides the dialogs, this loads `settingItem`, which `initData` dereferences.
   */
  @Override public void initView() {
    dialogFactory = new DialogFactory();
    this.loadingDialog = this.dialogFactory.createProgressDialog(this);
    this.disconnectDialog = this.dialogFactory.createBaseDialog(this);
    this.settingItem =
        CarControlSettings.getSettingItem(getIntent().getStringExtra("setting_key"));
    // `Calendar` months start at zero, so the range runs from 1 January 2019 to 31 December 2050;
    // the time of day is left as it was when each instance was created.
    Calendar startDate = Calendar.getInstance();
    startDate.set(2019, 0, 1);
    Calendar endDate = Calendar.getInstance();
    endDate.set(2050, 11, 31);
    // The type flags show year, month, day, hour and minute wheels and hide seconds. This activity
    // is passed as the time-select listener, so `returnData` results reach `onTimeSelect`.
    this.timePicker = new TimePickerBuilder(this, this).setCancelColor(0xFF000000)
        .setSubmitColor(0xFF000000)
        .setType(new boolean[] { true, true, true, true, true, false })
        .setRangDate(startDate, endDate)
        .setTitleSize(16)
        .build();
  }

  @Override public void initListener() {
    // The wheels and buttons are found by the picker library's own ids inside the picker's view.
    WheelView year = (WheelView) this.timePicker.findViewById(R.id.year);
    WheelView month = (WheelView) this.timePicker.findViewById(R.id.month);
    WheelView day = (WheelView) this.timePicker.findViewById(R.id.day);
    WheelView hour = (WheelView) this.timePicker.findViewById(R.id.hour);
    WheelView min = (WheelView) this.timePicker.findViewById(R.id.min);
    Button confirmBtn = (Button) this.timePicker.findViewById(R.id.btnSubmit);
    Button cancelBtn = (Button) this.timePicker.findViewById(R.id.btnCancel);
    confirmBtn.setText(R.string.ok);
    cancelBtn.setText(R.string.cancel);
    confirmBtn.setAllCaps(false);
    cancelBtn.setAllCaps(false);

    autoRl.setOnClickListener(this);
    manualRl.setOnClickListener(this);
    disconnectDialog.okButton.setOnClickListener(this);
    // Setting this activity as the confirm button's listener replaces the one the picker set, so
    // submit goes through the `btnSubmit` case of `onClick`.
    confirmBtn.setOnClickListener(this);
    // Every wheel change calls `onItemSelected`, which asks the picker for its current date, so
    // `selectDate` keeps up without pressing submit.
    year.setOnItemSelectedListener(this);
    month.setOnItemSelectedListener(this);
    day.setOnItemSelectedListener(this);
    hour.setOnItemSelectedListener(this);
    min.setOnItemSelectedListener(this);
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

  @OnClick(R.id.tv_back) public void back() {
    finish();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_auto:
        showMode(View.GONE, View.VISIBLE);
        // The screen finishes right after the send starts; the reply is still handled later by the
        // callback in `saveTime`.
        saveTime(new Date(), "auto");
        finish();
        break;

      case R.id.rl_manual:
        showMode(View.VISIBLE, View.GONE);
        // The picker is reset to now and `onTimeSelect` is called directly, so `selectDate` and
        // the title hold the current time before any wheel moves.
        timePicker.setDate(Calendar.getInstance());
        timePicker.show();
        onTimeSelect(new Date(), null);
        break;

      case R.id.btnSubmit:
        if (selectDate == null) {
          selectDate = new Date();
        }
        saveTime(this.selectDate, "manual");
        break;

      case R.id.tv_ok:
        // Dismisses the disconnect warning and opens `MainActivity`, leaving this screen in place.
        disconnectDialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(TimeSettingActivity.this, MainActivity.class);
        startActivity(intent);

        break;
    }
  }

  /**
   * The layout is set before the base `onCreate`, as in the other setting screens.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    setContentView(R.layout.activity_time_setting);
    super.onCreate(savedInstanceState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Closes the loading dialog if a request is still pending when the screen is destroyed.
    if (loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override public void onItemSelected(int position) {
    timePicker.returnData();
  }

  @Override public void onResume() {
    super.onResume();
    CarControl.setOnHeartBeatCallBack(this);
    if (!CarControl.IsConnected.get() && null != disconnectDialog) {
      if (disconnectDialog.isShowing()) disconnectDialog.dismiss();
      if (!disconnectDialog.isShowing() && !isDestroyed()) {
        disconnectDialog.setWarning(getString(R.string.tip_cardv_disconnect));
        disconnectDialog.show();
      }
    }
  }

  /**
   * Also reached directly from the manual case of `onClick`, with a null view.
   */
  @Override public void onTimeSelect(Date date, View v) {
    selectDate = date;
    timePicker.setTitleText(DateUtil.formatDateTime(date, true, true, true, false, 0, true));
  }
}
