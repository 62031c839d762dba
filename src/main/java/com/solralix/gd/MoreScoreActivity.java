/*
 * Runs a points screen. onPostCreate looks up the views, starts a background request for points
 * already earned, wires the click handlers, and fetches the recommended-app list. When that list
 * arrives it is appended to scoreApps, which then decides whether the snake-app tile is greyed out
 * and which installed package ids are reported through InstallAppTask. Every handler in setButtons
 * except the score-introduction one hands its action to LoginHelper.login instead of acting
 * directly. The three background tasks are kept in fields so onDestroy can cancel them, and while
 * the free-score panel is visible the back key hides it instead of leaving.
 */
package com.solralix.gd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.FreeScoreListAdapter;
import com.solralix.gd.entity.AppItem;
import com.solralix.gd.fragments.DailyTaskFragment;
import com.solralix.gd.fragments.HasGetScoreFragment;
import com.solralix.gd.fragments.MoreAppRecommendFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.GetAppsTask;
import com.solralix.gd.http.task.InstallAppTask;
import com.solralix.gd.utils.OfferWallUtils;
import com.solralix.gd.utils.dLog;
import com.solralix.mila.ui.MiLaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen for earning extra points: shows the points already earned, entry points to tasks and
 * offer walls, and a tile for installing the com.solralix.snake app.
 */
public class MoreScoreActivity extends AnalyticBaseFragmentActivity {


    /**
     * Stays null until initFreeScoreList looks it up, which is why onKeyDown checks it for null
     * before reading its visibility.
     */
    View freeScoreLayout;
    ListView freeScoreList;
    /**
     * Created once, together with freeScoreList, from the shared SolraLixDragonApp.markets list,
     * so list positions match indexes in that list.
     */
    private FreeScoreListAdapter mAdapter;
    /**
     * Tile for the snake app; it gets a click listener only when the app is missing at the time
     * setButtons runs.
     */
    View intallMilaView;
    private TextView hasGotScores;
    private TextView milaView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.get_more_score);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Views are looked up here, after onCreate has set the layout; hasGotScores and milaView
        // must be assigned before the scores task and setButtons use them.
        intallMilaView = findViewById(R.id.download_mila_layout);
        hasGotScores = (TextView) findViewById(R.id.has_get_score);
        milaView = (TextView) findViewById(R.id.add_mila_score);
        // A new task is created on each call and the field keeps it so onDestroy can cancel it.
        getScoresTask=new GetMarketscoresTask();
        getScoresTask.executeA(null, null);
        setButtons();
        getApps();
    }

    private void getApps(){
        // The callback fills scoreApps before the other two steps, so setMilaDownloadUrl and
        // getSendIds both see the fetched list; getSendIds relies on it to skip apps the server
        // already marks installed.
        mGetAppsTask = new GetAppsTask(this, new GetAppsTask.GetAppsInfo(){

            @Override
            public void onpostAppsInfo(ArrayList<AppItem> apps) {
                // Appends rather than replaces, so a second fetch would leave duplicate items in
                // the list.
                scoreApps.addAll(apps);
                setMilaDownloadUrl();
                sendInstalledIds();
            }});
        mGetAppsTask.executeA(null,null);
    }

    /**
     * Stops at the first item with id 124 and passes its install flag on; if no such item exists,
     * the tile keeps the state setButtons gave it.
     */
    private void setMilaDownloadUrl(){
        Iterator<AppItem> iter = scoreApps.iterator();
        while(iter.hasNext()){
            AppItem item = iter.next();
            if(item.getId() == 124){
                updateView(item.getInstall());
                break;
            }
        }
    }



    /**
     * A nonzero flag marks the points as earned, e.g. install 1 turns the tile grey with the
     * earned text; 0 leaves the current text, so this never turns a grey tile back red.
     */
    private void updateView(int install){

        if(milaView != null && install != 0){
            milaView.setText("已获取\n200分");
            milaView.setBackgroundResource(android.R.color.darker_gray);
        }
    }
    GetAppsTask mGetAppsTask;
    InstallAppTask installAppTask;
    GetMarketscoresTask getScoresTask;

    /**
     * The result is only logged; the screen does not change either way.
     */
    private void sendInstalledIds(){
        // Only installed packages whose name contains "com.solralix" are considered. An empty id
        // string is still sent.
        installAppTask = new InstallAppTask(getSendIds("com.solralix"), new InstallAppTask.InStallListener() {

            @Override
            public void installResult(boolean result) {
                if(result){
                    dLog.i("score","send install success!");
                }else{
                    dLog.i("score","send install fail!");
                }
            }
        });
        installAppTask.executeA(null, null);
    }



    private void setButtons(){

        // Opens RecommendActivity with the score-rules URL and the title as a string resource id;
        // this is the one button that skips LoginHelper.
        findViewById(R.id.level_intro).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreScoreActivity.this, RecommendActivity.class);
                intent.putExtra("url", SolraLixDragonApp.SCOREROLEURL);
                intent.putExtra("title", R.string.score_intrduce);
                startActivity(intent);
            }
        });

        findViewById(R.id.user_guide_task).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The StubActivity launch is wrapped in a listener handed to LoginHelper.login
                // rather than started directly.
                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MoreScoreActivity.this, StubActivity.class);
                        Bundle bundle = new Bundle();
                        // The bundle is empty; StubActivity is told which fragment to show through
                        // the "fragmentclass" extra, which works because Class is Serializable.
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragmentclass", HasGetScoreFragment.class);
                        startActivity(intent);
                    }
                });
            }
        });
        findViewById(R.id.daily_task).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MoreScoreActivity.this, StubActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragmentclass", DailyTaskFragment.class);
                        startActivity(intent);
                    }
                });
            }
        });
        findViewById(R.id.getfree_score_btn).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // startRecApp records its own analytics event, so one click here logs two
                        // events.
                        startRecApp();
                        Analytic.onAnalyticEvent("scroepage_downApp");
                    }
                });
            }

        });
        // Checked once at setup; when the app is already installed the tile gets no click listener
        // and does nothing when tapped.
        if(MiLaUtil.hasInstallMiLa(this, "com.solralix.snake")){
            milaView.setText("已获取\n200分");
            milaView.setBackgroundResource(android.R.color.darker_gray);
        }else{
            milaView.setText("+200分");
            milaView.setBackgroundResource(android.R.color.holo_red_light);
            intallMilaView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    LoginHelper.login(MoreScoreActivity.this, new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {

                            // Checked again at click time because the app may have been installed
                            // after setButtons ran.
                            boolean install=MiLaUtil.hasInstallMiLa(MoreScoreActivity.this, "com.solralix.snake");

                            if(install){
                                MiLaUtil.startMiLaActivity(MoreScoreActivity.this, "com.solralix.snake", "");
                            }else{
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solralix.snake")));
                                } catch (ActivityNotFoundException e1) {
                                    // no market app installed, fall back to the web store page
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solralix.snake")));

                                }
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * The panel view and the adapter are created on the first call and reused after that; only the
     * item click listener is set again on each call.
     */
    private void initFreeScoreList(){

        if(freeScoreLayout == null){
            freeScoreLayout = findViewById(R.id.freescore_layout);
        }
        freeScoreLayout.setVisibility(View.VISIBLE);
        if(freeScoreList == null){
            freeScoreList = (ListView) findViewById(R.id.get_freescore_list);
            mAdapter = new FreeScoreListAdapter(SolraLixDragonApp.markets);
            freeScoreList.setAdapter(mAdapter);
        }

        freeScoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row 0 always opens the recommendation list, whatever type the first markets
                // entry has.
                if(position == 0){
                    startRecApp();
                }else{

                    // The row is looked up by position in SolraLixDragonApp.markets, the same list
                    // the adapter was built from. Types other than 101, 102 and 103 do nothing.
                    switch(SolraLixDragonApp.markets.get(position).getType()){
                        // Each offer-wall type falls back to the recommendation list when its
                        // publisher id is null or blank; e.g. an id of "  " trims to "" and opens
                        // startRecApp instead of the wall.
                        case 101:
                            if(Constants.DOMOB_PUBLISHID == null || Constants.DOMOB_PUBLISHID.trim().equals("")){
                                startRecApp();
                            }else{
                                Analytic.onAnalyticEvent("scroepage_downApp_duomeng");
                                // Passes the type together with the row's own id from the markets
                                // list.
                                OfferWallUtils.showOfferWall(MoreScoreActivity.this, 101, SolraLixDragonApp.markets.get(position).getId());
                            }
                            break;
                        case 102:
                            if(Constants.YOUMI_PUBLISHID == null || Constants.YOUMI_PUBLISHID.trim().equals("")){
                                startRecApp();
                            }else{
                                Analytic.onAnalyticEvent("scroepage_downApp_youmi");
                                OfferWallUtils.showOfferWall(MoreScoreActivity.this, 102, SolraLixDragonApp.markets.get(position).getId());
                            }
                            break;
                        case 103:
                            if(Constants.LIMEI_PUBLISHID == null || Constants.LIMEI_PUBLISHID.trim().equals("")){
                                startRecApp();
                            }else{
                                Analytic.onAnalyticEvent("scroepage_downApp_limei");
                                OfferWallUtils.showOfferWall(MoreScoreActivity.this, 103, SolraLixDragonApp.markets.get(position).getId());
                            }
                            break;
                        default:break;
                    }
                }
            }
        });

    }

    /**
     * Starts empty and is filled only by the GetAppsTask callback, so startRecApp launched before
     * the fetch finishes passes an empty list.
     */
    ArrayList<AppItem> scoreApps = new ArrayList<AppItem>();

    private void startRecApp(){

        Intent intent = new Intent(MoreScoreActivity.this, StubActivity.class);
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the whole list travels in the bundle under "apps".
        bundle.putSerializable("apps", scoreApps);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragmentclass", MoreAppRecommendFragment.class);
        startActivity(intent);

        Analytic.onAnalyticEvent("scroepage_downApp_ixingji");
    }

    /**
     * Assumes freeScoreLayout has been looked up; onKeyDown checks it for null before calling
     * this.
     */
    private void hideFreeScoreList(){
        freeScoreLayout.setVisibility(View.GONE);
    }

    class GetMarketscoresTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays 0 unless the response is present, its status equals REQUESTOK and it carries
            // an "attachment" object; e.g. status OK with attachment {"markets":30} gives 30.
            int marketscores=0;
            HashMap<String, String> paras = new HashMap<String, String>();
            String url = "http://apiv3.scores.example/scores/gotappsocres.json";
            paras.put("uid", SolraLixDragonApp.myuserid);
            paras.put("token", SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            JSONObject json=ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
            if (json!=null) {
                JSONObject countJson=json.optJSONObject("attachment");
                if (countJson!=null && json.optInt("status")==Constants.REQUESTOK) {
                    // optInt yields 0 when "markets" is absent, so a missing count shows the same
                    // as no points.
                    marketscores=countJson.optInt("markets");
                }
            }
            return marketscores;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The count is shown as is, so any failed or rejected request shows 0.
            hasGotScores.setText("已经免费获取"+result+"积分");
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Each field is null until its task is created; installAppTask, for example, exists only
        // after the app list has arrived.
        if(mGetAppsTask != null){
            mGetAppsTask.cancel(true);
        }
        if(installAppTask != null){
            installAppTask.cancel(true);
        }
        if(getScoresTask!=null){
            getScoresTask.cancel(true);
        }
    }



    /**
     * Collects the "pid" meta-data of installed packages matching the query
     * that are not yet marked as installed in scoreApps, comma separated.
     */
    private String getSendIds(String packageFilter){
        AppItem milaItem = null;
        StringBuffer sb  = new StringBuffer();
        // Scans every installed package; the filter matches a substring anywhere in the package
        // name, not just a prefix.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for(int i =0; i<packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if(p.packageName.contains(packageFilter)){

                boolean exist = false;
                try {
                    ApplicationInfo  appInfo =getPackageManager().getApplicationInfo(p.packageName,    PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    // Packages without a meta-data bundle are skipped entirely, while a bundle
                    // lacking "pid" falls back to id 124.
                    if (metaData != null) {
                        String pid = metaData.getString("pid");
                        // drop the leading character of the stored pid
                        if(pid != null){
                            pid = pid.substring(1);
                        }
                        else pid = "124";
                        for(int j = 0; j<scoreApps.size(); j++){
                            AppItem item = scoreApps.get(j);

                            // Worked example: a stored pid "x57" becomes "57"; if scoreApps holds
                            // id 57 with install 1 the package is skipped, otherwise "57," is
                            // appended.
                            if(item.getId() == Integer.parseInt(pid) && item.getInstall() > 0){
                                exist = true;
                                break;
                            }else if(item.getId() == 124 && milaItem == null){
                                milaItem = item;
                            }
                        }

                        if(!exist){
                            sb.append(pid).append(",");
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        String ids = sb.toString();
        // Drops the trailing comma, e.g. "57,124," becomes "57,124"; when nothing matched, the
        // string stays empty.
        if(ids.length() > 0){
            ids = ids.substring(0, ids.length() - 1);
        }

        dLog.i("pids", ids);
        return ids;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        // Back is consumed only while the free-score panel is visible; in every other case the key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && freeScoreLayout != null && freeScoreLayout.getVisibility() == View.VISIBLE) {

            hideFreeScoreList();
            value = true;
        }else{
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }


}
