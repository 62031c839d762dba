/*
 * Daily task screen with a sign-in tile and two entries that open the same game page. Taps on the
 * sign tile go through LoginHelper.login. If the shared user is already marked as loved, the tap
 * opens the sign list; otherwise it runs SignTask. A status-200 result updates the shared user,
 * broadcasts the change and refreshes the labels.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.data.Sign;
import com.solralix.gd.http.task.SignTask;
import com.solralix.mila.ui.MiLaUtil;

public class DailyTaskFragment extends Fragment{
	
	TextView signStatus, signDays;
	
	/**
	 * The argument is ignored and nothing is stored, so this behaves like the no-argument
	 * constructor below.
	 */
	public DailyTaskFragment(Bundle arguments) {
		
	}
	
	public DailyTaskFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daily_task_fragment, null);
		signDays = (TextView) view.findViewById(R.id.sign_days);
		signStatus = (TextView) view.findViewById(R.id.sign_status);
		view.findViewById(R.id.sign_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(SolraLixDragonApp.user.isLoved()){
							Intent intent = new Intent(getActivity(),UserListAcitvity.class);
							intent.putExtra("from", "sign_list");
							startActivity(intent);
						}else{
							// Keeps the task in mTask so onDestroyView can cancel it.
							mTask = new SignTask(getActivity(), signResult);
							mTask.executeA(new Void[]{null,null});
						}
					}
				});
			}
		});
		view.findViewById(R.id.publish_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   
					}
				});
			}
		});
		view.findViewById(R.id.start_mila_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This entry and the one below launch the same package and page.
				MiLaUtil.startMiLaActivity(getActivity(), "com.solralix.snake", "http://m.game.example/m.html?apple=0");
			}
		});
		view.findViewById(R.id.go_mila_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiLaUtil.startMiLaActivity(getActivity(), "com.solralix.snake", "http://m.game.example/m.html?apple=0");
			}
		});
		setSign();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any sign task still pending and drops the reference when the view goes away.
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	SignTask mTask;
	
	SignTask.SignResult signResult = new SignTask.SignResult() {
		
		@Override
		public void signResult(Sign sign) {
			// Only status 200 updates state; any other status leaves the user and labels unchanged
			// without feedback.
			if(sign.getSignStatus() == 200){
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				// App-wide broadcast so other screens can react to the new sign state.
				SolraLixDragonApp.app.sendBroadcast(new Intent("com.solralix.gd.signaction"));
				setSign();
			}
		}
	};
	
	/**
	 * Both branches show the consecutive-day count; only the status label differs. It dereferences
	 * the shared user without a null check, so a user must exist.
	 */
	private void setSign(){
		if(SolraLixDragonApp.user.isLoved()){
			signStatus.setText("已签到");
			signDays.setText("已连续签到:" + SolraLixDragonApp.user.getLovedays() + "天");
		}else{
			signStatus.setText("签到");
			signDays.setText("已连续签到:" + SolraLixDragonApp.user.getLovedays() + "天");
		}
			
	}
	
}
