/*
 * Pager adapter that builds one fragment per WebTab, choosing the fragment class from the tab's
 * tag type and passing the tab and the title and circle image URLs in a Bundle. setTabs and
 * setTabViews must both be called before the pager asks for pages: getItem indexes both lists with
 * the same position, and in every case except 21 the new fragment is also handed to its
 * ListenerLayout through setRi. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged throws away and rebuilds all pages, and destroyItem removes each destroyed
 * fragment from the manager in a separate transaction. musicFragmentFlag is only stored and
 * returned here.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.fragments.EateryListFragment;
import com.solralix.gd.fragments.FansTopFragment;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.fragments.NewBoardFragment;
import com.solralix.gd.fragments.PhotoPKFragment;
import com.solralix.gd.fragments.PicFragment;
import com.solralix.gd.fragments.SquareBaseFragment;
import com.solralix.gd.fragments.VerifyFragment;
import com.solralix.gd.fragments.VoteFragment;
import com.solralix.gd.fragments.WebViewFragment;
import com.solralix.gd.fragments.WeiboFragment;
import com.solralix.mila.ui.MiLaForwardFragment;
import com.solralix.widget.ListenerLayout;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends FragmentStatePagerAdapter {
	Context context;
	FragmentManager fm;
	private String titleImageUrl;
	private String circleImageUrl;
	private int musicFragmentFlag = 0;
	/**
	 * Must run parallel to tabs: tabViews.get(i) belongs to tabs.get(i), and a shorter list makes
	 * getItem throw IndexOutOfBoundsException.
	 */
	private ArrayList<ListenerLayout> tabViews;
	private List<WebTab> tabs;

	public SquareAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		// Kept so destroyItem can open its own transaction on the same manager.
		this.fm = fm;
	}

	/**
	 * Only delegates to the superclass; there is no extra behaviour.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public int getMusicFragmentFlag() {
		return musicFragmentFlag;
	}

	public void setMusicFragmentFlag(int musicFragmentFlag) {
		this.musicFragmentFlag = musicFragmentFlag;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
	}

	public String getCircleImageUrl() {
		return circleImageUrl;
	}

	public void setCircleImageUrl(String circleImageUrl) {
		this.circleImageUrl = circleImageUrl;
	}

	public ArrayList<ListenerLayout> getTabViews() {
		return tabViews;
	}

	public void setTabViews(ArrayList<ListenerLayout> tabViews) {
		this.tabViews = tabViews;
	}

	public List<WebTab> getTabs() {
		return tabs;
	}

	public void setTabs(List<WebTab> tabs) {
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int i) {
		// Built once before the switch; every case except 20 and 21 passes this same bundle.
		Bundle bundle = new Bundle();
		bundle.putSerializable("webtab", tabs.get(i));
		// The URLs are read when a page is created, so later setter calls affect only pages built
		// afterwards.
		bundle.putString("titleImageUrl", titleImageUrl);
		bundle.putString("circleImageUrl", circleImageUrl);
		Fragment ri = null;
		SquareBaseFragment squareFragment;
		// Tag types 1, 4, 6, 7 and any unlisted value all produce NewBoardFragment, and only 1, 4
		// and 6 log an event; for example, tag type 3 falls to default and logs nothing.
		switch (tabs.get(i).getTagtype()) {
			case 2:
				Analytic.onAnalyticEvent("Tab_Photo");
				squareFragment = PicFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
			
			case 7:
				squareFragment = NewBoardFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
			case 1:
				Analytic.onAnalyticEvent("Tab_News");
				// article
				squareFragment = NewBoardFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
				
			case 6:
				Analytic.onAnalyticEvent("Tab_Video");
				// video
				squareFragment = NewBoardFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
			case 4:
				Analytic.onAnalyticEvent("Tab_music");
				// music
				squareFragment = NewBoardFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
			case 9:
				Analytic.onAnalyticEvent("Tab_Fans");
				squareFragment = EateryListFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
			case 10: {
				VerifyFragment verifyFragment = VerifyFragment.newInstance(bundle);
				tabViews.get(i).setRi(verifyFragment);
				ri = verifyFragment;
				break;
			}
			case 11: {
				VoteFragment voteFragment = VoteFragment.newInstance(bundle);
				tabViews.get(i).setRi(voteFragment);
				ri = voteFragment;
				break;
			}
			case 13: {
				WebViewFragment webFragment = WebViewFragment.newInstance(bundle);
				tabViews.get(i).setRi(webFragment);
				ri = webFragment;
				break;
			}
			case 8: {
				WeiboFragment weiboFragment = WeiboFragment.newInstance(bundle);
				tabViews.get(i).setRi(weiboFragment);
				ri = weiboFragment;
				break;
			}
			case 14: {
				FansTopFragment fansFragment = FansTopFragment.newInstance(bundle);
				tabViews.get(i).setRi(fansFragment);
				ri = fansFragment;
				break;
			}
			case 16: {
				Analytic.onAnalyticEvent("Tab_PhotoPK");
				// Only this tab adds "title" to the shared bundle before creating its fragment.
				bundle.putBoolean("title", true);
				PhotoPKFragment pkFragment = PhotoPKFragment.newInstance(bundle);
				tabViews.get(i).setRi(pkFragment);
				ri = pkFragment;
				break;
			}
			// This fragment gets no arguments, and setRi is not called for its tab view.
			case 21:
				ri = MiLaForwardFragment.newInstance();
				break;
			case 20: {
				// A separate bundle, so the group list receives only "title", not the webtab or
				// the image URLs.
				Bundle groupBundle = new Bundle();
				groupBundle.putBoolean("title", true);
				GroupListFragment groupFragment = GroupListFragment.newInstance(groupBundle);
				tabViews.get(i).setRi(groupFragment);
				ri = groupFragment;
				break;
			}
			default:
				squareFragment = NewBoardFragment.newInstance(bundle);
				tabViews.get(i).setRi(squareFragment);
				ri = squareFragment;
				break;
		}
		return ri;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The superclass already saves the page's state and queues its removal in the adapter's
		// own transaction; the extra remove is committed with state loss allowed, and any
		// Throwable is swallowed, so a failed removal leaves no trace.
		try {
			super.destroyItem(container, position, object);
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove((Fragment) object);
			ft.commitAllowingStateLoss();
		} catch (Throwable e) {
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages after
		// notifyDataSetChanged, so a new tabs list always takes effect, at the cost of recreating
		// fragments.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// A null tabs list counts as zero pages, so the adapter can be attached before setTabs.
		return tabs==null?0:tabs.size();
	}

}
