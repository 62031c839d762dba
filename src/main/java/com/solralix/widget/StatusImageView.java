/*
 * Adds a checked flag to an ImageView. The flag is only stored and returned; nothing in this class
 * changes the image when it flips.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatusImageView extends ImageView
{

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;

	}

	public StatusImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public StatusImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StatusImageView(Context context)
	{
		super(context);
	}

	private boolean checked;
}
