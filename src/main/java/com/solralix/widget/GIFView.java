/*
 * Plays an animated GIF from a file inside an ImageView, drawing one decoded frame per onDraw and
 * scheduling the next redraw. setFilePath replaces the GifDecoder and fills it on a low-priority
 * background thread, then requests a redraw. Each drawFrame draws the current frame, advances
 * mCurFrame and posts mDrawFrame, which only calls invalidate, so the loop keeps running while the
 * view is visible. Attach, detach and visibility callbacks restart the loop or cancel the pending
 * post.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solralix.widget.giflib.GifDecoder;
import com.solralix.widget.giflib.ScaleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GIFView extends ImageView
{
	/**
	 * Multiplies each frame's delay. A frame delay of 100 becomes a 200 ms post, so playback runs
	 * at half the encoded speed.
	 */
	private float mDelayFactor = 2.0f;
	private String mFilePath = "";
	private Handler mHandler;
	private Runnable mDrawFrame;
	private GifDecoder mGifDecoder;
	private int mCurFrame;

	public GIFView(Context context)
	{
		super(context);
		init();
	}

	public GIFView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Handler() binds to the Looper of the thread running the constructor, so posted redraws
		// run on that thread.
		this.mHandler = new Handler();

		this.mGifDecoder = new GifDecoder();

		this.mDrawFrame = new Runnable()
		{
			@Override
			public void run()
			{
				invalidate();
			}
		};
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (getVisibility() == VISIBLE)
			invalidate();
		else
			this.mHandler.removeCallbacks(this.mDrawFrame);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.mHandler.removeCallbacks(this.mDrawFrame);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// mHandler and mDrawFrame are checked because init sets them only after the superclass
		// constructor returns.
		if (visibility == VISIBLE)
			invalidate();
		else if (this.mHandler != null && this.mDrawFrame != null)
			this.mHandler.removeCallbacks(this.mDrawFrame);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (getVisibility() == VISIBLE)
			drawFrame(canvas);
	}

	private void drawFrame(Canvas c)
	{
		Bitmap b = this.mGifDecoder.getFrame(this.mCurFrame);
		if (b != null)
		{
			ScaleManager.drawImage(c, b, new Rect(0, 0, getWidth(),
					getHeight()), 3, android.R.color.transparent);
		}
		// Advances one frame per draw and resets to 0 once the index has reached getFrameCount().
		if (this.mCurFrame < this.mGifDecoder.getFrameCount())
			this.mCurFrame += 1;
		else
			this.mCurFrame = 0;

		// Cancels any pending post first, so extra onDraw calls from other invalidations do not
		// start a second timer and speed up playback.
		this.mHandler.removeCallbacks(this.mDrawFrame);
		if (getVisibility() == VISIBLE)
		{
			long fDelay = Math.round(this.mGifDecoder.getDelay(this.mCurFrame)
					* this.mDelayFactor);
			this.mHandler.postDelayed(this.mDrawFrame, fDelay);
		}
	}

	public void setFilePath(String path)
	{
		if(TextUtils.isEmpty(path)){
			return;
		}
		if (path != null)
			this.mFilePath = path;
		
		if (this.mGifDecoder != null)
			this.mGifDecoder.free();
		
		this.mGifDecoder = new GifDecoder();
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				GIFView.this.loadImage();
				// postInvalidate is used because this runs off the UI thread, where invalidate
				// cannot be called.
				GIFView.this.postInvalidate();
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void requestLayout()
	{
		super.requestLayout();
	}

	private void loadImage()
	{
		try
		{
			final File f = new File(this.mFilePath);
			if (f != null)
			{
				InputStream is = new FileInputStream(f);
				this.mGifDecoder.read(is);
			}
		}
		catch (IOException ex)
		{
			// A failure to open or read the file is only logged.
			Log.e("GifWallpaper", "Unable to open GIF image...", ex);
		}
	}
}
