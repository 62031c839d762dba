/*
 * Shows one user's home page: a header with profile data, counters, recent visitors and a follow
 * button, above an expandable list of day groups of posts that loads in pages. onCreate reads the
 * user id, starts the profile request whose callback fills the header, and registers four
 * receivers that adjust counters or reload the list. onCreateView builds the header and list,
 * binds the adapter to the shared datas list and requests the first page. Scrolling to the end
 * requests the next page, using the number of loaded groups as the offset. The int counter fields
 * mirror the header numbers, so broadcasts can change them without a new request.
 */
package com.solralix.gd.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.ChatActivity;
import com.solralix.gd.ChoosMenuPopup;
import com.solralix.gd.FavActivity;
import com.solralix.gd.HomeActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.adapter.ExpandableHomeAdapter;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Day;
import com.solralix.gd.entity.DayStarPoints;
import com.solralix.gd.entity.SampleFollowed;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FollowedTask;
import com.solralix.gd.http.task.GetHomeDaysTask;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers are registered in onCreate and unregistered in onDestroy, so both calls must stay
 * paired; running tasks are cancelled in onDestroyView.
 */
public class HomeFragment extends Fragment{


	/**
	 * Created in onCreate, before onCreateView hands it to the adapter; onPause pauses it,
	 * onResume re-enables it and onDestroy closes its cache.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Profile request started in onCreate; cancelled in onDestroyView if it is still running.
	 */
	private UserInfoTask userInfoTask;

	ImageView shot;

	/**
	 * Latest page result; null until the first page arrives, and the scroll listener loads no more
	 * pages while it is null. Its total stops paging once every group is loaded.
	 */
	private Day day;



	/**
	 * Most recent page request, replaced on each load; the scroll listener checks its status so
	 * two page loads do not overlap.
	 */
	private GetHomeDaysTask task;

	ExpandableHomeAdapter homeAdapter;



	/**
	 * Total visitor count reported by the server, which can exceed the number of visitor entries
	 * received; it drives the counter bubble on the seventh visitor cell.
	 */
	private int visitorCount=0;

	/**
	 * -1 when the page was not opened from a user list.
	 */
	private int userlist_position;

	/**
	 * Same list object the adapter displays; pages append to it and a reset clears it, and its
	 * size is the offset for the next page.
	 */
	private List<DayStarPoints> datas=new ArrayList<DayStarPoints>();

	/**
	 * Filled from the profile result; showVisitors reads it by index.
	 */
	private List<UserInfo> visitors=new ArrayList<UserInfo>();

	/**
	 * Profile from the first request; onResume and the chat intent read it, while modify results
	 * do not replace it.
	 */
	private UserInfo userInfo;


	/**
	 * Trimmed text from the edit dialog, held until the modify response arrives; it is then shown
	 * and saved as the nickname or the sign.
	 */
	private String tempValue="";

	View header;
	TextView nickName;
	ImageView headFace;
	ImageView back;
	TextView follow;

	TextView followCount;
	ImageView adminIcon;
	TextView location;
	TextView fansCount;
	TextView favCount;


	TextView score;
	TextView noteCount;
	TextView sign;
	TextView levelDetail;
	TextView level;
	LinearLayout vistorLayout;
	private TextView noVisitorsView;
	ExpandableListView userListView;
	ImageView taskManIcon;
	TextView visitorTxt;

	ImageView noImage;

	ImageView diningView;
	ImageView letterView;

	/**
	 * Id of the user whose page is shown; compared with the logged-in user's id to pick the
	 * own-page or other-page layout.
	 */
	private String guid;

	/**
	 * Offset for the first page and for the reload after a publish.
	 */
	private String start="0";

	/**
	 * Mirrors of the header numbers; the receivers and the delete handler step them by one and
	 * redraw, so they must be seeded from the profile or page result first.
	 */
	private int followIntCount,favIntCount,fansIntCount,noteIntCount;
	/**
	 * Chooses between following and unfollowing on the next tap; flipped only when a follow
	 * request returns a result.
	 */
	boolean hasFollowed=false;
	boolean followedEachother=false;


	/**
	 * The guid and list position are copied onto fields here as well as kept in the arguments. A
	 * position of -1 means the page was not opened from a user list, so follow changes send no
	 * "com.solralix.gd.follow.action" broadcast.
	 */
	public static HomeFragment newInstance(Bundle arguments){
		HomeFragment f = new HomeFragment();
		f.setArguments(arguments);
		f.guid = arguments.getString("guid");
		f.userlist_position = arguments.getInt("user_position", -1);
		return f;
	}

	/**
	 * After a publish it reloads from offset "0" with true as the fourth constructor argument,
	 * where the first load passes false; setDays clears the list only when the callback's reset
	 * flag is true.
	 */
	private BroadcastReceiver publishReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			task=new GetHomeDaysTask(getActivity(), guid, start, true, new GetHomeDaysTask.GetDaysCallBack() {

				@Override
				public void getDays(Day day, boolean reset) {

					setDays(day, reset);

				}
			});
			task.executeA(new Void[]{null,null});
		}
	};

	/**
	 * Own-page score is re-read from the app-wide user, since other screens may have changed it;
	 * the image fetcher is re-enabled after onPause set it to exit early.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(userInfo!=null){
			if(userInfo.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())){
				score.setText("积分:"+String.valueOf(SolraLixDragonApp.user.getScore()));
			}
		}
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
		if(homeAdapter!=null){
			homeAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Each unfavourite broadcast lowers the favourites count by exactly one.
	 */
	BroadcastReceiver unFavReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			favCount.setText(SolraLixDragonApp.app.getString(R.string.str_fav)+"\n"+(--favIntCount));
		}
	};

	BroadcastReceiver followReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the user's own page, follow and unfollow events change the "following" count. On
			// another user's page, only events tagged fans_count="fans" change that user's fan
			// count, and only for the user named by the "guid" extra when one is given.
			// FollowListener tags its own broadcasts this way.
			if(guid.equals(SolraLixDragonApp.myuserid)){
				// The "type" extra must be present; any value other than "follow" counts as an
				// unfollow.
				if(intent.getStringExtra("type").equals("follow")){
					followCount.setText(SolraLixDragonApp.app.getString(R.string.str_follow)+"\n"+(++followIntCount));
				}else{
					followCount.setText(SolraLixDragonApp.app.getString(R.string.str_follow)+"\n"+(--followIntCount));
				}

			}else{

				if(intent.getStringExtra("fans_count")!=null  &&intent.getStringExtra("fans_count").equals("fans")
						&&(intent.getStringExtra("guid")==null||guid.equals(intent.getStringExtra("guid")))){
					if(intent.getStringExtra("type").equals("follow")){
						fansCount.setText(SolraLixDragonApp.app.getString(R.string.str_fans)+"\n"+(++fansIntCount));
					}else{
						fansCount.setText(SolraLixDragonApp.app.getString(R.string.str_fans)+"\n"+(--fansIntCount));
					}
				}
			}
		}
	};

	/**
	 * Removes a single post by group and child index; missing extras default to -1 and fail the
	 * bounds checks, so nothing changes.
	 */
	BroadcastReceiver delNodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int groupIndex = intent.getIntExtra("group_index", -1);
			int childIndex = intent.getIntExtra("child_index", -1);
			if (datas != null && datas.size() > 0 && groupIndex >= 0
					&& groupIndex < datas.size() && childIndex >= 0
					&& datas.get(groupIndex).getStarPoints() != null
					&& childIndex < datas.get(groupIndex).getStarPoints().size()) {
				// This mutates the adapter's own list, which is why notifyDataSetChanged must
				// follow.
				datas.get(groupIndex).getStarPoints().remove(childIndex);
				noteCount.setText(SolraLixDragonApp.app.getString(R.string.str_note)+"："+(--noteIntCount));
				homeAdapter.notifyDataSetChanged();
			}

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields set in newInstance are lost when the system re-creates the fragment, but the
		// arguments survive, so both values are read again here.
		if(getArguments()!=null){
			guid=getArguments().getString("guid");
			userlist_position=getArguments().getInt("user_position", -1);
		}
		Analytic.onAnalyticEvent("VisitUserHomePage");
		userInfoTask=new UserInfoTask(UserInfoTask.GET_USER_INFO, new  UserInfoTask.UserCallBack() {

			@Override
			public void getUser(ShowUserInfo userInfo) {

				HomeFragment.this.userInfo=userInfo;

				if(userInfo!=null){
					// When the profile is the logged-in user's own, score, rcode and level are
					// copied into the app-wide user and saved, so onResume and other screens show
					// the new values.
					if(userInfo.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())){
						SolraLixDragonApp.user.setScore(userInfo.getScore());
						SolraLixDragonApp.user.setRcode(userInfo.getRcode());
						SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
						SolraLixDragonApp.updateAccoutInfo();
					}
				}

				fillHeaderViews(userInfo);
			}
		});
		userInfoTask.executeA(guid);
		// Receivers are registered on the activity, and onDestroy unregisters each of them.
		getActivity().registerReceiver(publishReceiver, new IntentFilter("com.solralix.intent.publishok"));
		getActivity().registerReceiver(unFavReceiver, new IntentFilter("com.solralix.intent.unfav"));
		getActivity().registerReceiver(followReceiver, new IntentFilter("com.solralix.intent.follow"));
		getActivity().registerReceiver(delNodeReceiver, new IntentFilter("com.solralix.intent.delnode"));

		// Must run here, before onCreateView, or the adapter would be built with a null fetcher.
		initImageFetcher();

	}

	private void initImageFetcher() {
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 0);
		mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		// The cache is attached through the activity's fragment manager under the "thumbs"
		// parameters.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}

	/**
	 * Handles both the first profile result (opType 0) and later modify results (any other
	 * opType); a null result changes nothing.
	 */
	private void fillHeaderViews(ShowUserInfo userInfo){
		if(userInfo!=null){


			if(userInfo.getOpType()==0){


				// The nickname passes through changeText with the debug flag and the user id, then
				// is turned into spans so emoji render.
				SpannableStringBuilder ssb= ParseMsgUtil.convetToHtml(com.solralix.gd.utils.Utils.changeText(SolraLixDragonApp.debug, userInfo.getId(), userInfo.getNickname()).toString(), getActivity());
				nickName.setText(ssb, TextView.BufferType.SPANNABLE);

				// Gender 0 clears the icon, 1 and 2 set the boy or girl icon; any other value
				// leaves the previous drawable.
				if(userInfo.getGender()==0)nickName.setCompoundDrawables(null,null,null,null);
				if(userInfo.getGender()==1){
					Drawable d=SolraLixDragonApp.app.getResources().getDrawable(R.drawable.boy);
					// setCompoundDrawables uses the drawable's bounds as given, so they are set to
					// its natural size first.
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					nickName.setCompoundDrawables(null,null,d,null);
				}
				if(userInfo.getGender()==2){
					Drawable d=SolraLixDragonApp.app.getResources().getDrawable(R.drawable.girl);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					nickName.setCompoundDrawables(null,null,d,null);
				}
				// An empty or blank sign shows an edit prompt on the user's own page and a
				// different tip on other pages.
				if(userInfo.getSign()==null||userInfo.getSign().trim().equals("")){
					if(guid.equals(SolraLixDragonApp.user.getId())){
						sign.setText(R.string.modify_sign_tip);
					}else{
						sign.setText(R.string.other_sign_tip);
					}
				}else{

					SpannableStringBuilder sbd=ParseMsgUtil.convetToHtml(userInfo.getSign(), getActivity());
					sign.setText(sbd);
				}
				SolraLixDragonApp.imageLoader.displayImage(userInfo.getHeadimage(), headFace, SolraLixDragonApp.options);
				// An empty background URL keeps the layout's default background image.
				if(!userInfo.getBackpic().equals("")){
					SolraLixDragonApp.imageLoader.displayImage(userInfo.getBackpic(), back, SolraLixDragonApp.options);
				}
				fansCount.setText(SolraLixDragonApp.app.getString(R.string.str_fans)+"\n"+userInfo.getFuns());
				fansCount.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),UserListAcitvity.class);
						intent.putExtra("from", "follow_me");
						intent.putExtra("type", 1);
						intent.putExtra("guid", guid);
						startActivity(intent);
					}
				});

				// Only an empty string is mapped to 0; parseInt throws on any other non-numeric
				// text.
				fansIntCount=Integer.parseInt(userInfo.getFuns().equalsIgnoreCase("")?"0":userInfo.getFuns());

				followCount.setText(SolraLixDragonApp.app.getString(R.string.str_follow)+"\n"+userInfo.getFollow());
				followIntCount=Integer.parseInt(userInfo.getFollow().equalsIgnoreCase("")?"0":userInfo.getFollow());
				followCount.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),UserListAcitvity.class);
						intent.putExtra("from", "follow");
						intent.putExtra("type", 0);
						intent.putExtra("guid", guid);
						startActivity(intent);

					}
				});
				favCount.setText(SolraLixDragonApp.app.getString(R.string.str_fav)+"\n"+userInfo.getCollectCount());
				favIntCount=Integer.parseInt(userInfo.getCollectCount().equalsIgnoreCase("")?"0":userInfo.getCollectCount());

				// For example "A" and "B" give "A,B"; when both parts are empty the result is ",",
				// which shows the location error text.
				String loc=userInfo.getLevel1()+","+userInfo.getLevel2();
				if(loc==null||loc.trim().equals(",")){
					location.setText(SolraLixDragonApp.app.getString(R.string.location_error));
				}else{
					location.setText(loc);
				}

				visitorCount=Integer.parseInt(userInfo.getVisicount().equalsIgnoreCase("")?"0":userInfo.getVisicount());

				
				
				// With no visitors the row is hidden and a tip shown; otherwise the entries are
				// appended to visitors and the cells are built.
				if(userInfo.getVisitors().size()==0){
					vistorLayout.setVisibility(View.GONE);
					noVisitorsView.setVisibility(View.VISIBLE);
					noVisitorsView.setText(R.string.no_visitor_tip);
				}else{
					visitors.addAll(userInfo.getVisitors());
					showVisitors();
				}

				// The button has three states: mutual follow, followed (offering unfollow), and
				// not followed.
				if(userInfo.isHasFollowed()){
					// The assignment stores the mutual flag and tests it in one step.
					if(followedEachother=userInfo.isFolloweachother()){
						follow.setBackgroundResource(R.drawable.followed_eachother);
						follow.setText(R.string.eachother_concern);
					}else{
						follow.setBackgroundResource(R.drawable.cancel_f);
						follow.setText(R.string.un_concern);
					}

					hasFollowed=true;
				}else{
					follow.setBackgroundResource(R.drawable.add_f);
					follow.setText(R.string.concern);
					hasFollowed=false;
				}
				initFollowed();
				letterView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The chat screen opens through the listener given to LoginHelper.login
						// and carries the whole profile as the "userinfo" extra.
						LoginHelper.login(getActivity(), new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),ChatActivity.class);
								intent.putExtra("userinfo", userInfo);
								getActivity().startActivity(intent);
							}
						});						
					}
				});

				// rcode 1100 shows taskManIcon and 1999 shows adminIcon; any other value hides
				// both.
				if(userInfo.getRcode()==1100){
					taskManIcon.setVisibility(View.VISIBLE);
				}else{
					taskManIcon.setVisibility(View.GONE);
				}

				if (userInfo.getRcode()==1999) {
					adminIcon.setVisibility(View.VISIBLE);
				}else {
					adminIcon.setVisibility(View.GONE);
				}

				score.setText(SolraLixDragonApp.app.getString(R.string.integration)+":"+String.valueOf(userInfo.getScore()));
				LayoutUtil.setLevelText(getActivity().getApplicationContext(), level, userInfo.getUser_level());
				// The level title is looked up in levelTitleMap by the user's level.
				levelDetail.setText(SolraLixDragonApp.levelTitleMap.get(userInfo.getUser_level()));

				
				
			}else{

				
				// modifyType 0 applies tempValue as the nickname and 1 as the sign, saving it on
				// the app-wide user; other types change nothing, and a failed modify shows only a
				// toast.
				if(userInfo.isModifySuccess()){
					switch (userInfo.getModifyType()) {
					case 0:
						nickName.setText(tempValue);
						SolraLixDragonApp.user.setNickname(tempValue);
						SolraLixDragonApp.updateAccoutInfo();
						break;
					case 1:
						sign.setText(tempValue);
						SolraLixDragonApp.user.setSign(tempValue);
						SolraLixDragonApp.updateAccoutInfo();
						break;
					default:
						break;
					}
				}else{
					Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
				}

			}
			
			// Only on the user's own page do the sign and nickname open edit dialogs; head and
			// background images open the host's chooser, which needs the host to be a
			// HomeActivity.
			if(guid.equals(SolraLixDragonApp.user.getId())){

				
				sign.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_sign), "sign", 1));//修改个性签名
				nickName.setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_username), "nick", 0));
				headFace.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						((HomeActivity) getActivity()).showChooser(headFace,SolraLixDragonApp.app.getString(R.string.modify_headface));
					}
				});
				back.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						((HomeActivity) getActivity()).showChooser(back,SolraLixDragonApp.app.getString(R.string.modify_background));
					}
				});
			}








			favCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),FavActivity.class);
					intent.putExtra("uid", guid);
					startActivity(intent);
				}
			});

		}


	}

	private void initFollowed(){
		follow.setOnClickListener(new FollowListener());
	}

	/**
	 * Builds at most seven equal cells and stops after index 6. The seventh cell shows a face only
	 * when visitorCount is exactly 7; otherwise it shows a "more" image with a bubble of the
	 * remaining count.
	 */
	private void showVisitors(){
		visitorTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),UserListAcitvity.class);
				intent.putExtra("from", "vistor");
				intent.putExtra("guid", guid);
				startActivity(intent);
			}
		});


		// Indexes past the end of visitors are skipped, so fewer than seven entries give fewer
		// cells.
		for(int i=0;i<7;i++){
			if(i<visitors.size()){
				
				final int position=i;

				View view=LayoutInflater.from(getActivity()).inflate(R.layout.vistor_g_item, null);
				ImageView imageView=(ImageView) view.findViewById(R.id.vistor_img);
				ImageView frame=(ImageView) view.findViewById(R.id.vistor_img_frame);
				TextView count=(TextView) view.findViewById(R.id.more_visitor_count);
				view.setPadding(3, 3, 3, 3);


				// Cell side is (screen width minus the 50dp offset) / 7; for a 1080 px screen and
				// a 150 px offset that is 930 / 7 = 132 px.
				RelativeLayout.LayoutParams vlp=new RelativeLayout.LayoutParams(0, 0);
				vlp.width=(SolraLixDragonApp.screenwidth-getOffsetLeft())/7;
				vlp.height=(SolraLixDragonApp.screenwidth-getOffsetLeft())/7;
				view.setLayoutParams(vlp);

				count.setVisibility(View.GONE);

				RelativeLayout.LayoutParams flp=(android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
				flp.width=vlp.width-6;
				flp.height=vlp.height-6;

				imageView.getLayoutParams().width=vlp.width;
				imageView.getLayoutParams().height=vlp.height;
				imageView.setLayoutParams(flp);
				frame.setLayoutParams(flp);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The seventh cell opens the full visitor list when there are more than
						// seven visitors; every other tap opens that visitor's own home page.
						if(position==6&&visitorCount>7){
							Intent intent=new Intent(getActivity(),UserListAcitvity.class);
							intent.putExtra("from", "vistor");
							intent.putExtra("guid", guid);
							startActivity(intent);
						}else{
							Intent intent=new Intent(getActivity(),HomeActivity.class);
							intent.putExtra("guid", visitors.get(position).getId());
							startActivity(intent);
						}

					}
				});
				vistorLayout.addView(view,vlp);
				if(i!=6){
					SolraLixDragonApp.imageLoader.displayImage(visitors.get(i).getHeadimage(), imageView, SolraLixDragonApp.options);
				}else{
					if(visitorCount==7){
						SolraLixDragonApp.imageLoader.displayImage(visitors.get(i).getHeadimage(), imageView, SolraLixDragonApp.options);
						count.setVisibility(View.GONE);
					}else{
						
						// The rest is visitorCount - 6, e.g. 25 gives "19" on bubble_00 and 1200
						// gives 1194, which the next check replaces with "999+" on the plain
						// bubble.
						if(visitorCount-6>=10){
							count.setText(String.valueOf(visitorCount-6));
							count.setBackgroundResource(R.drawable.bubble_00);
						}
						if(visitorCount-6>999){
							count.setBackgroundResource(R.drawable.bubble);
							count.setText("999+");
						}
						if(visitorCount-6<10){
							count.setText(String.valueOf(visitorCount-6));
							count.setBackgroundResource(R.drawable.bubble);
						}


						imageView.setImageResource(R.drawable.more_visitor);
						count.setVisibility(View.VISIBLE);
					}
					break;
				}

			}
		}



	}

	/**
	 * 50dp in pixels, the horizontal space left out when sizing visitor cells.
	 */
	private int getOffsetLeft(){
		return com.solralix.gd.utils.Utils.dip2px(getActivity(), 50.0f);
	}


	/**
	 * Stores the page for the paging checks, shows its total post count and seeds noteIntCount,
	 * appends its groups (clearing first when reset is true), then redraws and expands every
	 * group.
	 */
	private void setDays(Day day,boolean reset){
		this.day=day;
		noteCount.setText(SolraLixDragonApp.app.getString(R.string.str_note)+":"+day.getTotalpoint());
		noteIntCount=day.getTotalpoint();
		if(reset){
			datas.clear();
		}
		datas.addAll(day.getDayStarPoints());

		homeAdapter.notifyDataSetChanged();
		expandGroup();
		showContent();
	}


	private void showContent(){
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// addHeaderView is called before setAdapter, which ListView required before API 19.
		View view=inflater.inflate(R.layout.home_fragment, null);
		userListView=(ExpandableListView) view.findViewById(R.id.home_list);
		diningView=(ImageView) view.findViewById(R.id.bottom_dining);
		letterView=(ImageView) view.findViewById(R.id.bottom_letter);
		header=inflater.inflate(R.layout.home_header, null);
		nickName=(TextView) header.findViewById(R.id.nick_name);
		headFace=(ImageView) header.findViewById(R.id.user_img);
		back=(ImageView) header.findViewById(R.id.back_img);
		sign=(TextView) header.findViewById(R.id.user_intr);
		follow=(TextView) header.findViewById(R.id.follow_btn);
		followCount=(TextView) header.findViewById(R.id.follow_count);
		fansCount=(TextView) header.findViewById(R.id.fans_count);
		favCount=(TextView) header.findViewById(R.id.fav_count);
		noteCount=(TextView) header.findViewById(R.id.note_count);
		location=(TextView)header.findViewById(R.id.location);
		vistorLayout=(LinearLayout) header.findViewById(R.id.vistor_list);
		noVisitorsView=(TextView) header.findViewById(R.id.no_visitor_tip);
		noImage=(ImageView) view.findViewById(R.id.no_data);
		level=(TextView) header.findViewById(R.id.level);
		levelDetail=(TextView) header.findViewById(R.id.level_detail);
		score=(TextView)header.findViewById(R.id.user_score);
		taskManIcon=(ImageView) header.findViewById(R.id.task_man_icon);
		adminIcon=(ImageView) header.findViewById(R.id.admin_icon);
		visitorTxt=(TextView) header.findViewById(R.id.visitor_text);
		userListView.addHeaderView(header);

		homeAdapter=new ExpandableHomeAdapter(getActivity(), datas, mImageFetcher);
		userListView.setAdapter(homeAdapter);

		// The first page loads from offset "0" without a reset.
		task=new GetHomeDaysTask(getActivity(), guid, start, false, new GetHomeDaysTask.GetDaysCallBack() {

			@Override
			public void getDays(Day day, boolean reset) {

				setDays(day, reset);
			}
		});
		task.executeA(new Void[]{null,null});
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more only when scrolling stops with the last row visible; the count
				// includes the header row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getCount() - 1 == view.getLastVisiblePosition()) {

					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					if (day == null) {
						return;
					}
					// All groups are loaded; e.g. 45 of 45 stops here, while 20 of 45 continues
					// with offset "20".
					if (datas.size() >= day.getTotal()) {
						return;

					}
					task = new GetHomeDaysTask(getActivity(), guid, String
							.valueOf(datas.size()), false, new GetHomeDaysTask.GetDaysCallBack() {

								@Override
								public void getDays(Day day,
										boolean reset) {

									setDays(day, reset);

								}
							});
					task.executeA(new Void[]{null,null});
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// On the first call the list is usually still empty; setDays expands again after each
		// page.
		expandGroup();
		// On the user's own page, favourites and the publish button are shown and the follow,
		// dining and letter controls hidden; other pages show follow and letter instead.
		if(guid!=null&&guid.equals(SolraLixDragonApp.user.getId())){

			favCount.setVisibility(View.VISIBLE);

			view.findViewById(R.id.home_shot_container).setVisibility(View.VISIBLE);
			shot=(ImageView) view.findViewById(R.id.home_shot);
			shot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((HomeActivity)getActivity()).publish=true;
					new ChoosMenuPopup(getActivity(),false).show();
					
					
					
				}
			});

			
			
			diningView.setVisibility(View.GONE);
			letterView.setVisibility(View.GONE);

			follow.setVisibility(View.GONE);


			
			view.findViewById(R.id.home_bottom_layout).setVisibility(View.VISIBLE);
			

		}else{
			follow.setVisibility(View.VISIBLE);
			view.findViewById(R.id.home_shot_container).setVisibility(View.GONE);
			letterView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Expands every group so each day's posts show without a tap.
	 */
	private void expandGroup(){
		for(int i=0;i<homeAdapter.getGroupCount();i++){
			userListView.expandGroup(i);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) also interrupts the worker thread of a task still running when the views go
		// away.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		if(userInfoTask!=null&&userInfoTask.getStatus()==AsyncTask.Status.RUNNING){
			userInfoTask.cancel(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Image work stops early and the cache is flushed while paused; onResume turns early exit
		// off again.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters each receiver registered in onCreate.
		getActivity().unregisterReceiver(publishReceiver);
		getActivity().unregisterReceiver(unFavReceiver);
		getActivity().unregisterReceiver(followReceiver);
		getActivity().unregisterReceiver(delNodeReceiver);
		mImageFetcher.closeCache();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Edit dialog for one profile field: lblMsg is the prompt, requestParam the request key and
	 * modifytype 0 for the nickname or 1 for the sign.
	 */
	class UserViewClickListener implements View.OnClickListener{

		String lblMsg;
		String requestParam;
		int modifytype;
		UserViewClickListener(String lblmsg,String reqParam,int modifytype){
			this.lblMsg=lblmsg;
			this.requestParam=reqParam;
			this.modifytype=modifytype;
		}
		@Override
		public void onClick(View v) {

			View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.modify_user_info, null);
			final TextView nickView = (TextView) textEntryView.findViewById(R.id.userinfo_view);
			final EditText editNickView = (EditText) textEntryView.findViewById(R.id.userinfo_edit);

			nickView.setText(lblMsg);
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.modify_userinfo)
			.setView(textEntryView)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Text is trimmed before each check; empty text shows a toast and sends
					// nothing.
					if(editNickView.getText().toString().trim().equals("")){

						Toast.makeText(getActivity(), R.string.empty_msg, Toast.LENGTH_SHORT).show();
					}else{
						if(modifytype==0){
							// Nicknames are limited to 8 characters and signs to 20; longer input
							// is rejected with a toast and the dialog closes.
							if(editNickView.getText().toString().trim().length()>8){

								Toast.makeText(getActivity(), R.string.nickname_index_outof_bounds, Toast.LENGTH_SHORT).show();
								return;
							}
						}else{
							if(editNickView.getText().toString().trim().length()>20){

								Toast.makeText(getActivity(), R.string.sign_index_outof_bounds, Toast.LENGTH_SHORT).show();
								return;
							}

						}
						// tempValue keeps the plain trimmed text for the screen, while the request
						// sends it converted by convertToMsg.
						tempValue=editNickView.getText().toString().trim();

						new UserInfoTask(UserInfoTask.MODIFY_USER_INFO, new  UserInfoTask.UserCallBack() {

							@Override
							public void getUser(ShowUserInfo userInfo) {
								// The response goes through the modify branch of fillHeaderViews,
								// which applies tempValue on success.
								fillHeaderViews(userInfo);
							}
						}).executeA(requestParam,ParseMsgUtil.convertToMsg(editNickView.getText().toString().trim(), SolraLixDragonApp.app),String.valueOf(modifytype));
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create().show();
		}

	}

	/**
	 * After login it sends a follow or unfollow request chosen by hasFollowed. On a result it
	 * flips hasFollowed, updates the button and sends the fan-count broadcast, plus the
	 * list-position broadcast when one applies; a null result shows a parse-failure toast and
	 * leaves all state unchanged.
	 */
	class FollowListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			LoginHelper.login(getActivity(), new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					final int followType;
					if(hasFollowed){
						followType=FollowedTask.CANCLE_FOLLOW;
					}else{
						followType=FollowedTask.FOLLOWED;
					}

					new FollowedTask(followType, new  FollowedTask.FollowCallback() {

						@Override
						public void postCallbackMsg(SampleFollowed result,int followType) {
							if(result!=null){
								hasFollowed=!hasFollowed;
								if(hasFollowed){
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
									Intent intent=new Intent();
									intent.setAction("com.solralix.intent.follow");
									intent.putExtra("type", "follow");
									intent.putExtra("fans_count", "fans");
									intent.putExtra("guid", guid);
									// This broadcast updates the fan count through followReceiver
									// on the open home pages of this user.
									SolraLixDragonApp.app.sendBroadcast(intent);
									if(result.getFollowedEachother()==1){//互相关注
										follow.setBackgroundResource(R.drawable.followed_eachother);
										follow.setText(R.string.eachother_concern);
									}else{									
										follow.setBackgroundResource(R.drawable.cancel_f);
										follow.setText(R.string.un_concern);
									}
									// Only a page opened from a user list tells that list which
									// row changed.
									if (userlist_position !=-1) {
										Intent i =  new Intent("com.solralix.gd.follow.action");
										i.putExtra("user_position", userlist_position);
										SolraLixDragonApp.app.sendBroadcast(i);
									}
								}else{
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
									Intent intent=new Intent();
									intent.setAction("com.solralix.intent.follow");
									intent.putExtra("type", "follow_cancel");
									intent.putExtra("fans_count", "fans");
									intent.putExtra("guid", guid);
									SolraLixDragonApp.app.sendBroadcast(intent);
									follow.setBackgroundResource(R.drawable.add_f);
									follow.setText(R.string.concern);
									if (userlist_position !=-1) {
										Intent i =  new Intent("com.solralix.gd.follow.action");
										i.putExtra("user_position", userlist_position);
										SolraLixDragonApp.app.sendBroadcast(i);
									}
								}

								// The mutual flag is refreshed from each result, whether the
								// action was a follow or an unfollow.
								if(result.getFollowedEachother()==1){
									followedEachother=true;
								}else{
									followedEachother=false;
								}
							}else{
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail), Toast.LENGTH_SHORT).show();
							}
						}
					}, guid).executeA();

				}
			});
			
			
			
		}

	}

}
