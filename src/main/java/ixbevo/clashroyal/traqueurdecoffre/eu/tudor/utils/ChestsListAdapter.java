/*
 * Backs a flat list of chest rows and highlights the one row whose chest id matches a value
 * computed off the UI thread. The constructor starts BackgroundWorker, which reads the stored
 * chest id or chest pattern from PreferencesDAO and yields a chest id or -1. onPostExecute stores
 * that value in lastChestPosition and calls notifyDataSetChanged, and getView then compares each
 * row's chest id with it.
 */
package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ixbevo.clashroyal.traqueurdecoffre.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChestsListAdapter extends BaseAdapter {
	private Context context;
	private List<Chest> itemsList;
	private String backgroundColor;

	/**
	 * Chest id, not list position, of the row to highlight; it stays -1 until the worker finishes,
	 * and the worker also returns -1 when it finds no single match.
	 */
	private int lastChestPosition = -1;

	public ChestsListAdapter(Context context, List<Chest> chestsList) {
		this.context = context;
		this.itemsList = chestsList;
		// Started on every construction; rows drawn before it finishes are redrawn once it has.
		BackgroundWorker backgroundWorker = new BackgroundWorker(context);
		backgroundWorker.execute();
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public Chest getItem(int position) {
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView iw;
		TextView tw;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {
			// The pulse animation is started only here, once per inflated row, and not again when
			// the row is recycled.
			rowView = View.inflate(context, R.layout.menu_item_chests_rotation, null);
			holder = new ViewHolder();
			holder.iw = rowView.findViewById(R.id.chest_img);
			holder.tw = rowView.findViewById(R.id.chest_message);

			Utils.animatePulse(rowView.findViewById(R.id.info_btn));
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		final Chest item = getItem(position);
		holder.tw.setText(item.getMessage());
		holder.tw.setTag(item.getType());
		// getTextColor needs the chest to have a type.
		holder.tw.setTextColor(item.getTextColor());
        Glide.with(context).load(item.getImgID(context)).into(holder.iw);

		//-- highlight the last chest
		if (lastChestPosition == item.getId()) {
			// Rows are reused, so the else branch resets the background, and the message is
			// rewritten above before the suffix is appended, which keeps neither from carrying
			// over.
			rowView.setBackgroundColor(Color.parseColor("#4b00cc29"));
			holder.tw.setText(holder.tw.getText() + " (" + context.getResources().getString(R.string.last) + ")");
		}
		else
			rowView.setBackgroundColor(Color.TRANSPARENT);
		
		return rowView;
	}

    public class BackgroundWorker extends AsyncTask<Integer, Void, Integer> {
        Context context;

        public BackgroundWorker(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Integer integer;
            String str = PreferencesDAO.getChestsPattern();
            // A stored chest id takes precedence over the pattern; it is used as an index into
            // Utils.getChests(), and that chest's own id is returned.
            if (PreferencesDAO.getChestID() != -1) {
                Chest c = Utils.getChests().get(PreferencesDAO.getChestID());
                integer = c.getId();
            } else if (!str.isEmpty()) {
                List<Integer> positions = Utils.findPositions_new(context, str);
                List<Chest> chests = Utils.getChestsFromPositions(positions);
                // Only an unambiguous match counts: zero or several chests for the pattern both
                // give -1.
                if (chests.size() == 1) {
                    return chests.get(0).getId();
                }
                integer = -1;
            } else {
                integer = -1;
            }
            return integer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer param) {
            // Runs on the UI thread after doInBackground returns, so the list can be refreshed
            // directly from here.
            lastChestPosition = param;
            notifyDataSetChanged();
            super.onPostExecute(param);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    };

}
