/*
 * Shows a ranked picture board as a ViewPager of seven day pages, with a date header that follows
 * the selected page. onCreate fills datePicTops with offsets 0 to 6 before findViews builds the
 * pager adapter from that list. Swiping sets the header from the negated page index. GetPicTopTask
 * requests one window of ranked entries on a background thread and parses them with parseJson.
 * Back on the main thread it appends them to pkInfos and showPictures, with startLoc and
 * DEFAULT_PIC_SIZE setting the requested window.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.PicTopFragmentAdapter;
import com.solralix.gd.adapter.TopPicAdapter;
import com.solralix.gd.entity.PicturePKInfo;
import com.solralix.gd.entity.PicturePKer;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片pk榜页面
 *
 */
public class PictureTopActivity extends AnalyticBaseFragmentActivity {

    /**
     * Sent as the "type" request parameter.
     */
    public static final int SPLASH_PK_TYPE = 1;
    public static final int DEFAULT_BARCH_SIZE = 1;
    /**
     * Number of entries requested per fetch, sent as "rbacsize".
     */
    public static final int DEFAULT_PIC_SIZE = 9;


    private TextView dateTextView;
    private ViewPager picPager;

    TopPicAdapter topPicAdapter;
    private List<PicturePKer> showPictures = new ArrayList<PicturePKer>();
    /**
     * Offset of the first requested entry, sent as "rbacstart"; nothing here changes it from 0.
     */
    private int startLoc = 0;
    private PicTopFragmentAdapter adapter;
    /**
     * Accumulates every fetched result, and only its last element supplies pictures for
     * showPictures.
     */
    private List<PicturePKInfo> pkInfos = new ArrayList<PicturePKInfo>();

	/**
	 * Day offsets backing the pager, one page per entry.
	 */
	private List<Integer> datePicTops = new ArrayList<Integer>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.picture_top);
        // initDate has to run before findViews, because the adapter receives datePicTops while it
        // is being built.
        initDate();
        findViews();
    }

	private void initDate() {
		// Offsets 0 through 6 give seven pages, with page 0 standing for today.
		for(int i = 0; i < 7; i++){
			datePicTops.add(i);
		}
	}

	private void findViews(){

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        dateTextView = (TextView) findViewById(R.id.top_time);
        // The header starts at today's date, matching page 0.
        dateTextView.setText(TimeUtil.getNowTime("yyyy-MM-dd"));

        picPager = (ViewPager) findViewById(R.id.top_pic_viewpager);
        adapter = new PicTopFragmentAdapter(getSupportFragmentManager(),datePicTops);
        picPager.setAdapter(adapter);

		picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page n shows the date n days back, so page 3 shows the date three days before
				// today.
				dateTextView.setText(TimeUtil.getDate(-arg0));

			}
		});
    }

    /**
     * Returns an empty list rather than null when json is null or has no "attachment" array, so
     * the caller only needs a size check.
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
                // Builds one PicturePKInfo per array element, in array order, passing each element
                // without a null check.
                pInfo.fillThis(jsonArray.optJSONObject(i));
                temp.add(pInfo);
            }
        }
        return temp;
    }

    class GetPicTopTask extends AsyncTask<Void, Void, List<PicturePKInfo>> {
        private Dialog waiting;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            waiting = DialogMag.buildDialog2(PictureTopActivity.this,
                    getString(R.string.prompt), getString(R.string.waiting));
            waiting.show();
        }

        @Override
        protected void onPostExecute(List<PicturePKInfo> result) {
            super.onPostExecute(result);
            // Dismisses only while the activity is not finishing and the dialog is still showing.
            if (!isFinishing() && waiting != null && waiting.isShowing()) {
                waiting.dismiss();
            }

            // An empty list from parseJson falls to the else branch and shows the no_more_data
            // toast.
            if (result != null && result.size() > 0) {
                pkInfos.addAll(result);
                // Only the first batch of the newest info adds pictures, while earlier pkInfos
                // entries are kept but not shown.
                showPictures.addAll(pkInfos.get(pkInfos.size() - 1).getBarches()
                        .get(0).getPkers());

                topPicAdapter.resetData(showPictures);

            } else {
                Toast.makeText(getApplicationContext(),
                        SolraLixDragonApp.app.getString(R.string.no_more_data),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected List<PicturePKInfo> doInBackground(Void... params) {

            String requestUrl = "http://apiv3.starapp.example/star/pk/gettops.json";
            HashMap<String, String> paras = new HashMap<String, String>();
            paras.put("appid", Constants.PID);
            paras.put("type", String.valueOf(SPLASH_PK_TYPE));
            paras.put("rbacstart", String.valueOf(startLoc));
            paras.put("rbacsize", String.valueOf(DEFAULT_PIC_SIZE));
            paras.put("pmtfs", "300-300,300-200");

            String url = ServerStub.buildURL(paras, requestUrl);
            // The request and the parsing both run in doInBackground, which keeps network and JSON
            // work off the main thread.
            JSONObject json = ServerStub.JSONRequest(url, true, false);
            return parseJson(json);
        }
    }


}
