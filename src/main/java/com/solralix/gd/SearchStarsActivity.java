/*
 * Shows groups for a category passed in the launching intent, with two tabs that load lists from
 * two server endpoints into one adapter. onCreate reads the category and a child index from the
 * extras, and initFocusData then fetches or reuses the list for the active tab. Each tab keeps its
 * own cached list, so switching tabs after the first load does not hit the network again. A popup
 * opened from the title lets the user pick another child category. Picking one clears both caches
 * and reloads the first tab for that child.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.ListItemAdapter;
import com.solralix.gd.adapter.SearchStarsAdapter;
import com.solralix.gd.entity.FtuanClassify;
import com.solralix.gd.entity.MyGroup;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.SearchStarTask;
import com.solralix.gd.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The category title toggles a popup of child categories when the activity is opened with a child
 * index. With an index of -1 the parent category stands alone and the arrow is hidden.
 */
public class SearchStarsActivity extends AnalyticBaseFragmentActivity {
	public static final String KEY = "key";

	private TextView hot_Ftuan; // 热门粉团
	private TextView classify_role;// 分类众粉
	private TextView click_list;
	private LinearLayout l1;
	private ImageView arrow;
	private ListView list;
	private PopupWindow window;
	/**
	 * Tracks whether the popup is showing so that changPopState can flip between opening and
	 * dismissing it.
	 */
	private boolean isOpenPop = false;
	private ArrayList<String> data;
	private int index;
	/**
	 * Holds the children of the passed category. It stays empty when the intent index is -1, and
	 * initFocusData then falls back to the parent's id.
	 */
	private ArrayList<FtuanClassify> classifieslist = new ArrayList<FtuanClassify>();
	private FtuanClassify ftuanClassify;
	private int currentIndex;
	private ListView SearchStar_List;
	private SearchStarsAdapter adapter;
	private SearchStarTask searchTask;
	/**
	 * Popup height in pixels, set by CreatePopListData before the popup is first built.
	 */
	private int ListViewHeight;
	private ListItemAdapter listItemAdapter;
	/**
	 * Per-tab caches: searchStarItems serves the classify tab (change true) and hotStarItems the
	 * hot tab (change false). A non-empty cache makes initFocusData skip the request.
	 */
	private ArrayList<MyGroup> searchStarItems = new ArrayList<MyGroup>();
	private ArrayList<MyGroup> hotStarItems = new ArrayList<MyGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.search_stars);
		l1 = (LinearLayout) this.findViewById(R.id.l1);
		arrow = (ImageView) this.findViewById(R.id.classify_img);
		classify_role = (TextView) this.findViewById(R.id.classify_role);
		hot_Ftuan = (TextView) this.findViewById(R.id.hot_Ftuan);
		click_list = (TextView) this.findViewById(R.id.click_list);
		SearchStar_List = (ListView) this.findViewById(R.id.SearchStar_List);
		SearchStar_List.setDivider(null);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// An index of -1 means the extras carry a category to show as it is rather than one of its
		// children.
		index = bundle.getInt("index", 0);
		ftuanClassify = (FtuanClassify) bundle.getSerializable("searchstar");
		if (index != -1) {
			classifieslist.addAll(ftuanClassify.getChildren());
			currentIndex = index;
			// The index must fall inside the children list, or get throws.
			click_list.setText("" + classifieslist.get(index).getName());
		} else {
			currentIndex = 0;
			click_list.setText("" + ftuanClassify.getName());
			arrow.setVisibility(View.GONE);
		}
		adapter = new SearchStarsAdapter(searchStarItems, this);
		adapter.setChange(true);
		SearchStar_List.setAdapter(adapter);
		initFocusData(currentIndex, true);

		click_list.setOnClickListener(clickListener);
		hot_Ftuan.setOnClickListener(clickListener);
		classify_role.setOnClickListener(clickListener);

	}

	/**
	 * change picks the tab: true uses the FOCUS_COUNTS endpoint and the search cache, false uses
	 * HOT_RICES and the hot cache. position picks which child's id goes in the acid parameter.
	 */
	public void initFocusData(int position, boolean change) {
		String url;
		HashMap<String, String> paras = new HashMap<String, String>();
		if (change) {
			if (searchStarItems.size() != 0) {
				adapter.setsDatas(searchStarItems);
				return;
			}
			url = Constants.FOCUS_COUNTS;
		} else {
			if (hotStarItems.size() != 0) {
				adapter.setsDatas(hotStarItems);
				return;
			}
			url = Constants.HOT_RICES;
		}
		// If position is -1 or there are no children, the request uses the parent category's id.
		if (position != -1 && classifieslist.size() > 0) {
			paras.put("acid", "" + classifieslist.get(position).getId());
			url = ServerStub.buildURL(paras, url);
		} else {
			paras.put("acid", "" + ftuanClassify.getId());
			url = ServerStub.buildURL(paras, url);
		}
		searchTask = new SearchStarTask(new SearchStarTask.SearchLinstner() {

			@Override
			public void resultLocal(ArrayList<MyGroup> data) {
				if(change){
					searchStarItems.clear();
					searchStarItems.addAll(data);
					adapter.setsDatas(data);
				}else{
					hotStarItems.clear();
					hotStarItems.addAll(data);
					adapter.setsDatas(data);
				}
			}

			@Override
			public void resultData(boolean isOk, ArrayList<MyGroup> data) {
				if (isOk) {
					if (change) {
						searchStarItems.clear();
						searchStarItems.addAll(data);
						adapter.setsDatas(searchStarItems);
					} else {
						hotStarItems.clear();
						hotStarItems.addAll(data);
						adapter.setsDatas(hotStarItems);
					}
				} else {
					// On failure the cache stays empty, so the next visit to this tab requests
					// again.
					Toast.makeText(SolraLixDragonApp.app, R.string.loadfail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchTask.executeA(url);
	}

	public void changPopState(View v) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			arrow.setImageResource(R.drawable.ic_menu_trangle_up);
			createPopWindow(v);
		} else {
			arrow.setImageResource(R.drawable.ic_menu_trangle_down);
			if (window != null) {
				window.dismiss();
			}
		}
	}

	/**
	 * The popup and its list are built only on the first open and reused afterwards. Its width is
	 * half the screen and its height is ListViewHeight. For example, a 1080-pixel-wide screen
	 * gives 540.
	 */
	private void createPopWindow(View parent) {
		if (window == null) {
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater2.inflate(R.layout.pop, null);
			list = (ListView) v.findViewById(R.id.pop_list);
			data = new ArrayList<String>();
			data.addAll(CreatePopListData(currentIndex, classifieslist));
			listItemAdapter = new ListItemAdapter(data);
			listItemAdapter.SetCurrentIndex(currentIndex);
			list.setAdapter(listItemAdapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setSelected(true);
			list.setSelection(0);
			list.setItemChecked(0, true);
			list.setOnItemClickListener(listClickListener);
			list.setBackgroundResource(R.drawable.shape_pop);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			window = new PopupWindow(v, width / 2, ListViewHeight);
		}
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it on older platform versions.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_pop));
		window.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, (int) getResources().getDimension(R.dimen.pop_layout_y));
		// Scrolls the list to the current choice each time the popup is shown.
		list.setSelection(currentIndex);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
				arrow.setImageResource(R.drawable.ic_menu_trangle_down);
			}
		});

	}

	/**
	 * Returns one name per child and sets ListViewHeight to 46dp per row. For example, three
	 * children give dip2px(46) times 3. With no children and an index of -1, it returns the
	 * parent's name and one row's height. With no children and any other index, the list is empty
	 * and the height is left unchanged.
	 */
	public ArrayList<String> CreatePopListData(int current_index,
			ArrayList<FtuanClassify> classifieslist) {
		ArrayList<String> names = new ArrayList<String>();
		int size = classifieslist.size();
		if (size > 0) {
			ListViewHeight = Utils.dip2px(SolraLixDragonApp.app, 46) * size;
			for (int i = 0; i < size; i++) {
				names.add("" + classifieslist.get(i).getName().toString());
			}
		} else if (current_index == -1) {
			ListViewHeight = Utils.dip2px(SolraLixDragonApp.app, 46);
			names.add("" + ftuanClassify.getName());
		}
		return names;
	}

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.click_list:
				changPopState(l1);
				break;
			case R.id.classify_role:
				hot_Ftuan.setBackgroundResource(R.drawable.shape_right_unchange);
				classify_role.setBackgroundResource(R.drawable.shape_left_change);
				classify_role.setTextColor(getResources().getColor(
						R.color.search_star_textchange));
				hot_Ftuan.setTextColor(getResources().getColor(
						R.color.search_star_textunchange));
				adapter.setChange(true);
				// Stops a running request before starting the other tab's request.
				if (searchTask != null
						&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
					searchTask.cancel(true);
				}
				initFocusData(currentIndex, true);
				break;
			case R.id.hot_Ftuan:
				hot_Ftuan.setBackgroundResource(R.drawable.shape_right_change);
				classify_role.setBackgroundResource(R.drawable.shape_left_unchange);
				classify_role.setTextColor(getResources().getColor(
						R.color.search_star_textunchange));
				hot_Ftuan.setTextColor(getResources().getColor(
						R.color.search_star_textchange));
				adapter.setChange(false);
				if (searchTask != null
						&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
					searchTask.cancel(true);
				}
				initFocusData(currentIndex, false);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hot_Ftuan.setBackgroundResource(R.drawable.shape_right_unchange);
			classify_role.setBackgroundResource(R.drawable.shape_left_change);
			hot_Ftuan.setBackgroundResource(R.drawable.shape_right_unchange);
			classify_role.setBackgroundResource(R.drawable.shape_left_change);
			classify_role.setTextColor(getResources().getColor(
					R.color.search_star_textchange));
			hot_Ftuan.setTextColor(getResources().getColor(
					R.color.search_star_textunchange));
			adapter.setChange(true);
			listItemAdapter.SetCurrentIndex(position);
			click_list.setText("" + data.get(position).toString());
			if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
			}
			// Both caches belong to the previous category, so they are dropped to force fresh
			// loads for the newly chosen child.
			searchStarItems.clear();
			hotStarItems.clear();
			// The request uses position directly because currentIndex is updated only after this
			// call.
			initFocusData(position, true);
			currentIndex = position;
			if (window != null) {
				window.dismiss();
			}
		}
	};

}
