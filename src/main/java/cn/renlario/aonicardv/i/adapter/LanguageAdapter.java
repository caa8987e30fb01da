/*
 * Supplies a list widget with language rows, each showing a name, a selected or unselected icon
 * and a divider line. setItems replaces the adapter's own copy of the list and asks the view to
 * redraw. getView then renders rows, reusing inflated views through a ViewHolder, and records the
 * row whose bean is marked selected so getSelectedPosition can report it.
 */
package cn.renlario.aonicardv.i.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.LanguageSwitchBean;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<LanguageSwitchBean> items = new ArrayList<>();
    /**
     * Stays -1 until getView renders a row whose bean is selected; it is never reset, so it holds
     * the last such row drawn.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LanguageSwitchBean getItem(int position) {
        return items.get(position);
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A null list is ignored and the old rows stay; otherwise entries are copied into items, so
     * adding or removing in the caller's list does not change the adapter.
     */
    public void setItems(List<LanguageSwitchBean> languageList) {
        if(languageList != null){
            this.items.clear();
            this.items.addAll(languageList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_switch_language, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_item_language_name);
            holder.iconView = convertView.findViewById(R.id.iv_language_select);
            holder.lineView = convertView.findViewById(R.id.v_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        if (items.get(position).isSelect()) {
            selectedPosition = position;
            holder.iconView.setImageResource(R.mipmap.icon_selected);
        } else {
            holder.iconView.setImageResource(R.mipmap.icon_unselect);
        }
        // Only the last row hides its divider: with 3 items, position 2 gets GONE, and the else
        // restores VISIBLE on a recycled view that had been last.
        if (position < items.size() && position == items.size()-1) {
            holder.lineView.setVisibility(View.GONE);
        }
        else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private View lineView;
    }
}
