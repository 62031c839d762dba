/*
 * Shows a spinning indicator at the bottom center of this frame and removes it with an upward
 * exit. The bar starts GONE; show makes it visible and starts an endlessly repeating rotation.
 * dismiss plays that rotation together with a translation and hides the bar only when the
 * translation ends. Both methods reuse the animations built once in init.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.solralix.gd.R;

public class WaitingBar extends FrameLayout {

	ImageView progress;
	private Matrix mHeaderImageMatrix;
	private RotateAnimation mRotateAnimation;
	private static final long DEFAULT_ROTATION_ANIMATION_DURATION = 600l;
	private TranslateAnimation translateAnimation;
	public WaitingBar(Context context) {
		super(context);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		progress = new ImageView(getContext());
		// The MATRIX scale type with a fresh identity matrix draws the drawable at its own size
		// from the view's top-left, without scaling.
		progress.setScaleType(ScaleType.MATRIX);
		progress.setImageResource(R.drawable.default_ptr_drawable);
		
		mHeaderImageMatrix = new Matrix();
        progress.setImageMatrix(mHeaderImageMatrix);
        
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		addView(progress, lp);
		
		
		 final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	
		 // Rotation is around the image's center, one full turn every 600 ms at constant speed,
		 // restarting until cleared.
		 mRotateAnimation = new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		 mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		 mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		 mRotateAnimation.setRepeatCount(Animation.INFINITE);
		 mRotateAnimation.setRepeatMode(Animation.RESTART);
		 
		 // Only the Y end is relative to the parent: the image moves from its place up by the
		 // parent's full height.
		 translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_PARENT,-1f);
		 translateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		setVisibility(View.GONE);
		
	}

    public void dismiss(){
    	
    	AnimationSet set = new AnimationSet(true);
		 set.addAnimation(mRotateAnimation);
		 set.addAnimation(translateAnimation);
		 // The listener is set again on each call, replacing any earlier one; clearing the
		 // animation on end stops the repeating rotation carried in the set before the bar is
		 // hidden.
		 translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				progress.clearAnimation();
				setVisibility(View.GONE);
			}
		});
		 progress.startAnimation(set);
    }
    
    public void show(){
        setVisibility(View.VISIBLE);
    	progress.startAnimation(mRotateAnimation);
    }
}
