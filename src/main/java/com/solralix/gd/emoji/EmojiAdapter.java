/*
 * Backs a grid of emoji cells: each position maps to a code string from the list passed in, and
 * the cell's ImageView shows the drawable resource named "emoji_" plus that code. A cell view is
 * inflated only when no recycled view is offered, and reused otherwise.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.gd.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {
	private List<String> allemos = new ArrayList<String>();
	private Context context;
	EmojiAdapter(Context context, List<String> emos) {
		this.context = context;
		allemos = emos;
	}
	@Override
	public int getCount() {
		return allemos.size();
	}

	@Override
	public Object getItem(int position) {
		return allemos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.emoji, null);
		}
		ImageView view = (ImageView) convertView.findViewById(R.id.img);
		String code = allemos.get(pos);
		// The name is built from the code, so code "9999" looks up "emoji_9999"; getIdentifier
		// returns 0 when no such drawable exists in that package.
		int id = context.getResources().getIdentifier("emoji_" + code, "drawable",
				"com.solralix.gd");
		view.setImageResource(id);
		return convertView;
	}
}
