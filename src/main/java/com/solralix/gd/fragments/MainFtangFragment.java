/*
 * Shows one channel's posts: onCreateView builds a list with a title header and starts FtangTask,
 * whose background step requests the posts and whose finish appends them to the list the adapter
 * shows. Each view creation sends one request; there is no paging or refresh.
 */
package com.solralix.gd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.adapter.FtangListAdapter;
import com.solralix.gd.entity.FtangListValue;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** The fan-hall posts of one channel. Args: "ftagid", "ftagname" (the title). */
public class MainFtangFragment extends Fragment {

	/**
	 * Shared with the adapter and only appended to, so the adapter shows new posts once
	 * notifyDataSetChanged runs.
	 */
	private List<StarPoint> points = new ArrayList<StarPoint>();
	private FtangListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		TextView title = new TextView(getActivity());
		title.setText(getArguments().getString("ftagname"));
		title.setPadding(20, 20, 20, 20);
		list.addHeaderView(title);
		adapter = new FtangListAdapter(getActivity(), points);
		list.setAdapter(adapter);
		new FtangTask(getArguments().getInt("ftagid")).executeA();
		return list;
	}

	/**
	 * Inner rather than static, so it can reach its fragment's points and adapter.
	 */
	class FtangTask extends AsyncTask<Void, Void, FtangListValue> {
		int ftagid;

		FtangTask(int ftagid) {
			this.ftagid = ftagid;
		}

		@Override
		protected FtangListValue doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// The same format string is sent under three keys.
			String format = "300-250,300-150,400-200";
			paras.put("pmtfs", format);
			paras.put("mmtfs", format);
			paras.put("vmtfs", format);
			paras.put("sid", Constants.SID);
			paras.put("spid", "0");
			// size asks for up to 30 posts; spid is sent as "0".
			paras.put("size", "30");
			paras.put("ftagid", String.valueOf(ftagid));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFANSP), true, false);
			// A value is always returned, empty when the reply or its attachment is missing, so
			// onPostExecute needs no null check.
			FtangListValue value = new FtangListValue();
			if (json != null && json.optJSONObject("attachment") != null)
				value.fillThis(json.optJSONObject("attachment"));
			return value;
		}

		@Override
		protected void onPostExecute(FtangListValue value) {
			points.addAll(value.getStarPoints());
			adapter.notifyDataSetChanged();
		}
	}
}
