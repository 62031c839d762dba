package com.solralix.gd;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.db.RemindSqlManager;
import com.solralix.gd.entity.RemindEntity;
import com.solralix.gd.http.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for choosing which remind types are on. selectedTypes[i] is true when remind type i (0 to 6) is
 * selected, and save stores the selected indices as strings.
 */
public class ClassifiedInfoActivity extends AnalyticBaseActivity {
	private CheckBox mAll_settings_check, mPrivate_letter_check, mAttention_check, mComment_check, mNews_check,
			mGroup_chat_check, mSystem_chak;
	private TextView mTypeSave,mLinedownAll;
	private RemindEntity remEntity;
	private RelativeLayout mReminds_news;
	private String UserID;
	private RemindSqlManager remManager;
	// 项目索引
	private boolean selectedTypes[] = new boolean[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_type);
		remManager = RemindSqlManager.getInstance(SolraLixDragonApp.app);
		remEntity = (RemindEntity) getIntent().getSerializableExtra(RemindSettingActivity.typeKey);
		UserID = getIntent().getStringExtra(RemindSettingActivity.userID);
		initView();
		clickView();
	}

	public void initView() {
		mAll_settings_check = (CheckBox) findViewById(R.id.all_settings_check);
		mPrivate_letter_check = (CheckBox) findViewById(R.id.private_letter_check);
		mAttention_check = (CheckBox) findViewById(R.id.attention_check);
		mComment_check = (CheckBox) findViewById(R.id.comment_check);
		mNews_check = (CheckBox) findViewById(R.id.news_check);
		mGroup_chat_check = (CheckBox) findViewById(R.id.group_chat_check);
		mSystem_chak = (CheckBox) findViewById(R.id.system_check);
		mTypeSave = (TextView) findViewById(R.id.type_save);
		mLinedownAll = (TextView) findViewById(R.id.line_downAll);
		mReminds_news=(RelativeLayout) findViewById(R.id.reminds_allnews);
		// Each entry in the remind type list must be a numeric string. A first entry of "0"
		// opens the detail rows; an empty list or any other first entry hides them.
		if (remEntity.getRemind_type().size() > 0 && Integer.parseInt(remEntity.getRemind_type().get(0)) == 0) {
			mAll_settings_check.setChecked(true);
			mReminds_news.setVisibility(View.VISIBLE);
			mLinedownAll.setVisibility(View.VISIBLE);
		}else {
			mReminds_news.setVisibility(View.GONE);
			mLinedownAll.setVisibility(View.GONE);
		}
		// Listeners are attached only later in clickView, so these setChecked calls do not fire
		// the listener. That is why selectedTypes is set by hand here. Values outside 0 to 6 are skipped.
		for (int i = 0; i < remEntity.getRemind_type().size(); i++) {
			switch (Integer.parseInt(remEntity.getRemind_type().get(i))) {
			case 0:
				mAll_settings_check.setChecked(true);
				mReminds_news.setVisibility(View.VISIBLE);
				mLinedownAll.setVisibility(View.VISIBLE);
				selectedTypes[0]=true;
				break;
			case 1:
				mPrivate_letter_check.setChecked(true);
				selectedTypes[1]=true;
				break;
			case 2:
				mAttention_check.setChecked(true);
				selectedTypes[2]=true;
				break;
			case 3:
				mComment_check.setChecked(true);
				selectedTypes[3]=true;

				break;
			case 4:
				mNews_check.setChecked(true);
				selectedTypes[4]=true;
				break;
			case 5:
				mGroup_chat_check.setChecked(true);
				selectedTypes[5]=true;
				break;
			case 6:
				mSystem_chak.setChecked(true);
				selectedTypes[6]=true;
				break;
			default:
				break;
			}
		}
	}

	public void clickView() {
		mAll_settings_check.setOnCheckedChangeListener(cheChangeListener);
		mPrivate_letter_check.setOnCheckedChangeListener(cheChangeListener);
		mAttention_check.setOnCheckedChangeListener(cheChangeListener);
		mComment_check.setOnCheckedChangeListener(cheChangeListener);
		mNews_check.setOnCheckedChangeListener(cheChangeListener);
		mGroup_chat_check.setOnCheckedChangeListener(cheChangeListener);
		mSystem_chak.setOnCheckedChangeListener(cheChangeListener);
		mTypeSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indices are added in ascending order. For example, selectedTypes[0] and selectedTypes[3] true
				// saves ["0","3"]. With nothing selected, an empty list is saved.
				ArrayList<String> changed = new ArrayList<String>();
				for (int index = 0; index <= 6; index++)
					if (selectedTypes[index]) {
						changed.add(Integer.toString(index));
					}
				HashMap<String, Object> checkedMap = new HashMap<String, Object>();
				checkedMap.put(RemindEntity.REMIND_TYPE, changed);
				// The save uses SolraLixDragonApp.myuserid and Constants.PID, not the UserID read
				// from the intent.
				remManager.updateRemindTable(checkedMap, SolraLixDragonApp.myuserid, Constants.PID);
				Toast.makeText(SolraLixDragonApp.app, R.string.setting_remind_savesuccess, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private CompoundButton.OnCheckedChangeListener cheChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps selectedTypes in step with each checkbox. Unchecking all-settings only hides the
			// detail rows; the other selectedTypes entries keep their values and are still saved.
			switch (buttonView.getId()) {
			case R.id.all_settings_check:
				if (isChecked) {
					selectedTypes[0] = true;
					mReminds_news.setVisibility(View.VISIBLE);
					mLinedownAll.setVisibility(View.VISIBLE);
				} else {
					selectedTypes[0] = false;
					mReminds_news.setVisibility(View.GONE);
					mLinedownAll.setVisibility(View.GONE);
				}
				break;
			case R.id.private_letter_check:
				if (!isChecked) {
					selectedTypes[1] = false;
				} else
					selectedTypes[1] = true;
				break;
			case R.id.attention_check:
				if (!isChecked) {
					selectedTypes[2] = false;
				} else
					selectedTypes[2] = true;
				break;
			case R.id.comment_check:
				if (!isChecked) {
					selectedTypes[3] = false;
				} else
					selectedTypes[3] = true;
				break;
			case R.id.news_check:
				if (!isChecked) {
					selectedTypes[4] = false;
				} else
					selectedTypes[4] = true;
				break;
			case R.id.group_chat_check:
				if (!isChecked) {
					selectedTypes[5] = false;
				} else
					selectedTypes[5] = true;
				break;
			case R.id.system_check:
				if (!isChecked) {
					selectedTypes[6] = false;
				} else
					selectedTypes[6] = true;
				break;
			}

		}
	};
}
