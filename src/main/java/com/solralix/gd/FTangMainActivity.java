/*
 * Runs the app's main screen. Three tab labels switch a pager that cannot be swiped between pages
 * 0, 1 and 2, and an underline marker follows the chosen tab. The header icons open search,
 * private messages (behind login) and a side menu that is built on first use. setUp wires the
 * views and listeners and registers two receivers: a local one that refreshes the pages and closes
 * the menu, and a global one that shows the unread dot from the counts in
 * PrivateLetterFragment.letterMap. The back key closes the menu first, then quits through
 * QuitActivity on a second press within three seconds. onDestroy unregisters both receivers and
 * clears the shared static list.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.ViewPagerAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.fragments.MainHomepageFragment;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.service.NewsService;
import com.solralix.widget.NoScrollViewPager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.fb.FeedbackAgent;

import java.util.Iterator;
import java.util.List;

public class FTangMainActivity extends BaseMainActivity {
	/**
	 * Action that updateReceiver listens for, on the LocalBroadcastManager only, so senders must
	 * broadcast it locally to refresh the pages.
	 */
	public static final String UPDATE_MAIN_ACTION="update.main.action";
	private TextView mFTangText;
	private TextView mDiscoryText;
	private NoScrollViewPager mViewPager;
	/**
	 * Package-visible, and also used by updateReceiver and the login callbacks to refresh the
	 * pages.
	 */
	ViewPagerAdapter mAdapter;
	private ImageView mSearchImage;
	private ImageView mMessageImage;
	private ImageView mItemImage;

	/**
	 * Underline markers for the three tabs; the click handler keeps exactly one of them visible,
	 * matching the current pager page.
	 */
	private TextView mUnderLeft;
	private TextView mUnderMid;
	private TextView mUnderRight;

	/**
	 * Stays null until the menu is first shown, as do the menu's child view fields below, so every
	 * use checks it first.
	 */
	private View mMenuLayout;
	private View mNickLayout;
	private TextView mNickName;
	private TextView mUidView;
	private TextView mLoginView;
	private View mSettingView;
	private View mFeedbackView;
	private ImageView mHeadImage;
	private TextView mGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.star_ftang);
		// Runs after setContentView because init looks up views in that layout.
		setUp();
	}

	private void setUp() {
		// init must come before setListener, since the listeners attach to the views that init
		// finds.
		init();
		setListener();
		SolraLixDragonApp.updateMotion("133");
		SolraLixDragonApp.getMainAppSinaKey();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter(UPDATE_MAIN_ACTION));
		// The action is "newnum.refresh" followed directly by the package name with no separator,
		// so senders must build the same string.
		IntentFilter filter = new IntentFilter(
				"newnum.refresh" + SolraLixDragonApp.app.getPackageName()
				);
		// Registered on the Activity itself, paired with the unregisterReceiver call in onDestroy.
		registerReceiver(newnumReceiver, filter);
		// Only a nonzero registration flag starts NewsService.
		if(SolraLixDragonApp.user.getHasRegist()!=0){
			Intent intent = new Intent(this,NewsService.class);
			startService(intent);
		}
	}

	private void init() {
		// Set here, before setUp registers newnumReceiver, so the receiver always finds this view.
		mainMessageTip=findViewById(R.id.main_message_point);
		mFTangText=(TextView) findViewById(R.id.myftang);
		mDiscoryText=(TextView) findViewById(R.id.discory);
		mGroup=(TextView) findViewById(R.id.group);
		mUnderLeft=(TextView) findViewById(R.id.ftang_left);
		mUnderMid=(TextView) findViewById(R.id.ftang_mid);
		mUnderRight=(TextView) findViewById(R.id.ftang_right);
		mViewPager=(NoScrollViewPager) findViewById(R.id.star_ftang_viewpager);
		// Swiping is off, so the page changes only through the tab clicks in listener.
		mViewPager.setPagingEnabled(false);
		mSearchImage=(ImageView) findViewById(R.id.main_search);
		mMessageImage=(ImageView) findViewById(R.id.main_message);
		mItemImage=(ImageView) findViewById(R.id.main_item);
		FragmentManager fm = getSupportFragmentManager();
		mAdapter=new ViewPagerAdapter(fm,this);
		mViewPager.setAdapter(mAdapter);
	}
	
	private void setListener() {
		mFTangText.setOnClickListener(listener);
		mDiscoryText.setOnClickListener(listener);
		mGroup.setOnClickListener(listener);
		mSearchImage.setOnClickListener(listener);
		mMessageImage.setOnClickListener(listener);
		mItemImage.setOnClickListener(listener);
	}
	

	/**
	 * Static, so it is shared by every instance: the time of the last back press that showed the
	 * toast. It starts at 0, so with a real clock the first press always shows the toast.
	 */
	private static long time = 0;

	/**
	 * The context is cast to Activity and finished, so it must be one. Example: a press at 10000
	 * ms shows the toast and sets time; a press at 12500 is 2500 ms later (≤3000), so it starts
	 * QuitActivity; a press at 14000 instead is 4000 ms later, so it shows the toast again and
	 * moves time to 14000.
	 */
	public static void buildQuitDialog(Context context,long nowTime) {
		if((nowTime-time)<=3*1000){
			Intent intent  = new Intent(context,QuitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("quit", true);
			context.startActivity(intent);
			((Activity)context).finish();
		}else {
			time =nowTime;	
			Toast.makeText(context, R.string.try_again, Toast.LENGTH_LONG).show();
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// With the menu open, openMenu toggles it closed and the key is consumed.
			if(mMenuLayout!=null&&mMenuLayout.getVisibility() == View.VISIBLE){
				openMenu();
				return true;
			}else if(getSupportFragmentManager().getBackStackEntryCount()==0){
				buildQuitDialog(this,System.currentTimeMillis());
				return true;
			}
		}else if(keyCode ==KeyEvent.KEYCODE_MENU) {
			openMenu();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Toggles the menu: hides it when it is visible, otherwise shows it (building it first if
	 * needed).
	 */
	private void openMenu() {
		if(mMenuLayout!=null&&mMenuLayout.getVisibility() == View.VISIBLE){
			hideMenuView();
		}else{
			showMenuView();
		}
	}

	private void showMenuView() {
		// The menu is built and added to root_layout once; later calls only change its visibility,
		// because hideMenuView never removes it.
		if(mMenuLayout==null){
			// Inflated with no parent; its layout params come from the addView call below.
			mMenuLayout = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.main_app_menu, null);
			mHeadImage = (ImageView) mMenuLayout.findViewById(R.id.head_image);
			mNickName = (TextView) mMenuLayout.findViewById(R.id.nick_name);
			mUidView = (TextView) mMenuLayout.findViewById(R.id.uid);
			mLoginView = (TextView) mMenuLayout.findViewById(R.id.not_login);
			mSettingView = mMenuLayout.findViewById(R.id.setting);
			mFeedbackView=mMenuLayout.findViewById(R.id.feedback);
			mSettingView.setOnClickListener(listener);
			mFeedbackView.setOnClickListener(listener);
			mNickLayout = mMenuLayout.findViewById(R.id.nick_layout);
			ViewGroup.LayoutParams lp = mMenuLayout.findViewById(R.id.menu_body).getLayoutParams();
			// Division comes first and truncates: a width of 1082 gives 1082/5 = 216, then ×3 =
			// 648.
			lp.width=SolraLixDragonApp.screenwidth/5*3;

			RelativeLayout rLayout =(RelativeLayout) findViewById(R.id.root_layout);
			// The menu sits below the title bar and is aligned to the right.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.BELOW, R.id.title_layout);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.rightMargin=5;
			rLayout.addView(mMenuLayout,rlp);

		}
		mMenuLayout.setVisibility(View.VISIBLE);
		// The menu layout fills the area below the title bar, so a tap that no child view handles
		// closes it.
		mMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenuView();
			}
		});

		// Login state is read again on every show, and the nick layout listener is replaced, so a
		// login or logout since the last show is reflected.
		if(SolraLixDragonApp.user.getHasRegist()!=0){
			mLoginView.setVisibility(View.GONE);
			mNickName.setVisibility(View.VISIBLE);
			mUidView.setVisibility(View.VISIBLE);
			Picasso.
			with(SolraLixDragonApp.app).
			load(SolraLixDragonApp.user.getHeadimage()).
			transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap arg0) {
					// Picasso expects the input bitmap to be recycled when a transformation
					// returns a different bitmap; the null check guards that recycle.
					Bitmap bmp =SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
					if(arg0!=null){
						arg0.recycle();
					}
					return bmp;
				}
				@Override
				public String key() {
					return "";
				}

			}).
			into(mHeadImage);
		mNickName.setText(SolraLixDragonApp.user.getNickname());
			mUidView.setText("ID:"+SolraLixDragonApp.user.getId());
			// Opens the user's own homepage: MainStubActivity hosts MainHomepageFragment, with the
			// user id passed as "guid" inside a bundle extra.
			mNickLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FTangMainActivity.this, MainStubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", SolraLixDragonApp.user.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", MainHomepageFragment.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					hideMenuView();
				}
			});
		}else {
    		mLoginView.setVisibility(View.VISIBLE);
    		mNickName.setVisibility(View.GONE);
    		mUidView.setVisibility(View.GONE);
    		mHeadImage.setImageResource(R.drawable.default_circle_user_img);
    		mNickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
		        	// The callback given to loginMain refreshes the pager's pages and closes the
		        	// menu.
		        	LoginHelper.loginMain(FTangMainActivity.this,new OnClickListener(){

						@Override
						public void onClick(View v) {
							if(mAdapter!=null){
								mAdapter.notifyDataSetChanged();
							}
							hideMenuView();
						}
		        		
		        	});
				}
			});
    	}
	}

	private void hideMenuView() {
		if(mMenuLayout!=null){
			mMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the tab labels, the header icons, and the menu's setting and feedback rows; it
	 * dispatches on the view id.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting:
				Intent setting = new Intent(FTangMainActivity.this,MainSettingActivity.class);
				startActivity(setting);
				hideMenuView();
				break;
			case R.id.feedback:
				FeedbackAgent fb = new FeedbackAgent(FTangMainActivity.this);
				// Syncs feedback before opening the feedback screen.
				fb.sync();
				fb.startFeedbackActivity();
				hideMenuView();
				break;
			case R.id.main_search:
				Intent search = new Intent(FTangMainActivity.this,MainSearchActivity.class);
				search.putExtra("open_soft_input", true);
				startActivity(search);
				break;
			case R.id.main_message:
				// Messages require login; the callback opens StubActivity hosting
				// PrivateLetterFragment with an empty bundle.
				LoginHelper.loginMain(FTangMainActivity.this,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FTangMainActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PrivateLetterFragment.class);
						startActivity(intent);
					}
				});
				break;
			case R.id.main_item:
				openMenu();
				break;
			// Each tab case shows its own underline, hides the other two, and selects page 0, 1 or
			// 2 in turn.
			case R.id.myftang:
				mUnderLeft.setVisibility(View.VISIBLE);
				mUnderMid.setVisibility(View.GONE);
				mUnderRight.setVisibility(View.GONE);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.discory:
				mUnderMid.setVisibility(View.VISIBLE);
				mUnderLeft.setVisibility(View.GONE);
				mUnderRight.setVisibility(View.GONE);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.group:
				mUnderRight.setVisibility(View.VISIBLE);
				mUnderMid.setVisibility(View.GONE);
				mUnderLeft.setVisibility(View.GONE);
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};
	BroadcastReceiver updateReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
				hideMenuView();
			}
			if(mMenuLayout!=null&&mMenuLayout.getVisibility()==View.VISIBLE){
				hideMenuView();
			}
		}
	};
	
	private View mainMessageTip;
	/**
	 * Static list shared across instances and emptied in onDestroy.
	 */
	public static List<Object> myFollowrGroups=new ArrayList<Object>();
	
	private BroadcastReceiver newnumReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Adds up the sizes of every list in letterMap. Example: lists of 2 and 0 give 2, so
			// the dot shows; an empty map gives 0, so it hides.
			int unReadNum = 0;
			Iterator<String> its = PrivateLetterFragment.letterMap.keySet().iterator();
			while (its.hasNext()) {
				unReadNum += PrivateLetterFragment.letterMap.get(its
						.next()).size();
			}
			if (unReadNum > 0) {
				mainMessageTip.setVisibility(View.VISIBLE);
			} else {
				mainMessageTip.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myFollowrGroups.clear();
		// Each receiver was registered once in setUp, so each is unregistered here.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver);
		unregisterReceiver(newnumReceiver);
	}

}
