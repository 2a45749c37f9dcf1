/*
 * Turns each GridMenu into one cell whose root view is a TextView inflated from item_grid_menu.
 * The title is the cell's text, and the icon is drawn above it as a compound drawable.
 */
package com.syvatia.xueliang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.GridMenu;

import java.util.List;

/**
 * GridView adapter for the home page tiles: the icon above the title.
 */
public class GridMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<GridMenu> mMenus;

    public GridMenuAdapter(Context context, List<GridMenu> menus) {
        this.mContext = context;
        this.mMenus = menus;
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public GridMenu getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_menu, parent, false);
        }
        GridMenu menu = mMenus.get(position);
        // This cast requires the root of item_grid_menu to be a TextView.
        TextView title = (TextView) convertView;
        title.setText(menu.getTitle());
        // The arguments are left, top, right and bottom, so the icon goes on top. Setting it on
        // every bind replaces a recycled cell's old icon, and the bounds come from the drawable's
        // own size.
        title.setCompoundDrawablesWithIntrinsicBounds(0, menu.getIconRes(), 0, 0);
        return convertView;
    }
}
