package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimeStyleView extends View
{
	/**
	 * 设置文字
	 * */
	public void setTime(String time) {
		timeStr = time;
	}

	public TimeStyleView(Context context) {
		super(context);
	}

	public TimeStyleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public TimeStyleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);

		// A new Paint is made on every draw.
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(15f);
		// The stored time text is drawn; the fallback word is drawn only when it is null or
		// empty.
		if (timeStr == null || timeStr.equals("")) {
			// Drawing at y -ascent places the top of the glyphs at the top edge.
			canvas.drawText("今天", 0f,  -mPaint.ascent() ,mPaint);
		} else {
			canvas.drawText(timeStr, 0f, -mPaint.ascent(), mPaint);
		}
	}

	private Paint mPaint;
	private String timeStr;
	
	

}
