package com.solralix.gd;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.SquareAdapter;
import com.solralix.gd.entity.BackgroundImage;
import com.solralix.gd.entity.Fans;
import com.solralix.gd.entity.Icon;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.fragments.FindFragment;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.mila.ui.MiLaUtil;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

public class NaviActivity extends AnalyticBaseFragmentActivity {
	protected View left_layout, middle_layout, mask, right_mask, showRight, searchFans;
	protected boolean showMiddle;
	protected LayoutInflater mInflater;
	protected MenuDrawer mMenuDrawer;

	protected void setupBubble(){
		ArrayList<Notice> tuanMsg = NotifyBroadcastReceiver.noticesMap.get(Notice.TUANMESSAGE);
		if(PrivateLetterFragment.letterMap.size()>0||(tuanMsg!=null&&(NotifyBroadcastReceiver.noticesMap.size()-1)>0)||(tuanMsg==null&&NotifyBroadcastReceiver.noticesMap.size()>0)){
		TextView newbubble = ((TextView)left_layout.findViewById(R.id.letter_new));
        TextView newbubblemenu = ((TextView)middle_layout.findViewById(R.id.letter_new_menu));
	    left_layout.findViewById(R.id.letter_new).setVisibility(View.VISIBLE);
	    middle_layout.findViewById(R.id.letter_new_menu).setVisibility(View.VISIBLE);
        int count = 0; 
        // notices of type 138 are not counted
        for(Integer type:NotifyBroadcastReceiver.noticesMap.keySet()){
        	if (type != Notice.TUANMESSAGE) 
        		count += NotifyBroadcastReceiver.noticesMap.get(type).size();
        }
         for(String key:PrivateLetterFragment.letterMap.keySet()){
        	 count += PrivateLetterFragment.letterMap.get(key).size();
         }

        if (count <= 99) {
        	newbubble.setText(String.valueOf(count));
        	newbubblemenu.setText(String.valueOf(count));
		}
        else {
        	newbubble.setText("N");
        	newbubblemenu.setText("N");
		}
		}
		else{
			    left_layout.findViewById(R.id.letter_new).setVisibility(View.GONE);
			    middle_layout.findViewById(R.id.letter_new_menu).setVisibility(View.GONE);
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			setupBubble();
			
		}
    };
    
    private BroadcastReceiver letterReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setupBubble();
		}
    	
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		registerReceiver(receiver, new IntentFilter("newnum.refresh"));
		registerReceiver(letterReceiver, new IntentFilter("new_string"));
		
	}
	SquareAdapter squareAdapter;
	AnimationListener showLeftAnimListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			middle_layout.clearAnimation();
			FrameLayout.LayoutParams middlelp = (FrameLayout.LayoutParams) middle_layout.getLayoutParams(); 
			middlelp.leftMargin = SolraLixDragonApp.screenwidth * 2 / 3;
			middlelp.gravity = Gravity.LEFT | Gravity.TOP;
			middle_layout.setLayoutParams(middlelp);
			left_layout.setVisibility(View.VISIBLE);
			mask.setVisibility(View.VISIBLE);
		}	
	};
	public BackgroundImage bg;
	public Fans fans;
	public Icon icon;
	public ChoosMenuPopup popup;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(letterReceiver);
		SolraLixDragonApp.imageLoader.stop();
		SolraLixDragonApp.imageLoader.clearMemoryCache();
	}
	protected void initNaviView() {
		left_layout = mInflater.inflate(R.layout.navi, null);
		middle_layout = mInflater.inflate(R.layout.board, null);
		showRight = middle_layout.findViewById(R.id.show_right);
		searchFans = middle_layout.findViewById(R.id.search_fans);
		mask = middle_layout.findViewById(R.id.mask);
		right_mask = middle_layout.findViewById(R.id.right_mask);
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
			}
		});
		searchFans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		right_mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		showRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NaviActivity.this, ApplyActivity.class);
				startActivity(intent);
			}
		});
		middle_layout.findViewById(R.id.menu_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int mMenuState = mMenuDrawer.getDrawerState();
						if (mMenuState == MenuDrawer.STATE_OPEN
								|| mMenuState == MenuDrawer.STATE_OPENING) {
							mMenuDrawer.closeMenu();
						} else
							mMenuDrawer.openMenu();
					}
				});
		
		middle_layout.findViewById(R.id.shootbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup = new ChoosMenuPopup(NaviActivity.this, false);
				popup.show();
			}
		});
		
		middle_layout.findViewById(R.id.music_sing_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MiLaUtil.startMiLaActivity(NaviActivity.this, Constants.MILA_PACKAGENAME, "http://m.mila36.com/m.html?apple=0");
			}
		});
		
		middle_layout.findViewById(R.id.music_switch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchSongsFragment();
				middle_layout.findViewById(R.id.music_switch_tip).setVisibility(View.GONE);
				SolraLixDragonApp.newSongRecommendNum = 0;
			}
		});
		View setting = left_layout.findViewById(R.id.setting);
		View msg = left_layout.findViewById(R.id.msg);
		View board = left_layout.findViewById(R.id.board);
		View introduce = left_layout.findViewById(R.id.introduce);
		View personalPage = left_layout.findViewById(R.id.personal_fwd);
		left_layout.findViewById(R.id.get_more_score).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(NaviActivity.this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startFindAct();
					}
				});
			}
		});
		DIYAppUtil.setViewVisible(introduce, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(NaviActivity.this, StarDataActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();
			}
		});
		msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotifyBroadcastReceiver.noticesMap.clear();
				Intent it = new Intent(NaviActivity.this, MessageActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();
			}
		});
		board.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int mMenuState = mMenuDrawer.getDrawerState();
				if (mMenuState == MenuDrawer.STATE_OPEN
						|| mMenuState == MenuDrawer.STATE_OPENING) {
					mMenuDrawer.closeMenu();
				}
			}
		});
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(NaviActivity.this, SettingActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();
			}
		});
		
		personalPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(NaviActivity.this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NaviActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", SolraLixDragonApp.user.getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						System.gc();
					}
				});	
			}
		});
		TextView[] textViews = new TextView[]{(TextView) left_layout.findViewById(R.id.personal_fwd_text),
				(TextView) left_layout.findViewById(R.id.introduce_text)};
		DIYAppUtil.setStarData(textViews, this, R.array.putian_navi);
		DIYAppUtil.setViewBack(left_layout.findViewById(R.id.logo), R.drawable.logo32, R.drawable.logo_126);
//		左侧抽屉
		mMenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setMenuView(left_layout);
	}
	public void switchSongsFragment(){}
	public void startFindAct() {
		Intent intent = new Intent(NaviActivity.this, StubActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", FindFragment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		setupBubble();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(popup!=null&&popup.isShow()){
				popup.dismiss();
			}
			
			if(getSupportFragmentManager().getBackStackEntryCount()==0){
				DialogMag.buildQuitDialog(this, System.currentTimeMillis());
				return true;
			}
			if(!showMiddle){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
