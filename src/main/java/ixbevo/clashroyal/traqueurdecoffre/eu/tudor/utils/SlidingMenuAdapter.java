/*
 * Feeds the drawer's ListView from a list of MenuItem objects. The count and items come straight
 * from the list, each row's id is its position, and getView fills a row layout with the item's
 * icon and title. Rows handed back by the list are reused rather than inflated again.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.R;

import java.util.List;

/**
 * Adapter for the drawer list: one row per menu item, its icon and its title.
 */
public class SlidingMenuAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> menuItems;

    public SlidingMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a missing row is inflated; a recycled row still gets this position's icon and title
        // set below, so it never shows stale content.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.item_sliding_menu, null);
        }
        ((ImageView) rowView.findViewById(R.id.item_img)).setImageResource(getItem(position).getImgId());
        ((TextView) rowView.findViewById(R.id.item_title)).setText(getItem(position).getTitle());
        return rowView;
    }
}
