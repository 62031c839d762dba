/*
 * Base list adapter over a raw List of OptionalObject entries, each carrying a check flag. It
 * supplies counting, position-based item and ID lookups, and collection of checked entries. Its
 * getView returns null, so subclasses such as CheckUserAdapter draw the rows.
 */
package com.solralix.gd.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solralix.gd.data.OptionalObject;
import com.solralix.gd.entity.ArrayList;

import java.util.List;

public class CheckAdapter extends BaseAdapter {

	private List checkableList;
	
	
	public List getCheckableList() {
		return checkableList;
	}

	public void setCheckableList(List checkableList) {
		this.checkableList = checkableList;
	}

	public CheckAdapter(List checkableList){
		this.checkableList=checkableList;
	}
	
	@Override
	public int getCount() {
		return checkableList==null?0:checkableList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Builds a new list on each call, keeping checked entries in list order; a null list yields an
	 * empty result, and any entry that is not an OptionalObject throws ClassCastException.
	 */
	public final ArrayList getCheckedList(){
		ArrayList checkedList=new ArrayList();
		if(checkableList!=null){
			for(int i=0;i<checkableList.size();i++){
				OptionalObject checkable=(OptionalObject)checkableList.get(i);
				if(checkable.isCheck()){
					checkedList.add(checkable);
				}
			}
		}
		return checkedList;
	}

}
