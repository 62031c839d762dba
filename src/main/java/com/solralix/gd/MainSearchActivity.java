/*
 * Hosts a three-page search screen whose pages are, in order, the SearchFtuanFragment, the friends
 * fragment and the group fragment, switched by three header tabs or by swiping. Tab clicks and
 * page changes keep one of three underline views visible and clear results on other pages.
 * Pressing send or enter in the shared text box posts a local broadcast that carries the query
 * under "key", with the action chosen by the current page. An intent extra swaps in an alternate
 * header and turns swiping off.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.fragments.MainSearchFriendsFragment;
import com.solralix.gd.fragments.MainSearchGroupFragment;
import com.solralix.gd.fragments.SearchFtuanFragment;
import com.solralix.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainSearchActivity extends BaseMainActivity {
	
	private TextView ftuanSearch;
	private TextView personSearch,groupSearch,leftUnder,midUnder,rightUnder;
	private NoScrollViewPager viewPager;
	private EditText editText;
	private View mSearchView;
	private View mFtuanSquareTitle;
	private View mTitle;
	private SearchFtuanFragment searchFtuanFragment;
	private MainSearchFriendsFragment friendsFragment;
	private MainSearchGroupFragment groupFragment;
	/**
	 * Read from the "isftuansquare" extra in onCreate before init runs, because init's last step
	 * uses it to pick the header.
	 */
	private boolean mIsFtuanSquare=false;
	
	/**
	 * Position in this list is the pager index: 0 is searchFtuanFragment, 1 is friends and 2 is
	 * group. The tab listener, onPageSelected and the broadcast switch all assume this order.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws because content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设定当前界面只支持 竖屏模式
		setContentView(R.layout.activity_mainsearch);
		mIsFtuanSquare=getIntent().getBooleanExtra("isftuansquare", false);
		init();
	}


	/**
	 * 初始化界面
	 */
	private void init(){

		// When the caller passes open_soft_input, the edit box takes focus at once. Otherwise
		// focus is left to the layout.
		boolean isSearchListCall = getIntent().getBooleanExtra("open_soft_input", false);
		editText=(EditText) findViewById(R.id.search_edit);
		if (isSearchListCall) {
			editText.requestFocus();
		}
		//顶部搜索选择
		mFtuanSquareTitle=findViewById(R.id.search_ftuansquare_title);
		mTitle=findViewById(R.id.search_viewpager_title);
		mSearchView=findViewById(R.id.search_edit_view);
		ftuanSearch=(TextView)findViewById(R.id.search_ftuan);
		personSearch=(TextView)findViewById(R.id.search_person);
		groupSearch=(TextView)findViewById(R.id.search_group);

		//添加fragment
		searchFtuanFragment=new SearchFtuanFragment();
		fragmentList.add(searchFtuanFragment);
		friendsFragment=MainSearchFriendsFragment.newInstance(true);
		fragmentList.add(friendsFragment);
		groupFragment=new MainSearchGroupFragment(true);
		fragmentList.add(groupFragment);

		//分类区域的下划线
		leftUnder=(TextView) findViewById(R.id.search_left);
		midUnder=(TextView) findViewById(R.id.search_mid);
		rightUnder=(TextView) findViewById(R.id.search_right);
		// listener is a field that is initialised with the instance, before onCreate runs, so it
		// is already non-null here even though it is declared further down.
		ftuanSearch.setOnClickListener(listener);
		personSearch.setOnClickListener(listener);
		groupSearch.setOnClickListener(listener);

		viewPager=(NoScrollViewPager) findViewById(R.id.search_viewpager);

		FragmentManager fragmentManager=this.getSupportFragmentManager();
		SearchViewPagerAdapter adapter=new SearchViewPagerAdapter(fragmentManager,fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page clears the query text and the data of the other fragments. Page 0
				// clears both friends and group, page 1 clears only group, and page 2 clears only
				// friends. The search fragment itself is never cleared here.
				switch (position) {
				case 0:
					leftUnder.setVisibility(View.VISIBLE);
					midUnder.setVisibility(View.GONE);
					rightUnder.setVisibility(View.GONE);
					//切换时将editText输入的内容清空
					editText.getText().clear();
					friendsFragment.clearData();
					groupFragment.clearData();
					break;
				case 1:
					leftUnder.setVisibility(View.GONE);
					midUnder.setVisibility(View.VISIBLE);
					rightUnder.setVisibility(View.GONE);
					//切换时将editText输入的内容清空
					editText.getText().clear();
					groupFragment.clearData();
					break;
				case 2:
					leftUnder.setVisibility(View.GONE);
					midUnder.setVisibility(View.GONE);
					rightUnder.setVisibility(View.VISIBLE);
					//切换时将editText输入的内容清空
					editText.getText().clear();
					friendsFragment.clearData();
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

		//软件输入键盘监听事件
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions often arrive with a null event, so the null check guards the
				// key-code test. Either a send action or the enter key starts a search.
				if (actionId==EditorInfo.IME_ACTION_SEND ||(event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//隐藏软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A blank or whitespace-only query shows a toast and returns true, which
					// consumes the action so nothing is broadcast.
					if (editText.getText()==null||editText.getText().toString().trim().equals("")) {

						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.empty_msg), 
								Toast.LENGTH_SHORT).show();
						return true;
					}
					// Example: on the friends tab the index is 1, so an intent with action
					// com.solralix.search.friend.action is sent, with key set to the raw,
					// untrimmed text. Index 2 and any other value fall through to the group
					// action.
					int index = viewPager.getCurrentItem();
					Intent intent = new Intent();
					intent.putExtra("key", editText.getText().toString());
					switch (index) {
					case 0:
						intent.setAction("com.solralix.search.listnotif");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
						sendBroadcast(intent);
						break;
					case 1:
						intent.setAction("com.solralix.search.friend.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
						sendBroadcast(intent);
						break;
					default:
						intent.setAction("com.solralix.search.group.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
						sendBroadcast(intent);
						break;
					}
				}
				// Returns false after broadcasting, which leaves the event unconsumed.
				return false;
			}
		});
		// In this mode the tab header is hidden, the search box gets its own background and hint,
		// and swiping is turned off on the pager.
		if(mIsFtuanSquare){
			mFtuanSquareTitle.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
			mSearchView.setBackgroundColor(getResources().getColor(R.color.white));
			editText.setBackgroundResource(R.drawable.main_editor);
			editText.setHint(getResources().getString(R.string.mainsearch_edit_hint));
			viewPager.setPagingEnabled(false);
		}
	}

	/**
	 * Unlike onPageSelected, the click handler does not clear the edit text itself. That happens
	 * only when setCurrentItem actually changes the page and onPageSelected fires.
	 */
	private View.OnClickListener listener=new View.OnClickListener(){


		//点击时下划线的显示
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_ftuan:
				leftUnder.setVisibility(View.VISIBLE);
				midUnder.setVisibility(View.GONE);
				rightUnder.setVisibility(View.GONE);
				viewPager.setCurrentItem(0);
				//切换至搜索团logo的时候，清除数据
				friendsFragment.clearData();
				groupFragment.clearData();
				break;
			case R.id.search_person:
				leftUnder.setVisibility(View.GONE);
				midUnder.setVisibility(View.VISIBLE);
				rightUnder.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);
				//切换至搜人logo的时候，清除数据
				groupFragment.clearData();
				break;	
			case R.id.search_group:
				leftUnder.setVisibility(View.GONE);
				midUnder.setVisibility(View.GONE);
				rightUnder.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(2);
				//切换至搜群组logo的时候，清除数据
				friendsFragment.clearData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Serves fragments from the shared list. FragmentPagerAdapter keeps the fragments it creates
	 * in the FragmentManager and calls getItem only for positions it has not added yet.
	 */
	class SearchViewPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> list;
		public SearchViewPagerAdapter(FragmentManager fm,List<Fragment>list) {

			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			// Fixed at 3 rather than list.size(), so it must stay in step with the three fragments
			// added in init.
			return 3;
		}
	}

}
