/*
 * A single-line TextView whose background is a ShapeDrawable that paints a rounded rectangle in
 * the skin colour held in SkinSp. onDraw and the inner shape share mRect, with left and top left
 * at zero. Each resizes mRect before use.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solralix.gd.utils.dLog;
import com.solralix.local.SkinSp;

public class StyleButtonView extends TextView {
    private static final String TAG="lxy";
    /**
     * 构造函数
     * 
     * @param context
     */
    public StyleButtonView(Context context){
	super(context);
	
	// Clears the will-not-draw flag so that onDraw is called for this view.
	setWillNotDraw(false);
	drawDefaultBGColor();
	
	setSingleLine(true);
	dLog.d("lxy", "__________________ PatchView_New().1 _____________________");
    }
    
    public StyleButtonView(Context context, AttributeSet attrs){
	super(context, attrs);
	setWillNotDraw(false);
	drawDefaultBGColor();
	
	setSingleLine(true);
	dLog.d("lxy", "__________________ PatchView_New().2 _____________________");
    }
    
    private ShapeDrawable mShapeDrawable;
    private RectF mRect;
    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	
	if (mRect == null) {
	    mRect = new RectF();
	}
	// Converts the view's bounds in its parent to a local size, with left and top staying at 0.
	mRect.right = getRight() - getLeft();
	mRect.bottom = getBottom() - getTop();
	
	dLog.d("lxy", "mRect = " + mRect);
	
    }

    private class MyShape extends Shape {

	@Override
	public void draw(Canvas canvas, Paint paint) {
	    // The colour is read on every draw, so a change to the SkinSp values shows on the next
	    // redraw.
	    paint.setColor(Color.rgb(SkinSp.SKIN_RED,SkinSp.SKIN_GREEN,SkinSp.SKIN_BLUE));
	    
	    dLog.d("lxy", "__________________ draw() _____________________ mRect = " + mRect);
	    
	    if (mRect == null) {
		mRect = new RectF();
	    }
	    // Inside this Shape subclass, getWidth and getHeight are Shape's own size methods, set
	    // from the drawable's bounds, not the view's.
	    mRect.right = getWidth();
	    mRect.bottom = getHeight();
	    // Both corner radii are 5 pixels.
	    canvas.drawRoundRect(mRect, 5, 5, paint);
	}
    }
    
    private void drawDefaultBGColor(){
	if (mShapeDrawable == null) {
	    mShapeDrawable = new ShapeDrawable();
	}
	
	mShapeDrawable.setShape(new MyShape());

	setBackgroundDrawable(mShapeDrawable);
    }
}
