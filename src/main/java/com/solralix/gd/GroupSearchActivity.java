/*
 * Runs a two-page search screen, with groups on page 0 and friends on page 1, hosted in a
 * ViewPager. Tapping a tab label and swiping to a page end in the same state: the underline views
 * swap, the query text is cleared and the other page's fragment is told to clear its data.
 * Pressing send or Enter hands the query to the current page as a process-local broadcast whose
 * action depends on the page index. The "ismain" extra is passed to both fragments and also shows
 * the title bar.
 */
package com.solralix.gd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.fragments.MainSearchFriendsFragment;
import com.solralix.gd.fragments.MainSearchGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchActivity extends AnalyticBaseFragmentActivity{
	/**
	 * Page order matters: index 0 must be the group fragment and index 1 the friends fragment,
	 * because the page listener, the tab listener and the broadcast switch all hard-code these
	 * indices.
	 */
	private List<Fragment>fragmentList=new ArrayList<Fragment>();
	private EditText editText;
	private TextView personSearch;
	private TextView groupSearch;
	private TextView midUnder;
	private TextView rightUnder;
	private MainSearchGroupFragment groupFragment;
	private MainSearchFriendsFragment friendsFragment;
	private ViewPager viewPager;
	private boolean mIsMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.groupsearch);
		// Read once at creation; false when the extra is absent, which leaves the title hidden.
		mIsMain=getIntent().getBooleanExtra("ismain", false);
		if (mIsMain) {
			findViewById(R.id.main_title).setVisibility(View.VISIBLE);
		}
		editText=(EditText) findViewById(R.id.search_edit);
		personSearch=(TextView) findViewById(R.id.search_person);
		groupSearch=(TextView) findViewById(R.id.search_group);
		groupFragment=new MainSearchGroupFragment(mIsMain);
		fragmentList.add(groupFragment);
		friendsFragment=MainSearchFriendsFragment.newInstance(mIsMain);
		fragmentList.add(friendsFragment);
		midUnder=(TextView) findViewById(R.id.search_mid);
		rightUnder=(TextView) findViewById(R.id.search_right);
		personSearch.setOnClickListener(listener);
		groupSearch.setOnClickListener(listener);
		viewPager=(ViewPager) findViewById(R.id.search_viewpager);
		FragmentManager fragmentManager=getSupportFragmentManager();
		SearchViewPagerAdapter adapter=new SearchViewPagerAdapter(fragmentManager, fragmentList);
		viewPager.setAdapter(adapter);
		// onPageSelected runs on swipes and also when setCurrentItem actually changes the page, so
		// a tab tap clears state both here and in the click listener.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				// Group page selected: the right underline shows, and the friend results are
				// dropped so that page starts empty when it is shown again.
				case 0:
					midUnder.setVisibility(View.GONE);
					rightUnder.setVisibility(View.VISIBLE);
					editText.getText().clear();
					friendsFragment.clearData();
					break;
				case 1:
					midUnder.setVisibility(View.VISIBLE);
					rightUnder.setVisibility(View.GONE);
					editText.getText().clear();
					groupFragment.clearData();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});
		
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME send action or a hardware Enter key; the event is null for IME
				// actions, hence the null check before its key code is read.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(GroupSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Blank or whitespace-only input is rejected with a toast and the event is
					// consumed; the trimmed value is used only for this check, and the broadcast
					// carries the text as typed.
					if (editText.getText()==null||editText.getText().toString().trim().equals("")) {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.empty_msg), Toast.LENGTH_SHORT).show();
						return true;
					}
					int index=viewPager.getCurrentItem();
					Intent intent=new Intent();
					// The query travels under the "key" extra, and only the action string differs
					// between the two pages.
					intent.putExtra("key", editText.getText().toString());
					switch (index) {
					case 0:
						intent.setAction("com.solralix.search.group.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						break;
					case 1:
						intent.setAction("com.solralix.search.friend.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						break;
					default:
						break;
					}
				}
				// Returning false after a send lets the editor's default handling continue; only
				// the empty-query path consumes the event.
				return false;
			}
		});
		
		
	}
	
	/**
	 * Serves pages straight from the activity's fragment list, so page i is fragmentList.get(i).
	 */
	class SearchViewPagerAdapter extends FragmentPagerAdapter{

		private List<Fragment>list;
		public SearchViewPagerAdapter(FragmentManager fm,List<Fragment>list) {
			super(fm);
			this.list=list;
		}
		
		@Override
		public Fragment getItem(int pageIndex) {
			return list.get(pageIndex);
		}
		
		@Override
		public int getCount() {
			// Fixed at two to match the two fragments added in onCreate; it has to change together
			// with that list.
			return 2;
		}
		
	}
	/**
	 * Tab labels: person selects page 1 and group selects page 0, with the same underline states
	 * that onPageSelected sets for those pages.
	 */
	private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_person:
				midUnder.setVisibility(View.VISIBLE);
				rightUnder.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);
				groupFragment.clearData();
				break;
			case R.id.search_group:
				midUnder.setVisibility(View.GONE);
				rightUnder.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(0);
				friendsFragment.clearData();
				break;
			default:
				break;
			}
		}
	};
	
}
