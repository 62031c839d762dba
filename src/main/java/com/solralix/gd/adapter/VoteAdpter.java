/*
 * Fills vote_item rows from StarVoteRankModel entries, showing each entry's name, vote count, rank
 * and a vote button. A zero count or rank shows the no_data string in gray rather than a red
 * number. An entry with status 10 is shown as closed: gray button, vote_end text and the done
 * marker. Any other status gets a red button that opens GiftActivity with the entry's vote URL.
 * setModels replaces the list without refreshing.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.GiftActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarVoteRankModel;

public class VoteAdpter extends BaseAdapter {
	/**
	 * Uses the collection type from the entity package; only size and get are called on it here.
	 */
	ArrayList<StarVoteRankModel> rankModels = new ArrayList<StarVoteRankModel>();
	Context context;
	LayoutInflater inflater;
	
	public VoteAdpter(Context context) {
		this.context = context;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh after setting.
	 */
	public void setModels(ArrayList<StarVoteRankModel> rankModels){
		this.rankModels = rankModels;
	}
	

	@Override
	public int getCount() {
		return rankModels.size();
	}

	@Override
	public Object getItem(int position) {
		return rankModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// Declared final so the click listener below can capture this row's model.
		final StarVoteRankModel model = rankModels.get(position);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vote_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.votebtn = (Button) convertView.findViewById(R.id.vote_btn);
			holder.poll = (TextView) convertView.findViewById(R.id.poll_value);
			holder.ranking = (TextView) convertView.findViewById(R.id.ranking_value);
			holder.doneView = (ImageView) convertView.findViewById(R.id.vote_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.name.setText(model.getName());
		// A count of 0 is shown as no_data in gray rather than as the number 0.
		if (model.getVoteCount() != 0) {
			holder.poll.setText(String.valueOf(model.getVoteCount()));
			holder.poll.setTextColor(Color.RED);
		}else {
			holder.poll.setText(SolraLixDragonApp.app.getString(R.string.no_data));
			holder.poll.setTextColor(Color.GRAY);
		}
		if (model.getRank()!=0) {
			holder.ranking.setText(String.valueOf(model.getRank()));
			holder.ranking.setTextColor(Color.RED);
		}else {
			holder.ranking.setText(SolraLixDragonApp.app.getString(R.string.no_data));
			holder.ranking.setTextColor(Color.GRAY);
		}
		
		// Status 10 marks the vote as closed. Each branch sets color, text and the done marker, so
		// recycled rows show the right state.
		if (model.getStatus() == 10) {
			holder.votebtn.setBackgroundColor(Color.GRAY);
			holder.votebtn.setClickable(false);
			holder.votebtn.setText(R.string.vote_end);
			holder.doneView.setVisibility(View.VISIBLE);
		}else {
			holder.votebtn.setBackgroundColor(Color.parseColor("#d30801"));
			holder.votebtn.setClickable(true);
			holder.doneView.setVisibility(View.GONE);
			holder.votebtn.setText(R.string.vote);
			// A fresh listener is attached on each bind, so the button opens the URL of the model
			// now shown in the row.
			holder.votebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GiftActivity.class);
					intent.putExtra("url", model.getVoteUrl());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	class Holder {
		
		public TextView name;
		
		public TextView poll;
		
		public TextView ranking;
		
		public Button votebtn;
		
		public ImageView doneView;
	}

}
