/*
 * Binds a list of ShowUserInfo records to rows built from the accountnum_item layout. getView
 * reuses a recycled row through its HoldView tag. It then fills in the avatar through Picasso, the
 * nickname and an "ID:"-prefixed id. The switchover label is shown only when the entry's active
 * value is nonzero.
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
import com.solralix.gd.entity.ShowUserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountNumListAdapter extends BaseAdapter{
	private ArrayList<ShowUserInfo> accountNumEntitys ;
	/**
	 * Built once from the application object, so inflating rows does not depend on an Activity
	 * context.
	 */
	private LayoutInflater inflater = LayoutInflater.from(SolraLixDragonApp.app);
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	class HoldView{
		ImageView mAccountnum_icon;
		TextView  mAccountnum_nickname,mAccountnum_uid,mAccountNum_switchover;;
	}
	public AccountNumListAdapter(ArrayList<ShowUserInfo> accountNumEntitys) {
		super();
		this.accountNumEntitys = accountNumEntitys;
	}
	@Override
	public int getCount() {
		return accountNumEntitys.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShowUserInfo; callers that need the record read it
		// from the list they supplied.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ShowUserInfo showUserInfo = accountNumEntitys.get(position);
		HoldView holdView;
		if (view==null) {
			holdView = new HoldView();
			view = inflater.inflate(R.layout.accountnum_item, null);
			holdView.mAccountnum_icon = (ImageView) view.findViewById(R.id.accountnum_icon);
			holdView.mAccountnum_nickname = (TextView) view.findViewById(R.id.accountnum_nickname);
			holdView.mAccountnum_uid = (TextView) view.findViewById(R.id.accountnum_uid);
			holdView.mAccountNum_switchover = (TextView) view.findViewById(R.id.accountNum_switchover);
			view.setTag(holdView);
		}else {
			holdView = (HoldView) view.getTag();
		}
		// An active value of 0 hides the label and any other value shows it. Both branches set
		// visibility because a recycled row keeps the previous row's state.
		if (showUserInfo.getActive()==0) {
			holdView.mAccountNum_switchover.setVisibility(View.GONE);
		}else {
			holdView.mAccountNum_switchover.setVisibility(View.VISIBLE);
		}
		// The placeholder shows until the head image arrives; on a recycled row Picasso replaces
		// the earlier request for the same ImageView.
		Picasso.with(SolraLixDragonApp.app).load(showUserInfo.getHeadimage())
				.placeholder(R.drawable.main_grouprank_leftunselect)
				.into(holdView.mAccountnum_icon);
		holdView.mAccountnum_nickname.setText(showUserInfo.getNickname());
		holdView.mAccountnum_uid.setText("ID:"+showUserInfo.getId());
		return view;
	}
	

}
