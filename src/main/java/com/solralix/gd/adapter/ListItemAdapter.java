/*
 * Adapts a list of strings to simple_list_item_1 rows, colouring the row at currentIndex with one
 * colour and every other row with another. SetCurrentIndex moves the highlight and redraws the
 * list. The list passed in is used directly, so changes made to it appear on the next redraw.
 */
package com.solralix.gd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

import java.util.ArrayList;

/**
 * One line of text per entry; the current entry is shown in the highlight colour.
 */
public class ListItemAdapter extends BaseAdapter {
	private ArrayList<String> data;
	/**
	 * Starts at 0, so the first row is highlighted until SetCurrentIndex is called; an index
	 * outside the list highlights no row.
	 */
	private int currentIndex;

	public ListItemAdapter(ArrayList<String> data) {
		this.data = data;
	}

	public void SetCurrentIndex(int index) {
		currentIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the application context and no parent. Recycled rows reach the code
			// below with their old colour, so the colour is set on every call.
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView text = (TextView) convertView;
		text.setText(data.get(position));
		// Set on every row, not only the current one, because a recycled view may still carry the
		// highlight colour.
		text.setTextColor(SolraLixDragonApp.app.getResources().getColor(position == currentIndex
				? R.color.search_star_textchange : R.color.search_star_textunchange));
		return convertView;
	}
}
