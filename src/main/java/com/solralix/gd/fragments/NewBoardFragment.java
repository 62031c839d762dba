/*
 * Shows one board tab as a fragment: a header with a blurred banner image, a round avatar, the fan
 * count and a sign-in panel, above a staggered list of the tab's items. Data is loaded by paging
 * tasks held in the inherited `task` field; their results land in the inherited `datas` list.
 * `updateUI` regroups `datas` through `TimeLineUtil` into `leftDatas`, which is the list the
 * adapter shows. Three broadcast receivers keep the header and list current: one removes an item
 * by id, one refreshes the fan count, one redraws the sign panel. The receivers are registered in
 * `onCreate` and must be unregistered in `onDestroy`.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.gd.ContentActivity;
import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.StarDataActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.adapter.TimeDataAdapter;
import com.solralix.gd.data.Sign;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.ViewData;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.task.SignTask;
import com.solralix.gd.utils.TimeLineUtil;
import com.solralix.widget.CustomItemView;
import com.nostra13.universalimageloader.core.display.BlurBitmapDisplay;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

public class NewBoardFragment extends SquareBaseFragment {

	public static String TAG = "BoardFragment";
	private XListView xListView;

	private TimeDataAdapter adapter;
	private ImageView titleBgImage,titleCircleImage;
	private String circleImageUrl,titleImageUrl;
	private TextView fansNum,signTxt,signStatus,signRank;

	private View sign;
	private WebTab webTab;
	/**
	 * Filled by `TimeLineUtil.groupData` along with the two lists below. Only `leftDatas` is
	 * handed to the adapter.
	 */
	List<Integer> pointDatas = new ArrayList<Integer>();

	ArrayList<ViewData> leftDatas = new ArrayList<ViewData>();
	ArrayList<ViewData> rightDatas = new ArrayList<ViewData>();

	
	/**
	 * `LEFT_DIRECTION` is the value passed to the adapter in `initListViewStyle`.
	 * `RIGHT_DIRECTION` is not used in this class.
	 */
	static final int LEFT_DIRECTION = 0, RIGHT_DIRECTION = 1;

	/**
	 * This fragment both sends this action (after a successful sign) and listens for it
	 * (`signReceiver`), so every open instance redraws its sign panel.
	 */
	public static final String SIGN_ACTION = "com.solralix.gd.signaction";
	
	/**
	 * The fields are set directly on the new instance as well as stored as arguments. `data` must
	 * contain a "webtab" entry, since `onCreate` calls `webTab.getName()` straight away.
	 */
	public static NewBoardFragment newInstance(Bundle data) {
		NewBoardFragment f = new NewBoardFragment();
		f.setArguments(data);
		f.webTab = (WebTab) data.getSerializable("webtab");
		f.circleImageUrl = data.getString("circleImageUrl");
		f.titleImageUrl = data.getString("titleImageUrl");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment does not go through `newInstance`, so its fields start null. They
		// are restored from the saved state only in that case; otherwise the values set by
		// `newInstance` are kept.
		if (savedInstanceState != null&&webTab==null) {
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			circleImageUrl = savedInstanceState.getString("circleImageUrl");
			titleImageUrl = savedInstanceState.getString("titleImageUrl");
			

		}
		// `webTab` must be non-null here. The first page is requested as soon as the fragment is
		// created, before any view exists.
		task = new GetPagesTask(webTab.getName(), "0", true, 20, true);
		task.execute(null,null);
		initImageFetcher(0);
		
		
		// All three receivers are registered on the host activity and are unregistered in
		// `onDestroy`. Adding or removing one must be mirrored there.
		IntentFilter vFilter = new IntentFilter();
		vFilter.addAction("com.solralix.xingji.vertify.finish");
		getActivity().registerReceiver(verifyReceiver, vFilter);
		getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
		getActivity().registerReceiver(signReceiver, new IntentFilter(SIGN_ACTION));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable("webtab", webTab);
			outState.putString("circleImageUrl", circleImageUrl);
			outState.putString("titleImageUrl", titleImageUrl);
		
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_board_frag, null);
		xListView = (XListView) view.findViewById(R.id.list);
		titleBgImage = (ImageView) view.findViewById(R.id.star_title_image);
		titleCircleImage = (ImageView) view.findViewById(R.id.center_img);
		fansNum = (TextView) view.findViewById(R.id.fans_num);
		sign = view.findViewById(R.id.go_sign);
		signTxt = (TextView) view.findViewById(R.id.sign_text);
		signStatus = (TextView) view.findViewById(R.id.sign_status);
		signRank = (TextView) view.findViewById(R.id.sign_num);
		
		
		
		sign.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					public void onClick(View v) {
						// The sign logic lives in the listener handed to `LoginHelper.login`. A
						// user who has already signed is shown the sign list instead of signing
						// again.
						if (SolraLixDragonApp.user.isLoved()) {
							Intent intent = new Intent(getActivity(), UserListAcitvity.class);
							intent.putExtra("from", "sign_list");
							NewBoardFragment.this.startActivity(intent);
							
							
						}else {
							// `signResult` receives the outcome and updates the user and the
							// panel.
							mTask = new SignTask(getActivity(), signResult);
							mTask.executeA(null,null);
						}
						
					}
				});
			}
			
		});
		setSign();
		titleCircleImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), StarDataActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				NewBoardFragment.this.startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				System.gc();
			}
		});
		
		// The fan-count string holds a "$var" placeholder that is replaced with the app-wide
		// count; `fansNumReceiver` repeats this step when the count changes.
		fansNum.setText(getActivity().getString(R.string.fans_num).replace("$var", SolraLixDragonApp.fansNum+""));
		
		Picasso.with(SolraLixDragonApp.app).load(circleImageUrl).placeholder(R.drawable.default_user).into(titleCircleImage);
		
		Picasso.with(SolraLixDragonApp.app).load(titleImageUrl).placeholder(R.drawable.loadingimage).transform(new Transformation() {
			
			// Blurs the downloaded banner. When the blur returns a new bitmap, the source is
			// recycled so only the blurred copy stays in memory. When the same bitmap comes back,
			// it must not be recycled because it is the one returned.
			public Bitmap transform(Bitmap arg0) {
				Bitmap bmp = BlurBitmapDisplay.boxBlurFilter(arg0, 7, 7, 5);
				if (bmp!=arg0) {
					arg0.recycle();
				}
				return bmp;
			}
			
			public String key() {
				return "";
			}
		}).into(titleBgImage);

		initListViewStyle();
		return view;
	}

	private void initListViewStyle() {
		// The adapter keeps the `leftDatas` list object itself. `groupData` refills that same
		// object and then calls `resetData`, so the list must never be replaced by a new instance.
		adapter = new TimeDataAdapter(getActivity(), leftDatas, LEFT_DIRECTION, mImageFetcher);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(adapter);
		xListView.setSelector(android.R.color.transparent);
		xListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible, the
				// list scrolled past its first two rows, and no task running. Example: 25 rows,
				// first visible 3, last visible 24 → a new task starts. Image loading is paused
				// during a fling and resumed when the list is idle.
				if (scrollState == SCROLL_STATE_IDLE) {
					int pos = xListView.getLastVisiblePosition();
					int total = xListView.getCount();
					if (xListView.getFirstVisiblePosition()>1&& pos == total - 1
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
						// The next page is keyed by the id of the last item already in `datas`, in
						// the slot where `onCreate` and `refresh` pass "0".
						task = new GetPagesTask(webTab.getName(), datas.get(
								datas.size() - 1).getId(), false, 20, false);
						task.executeA(null,null);
					}
					mImageFetcher.setPauseWork(false);
				} else {
					if (scrollState == SCROLL_STATE_FLING) {
						mImageFetcher.setPauseWork(true);
					}
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View view,
					int arg2, long arg3) {

				LoginHelper.login(getActivity(),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item is found by the index stored on the row view, not by the click
						// position, because the adapter shows grouped data (leftDatas) rather than
						// datas. Items whose first tag is "饭堂" open the eatery screen.
						if (datas.get(((CustomItemView) view).getIndex()).getTags()[0].equalsIgnoreCase("饭堂")) {
							Intent intent = new Intent(getActivity(),
									EateryContentActivity.class);
							intent.putExtra("slm",
									datas.get(((CustomItemView) view).getIndex()));
							startActivity(intent);
						}else {

							Intent intent = new Intent(getActivity(),
									ContentActivity.class);
							intent.putExtra("slm",
									datas.get(((CustomItemView) view).getIndex()));
							startActivity(intent);
						}
					
						
					}
				});
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Undoes the early-exit flag set in `onPause`, so image tasks run fully again.
		mImageFetcher.setExitTasksEarly(false);
		
	}

	public void onPause() {
		super.onPause();
		// Pause is cleared so image work is not left blocked while it is told to exit early.
		// Pending cache writes are flushed before the fragment leaves the screen.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		// These three calls pair with the registrations in `onCreate`.
		getActivity().unregisterReceiver(verifyReceiver);
		getActivity().unregisterReceiver(fansNumReceiver);
		getActivity().unregisterReceiver(signReceiver);
		// A still-running page task is given the current activity and then cancelled, so it cannot
		// deliver results to this destroyed fragment.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
	}

	
	SignTask mTask;
	/**
	 * Acts only on status 200. The first `setSign` runs before the user fields change. The
	 * broadcast then reaches `signReceiver` (and any other instance), which redraws the panel with
	 * the new day count and rank.
	 */
	SignTask.SignResult signResult = new SignTask.SignResult() {
		
		public void signResult(Sign sign) {
			if (sign.getSignStatus()==200) {
				setSign();
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				SolraLixDragonApp.app.sendBroadcast(new Intent(SIGN_ACTION));
			}
		}
	};
	/**
	 * Rank text follows `user.getLoveRank()`: values outside 1–999 show the fixed "outside 1000"
	 * text, and values inside show the number. Example: rank 0 → fixed text, rank 500 → "500",
	 * rank 1200 → fixed text. The first label and the day count come from the user whichever way
	 * `isLoved` goes.
	 */
	private void setSign() {
		if (SolraLixDragonApp.user.isLoved()) {
			signTxt.setText("已签");
			signStatus.setText(SolraLixDragonApp.user.getLovedays()+"");
			signRank.setText("签到排名:"+SolraLixDragonApp.user.getLoveRank());
			if (SolraLixDragonApp.user.getLoveRank()==0||SolraLixDragonApp.user.getLoveRank()>999) {
				signRank.setText("签到排名:1000名以外");
			}else {
				signRank.setText("签到排名:"+SolraLixDragonApp.user.getLoveRank());
			}
		}else {
			signTxt.setText("签到");
			signStatus.setText(SolraLixDragonApp.user.getLovedays()+"");
			if(SolraLixDragonApp.user.getLoveRank()<1||SolraLixDragonApp.user.getLoveRank()>999){
				signRank.setText("签到排名:1000名以外");
			}else {
				signRank.setText("签到排名:"+SolraLixDragonApp.user.getLoveRank());
			}
		}
	}
	/**
	 * With "flag" true, every item whose id equals "spid" is removed through the iterator, which
	 * avoids a concurrent-modification error. The list is regrouped after each removal.
	 */
	private BroadcastReceiver verifyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context arg0,
				android.content.Intent arg1) {
			boolean flag = arg1.getBooleanExtra("flag", false);
			if (flag) {
				String spid = arg1.getStringExtra("spid");
				Iterator<StarPoint> iter = datas.iterator();
				while (iter.hasNext()) {
					if (iter.next().getId().equals(spid)) {
						iter.remove();
						groupData();
					}
				}
			}
		};
	};
	
	private BroadcastReceiver fansNumReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			fansNum.setText(SolraLixDragonApp.app.getString(R.string.fans_num).replace("$var", SolraLixDragonApp.fansNum+""));
			
		}
	};
	
	private BroadcastReceiver signReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			setSign();
		}
	};
	@Override
	public void updateUI(boolean reload) {
		// Regrouping is the whole update. Nothing else depends on `reload` here.
		groupData();
		if (reload&&getView()!=null) {
		}
	}

	private void groupData() {
		// leftDatas is cleared before regrouping so TimeLineUtil fills it from scratch; rightDatas and
		// pointDatas are not cleared here.
		leftDatas.clear();
		TimeLineUtil.groupData(datas, leftDatas, rightDatas, pointDatas, webTab.getName());
		adapter.resetData(leftDatas);
	}

	@Override
	public void refresh() {
		Log.i(TAG, "tag:" + webTab.getTagtype());
		// Restarts loading from "0" using the three-argument task constructor, replacing whatever
		// task the field held.
		task = new GetPagesTask(webTab.getName(), "0", true);
		task.executeA(null,null);
	}


}
