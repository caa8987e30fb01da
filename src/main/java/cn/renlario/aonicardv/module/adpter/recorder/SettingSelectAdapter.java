/*
 * Lists every option of one setting item in a RecyclerView. In single-select mode a tap on a row
 * sends that option through CarControl. On success it stores the option as the item's value, and
 * then the activity finishes. In multi-select mode each row's checkbox is ticked from a
 * comma-joined value, and every toggle asks the activity to save. The adapter reads and writes the
 * settingItem it was given, so the activity sees the same object.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.recorder.SettingSelectActivity;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import java.util.List;

/**
 * Shows the options of one setting. Depending on singleSelect, each row is either a tick that sends
 * its own option or a checkbox whose changes go to the activity.
 */
public class SettingSelectAdapter extends RecyclerView.Adapter {

    /**
     * Read for its key and current value. A successful single-select command overwrites
     * settingItemValue on this same object.
     */
    private CarControlSettings.SettingItem settingItem;
    /**
     * Holds a reference to the item's own options list, not a copy.
     */
    private List<String> options;

    /**
     * Decides whether rows show the tick (true) or the checkbox (false).
     */
    private boolean singleSelect;

    public SettingSelectAdapter(CarControlSettings.SettingItem settingItem, boolean singleSelect, SettingSelectActivity activity) {
        this.settingItem = settingItem;
        options = settingItem.settingItemOptions;
        this.singleSelect = singleSelect;
        this.activity = activity;
    }

    /**
     * Declared after the constructor but set in it. Rows use it for the dialog, toasts, finish and
     * saveSettingValue.
     */
    private SettingSelectActivity activity;

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
        ViewHolder holder = (ViewHolder) rawHolder;
        final String option = options.get(position);

        holder.optionValueTv.setText(option);

        // "ev" options are shown as their raw text. Every other key shows a display string when
        // one is found, or otherwise keeps the raw option from the line above.
        if (!"ev".equals(settingItem.settingItemKey)) {
            CarControlSettings.SettingOptionGuiResource settingOptionGuiResource = CarControlSettings.getSettingOptionGuiResourceByKey(settingItem.settingItemKey, option);
            if (settingOptionGuiResource != null) {
                holder.optionValueTv.setText(settingOptionGuiResource.settingOptionDisplayStrId);
            }
        } else {
            holder.optionValueTv.setText(settingItem.settingItemOptions.get(position));
        }

        // Only the last row hides its divider. With 3 options, position 2 hides it.
        if (position < options.size() && position == options.size() - 1) {
            holder.mVItemLine.setVisibility(View.GONE);
        } else {
            holder.mVItemLine.setVisibility(View.VISIBLE);
        }

        if (singleSelect) {
            holder.selectTv.setVisibility(View.VISIBLE);

            // Calling equals on the value means settingItemValue must not be null in single-select
            // mode.
            if (settingItem.settingItemValue.equals(options.get(position))) {
                holder.selectTv.setBackgroundResource(R.mipmap.icon_selected);
            } else {
                holder.selectTv.setBackgroundResource(R.mipmap.icon_unselect);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the option that is already chosen sends nothing.
                    if (settingItem.settingItemValue.equals(options.get(position))) {
                        return;
                    }

                    // The dialog is shown before any check, and every outcome below dismisses it.
                    activity.loadingDialog.show();
                    if(options.get(position)!=null) {
                        CarControl.doSetSettingItemValue(settingItem.settingItemKey, options.get(position), new CarControl.OnCarControlCallback() {
                            @Override
                            public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo responseInfo) {
                                // An rval of 0 means success: the new value is stored, and then
                                // the activity closes. Any other rval shows the error toast and
                                // also closes the activity without changing the value.
                                if (responseInfo.rval == 0) {
                                    settingItem.settingItemValue = options.get(position);
                                    activity.loadingDialog.dismiss();
                                    activity.finish();
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.my_error), Toast.LENGTH_SHORT).show();
                                    activity.loadingDialog.dismiss();
                                    activity.finish();
                                }
                            }
                        });
                    }else{
                        // For a null option, only the error toast and dismissal run. The activity
                        // stays open.
                        Toast.makeText(activity, activity.getString(R.string.my_error), Toast.LENGTH_SHORT).show();
                        activity.loadingDialog.dismiss();

                    }
                }
            });
        } else {
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.selectTv.setVisibility(View.GONE);

            // The value may list several options joined by commas. For example, "a,b" checks the
            // rows "a" and "b". A recycled row drops its old listener and check first, so
            // binding neither saves nor keeps another option's state.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setChecked(false);
            // A null or empty value leaves every box unchecked.
            if (!TextUtils.isEmpty(settingItem.settingItemValue)) {
                if (settingItem.settingItemValue.contains(",")) {
                    String[] settingItemValues = settingItem.settingItemValue.split(",");
                    for (int i = 0; i < settingItemValues.length; i++) {
                        if (option.equals(settingItemValues[i])) {
                            holder.switchButton.setChecked(true);
                            break;
                        }
                    }
                } else {
                    if (option.equals(settingItem.settingItemValue)) {
                        holder.switchButton.setChecked(true);
                    }
                }
            }

            // The listener is attached after the initial setChecked calls, so binding itself
            // triggers no save. It passes neither the option nor the new state.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    activity.saveSettingValue();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to the parent, since RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_setting_select, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_option_value)
        TextView optionValueTv;

        @BindView(R.id.tv_select)
        TextView selectTv;

        @BindView(R.id.layout)
        LinearLayout layout;

        /**
         * Public, unlike the other fields, so code outside this package can reach the checkbox.
         */
        @BindView(R.id.switch_button)
        public CheckBox switchButton;

        @BindView(R.id.v_item_line)
        View mVItemLine;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
