/*
 * Builds a tap-to-dismiss panel inside a container that the caller supplies. The builder makes the
 * container visible, inflates the intro layout into it with 20-pixel margins on every side, and
 * looks up its title and list views. Callers then chain setTitle and setItems, which fill the list
 * with one text row per entry of the static intro_dlg table, and finally call create. Tapping the
 * container hides it again.
 */
package com.solralix.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

public class LockScreenIntro {

	public LockScreenIntro(Context mContext,View v) {

	}

	public static class LockScreenIntroBuilder {

		private View parentView;
		private View lockScreenIntrView;
		private TextView titleView;
		private ListView listView;

		@SuppressLint("InflateParams")
		public LockScreenIntroBuilder(Context context,View parentView) {
			this.parentView= parentView;
			parentView.setVisibility(View.VISIBLE);
			parentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LockScreenIntroBuilder.this.parentView.setVisibility(View.GONE);
				}
			});
			// Inflated with no root, so the layout's own root parameters are not applied; the
			// explicit params below set its width, height and margins.
			this.lockScreenIntrView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.lock_screen_intro, null);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin=20;
			params.topMargin=20;
			params.rightMargin=20;
			params.leftMargin=20;
			((ViewGroup)parentView).addView(this.lockScreenIntrView,params);
			initView();
		}

		/**
		 * Searches the whole container rather than just the inflated layout, so these ids must not
		 * clash with other children. It must run after addView, or both lookups return null.
		 */
		private void initView() {
			this.titleView=(TextView) this.parentView.findViewById(R.id.dialog_title);
			this.listView=(ListView) this.parentView.findViewById(R.id.dialog_list);
		}

		public LockScreenIntroBuilder setTitle(String title) {
			this.titleView.setText(title);
			return this;
		}


		public LockScreenIntroBuilder setItems() {
			this.listView.setAdapter(new MyAdapter());
			return this;
		}

		public void create() {
			this.parentView.setVisibility(View.VISIBLE);
		}
		
		class MyAdapter extends BaseAdapter
		{

			@Override
			public int getCount() {
				return intro_dlg.length;
			}

			@Override
			public Object getItem(int position) {
				return LockScreenIntro.intro_dlg[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses a recycled row when one is given, otherwise creates a plain TextView; each
			 * row shows only the entry's resName.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view=null;
				if(convertView==null)
				{
					view=new TextView(SolraLixDragonApp.app);
				}
				else {
					view=(TextView)convertView;
				}
				view.setText(LockScreenIntro.intro_dlg[position].resName);
				return view;
			}
			
		}
	}


	/**
	 * The four switch cases match the array length of 4, so each slot gets a name and a value and
	 * starts unchecked. A longer array would leave the extra slots with only check set.
	 */
	public static CheckableRes[] intro_dlg = new CheckableRes[4];
	static{
		for(int i=0;i<intro_dlg.length;i++)
		{
			CheckableRes res=new CheckableRes();
			switch (i) {
			case 0:
				res.resName="style1";
				res.resValue=0xFF232323;
				break;
			case 1:
				res.resName="style2";
				res.resValue=0xFF909090;
				break;
			case 2:
				res.resName="style3";
				res.resValue=0xFFFCFCFC;
				break;
			case 3:
				res.resName="style4";
				res.resValue=0xFF060702;
				break;
			default:
				break;
			}
			res.check=false;
			intro_dlg[i]=res;
		}
	}

	static class CheckableRes{
		public String resName;
		public int resValue;
		public boolean check;
	}
}
