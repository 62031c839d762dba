/*
 * Draws a bitmap through a ZoomState, which computes the source and destination rectangles. The
 * view observes the state and redraws on every change it reports. setImage and onLayout ask the
 * state to recompute its aspect quotient, and onDraw asks for fresh rectangles before each draw.
 * Rotation rebuilds the bitmap itself and accumulates the total angle for getRotateParam.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private ZoomState mState;
    private float rotateDegree = 0;
    private float rotateDelta = 0;
    boolean rotate = false;
    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves this observer from the old state to the new one, so only one state triggers redraws. A
     * null state throws at addObserver.
     */
    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }

        mState = state;
        mState.addObserver(this);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (mBitmap != null && mState != null) {
            mState.calculateDrawRect(this, mBitmap);
            canvas.drawBitmap(mBitmap, mState.getSrcRect(), mState.getDstRect(), mPaint);
        }
    }
    
    public void rotateLeft(){
    	rotateDelta = 270;
    	afterRotate();
    }
    
    public void rotateRight(){
    	rotateDelta = 90;
    	afterRotate();
    }
    
    private void afterRotate(){
    	if(mBitmap != null){
    		rotateDegree += rotateDelta;
        	Matrix matrix = new Matrix();
        	matrix.postRotate(rotateDelta);
        	float scale = 0f;
        	// Picks a scale so the bitmap fits the view after a quarter turn. A 800x400 bitmap in
        	// a 480x800 view has ratio 2, which exceeds 800/480, so scale = 800/800 = 1 and the
        	// 400x800 result fits. A 400x800 bitmap takes the else branch: scale = 480/800 = 0.6,
        	// giving 480x240.
        	if(mBitmap.getWidth() > mBitmap.getHeight() && ((float)mBitmap.getWidth())/mBitmap.getHeight() > ((float)(getHeight()))/getWidth()){
        		scale = ((float)(getHeight()))/mBitmap.getWidth();
        	}
        	else{
        		scale = ((float)(getWidth()))/mBitmap.getHeight();
        	}
        	matrix.postScale(scale, scale);
        	Bitmap newBitmap = null;
        	// On OutOfMemoryError newBitmap stays null and the current bitmap is kept.
        	try {
    			newBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),matrix, true);
    		} catch (OutOfMemoryError e) {
    		}
        	if (newBitmap != null) {
        		mBitmap = newBitmap;
        		if(mState != null){
        			mState.calculateAspectQuotient(this, mBitmap);
        		}
    		}
        	invalidate();
        	
    	}
    }
    
    public int getRotateParam(){
    	// rotateDegree only grows by 90 or 270, so this value is 0, 90, 180 or 270. Two right
    	// turns give 180, which maps to 3; one left turn gives 270, which maps to 8; a left turn
    	// then a right turn gives 360, which maps to 0.
    	int degree = (int) (rotateDegree%360);
    	int param = 0;
    	switch (degree) {
		case 90:
			param = 6;
			break;
		case 180:
			param = 3;
			break;
		case 270:
			param = 8;
		default:
			break;
		}
    	return param;
    }
    
    

    public void update(Observable observable, Object data) {
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mState != null) {
            mState.calculateAspectQuotient(this, bitmap);
        }
        invalidate();
    }

    public Bitmap getImage() {
        return mBitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mState != null) {
            mState.calculateAspectQuotient(this, mBitmap);
        }
    }
}
