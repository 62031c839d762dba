/*
 * Keeps a ViewPager from reacting to swipes unless setPagingEnabled(true) is called, and paging
 * starts disabled. While it is disabled, both touch handling and interception return false, so
 * drags go to the children or are left unhandled.
 */
package com.solralix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	private boolean isPagingEnabled;  

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		isPagingEnabled = false;  
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        return isPagingEnabled ? super.onTouchEvent(event) : false;	
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        return isPagingEnabled ? super.onInterceptTouchEvent(event) : false;	
    }  
  
    public void setPagingEnabled(boolean enabled) {  
        isPagingEnabled = enabled;  
    } 
}
