/*
 * Shows the dash camera's settings as rows in a RecyclerView. setSettingItems filters and stores
 * the list and redraws every row. onBindViewHolder then decides each row's look from the item's
 * key, value, option count and GUI resource group. A row with exactly two options and a value of
 * "on" or "off" becomes an image switch, and each tap sends the new value through CarControl while
 * the activity's progress dialog shows. Every other row shows a value text, and a tap on it
 * reports the row position to itemClickListener.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.i.listener.PositionListener;
import cn.renlario.aonicardv.module.ui.recorder.RecorderSettingActivity;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.CarControlSettings;

import java.util.List;

public class RecorderSettingAdapter extends RecyclerView.Adapter {

    /**
     * This is the list passed to setSettingItems, stored as the same object after filtering. Rows
     * write new switch values straight into its items.
     */
    private List<CarControlSettings.SettingItem> settingItems;

    /**
     * Read only when binding the "setting_item_firmware_update" row, to show the icon on it.
     */
    private boolean hasFirmwareUpdate;

    /**
     * Supplies resources for the switch images and the progressDialog shown while a command runs.
     */
    private RecorderSettingActivity activity;
    public PositionListener itemClickListener;//监听选择的Item的位置

    public RecorderSettingAdapter(RecorderSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Before setSettingItems is called, or after it is given null, the list has no rows.
        return settingItems == null ? 0 : settingItems.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
        ViewHolder holder = (ViewHolder) rawHolder;

        final CarControlSettings.SettingItem settingItem = settingItems.get(position);
        if (settingItem == null) {
            // Returning early leaves a recycled row showing whatever an earlier bind put in it.
            return;
        }

        // Hides the divider only under the last row. For example, with 5 items, position 4 hides
        // the line and positions 0 to 3 show it.
        if (position < settingItems.size() && position == settingItems.size() - 1) {
            holder.vItemLine.setVisibility(View.GONE);
        } else {
            holder.vItemLine.setVisibility(View.VISIBLE);
        }

        // Looked up by key and may be null. The name is set only when a resource exists, so
        // otherwise a recycled row keeps its old name text.
        final CarControlSettings.SettingItemGuiResource settingItemGuiResource = CarControlSettings.getSettingItemGuiResource(settingItem.settingItemKey);
        if (settingItemGuiResource != null) {
            holder.settingNameTv.setText(settingItemGuiResource.settingItemDisplayStrId);
        }

        // Reset on every bind so that a recycled row does not keep the icon. It is switched back
        // on only for the firmware update row further down.
        holder.iconTv.setVisibility(View.GONE);

        // A two-option item shows as a switch only if its current value is exactly "on" or "off".
        // For example, options ["on","off"] with value "on" shows the open image. Any other value,
        // and any other option count, falls through to the value-text layout.
        if (settingItems.get(position).settingItemOptions != null && settingItems.get(position).settingItemOptions.size() == 2) {
            if ("on".equals(settingItem.settingItemValue) || "off".equals(settingItem.settingItemValue)) {
                holder.layout.setVisibility(View.GONE);
                holder.switchButton.setVisibility(View.VISIBLE);
                // A one-element array so the click listener can flip a state that it captures. A
                // captured local must be effectively final, so a plain boolean could not change.
                final boolean[] checked = {false};

                if ("on".equals(settingItem.settingItemValue)) {
                    checked[0] = true;
                    holder.switchButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.switch_btn_open));
                } else {
                    checked[0] = false;
                    holder.switchButton.setImageDrawable(activity.getResources().getDrawable(R.mipmap.switch_btn_close));
                }

                holder.switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image is picked from the old state, and then the state is flipped.
                        // For example, from checked true the row shows the close image, checked
                        // becomes false and the value sent is "off".
                        holder.switchButton.setImageDrawable(checked[0] ? activity.getResources().getDrawable(R.mipmap.switch_btn_close) :
                                activity.getResources().getDrawable(R.mipmap.switch_btn_open));
                        checked[0] = !checked[0];

                        String settingItemValue = checked[0] ? "on" : "off";
                        // A command goes out only when the value really changed. The item is
                        // updated locally before sending. The callback only dismisses the dialog
                        // and does not look at errorCode.
                        if (!settingItemValue.equals(settingItem.settingItemValue)) {
                            settingItem.settingItemValue = settingItemValue;
                            activity.progressDialog.show();
                            CarControl.doSetSettingItemValue(settingItem.settingItemKey, settingItemValue, new CarControl.OnCarControlCallback() {
                                @Override
                                public void OnCommandCallback(int errorCode, CarControl.CommandResponseInfo responseInfo) {
                                    activity.progressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            } else {
                holder.layout.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.GONE);
                holder.moreTv.setVisibility(View.VISIBLE);
                // The raw value is shown first. The lookup below replaces it when a display string
                // is found for the option.
                holder.valueTv.setText(settingItem.settingItemValue);

                // A "stamp" row shows no value text, only the more arrow.
                if (settingItem.settingItemKey.equals("stamp")) {
                    holder.valueTv.setVisibility(View.GONE);
                } else {
                    holder.valueTv.setVisibility(View.VISIBLE);
                }

                if (!settingItem.settingItemKey.equals("stamp")) {
                    // "ev" and group-3 items keep the raw value text. Group 3 also hides the more
                    // arrow, and the firmware update row can show the icon.
                    if (settingItem.settingItemKey.equals("ev") || settingItemGuiResource.settingItemGroupId == 3) {
                        holder.valueTv.setText(settingItem.settingItemValue);
                        if (settingItemGuiResource.settingItemGroupId == 3) {
                            holder.moreTv.setVisibility(View.GONE);
                        }
                        if (settingItem.settingItemKey.equals("setting_item_firmware_update") && hasFirmwareUpdate) {
                            holder.iconTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Other keys map their current value to a display string. If none is
                        // found, the raw text set above stays.
                        CarControlSettings.SettingOptionGuiResource settingOptionGuiResource = CarControlSettings.getSettingOptionGuiResourceByKey(settingItem.settingItemKey, settingItem.settingItemValue);
                        if (settingOptionGuiResource != null) {
                            holder.valueTv.setText(settingOptionGuiResource.settingOptionDisplayStrId);
                        }
                    }
                }
            }
        } else {
            // Items that do not have exactly two options get the same value-text layout as the
            // branch above.
            holder.layout.setVisibility(View.VISIBLE);
            holder.switchButton.setVisibility(View.GONE);
            holder.moreTv.setVisibility(View.VISIBLE);
            holder.valueTv.setText(settingItem.settingItemValue);

            if (settingItem.settingItemKey.equals("stamp")) {
                holder.valueTv.setVisibility(View.GONE);
            } else {
                holder.valueTv.setVisibility(View.VISIBLE);
            }

            if (!settingItem.settingItemKey.equals("stamp")) {
                if (settingItem.settingItemKey.equals("ev") || settingItemGuiResource.settingItemGroupId == 3) {
                    holder.valueTv.setText(settingItem.settingItemValue);
                    if (settingItemGuiResource.settingItemGroupId == 3) {
                        holder.moreTv.setVisibility(View.GONE);
                    }
                    if (settingItem.settingItemKey.equals("setting_item_firmware_update") && hasFirmwareUpdate) {
                        holder.iconTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    CarControlSettings.SettingOptionGuiResource settingOptionGuiResource = CarControlSettings.getSettingOptionGuiResourceByKey(settingItem.settingItemKey, settingItem.settingItemValue);
                    if (settingOptionGuiResource != null) {
                        holder.valueTv.setText(settingOptionGuiResource.settingOptionDisplayStrId);
                    }
                }
            }
        }

        //设置item的点击事件
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound. Nothing happens while no
                // listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onPositionChanged(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot leaves the view unattached, so RecyclerView can add it
        // itself while still using the parent's layout params.
        View view = inflater.inflate(R.layout.item_recorder_setting, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The annotated fields are filled by the generated binding that ButterKnife.bind runs in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_setting_name)
        TextView settingNameTv;

        @BindView(R.id.tv_value)
        TextView valueTv;

        @BindView(R.id.tv_more)
        TextView moreTv;

        @BindView(R.id.tv_icon)
        TextView iconTv;

        @BindView(R.id.layout)
        LinearLayout layout;

        @BindView(R.id.switch_button)
        ImageView switchButton;

        @BindView(R.id.layout_root)
        LinearLayout rootLayout;

        @BindView(R.id.v_item_line)
        View vItemLine;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Returns the stored list itself, including any changes rows made to its items.
     */
    public List<CarControlSettings.SettingItem> getSettingItems() {
        return settingItems;
    }

    public void setSettingItems(List<CarControlSettings.SettingItem> settingItems) {
        // The filter removes entries from the caller's own list in place. A null or empty list is
        // stored unchanged.
        if (settingItems != null && settingItems.size() > 0) {
            // Drop the "mic" and "time" items from the given list
            for (int i = 0; i < settingItems.size(); i++) {
                if (settingItems.get(i).settingItemKey.equals("mic") || settingItems.get(i).settingItemKey.equals("time")) {
                    // After a removal the next element shifts into index i, and i-- makes the loop
                    // check it again. For example, ["mic","time","ev"] removes "mic" at 0, then
                    // "time" at 0, and keeps "ev".
                    settingItems.remove(i);
                    i--;
                }
            }
        }

        this.settingItems = settingItems;
        // Every row is redrawn because the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener. Passing null makes row clicks do nothing.
     */
    public void setItemClickListener(PositionListener listener) {
        this.itemClickListener = listener;
    }
}
