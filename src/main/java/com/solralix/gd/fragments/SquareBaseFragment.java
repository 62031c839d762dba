/*
 * An abstract fragment base that keeps three lists of StarPoint items and fills them with three
 * background tasks. Each task builds a parameter map and turns it into a URL. If its loadLocalData
 * flag is set, it first reads the cached response and publishes it as progress, then reads from
 * the network and returns that result. UI-thread callbacks merge the items into the shared lists,
 * clearing them first on reload, and notify through updateUI or a listener. A waiting dialog
 * guarded by the app-wide isDialogShow flag covers reloads. GetPagesTask records an access-denied
 * status so that setMenuVisibility can show the toast later.
 */
package com.solralix.gd.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.ListenerTextView;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class SquareBaseFragment extends Fragment implements RefreshInterface {

	/**
	 * Static, so one instance is shared by every fragment of this type.
	 */
	public static ListenerTextView mLisTv;
	/**
	 * Stays null until initImageFetcher runs, which needs an attached fragment because it uses
	 * getActivity().
	 */
	protected ImageFetcher mImageFetcher;
	/**
	 * datas is filled by GetPagesTask, bestdatas by GetBestTask and topPoints by GetTopTask.
	 */
	public ArrayList<StarPoint> datas = new ArrayList<StarPoint>();
	public ArrayList<StarPoint> bestdatas =new ArrayList<StarPoint>();
	public ArrayList<StarPoint> topPoints =new ArrayList<StarPoint>();
	public GetPagesTask task = null;
	public GetBestTask bestTask = null;
	/**
	 * Uses the shared loading drawable as the placeholder.
	 */
	protected void initImageFetcher(int picSize){
		initImageFetcher(picSize,R.drawable.loadingimage);
	}
	
	protected void initImageFetcher(int picSize,int loading_image_src){
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, picSize);
		mImageFetcher.setLoadingImage(loading_image_src);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}

	/**
	 * Only the value 450 is ever written here, by getPages, and it is never reset, so once it is
	 * recorded the toast is repeated each time the fragment becomes visible.
	 */
	private int status = 0;
	private String tagname = "";
	/**
	 * Mirrors the last menu visibility, so a background task knows whether to toast at once or
	 * leave it to setMenuVisibility.
	 */
	private boolean show = false;

	/**
	 * The default does nothing; subclasses override it to redraw from datas.
	 */
	public void updateUI(boolean reload) {
	}

	/** local: the data came from the cache */
	public void updateUI(boolean reload, boolean local) {
		// The default drops the local flag and forwards only reload.
		updateUI(reload);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		show = menuVisible;
		// Replays the no-access toast recorded by getPages when the fragment becomes visible,
		// because the toast may have been skipped while it was hidden.
		if(menuVisible&&status==450){
			// The PID picks which string resource is used, and its "$var" placeholder is replaced
			// by the tab's display name.
			if(Constants.PID.equalsIgnoreCase("32")){
				Intent intent = new Intent("com.solralix.toast");
				intent.putExtra("str", SolraLixDragonApp.app.getString(R.string.noright).replace("$var",tagname));
				SolraLixDragonApp.app.sendBroadcast(intent);
			}else {
				Intent intent = new Intent("com.solralix.toast");
				intent.putExtra("str", SolraLixDragonApp.app.getString(R.string.noright_all).replace("$var",tagname));
				SolraLixDragonApp.app.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public interface OnGettopListener{
		public void onGettop(boolean reload);
	}
	
	public interface OnGetBestListener{
		public void onGetBest(boolean reload);
	}
	
	/**
	 * Loads items for the fixed tag into topPoints and reports each non-empty state to the
	 * listener. Unlike the other tasks, it reads the cache by default.
	 */
	public class GetTopTask extends AsyncTask<Void, ArrayList<StarPoint>, ArrayList<StarPoint>> {
		private Activity act;
		private Dialog waiting;
		private boolean loadLocalData = true;
		private boolean reload = false;
		OnGettopListener listener;

		public GetTopTask(boolean reload,OnGettopListener listener) {
			this.reload = reload;
			this.listener = listener;
		}
		
		public GetTopTask(boolean reload,OnGettopListener listener,boolean loadLocal){
			this.reload = reload;
			this.listener = listener;
			loadLocalData = loadLocal;
		}

		public void setAct(Activity act) {
			this.act = act;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (act != null && !act.isFinishing()) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
		}

		@Override
		protected void onProgressUpdate(ArrayList<StarPoint>... values) {
			super.onProgressUpdate(values);
			// A non-empty cached list is merged at once. An empty one with reload set shows a
			// waiting dialog instead, so the user sees something until the network result arrives.
			if (values[0].size() > 0) {
				if (reload) {
					topPoints.clear();
				}
				topPoints.addAll(values[0]);
				topPoints.setTotal(values[0].getTotal());
			} else {
				if (getActivity() != null && !getActivity().isFinishing())
					if(!SolraLixDragonApp.isDialogShow){
						if(!SquareBaseFragment.this.isDetached()){
							if (reload) {
								waiting = DialogMag.buildDialog2(getActivity(),
										getString(R.string.prompt), getString(R.string.waiting));
								waiting.show();
								SolraLixDragonApp.isDialogShow = true;

								// Resetting the flag on dismiss covers every way the dialog
								// closes, including the user cancelling it.
								waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										SolraLixDragonApp.isDialogShow = false;
									}
								});
							}
						}
					}
			}
			// The listener is skipped while the list is empty, so an empty result with nothing
			// cached gives no callback.
			if (topPoints != null && topPoints.size()>0) {
				listener.onGettop(reload);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<StarPoint> rslt) {
			super.onPostExecute(rslt);
			// Only the dialog dismissal is guarded by the lifecycle checks; the list merge below
			// runs even if the fragment has detached.
			if (getActivity() != null && !getActivity().isFinishing() &&!isDetached()) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
			// With reload set, the list is cleared again, so the fresh items replace the cached
			// ones. Without it, they are appended after the cached items already added during
			// progress.
			if (rslt.size() > 0) {
				if (reload) {
					topPoints.clear();
				}
				topPoints.addAll(rslt);
			}
			if (topPoints != null && topPoints.size()>0) {
				listener.onGettop(reload);
			}
		}

		@Override
		protected ArrayList<StarPoint> doInBackground(Void... voids) {
			// Runs off the UI thread; the lists are only touched in the callbacks.
			return getTops();
		}

		private ArrayList<StarPoint> getTops() {

			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.server.example/api/starline/gettop.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid", Constants.SID);
			// The same size list is sent under four parameter keys.
			String imageFormat = "300-250,300-150,400-200";
			paras.put("pmtfs", imageFormat);
			paras.put("mmtfs", imageFormat);
			paras.put("vmtfs", imageFormat);
			paras.put("mvmtfs", imageFormat);
			paras.put("tag", "饭堂");
			url = ServerStub.buildURL(paras, url);


			JSONObject tempJson;
			ArrayList<StarPoint> temp = new ArrayList<StarPoint>();

			// cached result first, then the fresh one from the server
			if (loadLocalData) {
				// Per the comment above, the (false, true) flags are the cached read and the
				// (true, false) flags are the network read, both for the same URL.
				tempJson = ServerStub.JSONRequest(url, false, true);
				temp = StarPoint.parseJSON(tempJson);
				publishProgress(temp);
			}

			JSONObject json = ServerStub.JSONRequest(url, true, false);
			temp = StarPoint.parseJSON(json);
			return temp;
		}
	}
	
	/**
	 * Loads pages of items for a tag into datas, with 30 items per request unless a size is given.
	 * It skips the cache read unless asked.
	 */
	public class GetPagesTask extends AsyncTask<Void, ArrayList<StarPoint>, ArrayList<StarPoint>> {
		private Activity act;
		private Dialog waiting;
		private int size = 30;
		private boolean loadLocalData = false;
		private String tag,spid;
		private boolean reload = false;

		public GetPagesTask(String tag, String spid,boolean reload) {
			this.tag = tag;
			this.spid = spid;
			this.reload = reload;
		}

		public GetPagesTask(String tag, String spid,boolean reload, int size) {
			this.tag = tag;
			this.spid = spid;
			this.reload = reload;
			this.size = size;
		}
		public GetPagesTask(String tag, String spid,boolean reload, int size,boolean loadLocalDate) {
			this.tag = tag;
			this.spid = spid;
			this.reload = reload;
			this.size = size;
			this.loadLocalData = loadLocalDate;}
		
		public void setAct(Activity act) {
			this.act = act;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (act != null && !act.isFinishing()) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
		}

		@Override
		protected void onProgressUpdate(ArrayList<StarPoint>... values) {
			super.onProgressUpdate(values);
			// Cleared once cached data arrives on the UI thread.
			loadLocalData = false;
			if (values[0].size() > 0) {
				if (reload) {
					datas.clear();
				}
				datas.addAll(values[0]);
				datas.setTotal(values[0].getTotal());
				// Passes true so updateUI knows these items came from the cache.
				updateUI(reload, true);
			} else {
				if (getActivity() != null && !getActivity().isFinishing())
					if(!SolraLixDragonApp.isDialogShow){
						if(!SquareBaseFragment.this.isDetached()){
							if (reload) {
								waiting = DialogMag.buildDialog2(getActivity(),
										getString(R.string.prompt), getString(R.string.waiting));
								waiting.show();
								SolraLixDragonApp.isDialogShow = true;

								waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										SolraLixDragonApp.isDialogShow = false;
									}
								});
							}
						}
					}
			}
		}

		@Override
		protected void onPostExecute(ArrayList<StarPoint> rslt) {
			super.onPostExecute(rslt);
			if (getActivity() != null && !getActivity().isFinishing() ) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
			// An empty network result leaves datas and the UI as they are, so any cached items
			// stay on screen.
			if (rslt.size() > 0) {
				if (reload) {
					datas.clear();
				}
				datas.addAll(rslt);
				datas.setTotal(rslt.getTotal());

				updateUI(reload, false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<StarPoint> doInBackground(Void... voids) {
			return getPages(spid);
		}

		private ArrayList<StarPoint> getPages(String spid) {

			HashMap<String, String> paras = new HashMap<String, String>();
			String url;
			// The fixed tag picks the first endpoint and omits the tag parameter; every other tag
			// uses the second endpoint and sends its tag. tag must be non-null, since
			// equalsIgnoreCase is called on it.
			if (tag.equalsIgnoreCase("饭堂"))
				url = "http://apiv3.server.example/api/starline/getfansp.json";
			else
				url = "http://apiv3.server.example/api/starline/getstarps.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			String imageFormat = "300-250,300-150,400-200";
			paras.put("pmtfs", imageFormat);
			paras.put("mmtfs", imageFormat);
			paras.put("vmtfs", imageFormat);

			paras.put("sid",Constants.SID);
			// String.valueOf turns a null spid into the text "null".
			paras.put("spid", String.valueOf(spid));
			paras.put("size", "" + size);
			if (!tag.equalsIgnoreCase("饭堂")) {
				paras.put("tag", tag);
			}

			// Tablets ask for image type 100, other devices for 1.
			if (SolraLixDragonApp.ispad) {
				paras.put("imagetype", "100");
			} else {
				paras.put("imagetype", "1");
			}
			url = ServerStub.buildURL(paras, url);

			JSONObject tempJson;
			ArrayList<StarPoint> temp = new ArrayList<StarPoint>();

			if (loadLocalData) {
				tempJson = ServerStub.JSONRequest(url, false, true);
				temp = StarPoint.parseJSON(tempJson);
				publishProgress(temp);
			}

			JSONObject json = ServerStub.JSONRequest(url, true, false);
			temp = StarPoint.parseJSON(json);
			// status 450: no access to this tab, show a toast while visible
			if(json!=null){
				int status = json.optInt("status");
				if(status==450){
					WebTab wt = SolraLixDragonApp.tabNameMap.get(tag);
					if(wt!=null){
						SquareBaseFragment.this.status=status;
						SquareBaseFragment.this.tagname=wt.getShowName();
						// Toasts at once only if the fragment is currently shown; otherwise
						// setMenuVisibility sends the same toast when it appears.
						if(show){
							if(Constants.PID.equalsIgnoreCase("32")){
								Intent intent = new Intent("com.solralix.toast");
								intent.putExtra("str", SolraLixDragonApp.app.getString(R.string.noright).replace("$var",tagname));
								SolraLixDragonApp.app.sendBroadcast(intent);
							}else {
								Intent intent = new Intent("com.solralix.toast");
								intent.putExtra("str", SolraLixDragonApp.app.getString(R.string.noright_all).replace("$var",tagname));
								SolraLixDragonApp.app.sendBroadcast(intent);
							}
						}
					}
				}
			}
			return temp;

		}
	}
	
	/**
	 * Loads 10 items for the fixed tag into bestdatas. Unlike the other tasks, it opens its
	 * waiting dialog up front in onPreExecute whenever reload is set, rather than only when the
	 * cache is empty.
	 */
	public class GetBestTask extends AsyncTask<Void, ArrayList<StarPoint>, ArrayList<StarPoint>> {
		private Activity act;
		private Dialog waiting;
		private String spid;
		public boolean loadLocalData = true;
		private boolean reload = false;
		public GetBestTask(String spid,boolean reload,OnGetBestListener listener) {
			this.spid = spid;
			this.reload =reload;
			this.listener =listener;
		}
		
		public GetBestTask(String spid,boolean reload,OnGetBestListener listener,boolean loadLocalDate) {
			this.spid = spid;
			this.reload =reload;
			this.listener =listener;
			this.loadLocalData = loadLocalDate;
		}

		public void setAct(Activity act) {
			this.act = act;
		}
		OnGetBestListener listener;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (act != null && !act.isFinishing()) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
		}

		@Override
		protected void onProgressUpdate(ArrayList<StarPoint>... values) {
			super.onProgressUpdate(values);
			loadLocalData = false;
			// Cached items are appended without clearing, whatever reload is. With reload set,
			// onPostExecute clears them and puts the fresh list in their place.
			if (values[0] != null) {
				bestdatas.addAll(values[0]);
				bestdatas.setTotal(values[0].getTotal());
			}
			// Notifies the listener on every progress step, even when nothing was added.
			if(bestdatas!=null)
				listener.onGetBest(reload);
		}

		@Override
		protected void onPostExecute(ArrayList<StarPoint> rslt) {
			super.onPostExecute(rslt);
			if (getActivity() != null && !getActivity().isFinishing() &&!isDetached()) {
				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
					SolraLixDragonApp.isDialogShow = false;
				}
			}
			// A null parse result keeps the current list, and the listener is still called.
			if(rslt!=null){
				if(reload)
					bestdatas.clear();
				bestdatas.addAll(rslt);
				bestdatas.setTotal(rslt.getTotal());
			}
			if(bestdatas!=null)
				listener.onGetBest(reload);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is shown only for a reload, on a live and attached fragment, and when no
			// other waiting dialog is up.
			if (getActivity() != null && !getActivity().isFinishing() && !SolraLixDragonApp.isDialogShow && !isDetached() && reload) {
				waiting = DialogMag.buildDialog2(getActivity(),
						getString(R.string.prompt), getString(R.string.waiting));
				waiting.show();
				SolraLixDragonApp.isDialogShow = true;
				waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						SolraLixDragonApp.isDialogShow = false;
					}
				});
			}
		}
		
		@Override
		protected ArrayList<StarPoint> doInBackground(Void... voids) {
				return getBest(spid);
		}
		
		private ArrayList<StarPoint> getBest(String spid){
			HashMap<String, String> paras = new HashMap<String, String>();
			String url ="http://apiv3.server.example/api/starline/getbest.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid",Constants.SID);
			paras.put("spid", String.valueOf(spid));
			paras.put("size","10");
			String imageFormat = "300-250,300-150,400-200";
			paras.put("pmtfs",imageFormat);
			paras.put("mmtfs",imageFormat);
			paras.put("vmtfs",imageFormat);
			paras.put("mvmtfs",imageFormat);
			paras.put("tag", "饭堂");
			url = ServerStub.buildURL(paras, url);
			if(loadLocalData){
				JSONObject tempJson = ServerStub.JSONRequest(url, false, true);
				ArrayList<StarPoint> temp = StarPoint.parseJSON(tempJson);
				publishProgress(temp);
			}
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			return StarPoint.parseJSON(json);
		}
	}

}
