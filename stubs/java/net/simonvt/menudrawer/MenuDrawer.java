// Small replacement for the MenuDrawer library: the activity's content slides right to show a menu behind it.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends FrameLayout {
	public enum Type {
		BEHIND
	}

	public static final int MENU_DRAG_CONTENT = 0;
	public static final int STATE_CLOSED = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	private final FrameLayout mMenu, mContent;
	private int mState = STATE_CLOSED;

	private MenuDrawer(Activity activity) {
		super(activity);
		addView(mMenu = new FrameLayout(activity));
		addView(mContent = new FrameLayout(activity));
		mMenu.setVisibility(INVISIBLE);
	}

	/**
	 * Position and dragMode are ignored and the menu is fixed at two thirds of the drawer's width
	 * on the left, opening only through openMenu, unlike MenuDrawer, which honours the position
	 * and opens by dragging.
	 */
	public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			drawer.mContent.addView(child);
		}
		root.addView(drawer);
		return drawer;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMenu.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) * 2 / 3;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMenuView(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setContentView(View view) {
		mContent.removeAllViews();
		mContent.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public int getDrawerState() {
		return mState;
	}

	public void openMenu() {
		mState = STATE_OPENING;
		mMenu.setVisibility(VISIBLE);
		mContent.animate().translationX(getWidth() * 2 / 3).withEndAction(new Runnable() {
			@Override
			public void run() {
				mState = STATE_OPEN;
			}
		});
	}

	public void closeMenu() {
		mState = STATE_CLOSING;
		mContent.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				mState = STATE_CLOSED;
				mMenu.setVisibility(INVISIBLE);
			}
		});
	}
}
