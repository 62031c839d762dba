/*
 * Implements a drag-to-choose lock control. Pressing the lock icon hides it and its spinning ring
 * and fades in a menu target and an unlock target. While the finger moves, the lock_move bitmap is
 * drawn centred under it, and whichever target lies under the finger shows its focus image.
 * Releasing over the menu target sends message 2, and over the unlock target message 1, to the
 * handler from setUnlockHandler, after which resetViewState restores the idle look.
 */
package com.solralix.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

public class LockScreenView extends RelativeLayout {

	public LockScreenView(Context context) {
		super(context);
		setWillNotDraw(false);	
	}

	/**
	 * Only this constructor, the one used when inflating from XML, loads bmp; setSize and the drag
	 * drawing depend on it.
	 */
	public LockScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.lock_move));
		setWillNotDraw(false);
	}

	public LockScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	Bitmap bmp;
	private ImageView touchLockView;
	private ImageView rotateView;
	private ImageView menuView;
	private ImageView unLockView;
	private Animation rotateAnim;
	private Animation alphaIn;
	private Animation alphaOut;
	private Handler unlockHandler;
	private Rect unlockRect;
	private Rect menuRect;

	public void setUnlockHandler(Handler unlockHandler) {
		this.unlockHandler = unlockHandler;
	}

	public void setSize() {
		this.getLayoutParams().width = bmp.getWidth();
		this.getLayoutParams().height = bmp.getHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		touchLockView = (ImageView) findViewById(R.id.lock_icon);
		rotateView = (ImageView) findViewById(R.id.rotate_view);
		menuView = (ImageView) findViewById(R.id.left_lock_menu);
		unLockView = (ImageView) findViewById(R.id.right_unlock_menu);
		alphaIn = AnimationUtils
				.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
		alphaIn.setDuration(200);
		alphaOut = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_out);
		alphaOut.setDuration(200);
		// Once the fade-out ends, both targets are made invisible so they stay hidden until the
		// next press.
		alphaOut
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menuView.setVisibility(View.INVISIBLE);
						unLockView.setVisibility(View.INVISIBLE);
					}
				});

		rotateAnim = AnimationUtils.loadAnimation(SolraLixDragonApp.app,
				R.anim.rotate_anim);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateView.startAnimation(rotateAnim);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		invalidateDragImg(canvas);
	}

	private int mLastMoveX = 0;
	private int mLastMovey = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean intercepted = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMoveX = x;
			mLastMoveX = y;
			intercepted = handleActionDownEvenet(event);
			break;
		case MotionEvent.ACTION_MOVE:
			mLastMoveX = x;
			mLastMovey = y;
			handleActionMoveEvent(event);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			break;
		default:
			intercepted = super.onTouchEvent(event);
		}
		return intercepted;
	}

	/**
	 * Draws only when both stored coordinates are non-zero, which is how resetViewState hides the
	 * drag image. Example: with a 100×100 bitmap and the finger at (30, 200), drawX is 30 − 50 =
	 * −20, clamped to 5, and drawY is 200 − 50 = 150.
	 */
	private void invalidateDragImg(Canvas canvas) {
		if (mLastMoveX != 0 && mLastMovey != 0) {
			int drawXCor = mLastMoveX - bmp.getWidth() / 2;
			int drawYCor = mLastMovey - bmp.getHeight() / 2;
			canvas.drawBitmap(bmp, drawXCor < 0 ? 5 : drawXCor,
					drawYCor < 0 ? 5 : drawYCor, null);
		}
	}

	private boolean handleActionDownEvenet(MotionEvent event) {
		boolean intercepted = false;
		Rect rect = new Rect();
		// getHitRect gives the icon's bounds in this layout's coordinates, the same frame as the
		// event's getX and getY.
		touchLockView.getHitRect(rect);
		intercepted = rect.contains((int) event.getX(), (int) event.getY());
		if (intercepted) {
			touchLockView.setVisibility(View.INVISIBLE);
			menuView.setVisibility(View.VISIBLE);
			unLockView.setVisibility(View.VISIBLE);
			menuView.startAnimation(alphaIn);
			unLockView.startAnimation(alphaIn);
			rotateView.clearAnimation();
			rotateView.setVisibility(View.GONE);
		}
		return intercepted;
	}

	/**
	 * The two checks are independent, so a release inside both rectangles sends both messages. The
	 * view resets on every release, whatever the result.
	 */
	private void handleActionUpEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		menuRect = new Rect();
		menuView.getHitRect(menuRect);
		unlockRect = new Rect();
		unLockView.getHitRect(unlockRect);
		if (menuRect.contains(x, y)) {
			if (unlockHandler != null) {
				unlockHandler.sendEmptyMessage(2);
			}
		}
		if (unlockRect.contains(x, y)) {
			if (unlockHandler != null) {
				unlockHandler.sendEmptyMessage(1);
			}
		}
		mLastMoveX = x;
		mLastMovey = y;
		resetViewState();
	}

	/**
	 * Only swaps images to show which target is under the finger; the dragged bitmap is drawn by
	 * the invalidate that follows in onTouchEvent.
	 */
	private void handleActionMoveEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		menuRect = new Rect();
		menuView.getHitRect(menuRect);
		unlockRect = new Rect();
		unLockView.getHitRect(unlockRect);
		if (menuRect.contains(x, y)) {
			menuView.setImageResource(R.drawable.open_menu_focus);
		} else {
			menuView.setImageResource(R.drawable.open_menu_normal);
		}
		if (unlockRect.contains(x, y)) {

			unLockView.setImageResource(R.drawable.unlock_focus);
		} else {
			unLockView.setImageResource(R.drawable.unlock_normal);
		}
	}

	/**
	 * Zeroing the coordinates before invalidate is what stops onDraw from drawing the dragged
	 * bitmap. The ring animation is restarted because the press cleared it.
	 */
	private void resetViewState() {
		mLastMoveX = 0;
		mLastMovey = 0;
		touchLockView.setVisibility(View.VISIBLE);
		rotateView.setVisibility(View.VISIBLE);
		rotateView.startAnimation(rotateAnim);
		menuView.setImageResource(R.drawable.open_menu_normal);
		unLockView.setImageResource(R.drawable.unlock_normal);
		unLockView.startAnimation(alphaOut);
		menuView.startAnimation(alphaOut);
		invalidate();
	}

}
