/*
 * Abstract base for contact adapters whose shown list narrows as the user types in an EditText.
 * Each text change goes from the watcher to a lazily created ContactFilter. The filter's result
 * comes back through onFilterComplete into curentList, which getCount and getItem serve.
 * Subclasses supply getView. setData replaces the data and clears the filter text.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import com.solralix.gd.entity.SinaUserInfo;

import java.util.ArrayList;

public abstract class ContactFilterBaseAdapter extends BaseAdapter implements Filterable,
			Filter.FilterListener {
	
	/**
	 * Created on first getFilter call and kept for the adapter's life.
	 */
	protected ContactFilter filter;
	/**
	 * 输入框
	 */
	protected EditText filterText;
	
	/**
	 * 要显示的元素的list
	 */
	protected ArrayList<SinaUserInfo> contacts;
	/**
	 * The list served by getCount and getItem: the full data after setData, or the latest filter
	 * result.
	 */
	protected ArrayList<SinaUserInfo> curentList;
	protected Context context;
	
	/**
	 * Self reference that lets the anonymous watcher pass this adapter as the filter listener.
	 */
	ContactFilterBaseAdapter adapter;
	
	public ContactFilterBaseAdapter(Context ctx, ArrayList<SinaUserInfo> contacts) {
		
		this.context = ctx;
		
		this.adapter = this;
	}

	/**
	 * Filtering by typing works only after this is called.
	 */
	public void setFilterText(EditText filterText) {
		this.filterText = filterText;
		this.filterText.addTextChangedListener(watcher);
	}

	/**
	 * Shows all the new data at once, then refilters with an empty key; that filter("") call
	 * passes no listener, so it does not reach onFilterComplete.
	 */
	public void setData(ArrayList<SinaUserInfo> data){
		this.contacts = data;
		this.curentList = contacts;
		if (filter != null) {
			filter.setContacts(contacts);
			filter.filter("");
		}
		if (filterText != null) {
			// Clearing a non-empty box fires the watcher, which refilters with this adapter as
			// listener.
			filterText.setText("");
		}
		
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		// Zero until setData supplies a list.
		return curentList!=null?curentList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return curentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
		
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
			filter.setContacts(contacts);
		}
		return filter;
	}
	
	
	@Override
	public void onFilterComplete(int count) {
		//过滤结果的回调
		curentList = filter.getCurentList();
		if (curentList.size() > 0)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			//输入框有字符改变的时候 进行过滤
			adapter.getFilter().filter(s,adapter);
		}
	};

}
