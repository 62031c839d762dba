/*
 * Splits a gift list into pages of up to eight, each a four-column GridView, and keeps one
 * highlighted gift by page and slot across all pages. Taps and the clear broadcast both go through
 * select, which stores the pair, tells the handler and redraws every live grid. Grids stay in a
 * list from instantiateItem until destroyItem, and the attach listener ties the clear receiver to
 * the container's window.
 */
package com.solralix.gd.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.entity.Props;
import com.solralix.mila.ui.MiLaUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Gift pages of 8 (4 columns). A tap highlights the gift and sends its slot in the page to the
 * handler as arg1; the "com.solralix.props.clear.action" broadcast clears it and sends -1.
 */
public class PropsPagerAdapter extends PagerAdapter {
	private Context context;
	private Handler handler;
	private ArrayList<Props> items = new ArrayList<Props>();
	/**
	 * Page and slot of the highlighted gift; -1 in both matches no cell, because page positions
	 * and slots start at 0.
	 */
	private int page = -1, slot = -1;
	/**
	 * Grids the pager has created and not yet destroyed, so that select can redraw each one.
	 */
	private ArrayList<GridView> grids = new ArrayList<GridView>();

	public PropsPagerAdapter(FragmentManager fm, Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		LocalBroadcastManager.getInstance(context).registerReceiver(clear, new IntentFilter("com.solralix.props.clear.action"));
	}

	private BroadcastReceiver clear = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// With -1 and -1, no cell passes the highlight test in getView.
			select(-1, -1);
		}
	};

	/** The clear receiver lives while the pager is in a window, so a closed screen's adapter is let go. */
	private View.OnAttachStateChangeListener attach = new View.OnAttachStateChangeListener() {
		public void onViewAttachedToWindow(View v) {
			LocalBroadcastManager.getInstance(context).registerReceiver(clear, new IntentFilter("com.solralix.props.clear.action"));
		}

		public void onViewDetachedFromWindow(View v) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(clear);
		}
	};

	public void setItems(ArrayList<Props> items) {
		this.items = items;
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop every page and
		// rebuild it from the new list.
		notifyDataSetChanged();
	}

	private void select(int page, int slot) {
		this.page = page;
		this.slot = slot;
		// Only the slot within its page goes to the handler as arg1; the page is not sent.
		handler.sendMessage(handler.obtainMessage(0, slot, 0));
		// Each grid is redrawn, because the old highlight may sit on a different page than the new
		// one.
		for (GridView grid : grids) {
			((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Rounds up: 0 items give 0 pages, 8 give 1, and 9 give 2.
		return (items.size() + 7) / 8;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				// The last page holds the remainder: with 19 items, page 2 shows min(8, 19 - 16) =
				// 3 cells.
				return Math.min(8, items.size() - position * 8);
			}

			public Object getItem(int i) {
				return items.get(position * 8 + i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
				}
				Props props = items.get(position * 8 + i);
				Picasso.with(context).load(MiLaUtil.getOrigImageUrl(props.getIcon()))
						.placeholder(R.drawable.loading_motion).into((ImageView) view.findViewById(R.id.grid_icon));
				((TextView) view.findViewById(R.id.grid_name)).setText(String.valueOf(props.getPrice()));
				// A cell is tinted only when both its page and its slot match the stored pair;
				// every other cell is reset to transparent, which matters for recycled views.
				view.setBackgroundColor(position == page && i == slot ? 0x40ff6600 : Color.TRANSPARENT);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				select(position, i);
			}
		});
		grids.add(grid);
		// Removing the listener before adding it keeps it on the container once, however many
		// pages are instantiated.
		container.removeOnAttachStateChangeListener(attach);
		container.addOnAttachStateChangeListener(attach);
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropping the grid here stops select from redrawing a page the pager has already removed.
		grids.remove(object);
		container.removeView((View) object);
	}
}
