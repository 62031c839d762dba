/*
 * Wires the comment input panel, which has a text box, an emoji pager, sticker tabs, and optional
 * image and camera buttons. The pager, page indicator, tab strip and sticker adapter are static
 * fields, so they refer to the input view passed to the latest initInputView call, and the other
 * static methods and MHandler use that state. The emoji tab puts a fresh EmojiViewPagerAdapter on
 * the pager. A sticker tab puts the shared MotionViewPagerAdapter on it and hands its items over
 * through an MHandler message. The switcher, called through LoginHelper.login, toggles the whole
 * panel and hides the soft keyboard.
 */
package com.solralix.gd.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.UploadImageActivity;
import com.solralix.gd.entity.Sticker;
import com.solralix.service.DownloadMotionThread;

import java.util.ArrayList;
import java.util.HashMap;

public class InputViewUtil {
	public static final String SEND_MOTION_ACTION = "com.solralix.action.motion.send";
	/**
	 * Only initInputView sets these. Only updateMotionChooserItemIcon checks for null, so
	 * setMotionChooserItemBack and MHandler require initInputView to have run first.
	 */
	static ViewPager vp;
	static TextView indicator;
	static ViewGroup motionchooser;
	static MotionViewPagerAdapter adapter;

	public static void initInputView(final Activity activity,
			final View inputView, final FragmentManager fm) {
		// Same setup with the image and camera buttons hidden.
		initInputView(activity, inputView, fm, false);
	}

	public static void initInputView(final Activity activity,
			final View inputView, final FragmentManager fm, boolean canSendImg) {
		vp = (ViewPager) inputView.findViewById(R.id.emoji_pager);
		// Each init starts the pager on emoji pages.
		vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView.getContext()));
		indicator = (TextView) inputView.findViewById(R.id.indicator);

		final ImageView switcher = (ImageView) inputView
				.findViewById(R.id.emoji_switcher);
		final View motionlayout = inputView.findViewById(R.id.emoji_layout);//表情主布局
		final EditText comment_text = (EditText) inputView.findViewById(R.id.comment_text);//表情输入框

		InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_text.getWindowToken(), 0);
		final View emojichooser = inputView.findViewById(R.id.emoji_chooser);
		final View inputsel = inputView.findViewById(R.id.input_sel);//表情键盘的公用部分
		final View imagechooser = inputView.findViewById(R.id.image_chooser);
		final View shootchooser=inputView.findViewById(R.id.shoot_chooser);
		final View motionlay = inputView.findViewById(R.id.motion_layout);//动态表情布局
		final ViewGroup motionchooserLay = (ViewGroup) inputView
				.findViewById(R.id.motion_chooser);
		// Stored statically so setMotionChooserItemBack and updateMotionChooserItemIcon can reach
		// the tab strip.
		motionchooser=motionchooserLay;
		final View inputcontainer = inputView.findViewById(R.id.input_container);
		if (canSendImg) {
			imagechooser.setVisibility(View.VISIBLE);
			shootchooser.setVisibility(View.VISIBLE);
		} else {
			imagechooser.setVisibility(View.GONE);
			shootchooser.setVisibility(View.GONE);
		}
		// The panel starts hidden until the switcher opens it.
		inputcontainer.setVisibility(View.GONE);

		inputView.findViewById(R.id.comment_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						motionlay.setVisibility(View.GONE);
					}
				});
		// A View keeps a single click listener, so this replaces the one set just above, and
		// tapping the box hides the whole panel.
		comment_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputcontainer.setVisibility(View.GONE);				
			}
		});
		emojichooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputsel.setVisibility(View.GONE);
				motionlay.setVisibility(View.VISIBLE);
			}
		});

		imagechooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK. The "from" extra tells the two buttons apart: 1 here, 0
				// for the shoot button.
				Intent intent=new Intent(SolraLixDragonApp.app,UploadImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("from",1);
				SolraLixDragonApp.app.startActivity(intent);
			}
		});
		shootchooser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(SolraLixDragonApp.app,UploadImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("from",0);
				SolraLixDragonApp.app.startActivity(intent);
			}
		});

		switcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle is not run directly; it is passed to LoginHelper.login as the
				// callback.
				LoginHelper.login(activity, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opening shows the shared selector, hides the sticker layout, shows the
						// container, and submits a DownloadMotionThread to the app executor. Both
						// branches hide the soft keyboard.
						if (inputcontainer.getVisibility() != View.VISIBLE) {
							inputsel.setVisibility(View.VISIBLE);
							motionlay.setVisibility(View.GONE);
							inputcontainer.setVisibility(View.VISIBLE);

							SolraLixDragonApp.app.executorService
									.submit(new DownloadMotionThread());
							InputMethodManager imm = (InputMethodManager) inputView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputView.findViewById(
									R.id.comment_text).getWindowToken(), 0);
						} else {
							inputcontainer.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) inputView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputView.findViewById(
									R.id.comment_text).getWindowToken(), 0);
						}
					}
				});
			}
		});

		// Reading the count also rebuilds the adapter's flat code list.
		indicator.setText("1/" + vp.getAdapter().getCount());

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The position is zero-based, so page 0 shows "1/N". N comes from whichever
				// adapter the pager holds now.
				indicator.setText(String.valueOf(position + 1) + "/"
						+ vp.getAdapter().getCount());
			}

		});

		View emojimood = inputView.findViewById(R.id.emojimood);
		emojimood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A TRUE tag marks the tapped tab, and setMotionChooserItemBack then gives it the
				// selected background and clears the mark.
				v.setTag(true);
				setMotionChooserItemBack();

				vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView
						.getContext()));
				indicator.setText("1/" + vp.getAdapter().getCount());
			}
		});
		final LayoutInflater inflater = (LayoutInflater) inputView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One tab is added per entry in Sticker.stickers.
		for (final Sticker sticker : Sticker.stickers) {
			final View motionView = inflater.inflate(R.layout.mood_icon, null);
			try {
				// The numeric aid is stored as the view id so updateMotionChooserItemIcon can
				// recover it with String.valueOf. Aid "12" becomes id 12 and then "12", but "012"
				// would come back as "12". A non-numeric aid leaves the default id.
				motionView.setId(Integer.parseInt(sticker.getAid()));
			} catch (Exception e) {

			}
			// Each pass replaces the static adapter, so every tab uses the one made last.
			adapter = new MotionViewPagerAdapter(fm, inputView.getContext());
			motionView.setBackgroundResource(R.drawable.bottom_line);
			motionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setTag(true);
					setMotionChooserItemBack();
					final ArrayList<MotionItem> motionItems = sticker
							.getItems();
					// The adapter is swapped only when the pager shows emoji pages; otherwise the
					// sticker adapter already on it is reused.
					if (!(vp.getAdapter() instanceof MotionViewPagerAdapter)) {
						vp.setAdapter(adapter);
					}
					// A Handler made with no Looper uses the current thread's looper, so the items
					// are applied in a later message on the thread that handled the click.
					MHandler handler = new MHandler();
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("items", motionItems);
					message.setData(bundle);
					handler.sendMessage(message);
				}

			});
			ImageView motionMoney = (ImageView) motionView.findViewById(R.id.icon_money);
			ImageView motionIcon = (ImageView) motionView.findViewById(R.id.icon);
			// An available sticker shows the vip icon if vip is non-zero and no badge otherwise;
			// an unavailable one shows the badge with the layout's own image.
			if(Sticker.isItemAvailable(sticker.getAid())){
				if(sticker.getVip()!=0){
					motionMoney.setVisibility(View.VISIBLE);
					motionMoney.setImageResource(R.drawable.icon_need_vip);
				}else
					motionMoney.setVisibility(View.GONE);
			}else{
				motionMoney.setVisibility(View.VISIBLE);
			}
			// The cover picture is loaded at size key "300-350".
			SolraLixDragonApp.imageLoader.displayImage(sticker.getCoverItem()
					.getPicture().getPicUrl("300-350"), motionIcon);
			motionchooser.addView(motionView);
		}
	}

	public static void hide(Activity activity, View inputView,
			FragmentManager fm) {
		// Only inputView is used; the container is hidden without touching the keyboard.
		inputView.findViewById(R.id.input_container).setVisibility(View.GONE);
	}

	public static boolean isShow(Activity activity, View inputView,
			FragmentManager fm) {
		View inputcontainer = inputView.findViewById(R.id.input_container);
		return inputcontainer.getVisibility() == View.VISIBLE;
	}

	private static void setMotionChooserItemBack() {
		for (int i = 0; i < motionchooser.getChildCount(); i++) {
			// setTag(true) autoboxes through Boolean.valueOf to the Boolean.TRUE instance, so this
			// identity check matches tapped tabs.
			if (motionchooser.getChildAt(i).getTag() == Boolean.TRUE) {
				motionchooser.getChildAt(i).setBackgroundResource(
						R.drawable.bottom_selected);
				motionchooser.getChildAt(i).setTag(false);
			} else
				motionchooser.getChildAt(i).setBackgroundResource(
						R.drawable.bottom_line);
		}
	}
	
	/**
	 * Re-checks each tab's badge with the same rules used at build time, reading the aid back from
	 * the view id; it does nothing before initInputView has run.
	 */
	public static void updateMotionChooserItemIcon(){
		if(motionchooser==null)
			return;
		for (int i = 0; i < motionchooser.getChildCount(); i++) {
			View v = motionchooser.getChildAt(i);
			if(v==null)
				continue;
			int id = v.getId();
			String aid = String.valueOf(id);
			View moneyIcon = v.findViewById(R.id.icon_money);
			if(moneyIcon!=null){
				if(Sticker.isItemAvailable(aid)){
					if(Sticker.isItemVip(aid)){
						moneyIcon.setVisibility(View.VISIBLE);
						((ImageView)moneyIcon).setImageResource(R.drawable.icon_need_vip);
					}else
						moneyIcon.setVisibility(View.GONE);
				}else{
					moneyIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

	static class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast relies on the "items" list that the tab click put in the bundle.
			adapter.setItems((ArrayList<MotionItem>) msg.getData()
					.getSerializable("items"));

			try {
				// Exceptions from refreshing or moving to page 0 are swallowed, and the indicator
				// is still reset to "1/count".
				adapter.notifyDataSetChanged();
				vp.setCurrentItem(0);
			} catch (Exception e) {
			}
			indicator.setText("1/" + adapter.getCount());
		}
	}

	/**
	 * Lists every code from EmojiParser's map with no paging and no delete key. getCount rebuilds
	 * allemos, so getItem and getView depend on it having been called.
	 */
	public static class EmojiAdapter extends BaseAdapter {
		private ArrayList<String> allemos = new ArrayList<String>();
		private Context context;
		EmojiParser emojiParser;
		HashMap<String, ArrayList<String>> emos;

		EmojiAdapter(Context context) {
			this.context = context;
			emojiParser = EmojiParser.getInstance(context);
			emos = emojiParser.getEmoMap();
		}

		@Override
		public int getCount() {
			int all = 0;
			allemos.clear();
			for (ArrayList<String> dict : emos.values()) {
				all += dict.size();
				allemos.addAll(dict);
			}
			return all;
		}

		@Override
		public Object getItem(int position) {
			return allemos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The cast requires the emoji layout's root to be an ImageView, whereas the
				// top-level EmojiAdapter looks up R.id.img inside the layout instead.
				convertView = (ImageView) inflater.inflate(R.layout.emoji, null);
			}
			String code = allemos.get(pos);
			int id = context.getResources().getIdentifier("emoji_" + code,
					"drawable", "com.solralix.gd");
			((ImageView) convertView).setImageResource(id);
			return convertView;
		}
	}
}
