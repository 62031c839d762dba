/*
 * Splits a MotionItem list into pages of eight and creates a MotionPageFragment for each page. All
 * pages get the aid of the list's first item. getItemPosition always returns POSITION_NONE, so
 * every page is rebuilt on notifyDataSetChanged. destroyItem also removes the fragment through its
 * own transaction.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MotionViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable {

    private static final long serialVersionUID = 1231241230980923090L;
    HashMap<String, ArrayList<MotionItem>> groups;
    private final int ITEM_COUNT = 8;
    private Context context;
    private ArrayList<MotionItem> items = new ArrayList<MotionItem>();
    FragmentManager fm;

    public MotionViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int i) {
        // Page index times page size, e.g. page 2 starts at item 16.
        int begin = i*ITEM_COUNT;
        Bundle args = new Bundle();
        args.putInt("begin", begin);
        // With an empty list, no aid is set and the page queries nothing.
        if (items.size() > 0) {
            args.putString("aid", items.get(0).getAid());
        }
        return MotionPageFragment.newInstance(args, null);
    }

    @Override
    public int getCount() {
        int all = items.size();
        // Rounds up: 17 items give 2 full pages plus a remainder of 1, so 3 pages. 0 items give 0
        // pages.
        int count = all / ITEM_COUNT;
        if (all % ITEM_COUNT != 0) {
            count++;
        }
        return count;
    }
    public ArrayList<MotionItem> getItems() {
        return items;
    }
    public void setItems(ArrayList<MotionItem> items) {
        // The list is stored by reference. The pager only shows changes after
        // notifyDataSetChanged.
        this.items = items;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove((Fragment)object);
        try {
            // A state-loss commit lets the removal go through even after the host has saved its
            // state. Any exception from it is caught and dropped.
            ft.commitAllowingStateLoss();
        }catch(Exception e){

        }
    }
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every existing page as stale.
        return POSITION_NONE;
    }
}
