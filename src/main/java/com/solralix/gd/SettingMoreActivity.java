/*
 * Shows the "more" settings screen: the signed-in user's name, ID, rounded avatar and VIP badge,
 * plus rows that open other screens. onCreate finds the views, wires the listeners and then fills
 * the user area from the shared SolraLixDragonApp.user. onResume fills it again each time the
 * screen comes back, so changes made on other screens show up. A local broadcast on
 * "update.main.action" reloads only the avatar; the receiver is registered in onCreate and removed
 * in onDestroy. Double-tapping the avatar flips the app's debug and log flags. A nickname returned
 * from the profile screen is saved in onActivityResult and applied in onResume after the refresh.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.db.AppDB;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.SplashTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.dLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SettingMoreActivity extends BaseSettingActivity {

    private TextView mSetting;
    private RelativeLayout mPublishnews;
    private View secondLayout;

    private TextView nickName, userId;
    ImageView headface;
    /**
     * Holds the most recent splash lock request started from the checkbox; each click replaces it
     * with a new task.
     */
    SplashTask.LockSplashTask lockSplashTask;
    CheckBox customSplash;

    private View userLayout;
    private ImageView mVipIconImg;

    private RelativeLayout mCopyright_layout, mCustom_splash;

    private TextView mAccounts_manage;

    private TextView mPubandcusline_long, mPubandcusline_short;
    
    /**
     * Created in clickView and given every touch on the avatar, so clickView must run before the
     * avatar can receive touches.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting_more);

        // Creates the API object, registers the app with the same key and stores the object
        // statically on the application class for other screens to reuse.
        SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY, true);
        SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
        // initView must run first, because clickView and updateLoginStatus use the view fields it
        // fills and would otherwise hit null references.
        initView();
        clickView();
        updateLoginStatus();
        // Registered only after the views exist, because the receiver writes into headface. The
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("update.main.action"));

    }

    public void initView() {
        nickName = (TextView) findViewById(R.id.user_name_text);
        userId = (TextView) findViewById(R.id.user_id);
        headface = (ImageView) findViewById(R.id.headface);
        secondLayout = findViewById(R.id.second_layout);
        userLayout = findViewById(R.id.userlayout);
        mCopyright_layout = (RelativeLayout) findViewById(R.id.copyright_layout);
        mPublishnews = (RelativeLayout) findViewById(R.id.publishnews);
        mCustom_splash = (RelativeLayout) findViewById(R.id.custom_splash);
        mAccounts_manage = (TextView) findViewById(R.id.accounts_manage);
        customSplash = (CheckBox) findViewById(R.id.custom);
        mSetting = (TextView) findViewById(R.id.setting_textview);
        mNewversion_remind_text = (TextView) findViewById(R.id.newversion_remind_text);
        mNewversion_remind_img = (TextView) findViewById(R.id.newversion_remind_img);
        mPubandcusline_long = (TextView) findViewById(R.id.pubandcusline_long);
        mPubandcusline_short = (TextView) findViewById(R.id.pubandcusline_short);
        mVipIconImg = (ImageView) findViewById(R.id.vip_icon);


    }
    
   
    
    /**
     * Gesture listener for the avatar. Only the double-tap callbacks are overridden, and both
     * return true to consume the event.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            System.out.println("double......");
            return true;
        }

        /**
         * onDoubleTapEvent fires for the down, move and up events of the second tap. Checking for
         * ACTION_UP makes the toggles run once per double tap instead of several times.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            System.out.println("MotionEvent......");
            if(e.getAction() == MotionEvent.ACTION_UP) {
            	String umKey = "";
        		// The literal text "null", in any case, in dynamicUmengKey means no dynamic key
        		// was set, so the dialog shows the static umengKey instead.
        		if("null".equalsIgnoreCase(Constants.dynamicUmengKey)) {
        			umKey = Constants.umengKey;
        		} else {
        			umKey = Constants.dynamicUmengKey;
        		}
            	// Both flags flip on every double tap, so a second double tap restores them. The
            	// toast reports the new log state; for example, a first double tap turns DEBUG on
            	// and shows open_log.
            	SolraLixDragonApp.debug = !SolraLixDragonApp.debug;
            	DialogMag.buildOKButtonDialog(SettingMoreActivity.this, "debug", "pName = " + getPackageName() + " uid = " + SolraLixDragonApp.myuserid + " token = " 
            			+ SolraLixDragonApp.token + " umengKey:" + umKey + " packageName = " 
            			+ Constants.PACKAGENAME + " qqKey:" + Constants.qqKey);
        		dLog.DEBUG = !dLog.DEBUG;
        		if(dLog.DEBUG) {
        			Toast.makeText(SolraLixDragonApp.app, R.string.open_log, Toast.LENGTH_SHORT).show();
        		} else {
        			Toast.makeText(SolraLixDragonApp.app, R.string.close_log, Toast.LENGTH_SHORT).show();
        		}
            }
            return true;
        }

    }
    
    public void clickView() {
    	headface.setLongClickable(true);  	
    	mGestureDetector = new GestureDetector(new MySimpleGesture());

    	// Every touch on the avatar goes through the gesture detector. headface has no click
    	// listener of its own, so the double tap is the only gesture handled on it here.
    	headface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    	
        userLayout.setOnClickListener(clickListener);
        mCopyright_layout.setOnClickListener(clickListener);
        mPublishnews.setOnClickListener(clickListener);
        mSetting.setOnClickListener(clickListener);
        mAccounts_manage.setOnClickListener(clickListener);
        mNewversion_remind_text.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newversion_remind_text:
                case R.id.copyright_layout:
                    Intent it = new Intent(SettingMoreActivity.this,
                            AboutActivity.class);
                    startActivity(it);
                    break;
                case R.id.publishnews:
                    // The action that opens PublishNewsActivity is passed to LoginHelper.login as
                    // its callback instead of being started directly here.
                    LoginHelper.login(SettingMoreActivity.this, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettingMoreActivity.this, PublishNewsActivity.class);
                            startActivity(intent);
                        }
                    });

                    break;
                case R.id.userlayout:
                    // A non-zero getHasRegist() counts as registered, both here and in
                    // updateLoginStatus. Registered users get the profile screen with the user
                    // object as an extra. Request code 333 ends in onActivityResult, which checks
                    // only the result code.
                    if (SolraLixDragonApp.user.getHasRegist() != 0) {
                        Intent intent = new Intent(SettingMoreActivity.this,
                                PersonalInformationActivity.class);
                        intent.putExtra("userinfo", SolraLixDragonApp.user);
                        startActivityForResult(intent, 333);
                    } else {
                        // The callback passed here is empty, so nothing opens from this branch.
                        // The header is brought up to date by the updateLoginStatus call in
                        // onResume.
                        LoginHelper.login(SettingMoreActivity.this, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });

                    }
                    break;

                case R.id.setting_textview:
                    Intent intent = new Intent(SettingMoreActivity.this,
                            SettingActivitys.class);
                    startActivity(intent);
                    break;


                case R.id.accounts_manage:
                    // When checkLoginStatusUser(1) is false, FirstActivity opens with main_app
                    // true. Otherwise AccountNumManage opens with main_app false and
                    // FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing
                    // instance in the task.
                    if (!AppDB.getInstance().checkLoginStatusUser(1)){
                        intent = new Intent(SettingMoreActivity.this, FirstActivity.class);
                        intent.putExtra("main_app", true);
                        startActivity(intent);
                    }else {
                        intent = new Intent(SettingMoreActivity.this, AccountNumManage.class);
                        intent.putExtra("main_app", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;


                default:
                    break;
            }

        }
    };

    /**
     * Set by onActivityResult and used once by onResume, so the returned nickname replaces the
     * text that updateLoginStatus writes.
     */
    private boolean isUpdate;
    private String name;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 123 carries a new name, read from the "name" key of the "bundle" extra.
        // The request code is not checked.
        if(123 == resultCode) {
            Bundle bundle = data.getBundleExtra("bundle");
            name = bundle.getString("name");
            isUpdate = true;
        }
    }

    /**
     * Rebuilds the user header from SolraLixDragonApp.user. It runs on create and on every resume,
     * so each branch must set every view for its state, whether logged in or logged out.
     */
    private void updateLoginStatus() {

        TextView publishnews_explain = (TextView) findViewById(R.id.publishnews_explain);

        if (SolraLixDragonApp.user.getHasRegist() != 0) {
            if (SolraLixDragonApp.user.getVip()==1) {
                mVipIconImg.setVisibility(View.VISIBLE);
            } else {
                mVipIconImg.setVisibility(View.GONE);
            }
            nickName.setText(SolraLixDragonApp.user.getNickname());
            userId.setText("ID:" + SolraLixDragonApp.user.getId());
            // Picasso shows the default circle image while the avatar loads, then the
            // transformation rounds the loaded bitmap before it is placed into headface.
            Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage())
                    .placeholder(R.drawable.default_circle_user_img)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                            // The source is recycled only when the helper returned a different
                            // bitmap; recycling the same object would hand Picasso a bitmap that
                            // can no longer be drawn.
                            if (bmp != source) {
                                source.recycle();
                            }
                            return bmp;
                        }

                        @Override
                        public String key() {
                            return "";
                        }
                    }).into(headface);
            secondLayout.setVisibility(View.VISIBLE);

            // Value 1999 shows the custom splash row with the short divider. Values 1100 or 1110
            // hide the row, show the long divider and keep the publishnews text. Any other value
            // does the same but shows the contribute text; for example, rcode 1110 gives a hidden
            // row, the long line and publishnews.
            if (SolraLixDragonApp.user.getRcode() == 1999) {//需要显示自定义启动图选项
                mCustom_splash.setVisibility(View.VISIBLE);
                mPubandcusline_long.setVisibility(View.GONE);
                mPubandcusline_short.setVisibility(View.VISIBLE);


                // Sets the checkbox to match the current lock flag before the click handler is
                // attached.
                if (SolraLixDragonApp.isAppImgLock) {
                    customSplash.setChecked(true);
                } else {
                    customSplash.setChecked(false);
                }

                // setOnClickListener replaces the previous listener, so repeated resumes never
                // stack handlers on the checkbox.
                customSplash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Made non-focusable while the request is running; the callback restores
                        // focusability.
                        customSplash.setFocusable(false);

                        // The task is given the state being requested, which is the inverse of the
                        // current flag. Example: with isAppImgLock false, it asks for true; on
                        // success the flag becomes true, and on failure it stays false.
                        lockSplashTask = new SplashTask.LockSplashTask(new SplashTask.LockSplashCallBack() {
                            @Override
                            public void onResult(boolean success) {

                                customSplash.setFocusable(true);
                                if (success) {
                                    SolraLixDragonApp.isAppImgLock = (SolraLixDragonApp.isAppImgLock ? false : true);
                                }
                                // The checkbox has already toggled itself on click, so it is set
                                // from the flag in both outcomes; on failure this undoes the tick.
                                customSplash.setChecked(SolraLixDragonApp.isAppImgLock);
                            }
                        }, !SolraLixDragonApp.isAppImgLock);

                        lockSplashTask.execute(null, null);
                    }
                });
                publishnews_explain.setText(R.string.publishnews);
            } else if (SolraLixDragonApp.user.getRcode() == 1100
                    || SolraLixDragonApp.user.getRcode() == 1110) {
                mCustom_splash.setVisibility(View.GONE);
                mPubandcusline_long.setVisibility(View.VISIBLE);
                mPubandcusline_short.setVisibility(View.GONE);
                publishnews_explain.setText(R.string.publishnews);
            } else {
                mCustom_splash.setVisibility(View.GONE);
                mPubandcusline_long.setVisibility(View.VISIBLE);
                mPubandcusline_short.setVisibility(View.GONE);

                publishnews_explain.setText(R.string.contribute);
            }
        } else {
            // Logged-out state: the second section is hidden, the name shows the login prompt, the
            // ID is cleared and the avatar is reset to the default image.
            secondLayout.setVisibility(View.GONE);
            nickName.setText(R.string.click_login);
            userId.setText("");
            headface.setImageResource(R.drawable.default_circle_user_img);
        }
        // Repeats the VIP check after both branches, so the badge is also set when no user is
        // logged in.
        if (SolraLixDragonApp.user.getVip()==1) {
            mVipIconImg.setVisibility(View.VISIBLE);
        } else {
            mVipIconImg.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches any action that ends with the registered action string, and does nothing
            // otherwise.
            if (intent.getAction().endsWith("update.main.action")) {
                if (SolraLixDragonApp.user.getHasRegist() != 0) {
                    Picasso.with(SettingMoreActivity.this).load(SolraLixDragonApp.user.getHeadimage()).transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
                            if (source != null) {
                                source.recycle();
                            }
                            return bitmap;
                        }

                        @Override
                        public String key() {
                            return "";
                        }
                    }).into(headface);
                } else {
                    headface.setImageResource(R.drawable.default_circle_user_img);
                }
            }
        }
    };

    /**
     * Empty body; calling it has no effect.
     */
    public void checkI18n() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs first, so a pending nickname from onActivityResult then overwrites the
        // one it wrote; isUpdate is cleared so the name is applied only once.
        updateLoginStatus();
        if(isUpdate) {
            nickName.setText(name);
            isUpdate=false;

        }
        // Asks the title area to redraw after the header contents may have changed.
        findViewById(R.id.title_layout).invalidate();
    }

}
