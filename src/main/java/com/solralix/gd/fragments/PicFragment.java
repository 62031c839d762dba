/*
 * Shows a paged two-column grid of picture sets for the tab passed in through newInstance, loading
 * thumbnails through an inherited image fetcher. Pages come from GetPagesTask: the first page is
 * requested in onCreate, and later pages are requested from onScrollStateChanged when the grid
 * stops on its last cell. The task field, the datas list and mImageFetcher are shared with the
 * superclass. updateUI and onResume redraw the adapter after data changes, and the fetcher is
 * paused, resumed and closed along with the fragment lifecycle and scrolling.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDetailListActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.FontSizeUtil;

import java.util.List;

public class PicFragment extends SquareBaseFragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private GridView picGrid;
	private WebTab webTab;
	/**
	 * Start key for the first page, passed to every first-page and refresh request; later pages
	 * use the id of the last loaded item instead.
	 */
	private String spid="0";
    public static final String TAG="PicFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The fetcher must exist before onCreateView binds the adapter, because getView and
    	// onPause use it without a null check.
    	initImageFetcher(0);
    	if(savedInstanceState!=null){
    		// After recreation the tab comes from the saved state; otherwise it is the one
    		// newInstance read from the arguments.
    		webTab=(WebTab) savedInstanceState.getSerializable("webtab");
    		task = new GetPagesTask(webTab.getName(), spid, true,20, true);
    		task.executeA(null, null);
    	}else{
    		task = new GetPagesTask(webTab.getName(), spid, true,20, true);
    		task.executeA(null, null);
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if(outState!=null){
    		// Saved so that onCreate can rebuild webTab after the process or fragment is
    		// recreated, when the newInstance assignment no longer happens.
    		outState.putSerializable("webtab", webTab);
    	}
    }
    
    public static PicFragment newInstance(Bundle args) {
	    PicFragment f = new PicFragment();
	    f.setArguments(args);
	    // Read here, not in onCreate, so webTab is set before onCreate calls webTab.getName() on a
	    // fresh instance.
	    f.webTab=(WebTab) args.getSerializable("webtab");
	    return f;
	}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.pic_frag, null);
    	picGrid=(GridView) view.findViewById(R.id.pic_grid);
    	// Half the screen width gives two columns per row.
    	picGrid.setColumnWidth(SolraLixDragonApp.screenwidth/2);
    	picGrid.setAdapter(new PicAdapter());
    	picGrid.setOnItemClickListener(this);
    	picGrid.setOnScrollListener(this);
    	return view;
    }
    
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Clears any pause left over from a fling so that pending work can run to its early exit
    	// instead of staying blocked.
    	mImageFetcher.setPauseWork(false);
    	mImageFetcher.setExitTasksEarly(true);
    	mImageFetcher.flushCache();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Lets image loads run again and redraws the cells so that images dropped while paused are
    	// requested again.
    	mImageFetcher.setExitTasksEarly(false);
    	((PicAdapter)picGrid.getAdapter()).notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	Intent intent = new Intent(getActivity(),PictureDetailListActivity.class);
    	// The tapped item is passed whole as the "slm" extra; position indexes datas directly,
    	// because getItemId is the position.
    	intent.putExtra("slm",  datas.get(position));
    	startActivity(intent);
    }
    
    /**
     * Binds each entry of datas to a pic_item cell, reusing the recycled convertView when there is
     * one.
     */
    class PicAdapter extends BaseAdapter{
    	
		@Override
		public int getCount() {
			return datas==null?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.pic_item, null);
			}
			ImageView iv=(ImageView) convertView.findViewById(R.id.pic_item_img);
			TextView titleView=(TextView) convertView.findViewById(R.id.pic_item_info);
			TextView countView=(TextView) convertView.findViewById(R.id.img_count);
			ImageView ivFrame=(ImageView) convertView.findViewById(R.id.pic_item_frame);
			ImageView gifView=(ImageView) convertView.findViewById(R.id.pic_gif);
			FrameLayout.LayoutParams fl=(FrameLayout.LayoutParams) iv.getLayoutParams();
			if(fl!=null){
				// Both the image and its frame overlay get the bitmap size from the shared
				// options, so they stay aligned.
				fl.width=SolraLixDragonApp.bOptions1.getWidth();
				fl.height=SolraLixDragonApp.bOptions1.getHeight();
				iv.setLayoutParams(fl);
				ivFrame.setLayoutParams(fl);
			}
			// Visibility is set in both branches because recycled cells keep the state of the item
			// they showed before.
			if(datas.get(position).getPhotos().size()>0 && datas.get(position).getPhotos().get(0).getSuffix().equalsIgnoreCase("gif")){
				gifView.setVisibility(View.VISIBLE);
			}else{
				gifView.setVisibility(View.GONE);
			}
			titleView.setText(datas.get(position).getTitle());
			countView.setText(String.valueOf(datas.get(position).getCount())+"p");
			FrameLayout.LayoutParams flTv=(FrameLayout.LayoutParams) countView.getLayoutParams();
			// Margins scale with the height factor; for example, with fit_h_value 1.5 the bottom
			// margin is (int)25.5 = 25 px and the right margin is 21 px.
			flTv.bottomMargin=(int)(17*SolraLixDragonApp.fit_h_value);
			flTv.rightMargin=(int)(14*SolraLixDragonApp.fit_h_value);
			countView.setLayoutParams(flTv);
			List<XFile> xfiles=datas.get(position).getPhotos();
			if(xfiles.size()>0){
				// The placeholder goes in before the async load so a recycled cell does not
				// briefly show the previous item's picture.
				iv.setImageResource(R.drawable.loadingimage);
				mImageFetcher.loadImage(xfiles.get(0).getPicUrl("300-250"), iv);
			}
			FontSizeUtil.setTimeLineFontSize(titleView, 18);
			FontSizeUtil.setFontSize(countView);
			return convertView;
		}
    	
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// During a fling, image work is paused so scrolling is not slowed down by decoding.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mImageFetcher.setPauseWork(true);
		} else {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// load the next page once the last item is visible
				int pos=picGrid.getLastVisiblePosition();
				int total=picGrid.getCount();
				// With 20 loaded items, the last visible position 19 equals count - 1, so the next
				// page is requested after the id of datas[19].
				if(pos==total-1){
					// Skipping while a task runs avoids requesting the same page twice, and an
					// empty list has no last id to page from.
					if(task.getStatus() != AsyncTask.Status.RUNNING&&datas.size()>0){
						task = new GetPagesTask(webTab.getName(),datas.get(datas.size()-1).getId(),false);
						task.executeA(null,null);
					}
				}
			}
			// Reached for both idle and touch-scroll states, so loading resumes as soon as the
			// fling ends.
			mImageFetcher.setPauseWork(false);
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// A running page request is cancelled so that its result does not arrive after the
    	// fragment is gone.
    	if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
    		task.setAct(getActivity());
    		task.cancel(true);
    		task=null;
    	}
		// The cache is closed before it is cleared, ending the fetcher's use for this fragment.
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
    }

	@Override
	public void updateUI(boolean reload) {
		((PicAdapter)picGrid.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		// Reloads from the first page, using the same arguments as onCreate.
		Log.i(TAG,"tag:"+webTab.getTagtype());
		task = new GetPagesTask(webTab.getName(), spid, true,20, true);
		task.execute(null, null);
	}
	
}
