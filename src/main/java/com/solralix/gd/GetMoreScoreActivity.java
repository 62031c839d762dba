/*
 * Shows the ways to earn score, hides the rows for tasks already rewarded, and handles the daily
 * sign-in. onPostCreate looks up the row views, wires their click handlers and fills the sign
 * labels from SolraLixDragonApp.user. It then starts three background tasks: a score fetch, a
 * report of installed package ids, and an app-list fetch. Score results are split into earned and
 * unearned lists, and updateViews uses those lists to hide rows. Most row clicks go through
 * LoginHelper.login, whose callback runs the action. onDestroy cancels the tasks that were
 * started.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.data.AddScore;
import com.solralix.gd.data.Sign;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.http.task.GetAppsTask;
import com.solralix.gd.http.task.GotScoresTask;
import com.solralix.gd.http.task.InstallAppTask;
import com.solralix.gd.http.task.SignTask;
import com.solralix.gd.http.task.StartMiLaTask;
import com.solralix.gd.utils.dLog;
import com.solralix.mila.ui.MiLaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetMoreScoreActivity extends AnalyticBaseFragmentActivity{

	/**
	 * Clickable task rows; updateViews hides a row once its score type has been earned, and
	 * nothing here makes a row visible again.
	 */
	View updateHeadfaceView,updateBgView,updateInfoView,updateAlbumsView,
	intallMilaView,getOnceView,loginView;

	TextView signDays,signStatus;

	SignTask mTask;

	StartMiLaTask startTask;

	GetAppsTask mGetAppsTask;

	GotScoresTask mGotScoresTask;

	InstallAppTask installAppTask;

	/**
	 * Rebuilt by groupByScores on each score callback: notScores holds unearned entries and
	 * hasScores holds earned ones.
	 */
	ArrayList<AddScore> notScores = new ArrayList<AddScore>();

	ArrayList<AddScore> hasScores = new ArrayList<AddScore>();

	/**
	 * Apps delivered by the GetAppsTask callback are appended here.
	 */
	ArrayList<AppItem> scoreApps = new ArrayList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.get_more_score);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Views are looked up here rather than in onCreate, after setContentView has run, and
		// every field must be set before setButtons and setSign dereference them.
		intallMilaView = findViewById(R.id.download_mila_layout);
		loginView = findViewById(R.id.login_layout);
		updateHeadfaceView = findViewById(R.id.update_headface_layout);
		updateBgView = findViewById(R.id.update_bg_layout);
		updateInfoView = findViewById(R.id.update_info_layout);
		updateAlbumsView = findViewById(R.id.update_albums_layout);
		getOnceView = findViewById(R.id.get_once_layout);

		signDays = (TextView) findViewById(R.id.sign_days);
		signStatus = (TextView) findViewById(R.id.sign_status);

		setButtons();
		setSign();
		// The three tasks start without waiting on each other, so their callbacks can arrive in
		// any order.
		getScoresRequest();
		sendInstalledIds();

		getApps();
	}

	private void getApps(){
		mGetAppsTask = new GetAppsTask(this, new GetAppsTask.GetAppsInfo() {
			@Override
			public void onpostAppsInfo(ArrayList<AppItem> scoreApps) {
				GetMoreScoreActivity.this.scoreApps.addAll(scoreApps);
			}
		});
		mGetAppsTask.executeA(null,null);
	}

	private void getScoresRequest(){
		mGotScoresTask = new GotScoresTask(this, new GotScoresTask.GetScoreListener() {

			@Override
			public void getScores(ArrayList<AddScore> scores) {
				groupByScores(scores);
				updateViews();
			}
		});
		mGotScoresTask.executeA(null,null);
	}

	/**
	 * Clears both lists first, so a repeated callback replaces earlier results instead of adding
	 * to them.
	 */
	private void groupByScores(ArrayList<AddScore> scores){
		hasScores.clear();
		notScores.clear();
		Iterator<AddScore> iter = scores.iterator();
		while (iter.hasNext()) {
			AddScore item = iter.next();
			// Any nonzero got value counts as earned: 1 goes to hasScores, 0 goes to notScores,
			// and a negative value would also go to hasScores.
			if(item.getGot() != 0){
				hasScores.add(item);
			}else {
				notScores.add(item);
			}

		}
	}

	/**
	 * Reports installed packages whose name contains "com.solralix"; the outcome is only logged and
	 * does not affect the UI.
	 */
	private void sendInstalledIds(){
		installAppTask = new InstallAppTask(getSendIds("com.solralix"), new InstallAppTask.InStallListener() {

			@Override
			public void installResult(boolean result) {
				if(result){
					dLog.i("score", "send install success!");
				}else {
					dLog.i("score", "send install fail!");
				}
			}
		});
		installAppTask.executeA(null,null);
	}

	private void updateViews(){
		// The get-once row is hidden only when the unearned list is empty, for example when all
		// six score types have been earned.
		if(notScores.size() == 0){
			getOnceView.setVisibility(View.GONE);
		}

		Iterator<AddScore> iter = hasScores.iterator();
		while (iter.hasNext()) {
			AddScore item = iter.next();
			// Each earned type hides its matching row. Types without a case fall to default and
			// leave every row unchanged.
			switch (item.getType()) {
			case AddScore.INSTALL_MILA:
				intallMilaView.setVisibility(View.GONE);
				break;
			case AddScore.LOGIN_SCORE:
				loginView.setVisibility(View.GONE);
				break;
			case AddScore.UPDATE_INFO_SCORE:
				updateInfoView.setVisibility(View.GONE);
				break;
			case AddScore.UPDATE_HEADFACE_SCORE:
				updateHeadfaceView.setVisibility(View.GONE);
				break;
			case AddScore.UPDATE_BG_SCORE:
				updateBgView.setVisibility(View.GONE);
				break;
			case AddScore.CREATE_ALBUMS:
				updateAlbumsView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private void setButtons(){

		// Opens the score-rules page. The title extra is the string resource id, an int, not the
		// resolved text.
		findViewById(R.id.level_intro).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetMoreScoreActivity.this, RecommendActivity.class);
				intent.putExtra("url", SolraLixDragonApp.SCOREROLEURL);
				intent.putExtra("title", R.string.score_intrduce);
				GetMoreScoreActivity.this.startActivity(intent);
			}
		});

		loginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LoginHelper.login receives the real action as a listener, which runs
				// startUserActivity through the inner onClick.
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startUserActivity();
					}
				});
			}
		});

		updateHeadfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startUserActivity();
					}
				});
			}
		});

		updateBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startUserActivity();
					}
				});
			}
		});

		updateInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startUserActivity();
					}
				});
			}
		});

		updateAlbumsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GetMoreScoreActivity.this, UserAlbumsActivity.class);
						startActivity(intent);
					}
				});
			}
		});

		intallMilaView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MiLaUtil.startMiLaActivity(GetMoreScoreActivity.this, "com.solralix.snake",
								"http://m.game-portal.example/m.html?apple=0");
					}
				});
			}
		});

		findViewById(R.id.sign_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A user who has already signed in today gets the sign list opened with
						// from=sign_list. Anyone else starts a SignTask, whose result is reported
						// to signResult.
						if(SolraLixDragonApp.user.isLoved()){
							Intent intent = new Intent(GetMoreScoreActivity.this, UserListAcitvity.class);
							intent.putExtra("from", "sign_list");
							startActivity(intent);
						}else {
							mTask = new SignTask(GetMoreScoreActivity.this, signResult);
							mTask.executeA(null,null);
						}
					}
				});
			}
		});

		findViewById(R.id.publish_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(GetMoreScoreActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
		});

		findViewById(R.id.start_mila_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MiLaUtil.startMiLaActivity(GetMoreScoreActivity.this, "com.solralix.snake",
						"http://m.game-portal.example/m.html?apple=0");
			}
		});

		findViewById(R.id.go_mila_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MiLaUtil.startMiLaActivity(GetMoreScoreActivity.this, "com.solralix.snake",
						"http://m.game-portal.example/m.html?apple=0");
			}
		});
	}

	/**
	 * Only status 200 updates the shared user: signed flag, streak days and rank. It then
	 * broadcasts the sign action so other components can refresh, and redraws the labels. Any
	 * other status is ignored.
	 */
	SignTask.SignResult signResult = new SignTask.SignResult() {
		@Override
		public void signResult(Sign sign) {
			if (sign.getSignStatus() == 200) {
				// 签到成功
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				SolraLixDragonApp.app.sendBroadcast(new Intent("com.solralix.gd.signaction"));
				setSign();
			}
		}
	};

	private void startUserActivity(){
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
	}

	private void setSign(){
		// Both branches show the same streak count from the user; only the status label differs
		// between signed and unsigned.
		if(SolraLixDragonApp.user.isLoved()){
			signStatus.setText("已签到");
			signDays.setText("已连续签到:"+SolraLixDragonApp.user.getLovedays()+"天");
		}else {
			signStatus.setText("签到");
			signDays.setText("已连续签到:"+SolraLixDragonApp.user.getLovedays()+"天");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts a running task. Clearing the reference then drops the task.
		if(mTask !=null){
			mTask.cancel(true);
			mTask = null;
		}
		if(mGotScoresTask != null){
			mGotScoresTask.cancel(true);
			mGotScoresTask = null;
		}
		if(startTask != null){
			startTask.cancel(true);
			startTask = null;
		}
		if(mGetAppsTask != null){
			mGetAppsTask.cancel(true);
		}
		if(installAppTask != null){
			installAppTask.cancel(true);
		}
	}
	
	// Collects the "pid" meta-data of installed packages matching the query, comma separated
	private String getSendIds(String packageFilter){

		StringBuffer sb = new StringBuffer();
		// Uses a substring match, not a prefix match, so a package name that contains the filter
		// anywhere is included.
		List<PackageInfo> packs =  getPackageManager().getInstalledPackages(0);	 
		for(int i=0;i<packs.size();i++){
			PackageInfo p = packs.get(i);
			if(p.packageName.contains(packageFilter)){
				ApplicationInfo info;
				try {
					info = getPackageManager().getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);
					Bundle thisMetaData = info.metaData;
					// Packages with no meta-data at all add nothing. A package whose meta-data
					// lacks "pid" adds the fixed value 124.
					if(thisMetaData != null){
						String pid = thisMetaData.getString("pid");
						if(pid != null){
							// Drops the first character of the stored pid: a value of "a10" is
							// sent as "10".
							pid = pid.substring(1);
							sb.append(pid).append(",");
						}else {
							sb.append("124").append(",");
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		}
		String ids = sb.toString();
		// Removes the trailing comma. Two matches, one with pid "a10" and one without a pid, give
		// "10,124". No match at all gives an empty string.
		if(ids.length() > 0){
			ids = ids.substring(0,ids.length()-1);
		}
		dLog.i("pids", ids);
		return ids;
	}
}
