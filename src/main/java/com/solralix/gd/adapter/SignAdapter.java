/*
 * Shows SignData entries in sign_item rows: icon, name, consecutive-day text, level, a loved
 * marker and the score against the next level's threshold, which comes from
 * SolraLixDragonApp.levelScoreMap. Tapping a row stores the entry's app id, name and URL, starts
 * an IconTask on the URL and switches to that app, the same steps the search-star rows take.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.SignData;
import com.solralix.gd.http.task.IconTask;
import com.squareup.picasso.Picasso;

public class SignAdapter extends BaseAdapter {

	private ArrayList<SignData> sDatas = null;

	private LayoutInflater inflater;
	
	private Context context;
	
	
	public SignAdapter(ArrayList<SignData> sDatas,Context context)
	{
		this.sDatas = sDatas;
		// Rows are inflated from the application-wide context, and the passed context is kept only
		// for switchApp on tap.
		this.inflater = LayoutInflater.from(SolraLixDragonApp.app);
		this.context = context;
	}
	
	
	@Override
	public int getCount() 
	{
		return sDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sDatas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	class ViewHolder
	{
		ImageView icon;
		TextView sign_name,daycount,loved,level,score,textviewLines;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sign_item,null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.QianDao_icon);
			viewHolder.sign_name = (TextView) convertView.findViewById(R.id.QiaoDao_FanTuanName);
			viewHolder.daycount = (TextView) convertView.findViewById(R.id.QianDao_tianshu);
			viewHolder.loved = (TextView) convertView.findViewById(R.id.Sign_Success);
			viewHolder.level = (TextView) convertView.findViewById(R.id.QianDao_dengji);
			viewHolder.score = (TextView) convertView.findViewById(R.id.qianDao_jifen);
			viewHolder.textviewLines = (TextView) convertView.findViewById(R.id.tt);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SignData sData = sDatas.get(position);
		
		Picasso.with(SolraLixDragonApp.app).load(sData.getUrl()).into(viewHolder.icon);
		
		viewHolder.sign_name.setText(sData.getName());
		// For example, a day count of 7 gives the qianDao_continue text, then "7", then the
		// qianDao_counts text.
		viewHolder.daycount.setText(SolraLixDragonApp.app.getResources().getString(R.string.qianDao_continue)+sData.getDayCount()+SolraLixDragonApp.app.getResources().getString(R.string.qianDao_counts));
		// Adding "" turns the level into text, so setText does not read it as a resource id.
		viewHolder.level.setText(sData.getLevel()+"");
		
		
		// A loved value of 1 shows the marker; any other value hides it with INVISIBLE, so the row
		// keeps its layout space.
		if(sData.getLoved() == 1)
		{
			viewHolder.loved.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.loved.setVisibility(View.INVISIBLE);
		}
		
		// The last row hides its separator line.
		if(position == sDatas.size()-1)
		{
			viewHolder.textviewLines.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.textviewLines.setVisibility(View.VISIBLE);
		}
		try {
			// Finds the level's index among the map's keys and reads the key after it; if that key
			// is 0 it uses the level's own key. For example, with keys 1, 2, 3 and level 2, the
			// text shows score "/" the value stored under key 3. Any exception in this lookup is
			// caught and leaves the score text as it was.
			int index=SolraLixDragonApp.levelScoreMap.indexOfKey(sData.getLevel());
			int nextKey=SolraLixDragonApp.levelScoreMap.keyAt(index+1);
			if(nextKey==0){
				nextKey=SolraLixDragonApp.levelScoreMap.keyAt(index);
			}
			long nextscore=SolraLixDragonApp.levelScoreMap.get(nextKey);
			viewHolder.score.setText(sData.getScore()+"/"+nextscore);
		} catch (Exception e) {
		}
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SolraLixDragonApp.initPreferences(sData.getAppId(), sData.getName(), sData.getUrl());

				IconTask iconTask = new IconTask();
				iconTask.execute(sData.getUrl());
				
				SolraLixDragonApp.switchApp(context,sData.getAppId());
			}
		});
		return convertView;
	}

}
