/*
 * Shows photo pairs in a pager that cannot be swiped, and moves to the next pair when the phone is
 * shaken or a vote succeeds. PhotoPKTask fetches lists of XFile pairs from the pk endpoint, hands
 * them to PhotoPKAdapter and stores the batch id in PhotoPkItemFragment.batchid for later votes.
 * Both the shake listener and the item pages send the NEXT_STRING broadcast. nextReceiver then
 * advances the pager or, past the last pair, reloads and returns to page 0. The listener
 * unregisters itself on each detected shake and nextReceiver registers it again, so one shake
 * yields one advance.
 */
package com.solralix.gd.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureTopActivity;
import com.solralix.gd.R;
import com.solralix.gd.adapter.PhotoPKAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.NoSlidViewPager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoPKFragment extends SquareBaseFragment{
	NoSlidViewPager pager;
	PhotoPKAdapter adapter;
	PhotoPKTask pkTask;
	ImageFetcher mImageFetcher;
	TextView rankingButton;
	
	private boolean notShowTitle;
	public PhotoPKFragment() {}
	public PhotoPKFragment(Bundle bundle){
		
	}
	ArrayList<ArrayList<XFile>> files = new ArrayList<ArrayList<XFile>>();
	/**
	 * Requires non-null args; a true "title" boolean makes onCreateView hide the title bar.
	 */
	public static PhotoPKFragment newInstance(Bundle args) {
	
		PhotoPKFragment f = new PhotoPKFragment(null);
		f.setArguments(args);
		f.notShowTitle = args.getBoolean("title");
		
		return f;
	}
	
	public static final String NEXT_STRING = "next_pk_photo";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fetcher and the one PhotoPkItemFragment may build for itself both use the "thumbs"
		// cache, with images requested at 350 by 600.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 350, 600);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		
		// Fetched once here; onResume, onStop, the shake handler and nextReceiver all rely on
		// these services.
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}
	@Override
	public void onResume() {
		super.onResume();
		if ( sensorManager != null) {// 注册监听器
			// Any exception from registration is swallowed, leaving the fragment without shake
			// detection rather than failing.
			try {
				sensorManager.registerListener(sensorEventListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_NORMAL);
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if ( sensorManager != null) {// 取消监听器
			// One call removes the listener for every sensor, including a registration
			// nextReceiver may have made.
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_pk, null);
		// title_layout is hidden only when newInstance received a true "title" flag.
		if (notShowTitle) {
			view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		}
		pager = (NoSlidViewPager)view.findViewById(R.id.photo);
		rankingButton = (TextView)view.findViewById(R.id.ranking);
		rankingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PictureTopActivity.class);
				startActivity(intent);
			}
		});
		// On tablets the ranking button and head image fall back to their content size, and the
		// shake hint text is enlarged to 25.
		if (SolraLixDragonApp.ispad) {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rankingButton.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rankingButton.setLayoutParams(params);
			ImageView headView = (ImageView) view.findViewById(R.id.pk_head);
			RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) headView.getLayoutParams();
			params1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			headView.setLayoutParams(params1);
			TextView shakeView = (TextView) view.findViewById(R.id.shake);
			shakeView.setTextSize(25);
		}
		// The adapter starts with the fragment's own files list; the task later replaces its data
		// through setData.
		adapter = new PhotoPKAdapter(getFragmentManager(), files, getActivity(),mImageFetcher);
		pager.setAdapter(adapter);
		// The first load starts as soon as the view exists; doInBackground does not read the two
		// null arguments.
		pkTask = new PhotoPKTask(getActivity());
		pkTask.executeA(new Void[]{null,null});
		// Unregistered in onDestroy, so NEXT_STRING is handled for the whole life of the fragment.
		getActivity().registerReceiver(nextReceiver, new IntentFilter(NEXT_STRING));
		view.findViewById(R.id.ranking).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),PictureTopActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(nextReceiver);
		// Only a task still in RUNNING state is cancelled; a finished or pending one is left as
		// is.
		if (pkTask != null && pkTask.getStatus() == AsyncTask.Status.RUNNING) {
			pkTask.cancel(true);
			pkTask = null;
		}
		if (mImageFetcher != null) {
			
			mImageFetcher.clearCache();
		}
	}

	/**
	 * True until the first task run publishes its preliminary result; after that each run makes
	 * only the second request.
	 */
	boolean fromLocal = true;
	/**
	 * Loads pairs in up to two steps. On the first run, a request with the false/true flags is
	 * parsed and pushed through publishProgress to fill the pager early. A request with the
	 * true/false flags then gives the final result. Each entry of the "pkers" array becomes one
	 * list of XFile through XFile.fileFromJson.
	 */
	class PhotoPKTask extends com.solralix.gd.http.AsyncTask<Void, ArrayList<ArrayList<XFile>> , ArrayList<ArrayList<XFile>> >{
		Context context;
		Dialog dialog;
		public PhotoPKTask(Context context) {
			super();
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected ArrayList<ArrayList<XFile>> doInBackground(Void... params) {
			
			ArrayList<ArrayList<XFile>> lists = new ArrayList<ArrayList<XFile>>();
			HashMap <String , String > paras = new HashMap<String, String>();
			String url = "http://api.example/app/pk/getpkers.json";
			paras.put("appid",Constants.PID);
			paras.put("type", "1");
			paras.put("gsize", "10");
			// The "300-200" size named here is the one PhotoPkItemFragment reads for its image
			// tags and URLs.
			paras.put("pmtfs", "300-150,300-200");
			String requestURL = ServerStub.buildURL(paras, url);
			ArrayList<ArrayList<XFile>> tmplists = new ArrayList<ArrayList<XFile>>();
			if (fromLocal) {
				JSONObject tempJson =  ServerStub.JSONRequest(requestURL, false, true);
				// A missing response or a status other than REQUESTOK leaves tmplists empty, and
				// the empty list is still published.
				if (tempJson != null && tempJson.optInt("status") == Constants.REQUESTOK) {
					tempJson = tempJson.optJSONObject("attachment");
					// Stored in a static field so SubmitPkTask can send it with a vote; the second
					// request overwrites it.
					PhotoPkItemFragment.batchid = tempJson.optInt("batchid");
					JSONArray array = tempJson.optJSONArray("pkers");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							tmplists.add(XFile.fileFromJson(array.optJSONArray(i)));
						}
					}
				}
				publishProgress(tmplists);
				// Cleared on the background thread; every later run of any PhotoPKTask of this
				// fragment skips the first request.
				fromLocal = false;
			}
			JSONObject json =  ServerStub.JSONRequest(requestURL, true, false);
			if (json != null && json.optInt("status") == Constants.REQUESTOK) {
				json = json.optJSONObject("attachment");
				PhotoPkItemFragment.batchid = json.optInt("batchid");
				JSONArray array = json.optJSONArray("pkers");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						lists.add(XFile.fileFromJson(array.optJSONArray(i)));
					}
				}
			}
			
			return lists;
		}
		@Override
		protected void onProgressUpdate(ArrayList<ArrayList<XFile>>... values) {
			super.onProgressUpdate(values);
			// publishProgress passes one list, so this branch replaces the adapter data, even with
			// an empty list.
			if (values != null && values.length > 0) {
				adapter.setData(values[0]);
				adapter.notifyDataSetChanged();
			}else {
				dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt),
						context.getString(R.string.waiting));
				dialog.show();
			}
		}
		@Override
		protected void onPostExecute(ArrayList<ArrayList<XFile>> result) {
			super.onPostExecute(result);
			// Closes the waiting dialog if onProgressUpdate opened one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty or failed final result keeps whatever data the preliminary step or an
			// earlier run put in the adapter.
			if (result != null && result.size() > 0) {
				adapter.setData(result);
				adapter.notifyDataSetChanged();
			}
		}

	}
	BroadcastReceiver nextReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: with three pairs, pages 0 and 1 scroll forward, while on page 2 the list is
			// reloaded and the pager jumps to 0. An empty files list gives a limit of -1, so it
			// always reloads.
			if (pager.getCurrentItem() < (files.size() - 1)) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}else {
				pkTask = new PhotoPKTask(getActivity());
				pkTask.executeA(new Void[]{null,null});
				pager.setCurrentItem(0, true);
			}
			// Re-arms shake detection, which the shake handler switched off when it sent this
			// broadcast.
			sensorManager.registerListener(sensorEventListener,sensorManager.getDefaultSensor
					(Sensor.TYPE_LINEAR_ACCELERATION),SensorManager.SENSOR_DELAY_NORMAL);
		}

	};

	/**
	 * The previous accepted sample's axis values, compared with each new sample to measure how
	 * sharply the motion changed.
	 */
	float last_x = 0;
	float last_y = 0;
	float last_z = 0;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION ) {
				// Samples closer than 100 ms to the last accepted one are ignored. The first
				// sample measures from lastUpdate 0, so diffTime is huge and tmp is near zero;
				// that sample only seeds last_x, last_y and last_z.
				long curTime = System.currentTimeMillis();
				if ((curTime - lastUpdate) > 100) {
					long diffTime = (curTime - lastUpdate);
					lastUpdate = curTime;
					x = event.values[0];
					y = event.values[1];
					z = event.values[2];
					// Only the change in the sum of the three axes counts. Example: a sum moving
					// from 0.5 to 10.5 over 100 ms gives 10 / 100 * 10000 = 1000, above 900, so it
					// counts as a shake. A change of 9 or less over 100 ms does not.
					float tmplength = Math.abs(x + y + z - last_x - last_y - last_z);
					float tmp = tmplength / diffTime * 10000; // 加速度变化
					if (tmp > 900) {
						// After a 300 ms vibration the broadcast goes out through the application
						// context. The listener is then removed so one shake triggers one advance
						// until nextReceiver registers it again.
						vibrator.vibrate(300);
						SolraLixDragonApp.app.sendBroadcast(new Intent(NEXT_STRING));
						// 注销监听。
						sensorManager.unregisterListener(sensorEventListener);
					}
					last_x = x;
					last_y =y;
					last_z =z;
				}
			}
			
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	float  x;
	float  y;
	float  z;

	/**
	 * Time in milliseconds of the last sample accepted by the 100 ms throttle; 0 until the first
	 * one.
	 */
	long lastUpdate = 0;
	@Override
	public void updateUI(boolean reload) {
		
	}
	@Override
	public void refresh() {
		// Starts a fresh load; once the first run has finished its preliminary step, only the
		// second request is made.
		pkTask = new PhotoPKTask(getActivity());
		pkTask.executeA(new Void[]{null,null});
	}
}
