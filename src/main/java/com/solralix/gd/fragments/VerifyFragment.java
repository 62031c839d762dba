/*
 * Shows a timeline of StarPoint items under a header with title images, a fan count and a sign-in
 * button. GetVerifyTask fetches pages from the server in the background and merges them into
 * datas. updateUI then groups datas through TimeLineUtil into leftDatas, which the TimeDataAdapter
 * displays. Clicking an item opens a review or content screen, and an item is dropped when a
 * review returns RESULT_OK or a verify-finish broadcast names its id. Three receivers registered
 * in onCreate and unregistered in onDestroy keep the list, fan count and sign views current.
 */
package com.solralix.gd.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.ReviewsActivity;
import com.solralix.gd.StarDataActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.adapter.TimeDataAdapter;
import com.solralix.gd.data.Sign;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.ViewData;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.SignTask;
import com.solralix.gd.utils.TimeLineUtil;
import com.solralix.widget.CustomItemView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class VerifyFragment extends Fragment implements RefreshInterface{
	public static final String SIGN_ACTION="com.solralix.gd.signaction";
    /**
     * ArrayList here is com.solralix.gd.entity.ArrayList from the imports, not java.util's. datas
     * holds every loaded StarPoint in server order; leftDatas is rebuilt from it by updateUI and
     * is what the adapter shows.
     */
    public ArrayList<StarPoint> datas=new ArrayList<StarPoint>();
    List<Integer> pointDatas=new ArrayList<Integer>();
    static final int LEFT_DIRECTION=0;
    static final int RIGHT_DIRECTION=1;
    ArrayList<ViewData> leftDatas=new ArrayList<ViewData>();
    ArrayList<ViewData> rightDatas=new ArrayList<ViewData>();
    private WebTab webTab;
    private XListView xListView;
    private String circleImageUrl;
    private String titleImageUrl;
    private ImageView titleBgImage;
    private ImageView titleCircleImage;
    private TextView fansNum;
    private TimeDataAdapter adapter;
    protected ImageFetcher mImageFetcher;
    /**
     * Static, so shared by all VerifyFragment instances; -1 means no item awaits removal after a
     * review.
     */
    static int actionIndex=-1;
    ViewGroup header;
    GetVerifyTask task;
    private View sign;
    private TextView signTxt;
    private TextView signStatus;
    private TextView signRank;
    SignTask mTask;
    /**
     * Expects "webtab", "circleImageUrl" and "titleImageUrl" in the bundle. The fields are set
     * directly on the new instance, and onCreate calls webTab.getName(), so webTab must be
     * present.
     */
    public static VerifyFragment newInstance(Bundle bundle){
    	VerifyFragment verifyFragment=new VerifyFragment();
    	verifyFragment.webTab=(WebTab) bundle.getSerializable("webtab");
    	verifyFragment.circleImageUrl=bundle.getString("circleImageUrl");
    	verifyFragment.titleImageUrl=bundle.getString("titleImageUrl");
		return verifyFragment;
    }
    protected void initImageFetcher(int picSize) {
    	initImageFetcher(picSize,R.drawable.loadingimage);
	}
    
    /**
     * Both overloads build a fetcher at the given image size with the "thumbs" cache; the
     * one-argument form uses loadingimage as the placeholder.
     */
    protected void initImageFetcher(int picSize,int loading_image_src) {
		this.mImageFetcher = new ImageFetcher(SolraLixDragonApp.app,picSize);
		this.mImageFetcher.setLoadingImage(loading_image_src);
		this.mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageFetcher(200);
		IntentFilter vFilter = new IntentFilter();
        vFilter.addAction("com.solralix.xingji.vertify.finish");
        getActivity().registerReceiver(verifyReceiver, vFilter);
        getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
        getActivity().registerReceiver(signReceiver, new IntentFilter("com.solralix.gd.signaction"));
		// First page: spid "0" and reload true, which appends to the still-empty datas.
		task=new GetVerifyTask(webTab.getName(),"0",true);
		task.executeA(null,null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.new_board_frag,null);
		xListView=(XListView)view.findViewById(R.id.list);
	    titleBgImage=(ImageView) view.findViewById(R.id.star_title_image);
	    titleCircleImage=(ImageView) view.findViewById(R.id.center_img);
	    fansNum=(TextView) view.findViewById(R.id.fans_num);
	    sign=view.findViewById(R.id.go_sign);
	    signTxt=(TextView) view.findViewById(R.id.sign_text);
	    signStatus=(TextView) view.findViewById(R.id.sign_status);
	    signRank=(TextView) view.findViewById(R.id.sign_num);
	    sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// already signed: show the sign list, otherwise sign now
						if(SolraLixDragonApp.user.isLoved()){
							Intent intent=new Intent(VerifyFragment.this.getActivity(),UserListAcitvity.class);
							intent.putExtra("from", "sign_list");
							startActivity(intent);
						}else{
							// SignTask reports back through signResult below.
							mTask=new SignTask(VerifyFragment.this.getActivity(), signResult);
								mTask.executeA(null,null);
						}
					}
				});
			}
		});
	    
	   // Fills the sign views from the current user before any sign broadcast arrives.
	   setSign();
	    titleCircleImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   // Opens StarDataActivity with CLEAR_TOP and a slide-in transition.
			   Intent it = new Intent(getActivity(), StarDataActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();
			}
		});
	    
	    // The fans_num string's "$var" placeholder is replaced with the app-wide fan count;
	    // fansNumReceiver repeats this on each fans broadcast.
	    fansNum.setText(getActivity().getString(R.string.fans_num).replace("$var", SolraLixDragonApp.fansNum+""));
	    Picasso.with(SolraLixDragonApp.app).load(circleImageUrl).placeholder(R.drawable.default_user).into(titleCircleImage);
	    Picasso.with(SolraLixDragonApp.app).load(titleImageUrl).placeholder(R.drawable.loadingimage).into(titleBgImage);
	    initListViewStyle();
		return view;
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}
	
	private void initListViewStyle() {
		// The adapter is built on leftDatas with LEFT_DIRECTION, and updateUI later hands it the
		// regrouped list through resetData. Pull-to-load and pull-to-refresh are both off, so
		// paging relies on the scroll listener below.
		adapter = new TimeDataAdapter(getActivity(), leftDatas, LEFT_DIRECTION,mImageFetcher);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(adapter);
		xListView.setSelector(android.R.color.transparent);
		xListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int pos = xListView.getLastVisiblePosition();
					int total = xListView.getCount();
					int first=xListView.getFirstVisiblePosition();
					// load the next page once the end of the list is reached
					if(first>1&&pos==total-1&&task.getStatus()!=AsyncTask.Status.RUNNING){
						task=new GetVerifyTask(webTab.getName(),datas.get(datas.size()-1).getId(),true);
						task.executeA(null,null);
					}
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final PLA_AdapterView<?> parent, final View view, final int position, long id) {
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
							// Users with rcode 1999 open the review screen for a result;
							// actionIndex records which item to remove if the review returns
							// RESULT_OK.
							if(SolraLixDragonApp.user.getRcode()==1999){
								Intent intent=new Intent(getActivity(),ReviewsActivity.class);
								// The index comes from getIndex() on the clicked CustomItemView,
								// not the list position, and it indexes datas.
								intent.putExtra("slm", datas.get(((CustomItemView)view).getIndex()));
								actionIndex=((CustomItemView)view).getIndex();
								// Request code 100 is the one matched in onActivityResult.
								startActivityForResult(intent,100);
							}else{
							Intent intent=new Intent(getActivity(),ContentActivity.class);
							intent.putExtra("slm", datas.get(((CustomItemView)view).getIndex()));
							startActivity(intent);
							}
							}
						});
					}
		});
	}
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * mImageFetcher is created in onCreate, so it exists here without a null check. Pending
	 * fetches exit early and the cache is flushed until onResume.
	 */
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		// Unregisters the three receivers registered in onCreate; each must stay paired with its
		// registration.
		getActivity().unregisterReceiver(verifyReceiver);
		getActivity().unregisterReceiver(fansNumReceiver);
		getActivity().unregisterReceiver(signReceiver);
	}
	/**
	 * With reload true, results are appended to datas; with false, datas is cleared first. A
	 * result with no items changes nothing, so datas is not cleared then either.
	 */
	class GetVerifyTask extends com.solralix.gd.http.AsyncTask<Void,ArrayList<StarPoint>,ArrayList<StarPoint>>{
		private String spid;
		private  boolean reload;
		private Dialog waiting;
		GetVerifyTask(String tag,String spid,boolean reload){
			this.reload=reload;
			this.spid=spid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(ArrayList<StarPoint> result) {
			super.onPostExecute(result);
			if(!VerifyFragment.this.isDetached()){
			if(waiting!=null&&waiting.isShowing()){
				waiting.dismiss();
			}
			}
			if(result.size()>0){
				if(!reload){
					datas.clear();
				}
				datas.addAll(result);
				
			}
			// updateUI runs only when datas has items; an empty datas leaves the timeline as it
			// was.
			if(datas!=null&&datas.size()>0){
				updateUI();
			}
		}
		@Override
		protected ArrayList<StarPoint> doInBackground(Void... params) {
			HashMap<String, String> paras=new HashMap<String, String>();
			// Requests one page of up to 30 items after spid, which is "0" for the first page.
			// imagetype depends on whether the app runs on a pad.
			String url="http://api.service.example/imanager/starline/getmsps.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("type", String.valueOf(0));
			paras.put("status", String.valueOf(0));
			paras.put("pmtfs", "300-250");
			paras.put("mmtfs", "300-250");
			paras.put("vmtfs", "300-250");
			paras.put("mvmtfs", "300-250");
			paras.put("psize", "1");
			paras.put("msize", "1");
			paras.put("vsize", "1");
			paras.put("mvsize", "1");
			paras.put("tag", "");
			paras.put("sid", Constants.SID);
			paras.put("spid", spid);
			paras.put("size", "30");
			if (SolraLixDragonApp.ispad) {
				paras.put("imagetype", "100");
			}else{
				paras.put("imagetype", "1");
			}
			JSONObject json=ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			// StarPoint.parseJSON turns the response into the list that onPostExecute merges.
			return StarPoint.parseJSON(json);
			
		}
	}
  private BroadcastReceiver verifyReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with flag true remove anything. Every item whose id equals spid is
			// removed through the iterator, which avoids a ConcurrentModificationException. Each
			// match regroups the timeline and clears actionIndex, so onActivityResult does not
			// remove a second item.
			boolean flag = intent.getBooleanExtra("flag", false);
			if (flag){
				// drop the verified item from the list
				String spid = intent.getStringExtra("spid");
				for(Iterator<StarPoint> iter=datas.iterator();iter.hasNext();){
					if(iter.next().getId().equals(spid)){
						iter.remove();
						updateUI();
						actionIndex=-1;
					}
				}
			}
		}
	};
	
	/**
	 * leftDatas is cleared before grouping so TimeLineUtil rebuilds it from datas. The adapter is then
	 * given the new list.
	 */
	private void updateUI(){
		leftDatas.clear();
		TimeLineUtil.groupData(datas, leftDatas, rightDatas, pointDatas,webTab.getName());
		adapter.resetData(leftDatas);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Removes the reviewed item by the index saved before the activity started, unless the
		// delete broadcast has already removed it.
		if(requestCode==100&&resultCode==Activity.RESULT_OK&&actionIndex!=-1){
			// For example, reviewing the item with index 4 removes datas[4], regroups the timeline
			// and resets actionIndex.
			datas.remove(actionIndex);
			updateUI();
			actionIndex=-1;
		}
	}
	private BroadcastReceiver fansNumReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			fansNum.setText(SolraLixDragonApp.app.getString(R.string.fans_num).replace("$var", SolraLixDragonApp.fansNum+""));
		}
	};
	
	/**
	 * Status 200 counts as success. setSign runs before the user fields are updated, but the
	 * SIGN_ACTION broadcast reaches signReceiver, which calls setSign again with the new state.
	 */
	SignTask.SignResult signResult=new SignTask.SignResult() {
		
		@Override
		public void signResult(Sign sign) {
			if(sign.getSignStatus()==200){
				setSign();
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				SolraLixDragonApp.app.sendBroadcast(new Intent(SIGN_ACTION));
			}
		}
	};
	private BroadcastReceiver signReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			setSign();
		}
	};
	
	/**
	 * Both branches show the day count and rank the same way; only the label differs by whether
	 * the user has signed.
	 */
	private void setSign(){
		if(SolraLixDragonApp.user.isLoved()){
			signTxt.setText("已签");
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			signRank.setText("签到排名:"+SolraLixDragonApp.user.getLoveRank());
		}else{
			signTxt.setText("签到");
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			signRank.setText("签到排名:"+SolraLixDragonApp.user.getLoveRank());
		}
	}
	

	/**
	 * Called through RefreshInterface; reload false makes the next non-empty result replace datas
	 * instead of appending.
	 */
	public void refresh() {
		task=new GetVerifyTask(webTab.getName(),"0",false);
		task.executeA(null,null);
	}

}
