/*
 * Shows a Weibo user's timeline as a paged list under a profile header. GetDataTask fetches one
 * page of statuses from the user_timeline endpoint in the background, parseWeibo turns the JSON
 * into WeiboEntity objects, and onPostExecute adds them to weiboData and fills the header from the
 * first entry's user. The first load in onCreate, the scroll listener that asks for the next page
 * at the list's end, and refresh(), which restarts at page 1, all share the currPage counter.
 * onPostExecute writes into the list and header views that onCreateView builds.
 */
package com.solralix.gd.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.WeiboContentActivity;
import com.solralix.gd.adapter.WeiBoAdapter;
import com.solralix.gd.entity.WeiboEntity;
import com.taldador.utils.ConfigUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFragment extends Fragment implements RefreshInterface{
    /**
     * The screen name is passed to each task but never sent in the request; only the uid from
     * SolraLixDragonApp.STARSINAUID selects the timeline.
     */
    public static String weiBoName = "\u8bb8\u5d69";
    public static String weiboId = "1251000504";
    /**
     * Page size, sent as the count parameter of each request.
     */
    public static String weiboCount= "10";
    private ImageView imageIcon, imageFrame, imageVertify;
    private TextView screenName, followedCount, friendsCount;
    /**
     * Backing list handed to WeiBoAdapter; onPostExecute changes it and then calls
     * notifyDataSetChanged.
     */
    private List<WeiboEntity> weiboData=new ArrayList<WeiboEntity>();
    private ListView mlistview;
    WeiBoAdapter wAdapter;
    String resultString = "";
    /**
     * Last page requested. It starts at 1, the scroll listener pre-increments it, refresh() resets
     * it, and a failed load decrements it again.
     */
    int currPage = 1;
    String jsonString = "";
    
    /**
     * Most recent load. The scroll listener checks its status so that scrolling never starts a
     * load while this one runs, and onDestroyView cancels it.
     */
    GetDataTask task;
    
    /**
     * Unscaled icon size and margin read from the layout the first time fitLayout runs on a pad; 0
     * means not yet captured.
     */
    private int averImageSize = 0;
    private int averMargin = 0;
    
    /**
     * The bundle is ignored; the fragment takes no arguments.
     */
    public static WeiboFragment newInstance(Bundle bundle){
    	return new WeiboFragment();
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested here, before any view exists.
		task = new GetDataTask(SolraLixDragonApp.STARSINAUID, weiBoName, weiboCount, String.valueOf(currPage), false);
		task.execute(null, null);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.weibo, null);
    	View header = getActivity().getLayoutInflater().inflate(R.layout.wei_bo_header, null);
    	imageIcon = (ImageView) header.findViewById(R.id.wei_bo_title_img);
		imageFrame = (ImageView) header.findViewById(R.id.wei_bo_title_frame);
		imageVertify = (ImageView) header.findViewById(R.id.wei_bo_vertify);
		screenName = (TextView) header.findViewById(R.id.wei_bo_screen_name);
		followedCount = (TextView) header.findViewById(R.id.followed_count);
		friendsCount = (TextView) header.findViewById(R.id.friends_count);
    	mlistview = (ListView) view.findViewById(R.id.wei_bo_list);
    	// The header is added before setAdapter, which older ListView versions require. It becomes
    	// list position 0, so rows are offset by getHeaderViewsCount().
    	mlistview.addHeaderView(header);
    	wAdapter = new WeiBoAdapter(getActivity(), weiboData, mlistview);
    	mlistview.setAdapter(wAdapter);
    	mlistview.setDivider(null);
    	mlistview.setDividerHeight(0);
    	mlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					
					//判断是否滚动到底部
					int pos = mlistview.getLastVisiblePosition();
					int total = mlistview.getCount();
					// Loads more only when the header and first row have scrolled off, the last
					// position is on screen and no load is running. Example: a header plus 10 rows
					// gives getCount() 11, so the load fires when getLastVisiblePosition() is 10.
					if (mlistview.getFirstVisiblePosition() > 1 && pos == total-1
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
						// The pre-increment makes the task carry the new page number, for example
						// 2 after the first page, which onPostExecute later compares with
						// currPage.
						task = new GetDataTask(SolraLixDragonApp.STARSINAUID, weiBoName, weiboCount, String.valueOf(++currPage), false);
						task.execute(null, null);
					}
				}
			}
		});
    	mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Taps on the header are ignored. A row's adapter index is its list position minus
				// the header count; for example, position 3 with one header is item 2.
				if (position>=mlistview.getHeaderViewsCount()) {
					// The listener given to loginOne opens WeiboContentActivity with the tapped
					// entity under the extra key "weiboEntity".
					LoginHelper.loginOne(getActivity(), 0, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), WeiboContentActivity.class);
							intent.putExtra("weiboEntity", wAdapter.getItem(position-mlistview.getHeaderViewsCount()));
							getActivity().startActivity(intent);
						}
					}, null);
					
				}
			}
		});
    	fitLayout();
    	return view;
	}
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled AsyncTask skips onPostExecute, so this load will not write into views being
		// torn down.
		if (task!=null&&task.getStatus()==AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}



    private void fitLayout() {
    	if (SolraLixDragonApp.ispad) {
    		// These casts hold only while the list's parent is a LinearLayout and the icon's
    		// parent is a RelativeLayout; any other parent throws ClassCastException.
    		LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) mlistview.getLayoutParams();
            flp.leftMargin = 50;
            flp.rightMargin = 50;
            mlistview.setLayoutParams(flp);
            
    		RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
    		// Base values are captured once and kept across view recreation, so scaling starts
    		// from the layout's own size and not from a scaled one.
    		if (averImageSize == 0||averMargin == 0) {
    			averImageSize = rlp.width;
    			averMargin = rlp.leftMargin;
			}
    		// Example: an 80 px icon with a 10 px margin and auto_fit_scale 1.5 becomes 120 by 120
    		// px with 15 px left and top margins; the int cast drops fractions.
    		rlp.width = (int) (averImageSize*SolraLixDragonApp.auto_fit_scale);
    		rlp.height = (int) (averImageSize*SolraLixDragonApp.auto_fit_scale);
    		rlp.leftMargin = (int) (averMargin*SolraLixDragonApp.auto_fit_scale);
    		rlp.topMargin = (int) (averMargin*SolraLixDragonApp.auto_fit_scale);
    		imageIcon.setLayoutParams(rlp);
    		// The frame gets the same LayoutParams object, so it keeps the icon's size and
    		// margins.
    		imageFrame.setLayoutParams(rlp);
		}
	}

	/**
     * http返回的对象转换
     * @param jsonText
     * @return
     */
	private List<WeiboEntity> parseWeibo(String jsonText) {
        // Malformed JSON or a missing statuses array yields an empty list, not null.
        List<WeiboEntity> temp = new ArrayList<WeiboEntity>();
        try {
            JSONObject json = new JSONObject(jsonText);
            if (json != null) {
                JSONArray weibos = json.optJSONArray("statuses");
                if (weibos != null) {
                    for(int i=0; i<weibos.length(); i++) {
                        WeiboEntity wb = new WeiboEntity();
                        // optJSONObject gives null for an entry that is not an object, and
                        // fillThis receives that null.
                        JSONObject jsonItem = weibos.optJSONObject(i);
                        wb.fillThis(jsonItem);
		                    temp.add(wb);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    
    /***
     * 网络请求
     */
    private class GetDataTask extends AsyncTask<Void, List<WeiboEntity>, List<WeiboEntity>> {

        String searchScreenName;
        String count;
        String page;
        String searchUid;
        boolean refresh;
        private Dialog waiting;
        public GetDataTask(String uid, String screenName, String count, String page, boolean refresh) {
            this.searchScreenName = screenName;
            this.count = count;
            this.page = page;
            this.searchUid = uid;
            this.refresh = refresh;
        }

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
        protected List<WeiboEntity> doInBackground(Void... params) {
            
            List<WeiboEntity> list = null;
            // The Sina configuration is initialised on every load, before the app key is read for
            // the source parameter.
            ConfigUtil.getInstance().initSinaData();
            try {
    			WeiboParameters params2 = new WeiboParameters();
                params2.add("uid", searchUid);
                params2.add("source", ConfigUtil.getInstance().getAppKey());
                params2.add("count", this.count);
                params2.add("page", this.page);
                
    			String url = "https://api.weibo.com/2/statuses/user_timeline.json";
    			String rlt = HttpManager.openUrl(url,"GET",params2, params2.getValue("pic"));
    			list = new ArrayList<WeiboEntity>();
    			// On a WeiboException list stays null; onPostExecute then gives back the page it asked for.
    			list = parseWeibo(rlt);
    		} catch (WeiboException e) {
    			e.printStackTrace();
    		}
            return list;
        }
        
        @Override
        protected void onPostExecute(List<WeiboEntity> result) {
            super.onPostExecute(result);
            if (!isDetached()&&waiting!=null&&waiting.isShowing()) {
    			waiting.dismiss();
			}
            // A failed load gives its page back, so the next scroll asks for the same page again.
            if (result == null && !refresh && String.valueOf(currPage).equals(page)) {
            	currPage--;
            }
            // Only a non-empty result changes the list. An empty page, including one from
            // unparseable JSON, leaves currPage advanced.
            if (result!=null&&result.size()>0) {
            	// On refresh the old rows are dropped first, so page 1 replaces the list; other
            	// pages are appended.
            	if (refresh) {
            		weiboData.clear();
				}
            	weiboData.addAll(result);
            	// The header follows the user of the first stored status, so appended pages leave
            	// it unchanged.
            	if (weiboData.get(0).getUser().isVerified()) {
					imageVertify.setVisibility(View.VISIBLE);
				}else {
					imageVertify.setVisibility(View.GONE);
				}
            	screenName.setText(weiboData.get(0).getUser().getScreenName());
				followedCount.setText(getActivity().getResources().getString(R.string.fans)+String.valueOf(weiboData.get(0).getUser().getFollowersCount()));
				friendsCount.setText(getActivity().getResources().getString(R.string.friends)+String.valueOf(weiboData.get(0).getUser().getFriendsCount()));
				SolraLixDragonApp.imageLoader.displayImage(weiboData.get(0).getUser().getAvatarLargeUrl(), imageIcon, SolraLixDragonApp.options);
            	wAdapter.notifyDataSetChanged();
            	if (refresh) {
            		mlistview.setSelection(0);
				}
            	
			}else {
				// Reached both for a failed load and for an empty page.
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
			}
        }
    }


	@Override
	public void refresh() {
		// Restarts at page 1. The refresh flag makes onPostExecute clear the list and skip the
		// page give-back.
		currPage = 1;
		 task = new GetDataTask(SolraLixDragonApp.STARSINAUID, weiBoName, weiboCount, String.valueOf(currPage), true);
		task.execute(null, null);
		
	}
}
