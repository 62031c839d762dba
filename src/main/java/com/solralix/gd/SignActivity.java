/*
 * Lists the current user's check-in data per app. onCreate sets a bare ListView as the content and
 * starts SignBarTask with an applist URL built from the user's uid and token. The ResultData
 * callback either attaches a SignAdapter or shows a no-data toast.
 */
package com.solralix.gd;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.SignAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.SignData;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.SignBarTask;

import java.util.HashMap;

/** Check-in streaks in each followed star app; a tap switches to that app. */
public class SignActivity extends AnalyticBaseActivity implements SignBarTask.SignLinstner {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// uid and token are read at this moment, so an account change after this point does not
		// affect the request. The list stays empty until ResultData arrives.
		new SignBarTask(this).execute(ServerStub.buildSpecialURL(paras, Constants.BASE_URL + "svc/itruelove/applist.json"));
	}

	@Override
	public void ResultData(boolean isOK, ArrayList<SignData> sDataList) {
		if (isOK)
			list.setAdapter(new SignAdapter(sDataList, this));
		else
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
	}
}
