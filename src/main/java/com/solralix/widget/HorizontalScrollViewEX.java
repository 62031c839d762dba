/*
 * A HorizontalScrollView that refuses touch input: it never intercepts events meant for its
 * children and never consumes its own, so touches go to the children or back to the parent.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEX extends HorizontalScrollView
{

    public HorizontalScrollViewEX(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HorizontalScrollViewEX(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        }
        return false;
    }
}
