package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;

import java.util.List;

/**
 * Single-choice list for the player's line and speed popups: one text row per option, the
 * selected row drawn in the highlight colour.
 */
public class OptionAdapter extends BaseListAdapter {
    private Context context;
    private List<String> options;
    private int selectedIndex = -1;

    public OptionAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Marks the row at index as chosen and redraws the list.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_option, parent, false);
        }
        TextView optionText = (TextView) convertView.findViewById(R.id.tv_option);
        optionText.setText(options.get(position));
        if (position == selectedIndex) {
            optionText.setTextColor(context.getResources().getColor(R.color.send_btn_bg));
        } else {
            optionText.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }
}
