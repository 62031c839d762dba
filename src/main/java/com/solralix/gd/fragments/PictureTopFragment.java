/*
 * Shows one ranking batch of pictures for the start position given in the "date" argument.
 * onCreateView creates the list adapter and starts GetPicTopTask, which shows a wait dialog,
 * requests the ranking in the background and parses it with parseJson. It then hands the first
 * batch's entries to the adapter, or shows the no-data text when nothing came back.
 */
package com.solralix.gd.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.TopPicAdapter;
import com.solralix.gd.entity.PicturePKInfo;
import com.solralix.gd.entity.PicturePKer;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTopFragment extends Fragment {

	private ListView picTopListView;
	private TextView noDataTextView;
	private List<PicturePKer> showPictures = new ArrayList<PicturePKer>();
	/**
	 * Start offset sent to the server as "rbacstart"; it is read from the "date" argument in both
	 * newInstance and onCreate so it survives recreation.
	 */
	private int startLoc ;
	public static final int SPLASH_PK_TYPE = 1;
	/**
	 * Sent as "rbacsize" to request a single batch, which matches onPostExecute reading only the
	 * first batch.
	 */
	public static final int DEFAULT_BARCH_SIZE = 1;
	/**
	 * Sent as "psize", the number of pictures asked for per batch.
	 */
	public static final int DEFAULT_PIC_SIZE = 20;
	TopPicAdapter topPicAdapter;
	
	GetPicTopTask task = null;
	
	private List<PicturePKInfo> pkInfos = new ArrayList<PicturePKInfo>();
	
	public PictureTopFragment() {
		super();
	}

	public static PictureTopFragment newInstance(Bundle bundle) {
		PictureTopFragment fragment = new PictureTopFragment();
		fragment.startLoc = bundle.getInt("date");
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Read again from the arguments because a recreated fragment is built by the
			// framework, not by newInstance.
			startLoc = getArguments().getInt("date");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_top_fragment, null);
		noDataTextView = (TextView) view.findViewById(R.id.no_data);
		this.picTopListView = (ListView) view.findViewById(R.id.pic_top_view);
		// The offset is computed here, after picTopListView is found, because getListViewOffset
		// reads that view's layout params.
		topPicAdapter = new TopPicAdapter(getActivity(), showPictures, getListViewOffset());
		picTopListView.setAdapter(topPicAdapter);
		new GetPicTopTask().executeA(null, null);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 获取ListView的margin值
	 */
	private int getListViewOffset(){
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) picTopListView.getLayoutParams();
		// The left margin is doubled to cover both sides and then converted; for example,
		// leftMargin 10 gives dip2px(context, 20). The cast requires the list's parent to be a
		// FrameLayout.
		return Utils.dip2px(getActivity().getApplicationContext(), lp.leftMargin * 2);
	}

	class GetPicTopTask extends AsyncTask<Void, Void, List<PicturePKInfo>> {

		private Dialog waiting;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog needs a live activity, so it is only built while the fragment is
			// attached; onPostExecute checks for null before dismissing.
			if (!isDetached()) {
				waiting = DialogMag.buildDialog2(getActivity(),
						getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();
			}
		}

		@Override
		protected void onPostExecute(List<PicturePKInfo> result) {
			super.onPostExecute(result);
			if (!isDetached() && waiting != null && waiting.isShowing())
				waiting.dismiss();
			if (result != null && result.size() > 0) {
				pkInfos = result;
				// Only the first info's first batch is shown, which matches the single batch
				// requested.
				showPictures = pkInfos.get(0).getBarches().get(0).getPkers();
				topPicAdapter.resetData(showPictures);
			}else{
				// An empty list is what parseJson returns when the request or the parse fails, so
				// failure and no data look the same here.
				noDataTextView.setVisibility(View.VISIBLE);
			}
			topPicAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<PicturePKInfo> doInBackground(Void... params) {
			String requestUrl = "http://apiv3.service.example/api/pk/gettops.json";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("appid", Constants.PID);
			paras.put("type", String.valueOf(SPLASH_PK_TYPE));
			paras.put("rbacstart", String.valueOf(startLoc));
			paras.put("rbacsize", String.valueOf(DEFAULT_BARCH_SIZE));
			paras.put("psize", String.valueOf(DEFAULT_PIC_SIZE));

			// Both branches send the same "pmtfs" and differ only in "imagetype".
			if (SolraLixDragonApp.ispad) {
				paras.put("pmtfs", "300-300,300-150");
				paras.put("imagetype", "100");
			} else {
				paras.put("pmtfs", "300-300,300-150");
				paras.put("imagetype", "1");
			}
			JSONObject json;
			json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, requestUrl), true, false);
			return parseJson(json);
		}
	}

	/**
	 * Turns the "attachment" array into PicturePKInfo objects through fillThis; a null response or
	 * a missing array gives an empty list rather than null.
	 */
	private List<PicturePKInfo> parseJson(JSONObject json) {
		List<PicturePKInfo> temp = new ArrayList<PicturePKInfo>();
		JSONArray jsonArray = null;
		if (json != null) {
			jsonArray = json.optJSONArray("attachment");
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				PicturePKInfo pInfo = new PicturePKInfo();
				pInfo.fillThis(jsonArray.optJSONObject(i));
				temp.add(pInfo);
			}
		}
		return temp;
	}
}
