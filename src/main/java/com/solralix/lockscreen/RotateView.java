/*
 * Draws the icon bitmap rotated about its centre while a background thread runs run. That thread
 * adds 15 degrees and requests a redraw every 50 ms, about 300 degrees a second, so a full turn
 * takes 24 steps. stopRotate and startRotate only pause or resume the angle change. The thread
 * keeps running until detach interrupts it, which ends run through the exception thrown from
 * sleep.
 */
package com.solralix.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.gd.R;

public class RotateView extends View implements Runnable {

	public RotateView(Context context) {
		super(context);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.icon));
		rotateThread = new Thread(this);
		rotateThread.start();
	}

	public RotateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	Bitmap bmp;

	private Thread rotateThread;

	public void setSize() {
		this.getLayoutParams().width = bmp.getWidth();
		this.getLayoutParams().height = bmp.getHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The thread may already be running from the AttributeSet constructor; a new one starts
		// only after a detach has cleared the field, and only if bmp was loaded.
		if (rotateThread == null && bmp != null) {
			rotateThread = new Thread(this);
			rotateThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (rotateThread != null) {
			rotateThread.interrupt();
			rotateThread = null;
		}
		super.onDetachedFromWindow();
	}

	private boolean ifRotate=true;
	private Matrix panRotate = new Matrix();
	private int angle=0;
	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is drawn at the view's origin, so half its width and height is its centre.
		panRotate.setRotate(angle, bmp.getWidth()/2, bmp.getHeight()/2);
		canvas.drawBitmap(bmp, panRotate, null);
	}

	@Override
	public void run() {
		try {
			while(true){
				if(ifRotate){
					angle+=15;
					postInvalidate();
				}
				// sleep on every pass so a stopped view does not spin the CPU
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void startRotate(){
		ifRotate=true;
	}
	
	public void stopRotate(){
		ifRotate=false;
	}

}
