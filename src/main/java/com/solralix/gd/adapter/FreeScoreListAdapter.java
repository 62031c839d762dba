/*
 * Shows a list of Market entries, one recycled row each with an icon and a label picked by the
 * row's position.
 */
package com.solralix.gd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.Market;

import java.util.List;

/**
 * 免费积分商品展示适配器
 * 
 *
 */
public class FreeScoreListAdapter extends BaseAdapter{
	
	private List<Market> markets;
	
	
	
	public FreeScoreListAdapter(List<Market> markets) {
		super();
		this.markets = markets;
	}

	@Override
	public int getCount() {
		return markets.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Market at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		
		if (convertView==null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
					R.layout.get_freescore_listitem, null);
			
			holder = new Holder();
			holder.marketIcon = (ImageView)convertView.findViewById(R.id.item_image);
			holder.marketName = (TextView)convertView.findViewById(R.id.item_name);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		
		Market market = markets.get(position);
		
		holder.marketName.setText(market.getName());
		
		// Icons and labels cycle every four rows: position 5 gives 5%4 = 1, so the mb icon with a
		// label ending in B, and position 8 starts again at A.
		switch (position%4) {
		case 0:{
			holder.marketIcon.setImageResource(R.drawable.ma);
			holder.marketName.setText("免费积分"+"  A");
		}
			break;
			
		case 1:{
			holder.marketIcon.setImageResource(R.drawable.mb);
			holder.marketName.setText("免费积分"+" B");
		}
			break;
			
		case 2:{
			holder.marketIcon.setImageResource(R.drawable.mc);
			holder.marketName.setText("免费积分"+" C");
		}
			break;
			
		case 3:{
			holder.marketIcon.setImageResource(R.drawable.md);
			holder.marketName.setText("免费积分"+" D");
		}
			break;

		default:
			break;
		}
		

		return convertView;
	}
	
	/**
	 * Cached icon and name views, stored in the row's tag so recycled rows skip findViewById.
	 */
	class Holder{
		ImageView marketIcon;
		TextView marketName;
	}

}
