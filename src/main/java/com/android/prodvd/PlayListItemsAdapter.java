/*
 * Shows playlist items as rows, each with a text label and a checkbox that can be hidden, reusing
 * inflated rows through a HeaderView holder stored as the row's tag. The static g_isCheck flag
 * turns checkbox mode on or off for every instance, and the static nCount counts checked items
 * across clicks. When that count moves from 0 to 1 or back to 0, the click listener enables or
 * disables ThumbnailAdapter.mAddToPlaylistButton. Each getView call binds the row's checkbox tag
 * to the current ItemsPlayList, so a later click toggles the item the row shows now.
 * setSelectedChanged marks one position to be painted grey.
 */
package com.android.prodvd;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class PlayListItemsAdapter extends ArrayAdapter<Object> {

	private Context context;

	private ItemsPlayList currentItem;
	private List<ItemsPlayList> items = null;
	/**
	 * Holds every holder ever inflated, so finalize can clear their view references; recycled rows
	 * are never added twice.
	 */
	private List<HeaderView> headerView = null;
	private HeaderView item;
	private int selectedPosition = 0;

	public PlayListItemsAdapter(Context _context, List<ItemsPlayList> Items) {

		super(_context, res.GetLayoutId(_context, "listview_item_1"),
				Items.toArray());
		items = Items;
		context = _context;
		// -1 matches no position, so no row is highlighted until setSelectedChanged is called.
		selectedPosition = -1;
		headerView = new ArrayList<HeaderView>();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (null == row) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(res.GetLayoutId(context, "listview_item_1"), null);
			this.item = new HeaderView();
			item.text = (TextView) row
					.findViewById(res.GetId(context, "ProDVD_ItemForText"));
			item.check = (CheckBox) row
					.findViewById(res.GetId(context, "PlayListCheck"));
			row.setTag(item);
			this.item.row = row;
			// Only newly inflated rows reach this branch, so the list grows by one entry per
			// inflated row, not per getView call.
			headerView.add(this.item);

			this.item.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// g_isCheck is read when the click happens, not when the listener is made, so
					// a row inflated outside check mode still works after the mode is turned on.
					if (g_isCheck) {
						// The tag was set at the checkbox binding step by the most recent getView
						// for this row, so it is the item currently shown.
						ItemsPlayList item = (ItemsPlayList) v.getTag();
						if (!item.isChecked()) {
							item.setChecked(true);
							nCount++;

							// The button is enabled only on the 0-to-1 step: checking three items
							// in turn gives counts 1, 2, 3, and only the first changes the button.
							// Its tag "1" or "0" mirrors that state.
							if (nCount == 1
									&& ThumbnailAdapter.mAddToPlaylistButton != null) {
								ThumbnailAdapter.mAddToPlaylistButton
										.setEnabled(true);
								ThumbnailAdapter.mAddToPlaylistButton
										.setTag("1");
							}
						} else {
							item.setChecked(false);
							nCount--;

							if (nCount == 0
									&& ThumbnailAdapter.mAddToPlaylistButton != null) {
								ThumbnailAdapter.mAddToPlaylistButton
										.setEnabled(false);
								ThumbnailAdapter.mAddToPlaylistButton
										.setTag("0");
							}
						}
						LogManager
								.WriteText("!!!!!!!!!!!!!!!!che Text Name "
										+ item.isChecked() + "NCount " + nCount);
					}
				}
			});

		} else {
			this.item = (HeaderView) row.getTag();
		}
		currentItem = items.get(position);

		// In check mode the box is first made visible, then hidden again for row 0. A recycled row
		// that last showed position 0 therefore gets its checkbox back at other positions.
		if (g_isCheck) {

			if (item.check.getVisibility() == View.GONE) {
				item.check.setVisibility(View.VISIBLE);
			}
			if (position == 0) {
				item.check.setVisibility(View.GONE);
			}

			// Setting the checked state from the model on every bind stops a recycled checkbox
			// from keeping the previous item's state. setChecked does not fire the
			// OnClickListener, so nCount is unchanged here.
			item.check.setChecked(currentItem.isChecked());
			item.check.setTag(currentItem);
		} else {

			if (item.check.getVisibility() != View.GONE) {
				item.check.setVisibility(View.GONE);
			}
		}
		LogManager.WriteText("---------------------" + currentItem.getName());
		item.text.setText(currentItem.getName());
		if (ThumbnailAdapter.Helvetica != null) {
			item.text.setTypeface(ThumbnailAdapter.Helvetica);
		}

		// Both branches set a colour because rows are recycled. With selectedPosition 3, row 3 is
		// grey and a view reused from row 3 becomes transparent again at any other position.
		if (selectedPosition == position) {
			row.setBackgroundColor(Color.GRAY);

		} else {
			row.setBackgroundColor(Color.TRANSPARENT);

		}

		return row;

	}

	@Override
	protected void finalize() throws Throwable {
		for (int k = 0; k < headerView.size(); k++) {
			item = headerView.get(k);
			if (item.check != null) {
				item.check = null;
			}
			if (item.text != null) {
				item.text = null;
			}
			if (item.text != null) {
				item.row.setTag(null);
			}
			if (item.text != null) {
				item.row = null;
			}

			item = null;
		}
		headerView.clear();
		headerView = null;
		context = null;
		items = null;
		item = null;
		currentItem = null;

		super.finalize();
	}

	/**
	 * Static, so the count is shared by all instances and survives after an adapter is gone.
	 */
	public static int nCount = 0;
	public static boolean g_isCheck = false;

	static class HeaderView {
		CheckBox check;
		TextView text;
		View row;
	}

	/**
	 * notifyDataSetChanged makes visible rows rebind, which moves the grey highlight to the new
	 * position.
	 */
	public void setSelectedChanged(int pos) {
		this.selectedPosition = pos;
		notifyDataSetChanged();
	}
}
