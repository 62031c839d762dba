/*
 * Builds a two-column timeline for one tab. The header has a banner, a round avatar and a fan
 * count, and below it sit left and right ListViews with a central time-point ListView.
 * GetPagesTask loads pages by tab name: offset "0" for the first load, a refresh or a publish
 * broadcast, and the id of the last item in datas for the next page. groupData splits datas into
 * the two columns through TimeLineUtil and refreshes all three adapters. Three broadcast receivers
 * are registered on the activity in onCreate and unregistered in onDestroy; tapping an item opens
 * a review screen or a content screen.
 */
package com.solralix.gd.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.ContentActivity;
import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.ReviewsActivity;
import com.solralix.gd.StarDataActivity;
import com.solralix.gd.adapter.TimeAxisAdapter;
import com.solralix.gd.adapter.TimeDataAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.ViewData;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.PauseHandler;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.CustomItemView;
import com.solralix.widget.MyGroupView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

public class BoardFragment extends SquareBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Used as the log tag in refresh.
	 */
	public static String TAG="BoardFragment";
	/**
	 * Values are copied into fields immediately and also kept as arguments. onCreate overwrites
	 * them from saved state when the fragment is recreated.
	 */
	public static BoardFragment newInstance(Bundle args){
		BoardFragment f = new BoardFragment();
		f.setArguments(args);
		f.webTab = (WebTab) args.getSerializable("webtab");
		f.circleImageUrl = args.getString("circleImageUrl");
		f.titleImageUrl = args.getString("titleImageUrl");
		f.isAdmin = args.getBoolean("isadmin", false);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated..");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate...");
		
		// Both branches start the same first-page load. The saved branch first restores the four
		// values written by onSaveInstanceState, because a recreated fragment starts with these
		// fields unset.
		if (savedInstanceState!=null) {
			this.webTab = (WebTab)savedInstanceState.getSerializable("webtab");
			this.circleImageUrl = savedInstanceState.getString("circleImageUrl");
			this.titleImageUrl = savedInstanceState.getString("titleImageUrl");
			this.isAdmin = savedInstanceState.getBoolean("isadmin", false);
			// The third argument is true on every load from offset "0" and false only for the
			// next-page load in the scroll listener.
			task = new GetPagesTask(webTab.getName(),"0", true);
			task.execute(null,null);
		}else {
			task = new GetPagesTask(webTab.getName(),"0", true);
			task.execute(null, null);
		}
		imageLoader = ImageLoader.getInstance();
		// Each receiver registered here is unregistered in onDestroy, so registration must happen
		// once per onCreate.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.solralix.xingji.publish.over");
		getActivity().registerReceiver(publishReceiver, iFilter);
		IntentFilter vFilter = new IntentFilter();
		vFilter.addAction("com.solralix.xingji.vertify.finish");
		getActivity().registerReceiver(verifyReceiver, vFilter);
		getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState!=null) {
			outState.putSerializable("webtab", this.webTab);
			outState.putString("circleImageUrl", circleImageUrl);
			outState.putString("titleImageUrl", titleImageUrl);
			outState.putBoolean("isadmin", isAdmin);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart...");
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView...");
		View view = inflater.inflate(R.layout.board_frag, null);
		this.leftList = (ListView)view.findViewById(R.id.left_list);
		this.rightList = (ListView) view.findViewById(R.id.right_list);
		this.timePointList = (ListView) view.findViewById(R.id.time_point_list);
		titleImageLayout = (FrameLayout) view.findViewById(R.id.title_img);
		titleBgImage = (ImageView)view.findViewById(R.id.star_title_image);
		titleCircleImage = (ImageView) view.findViewById(R.id.center_img);
		fansNum = (TextView) view.findViewById(R.id.fans_num);
		titleCircleImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(getActivity(),StarDataActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();
			}
		});
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) titleBgImage.getLayoutParams();
		// The banner is 3/16 of the screen width, using integer division first: a width of 1080
		// gives 1080/16=67, then 67*3=201.
		fl.height = SolraLixDragonApp.screenwidth/16*3;
		fl.width = SolraLixDragonApp.screenwidth;
		titleBgImage.setLayoutParams(fl);
		RelativeLayout.LayoutParams flc = (RelativeLayout.LayoutParams)titleCircleImage.getLayoutParams();
		// On tablets the avatar is 30px smaller than the banner height and gets 5px padding;
		// elsewhere it matches the banner height.
		if (SolraLixDragonApp.ispad) {
			flc.height = SolraLixDragonApp.screenwidth/16*3-30;
			flc.width = SolraLixDragonApp.screenwidth/16*3-30;
			titleCircleImage.setPadding(5, 5, 5, 5);
		}else {
			flc.height = SolraLixDragonApp.screenwidth/16*3;
			flc.width = SolraLixDragonApp.screenwidth/16*3;
		}
		// A negative margin of four fifths of the height pulls the avatar up over the banner. With
		// a height of 201 that is 201/5=40, then 40*4=160, so the margin is -160.
		flc.topMargin = -flc.height/5*4;
		titleCircleImage.setLayoutParams(flc);
		// A rounded default avatar is shown until imageLoader delivers circleImageUrl.
		titleCircleImage.setImageBitmap(SolralixBitmapDisplayer.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user)));
		FrameLayout.LayoutParams fnp = (FrameLayout.LayoutParams)fansNum.getLayoutParams();
		// Places the fan count 20dp above the bottom of the banner.
		fnp.topMargin = SolraLixDragonApp.screenwidth/16*3-Utils.dip2px(getActivity(), 20);
		fansNum.setLayoutParams(fnp);
		// The "$var" placeholder in the string resource is replaced with the app-wide fan count.
		fansNum.setText(getActivity().getString(R.string.fans_num).replace("$var", ""+SolraLixDragonApp.fansNum));
		RelativeLayout.LayoutParams til = (RelativeLayout.LayoutParams)titleImageLayout.getLayoutParams();
		til.width = SolraLixDragonApp.screenwidth;
		// The header container is 5dp taller than the banner.
		til.height = SolraLixDragonApp.screenwidth/16*3+Utils.dip2px(getActivity(), 5);
		titleImageLayout.setLayoutParams(til);
		imageLoader.displayImage(circleImageUrl, titleCircleImage, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0,true)).build());
		imageLoader.displayImage(titleImageUrl, titleBgImage, new DisplayImageOptions.Builder().showStubImage(R.drawable.loadingimage).cacheInMemory().cacheOnDisc().build());
		
		// Must run after the lists are looked up, because it styles them and attaches the paging
		// listener.
		initListViewStyle();
		// Both columns use TimeDataAdapter, told apart by the direction constants. Their lists
		// stay empty until groupData fills them.
		leftList.setAdapter(leftAdapter = new TimeDataAdapter(getActivity(), leftDatas, LEFT_DIRECTION, null));
		rightList.setAdapter(rightAdapter = new TimeDataAdapter(getActivity(), rightDatas, RIGHT_DIRECTION, null));
		leftList.setOnItemClickListener(this);
		rightList.setOnItemClickListener(this);
		timePointList.setAdapter(pointAdapter = new TimeAxisAdapter(getActivity(), pointDatas));
		return view;
	}
	
	@SuppressLint("NewApi")
	private void initListViewStyle() {
		leftList.setDivider(null);
		leftList.setDividerHeight(0);
		rightList.setDivider(null);
		rightList.setDividerHeight(0);
		timePointList.setDivider(null);
		timePointList.setDividerHeight(0);
		// Only the left column triggers paging.
		leftList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int pos = leftList.getLastVisiblePosition();
					// total is the row count minus 6. With 30 rows, total is 24, so the next page
					// loads when the last visible row is 23, the first visible row is past 1 and
					// no task is running.
					int total = leftList.getCount()-6;
					int first = leftList.getFirstVisiblePosition();
					// near the end of the left column: load the page after the last item
					if (first>1 && pos==total-1 && task.getStatus()!=AsyncTask.Status.RUNNING) {
							task = new GetPagesTask(webTab.getName(),datas.get(datas.size()-1).getId(),false);
							task.executeA(null, null);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Over-scroll is turned off on all three lists.
		leftList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		timePointList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		rightList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		fitLayout();
	}
	
	private void fitLayout() {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) timePointList.getLayoutParams();
		// Scales the time-axis width by auto_fit_scale. The compound assignment truncates to int,
		// so 40 at a scale of 1.5 becomes 60, and 45 at 1.5 becomes 67.
		lp.width*=SolraLixDragonApp.auto_fit_scale;
		timePointList.setLayoutParams(lp);
	}
	
	ViewGroup header;
	/**
	 * Fully qualified because the imported ArrayList is the entity type, which also carries the
	 * column height reset in groupData.
	 */
	List<Integer> pointDatas = new java.util.ArrayList<Integer>();
	ArrayList<ViewData> leftDatas = new ArrayList<ViewData>();
	ArrayList<ViewData> rightDatas = new ArrayList<ViewData>();
	
	private ListView leftList;
	private ListView rightList;
	private ListView timePointList;
	private FrameLayout titleImageLayout;
	private ImageView titleBgImage;
	private ImageView titleCircleImage;
	private TextView fansNum;
	
	private BaseAdapter leftAdapter;
	private BaseAdapter rightAdapter;
	private BaseAdapter pointAdapter;
	
	private ImageLoader imageLoader;
	private WebTab webTab;
	private String circleImageUrl;
	private String  titleImageUrl;
	private boolean isAdmin = false;
	/**
	 * storeMessage returns true and processMessage does nothing; the handler is only resumed and
	 * paused along with the fragment.
	 */
	private PauseHandler pauseHander = new PauseHandler() {
		
		@Override
		protected boolean storeMessage(Message message) {
			return true;
		}
		
		@Override
		protected void processMessage(Message msg) {
			
		}
	};
	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.solralix.xingji.publish.over")) {
				// A finished publish reloads the tab from offset "0".
				task = new GetPagesTask(webTab.getName(),"0", true);
				task.executeA(null, null);
			}
		}
	};
	
	private BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when flag is true. It removes every StarPoint whose id equals spid, using
			// Iterator.remove to avoid a ConcurrentModificationException, and regroups after each
			// removal.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (flag) {
				String spid = intent.getStringExtra("spid");
				Iterator<StarPoint> iter = datas.iterator();
				while (iter.hasNext()) {
					StarPoint slm = iter.next();
					if (slm.getId().equals(spid)) {
						iter.remove();
						groupData();
					}
				}
			}
		}
	};
	
	private BroadcastReceiver fansNumReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the app-wide fan count rather than any intent extra.
			fansNum.setText(SolraLixDragonApp.app.getString(R.string.fans_num).replace("$var", ""+SolraLixDragonApp.fansNum));
		}
	};
	
	/**
	 * Both columns are cleared and their heights reset before TimeLineUtil regroups datas. The
	 * column adapters are notified before point positions and footer heights are computed from
	 * them, and the axis adapter is refreshed last.
	 */
	private void groupData() {
		leftDatas.clear();
		rightDatas.clear();
		leftDatas.setHeight(0);
		rightDatas.setHeight(0);
		com.solralix.gd.utils.TimeLineUtil.groupData(datas, leftDatas, rightDatas, pointDatas, webTab.getName());
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		com.solralix.gd.utils.TimeLineUtil.setPointData(leftAdapter, leftList, leftDatas);
		com.solralix.gd.utils.TimeLineUtil.setPointData(rightAdapter, rightList, rightDatas);
		com.solralix.gd.utils.TimeLineUtil.fitFooterHeight(leftDatas, rightDatas);
		com.solralix.gd.utils.TimeLineUtil.getPointPos(leftDatas, rightDatas, pointDatas);
		pointAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void updateUI(boolean isFirst) {
		groupData();
		// The view can be null when the fragment has no view yet, so scrolling to the top is
		// skipped in that case.
		if (isFirst && getView()!=null) {
			MyGroupView view = (MyGroupView) getView().findViewById(R.id.group);
			view.scrollToTop();
		}
	}
	
	static final int LEFT_DIRECTION = 0;
	static final int RIGHT_DIRECTION = 1;
	
	@Override
	public void onResume() {
		super.onResume();
		pauseHander.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pauseHander.pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		// Matches the three registrations in onCreate.
		getActivity().unregisterReceiver(publishReceiver);
		getActivity().unregisterReceiver(verifyReceiver);
		getActivity().unregisterReceiver(fansNumReceiver);
		// A task still running is given the current activity and then cancelled, and the field is
		// cleared.
		if (task!=null && task.getStatus()==AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task=null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view is a CustomItemView whose index points into datas, because the two columns
		// each hold only part of datas. Admins open ReviewsActivity; other users are routed by
		// comparing the item's first tag with the literal, ignoring case.
		if (isAdmin) {
			Intent intent = new Intent(getActivity(), ReviewsActivity.class);
			intent.putExtra("slm", datas.get(((CustomItemView)view).getIndex()));
			startActivity(intent);
		}else {
			if(datas.get(((CustomItemView)view).getIndex()).getTags()[0].equalsIgnoreCase("饭堂")){
				Intent intent = new Intent(getActivity(), EateryContentActivity.class);
				intent.putExtra("slm", datas.get(((CustomItemView)view).getIndex()));
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), ContentActivity.class);
				intent.putExtra("slm", datas.get(((CustomItemView)view).getIndex()));
				startActivity(intent);
			}

		}
	}
	
	@Override
	public void refresh() {
		// Reloads the tab from offset "0", the same as a publish broadcast.
		Log.i(TAG,"tag:"+webTab.getTagtype());
		this.task = new GetPagesTask(webTab.getName(),"0", true);
		this.task.executeA(null, null);
	}
}
