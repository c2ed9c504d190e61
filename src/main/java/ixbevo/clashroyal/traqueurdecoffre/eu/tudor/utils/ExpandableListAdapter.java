/*
 * Backs a two-level list: group rows show the header strings, and child rows show the chests
 * listed under each header in the map. getChildView fills a recycled row with image, info button,
 * message and a per-type color, then decides the highlight. With history off the highlight follows
 * Utils.getLastChest(); with history on it follows the chest id stored in PreferencesDAO. The mode
 * set by setHistory applies to rows drawn after the call.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	
	private Activity context;
	private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<Chest>> _listDataChild;
    /**
     * False by default, which selects the last-chest highlight instead of the stored-chest one.
     */
    private boolean history = false;

	public ExpandableListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<Chest>> listChildData) {
		this.context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	public void setHistory(boolean value) {
		this.history = value;
	}

	@Override
	public Chest getChild(int groupPosition, int childPosititon) {
		// Resolves the group's header title first, then indexes that title's chest list.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {

		// In some cases, it may be more efficient to cache the rowView and holder:
		// http://developer.android.com/training/improving-layouts/smooth-scrolling.html
		View rowView = convertView;
		ViewHolder holder;
		// inflate layout
		if(rowView == null){
			rowView = View.inflate(context, R.layout.list_item, null);
            holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		final ImageView img = holder.iw;
		TextView text = holder.tw;
		ImageView infoBtn = holder.infoView;
		// set list item properties
		Chest item = getChild(groupPosition, childPosition);
		// A nonzero id means the chest has a type; the image is loaded through Glide and also set
		// directly from the same resource id.
		if (item.getImgID(context) != 0) {
			Glide.with(context).load(item.getImgID(context)).into(img);
			img.setImageResource(item.getImgID(rowView.getContext()));
			img.setVisibility(View.VISIBLE);
			infoBtn.setVisibility(View.VISIBLE);
			infoBtn.setImageResource(R.drawable.bt_cr_info);
            // pulse animation for info btn
            Utils.animatePulse(infoBtn);
        }
		else {
			// Hidden here and shown again above when a recycled row is reused for a typed chest.
			img.setVisibility(ImageView.GONE);
			infoBtn.setVisibility(View.GONE);
		}
		text.setText(item.getMessage());
		text.setTag(item.getType());

		//-- color
		if(item.getType() != null) {
			text.setGravity(Gravity.START);
			// These colors match Chest.getTextColor for SILVER, GOLD, GIANT and MAGICAL but differ
			// for the last three types, so changing one table does not change the other.
			if(item.getType().equals(Chest.ChestType.SILVER))
				text.setTextColor(Color.parseColor("#54b2e3"));
			else if(item.getType().equals(Chest.ChestType.GOLD))
				text.setTextColor(Color.parseColor("#ffcf36"));
			else if(item.getType().equals(Chest.ChestType.GIANT))
				text.setTextColor(Color.parseColor("#e79113"));
			else if(item.getType().equals(Chest.ChestType.MAGICAL))
				text.setTextColor(Color.parseColor("#ff61ff"));
			else if(item.getType().equals(Chest.ChestType.SUPERMAGICAL))
				text.setTextColor(Color.parseColor("#8868fc"));
			else if(item.getType().equals(Chest.ChestType.LEGENDARY))
				text.setTextColor(Color.parseColor("#aaffdd"));
			else if(item.getType().equals(Chest.ChestType.EPIC))
				text.setTextColor(Color.parseColor("#ad33f6"));
		} else {
			// Typeless rows are centered; typed rows go back to the start.
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.parseColor("#B8EDFF"));
		}

		if(!history) {
			if (Utils.isPositionFound()) {
				// Example: if the last chest has id 8, the row whose chest id is 7 gets the green
				// tint and the localized last suffix.
				if (Utils.getLastChest().getId() - 1 == item.getId()) {
					rowView.setBackgroundColor(Color.parseColor("#4b00cc29"));
					text.setText(text.getText() + " (" + context.getResources().getString(R.string.last) + ")");
				} else
					rowView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else {
			// Colors the row's grandparent layout, not rowView, and clears it on reuse.
			ViewGroup parentLayout = (ViewGroup)((ViewGroup) text.getParent()).getParent();
			// The -1 check keeps any row from matching when no chest id is stored.
			if(PreferencesDAO.getChestID() != -1 && PreferencesDAO.getChestID() == item.getId()) {
				parentLayout.setBackgroundColor(Color.parseColor("#4b00cc29"));
			} else
				parentLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Group rows keep no holder; the header view is looked up on each call, which is enough
		// for a single label.
		String headerTitle = (String) getGroup(groupPosition);

		if(rowView == null){
			rowView = View.inflate(context, R.layout.list_group, null);
		}

		CustomTextView lblListHeader = rowView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);

		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay attached to the same item when the data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
        ImageView iw;
		TextView tw;
        ImageView infoView;

        /**
         * Looks up the three child views once per inflated row so recycled rows skip findViewById.
         */
        public ViewHolder(View v) {
            iw = v.findViewById(R.id.chest_img);
            tw = v.findViewById(R.id.chest_message);
            infoView = v.findViewById(R.id.info_btn);
        }
	}
}
