/*
 * Shows a user's profile page: a header with nickname, gender icon, id, follow and fan counts,
 * avatar and background, above a pull-to-refresh list of the groups that user follows.
 * onCreateView reads the user id and main-app flag from the arguments, builds the header and
 * adapter, then starts two tasks. UserInfoTask fills the header through setUserInfo, and
 * FollowsAppListTask fills the shared list that MyGroupListAdapter reads. Pulling down reruns only
 * the group request, and tapping a group row stores that group's preferences and switches the app
 * to it.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.ChatActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PersonalInformationActivity;
import com.solralix.gd.R;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.http.task.FollowsAppListTask;
import com.solralix.gd.http.task.IconTask;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class MainHomepageFragment extends Fragment{
	private ListView listView;
	private View headerView;
	MyGroupListAdapter adapter;
	private TextView titleView;
	private TextView idView;
	private TextView fansCount;
	private TextView followCount;
	private ImageView headface;
	private ImageView background;
	private FollowsAppListTask mTask;
	private UserInfoTask userInfoTask;
	private PullToRefreshListView refreshView;
	private TextView group_hint;
	View letterView;
	private boolean mainApp;
	
	public MainHomepageFragment() {
	}
	
	/**
	 * Filled only by request's callback, which replaces its whole contents and notifies the
	 * adapter; the adapter casts every element to MyGroup.
	 */
	private List<Object> list = new ArrayList<Object>();
	private View followLayout;
	private View fansLayout;
	/**
	 * Bundle keys: "guid" is the user to show and "main" is the main-app flag. onCreateView reads
	 * both again from the arguments, so a fragment the system makes anew keeps them.
	 */
	public MainHomepageFragment(Bundle bundle) {
		guid = bundle.getString("guid");
		mainApp = bundle.getBoolean("main");
	}
	
	/**
	 * Field initializers run before any constructor body, so this "" is assigned first and the
	 * value set by the Bundle constructor is kept.
	 */
	private String guid="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null here; a fragment made with the no-argument constructor
		// and given no arguments fails at this line.
		guid = getArguments().getString("guid");
		mainApp = getArguments().getBoolean("main");
		View view=inflater.inflate(R.layout.main_homepage, null);
		if(mainApp){
			view.findViewById(R.id.main_title).setVisibility(View.VISIBLE);
		}
		letterView = view.findViewById(R.id.private_letter);
		titleView = (TextView) view.findViewById(R.id.title);
		refreshView = (PullToRefreshListView) view.findViewById(R.id.listview);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request();
			}
		});
		
		listView = refreshView.getRefreshableView();
		headerView = inflater.inflate(R.layout.main_app_homepage_header, null);
		
		// Passing false as isSelectable keeps the header out of item clicks; the adapter indexes
		// only the group list, so its positions start at zero whatever headers the list view adds.
		listView.addHeaderView(headerView,null,false);
		initHeader();
		adapter = new MyGroupListAdapter();
		listView.setAdapter(adapter);
		// Both loads start each time the view is created; a pull-to-refresh reruns only request,
		// not the user info load.
		getUserInfo();
		request();
		
		return view;
	}
	
	private void initHeader() {
		fansCount = (TextView) headerView.findViewById(R.id.user_fans_count);
		followCount = (TextView) headerView.findViewById(R.id.user_follow_count);
		idView = (TextView) headerView.findViewById(R.id.user_id);
		headface = (ImageView) headerView.findViewById(R.id.user_img);
		background = (ImageView) headerView.findViewById(R.id.background_image);
		group_hint=(TextView)headerView.findViewById(R.id.group_hint);
		followLayout=headerView.findViewById(R.id.follow_layout);
		fansLayout=headerView.findViewById(R.id.fans_layout);
		
	}
	
	private void setUserInfo(final ShowUserInfo userInfo){
		titleView.setText(userInfo.getNickname());
		WidgetUtils.setUserGenderIcon(titleView, userInfo.getGender());
		// Counts get the R.string.human text appended, so a follow count of 12 shows as "12"
		// followed by that text.
		followCount.setText(userInfo.getFollow()+SolraLixDragonApp.app.getString(R.string.human));
		idView.setText(userInfo.getId());
		fansCount.setText(userInfo.getFuns()+SolraLixDragonApp.app.getString(R.string.human));
		Picasso.with(SolraLixDragonApp.app).load(userInfo.getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
			
			@Override
			public String key() {
				return "";
			}
			
			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
				if(source != null){
					source.recycle();
				}
				return bmp;
			}
		}).into(headface);
		
		// A user without a background has "", which Picasso refuses; null shows the placeholder.
		Picasso.with(SolraLixDragonApp.app).load("".equals(userInfo.getBackpic()) ? null : userInfo.getBackpic()).placeholder(R.drawable.default_home_bg).into(background);
		// The click handlers capture this userInfo, so each later load rebinds them to the newest
		// data.
		headface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {										
				Intent intent=new Intent(getActivity(), PersonalInformationActivity.class);
				intent.putExtra("userinfo", userInfo);
				intent.putExtra("main_app", true);
				startActivity(intent);
			}
		});
		
		// The follow and fan lists open the same activity and differ only in "from" and "type":
		// "follow" with 0 here, "follow_me" with 1 below.
		followLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), UserListAcitvity.class);
				intent.putExtra("from", "follow");
				intent.putExtra("type", 0);
				intent.putExtra("guid", guid);
				intent.putExtra("main_app", true);
				startActivity(intent);
			}
		});
		
		fansLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), UserListAcitvity.class);
				intent.putExtra("from", "follow_me");
				intent.putExtra("type", 1);
				intent.putExtra("guid", guid);
				intent.putExtra("main_app", true);
				startActivity(intent);
			}
		});
		
		// The private-letter button is shown only on another user's page; guid must be non-null
		// here, so a bundle without "guid" fails at this call.
		if(!guid.equals(SolraLixDragonApp.user.getId())){
			letterView.setVisibility(View.VISIBLE);
			letterView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("main_app", true);
					intent.putExtra("userinfo", userInfo);
					getActivity().startActivity(intent);	
				}
			});
		}
		
	}
	
	
	/**
	 * Each call builds a new task and replaces mTask; its result overwrites the list rather than
	 * appending to it.
	 */
	private void request(){
		mTask = new FollowsAppListTask(guid, new FollowsAppListTask.GetFollowedAppsCallback() {
			
			@Override
			public void onPostFollowedApps(List<MyGroup> myGroups) {
				// An empty result switches the hint to the "not added" text; a non-empty one
				// leaves the hint as it is.
				if(myGroups.size()==0){
					group_hint.setText(R.string.not_add_group);
				}
				// Ends the pull-to-refresh spinner before the new data is swapped in.
				refreshView.onRefreshComplete();
				list.clear();
				list.addAll(myGroups);
				adapter.notifyDataSetChanged();
			}
		});
		mTask.executeA(new Void[]{null,null});
	}
	
	private void getUserInfo(){
		userInfoTask =new UserInfoTask(UserInfoTask.GET_USER_INFO, new UserInfoTask.UserCallBack() {
			
			@Override
			public void getUser(ShowUserInfo userInfo) {
				// Only a result for the logged-in user ends the refresh spinner; a null result is
				// dropped and the header keeps its current values.
				if(userInfo!=null && userInfo.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())){
					refreshView.onRefreshComplete();
				}
				if(userInfo!=null){
					setUserInfo(userInfo);
				}
			}
		}, true);
		userInfoTask.executeA(new String[]{guid});
	}

	/**
	 * Adapter over the shared list field; getItemId returns the position itself.
	 */
	class MyGroupListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the Holder stored in its tag, so findViewById runs once per
			// inflated row.
			final Holder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.my_group_list_item, null);
				holder=new Holder();
				holder.ftuanName=(TextView) convertView.findViewById(R.id.ftang_hotgroup_title);
				holder.memberCount=(TextView) convertView.findViewById(R.id.ftang_hotgroup_fans);
				holder.groupImage=(ImageView) convertView.findViewById(R.id.ftang_hotgroup_image);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			//获取当前位置的群
			final MyGroup group = (MyGroup) list.get(position);
			holder.ftuanName.setText(group.getName());
			// The ":$var" marker in the string is replaced with ": " and the member count, so a
			// group of 12 members shows ": 12" in its place.
			holder.memberCount.setText(SolraLixDragonApp.app.getString(R.string.search_membernum).replace(":$var", ": "+String.valueOf(group.getMember())));
			Picasso.with(SolraLixDragonApp.app).load(group.getUrl()).into(holder.groupImage);
			// The listener is set on every bind so a recycled row always acts on the group now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					// Stores the group's app id, name and icon URL, fetches the icon, then
					// switches the app to that group.
					SolraLixDragonApp.initPreferences(group.getAppId(), group.getName(), group.getUrl());
					
					IconTask iconTask = new IconTask();
					iconTask.execute(new String[]{ group.getUrl()});
					SolraLixDragonApp.switchApp(getActivity(), group.getAppId());	
				}	
			});
			
			return convertView;
		}
		
		
		
	}
	
	class Holder{
		TextView ftuanName;    //群名称
		TextView memberCount;  //群的成员数
		ImageView groupImage;  //群的头像
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
