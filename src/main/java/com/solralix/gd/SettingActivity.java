/*
 * Builds the settings and profile screen. Its buttons open dialogs, web pages shown through
 * RecommendActivity, other activities and background tasks. Rows are shown or hidden by whether
 * the user is registered and by the rights set of SolraLixDragonApp.user. onResume registers the
 * upload receiver and reloads the profile through UserInfoTask, whose callback feeds
 * fillHeaderViews; onPause unregisters the receiver, so the two calls must stay paired. Changing
 * the head or cover image flows through showChooser, the context menu, onActivityResult,
 * FileUploadService, then the upload broadcast, which sends a type-1 UserInfoTask. Much session
 * state lives in static fields of SolraLixDragonApp, and logout resets them.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.SolraLixDragonApp.RegTaskListener;
import com.solralix.gd.SolraLixDragonApp.UpdateListener;
import com.solralix.gd.download.IGDialogDownloadNoBackground;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.AdminInfo;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.Version;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.DownloadParentFragment;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.SplashTask;
import com.solralix.gd.http.task.SplashTask.LockSplashCallBack;
import com.solralix.gd.http.task.SplashTask.LockSplashTask;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.http.task.UserInfoTask.UserCallBack;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.WeixinShareUtil;
import com.solralix.service.FileUploadService;
import com.solralix.service.NewsService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends AnalyticBaseActivity {

    ImageView appIcon;
    TextView versonNum, nickName, sign;
    /**
     * view holds the image view last passed to showChooser; the upload callback draws the new
     * picture into it and sends its tag as the first task argument.
     */
    ImageView headFace,back, view;
    /**
     * One instance serves both the menu actions that start the camera or album and
     * onActivityResult, which reads the chosen file back afterwards.
     */
    CameraUtil cameraUtil;
    /**
     * File type written by onContextItemSelected and copied into the new XFile in
     * onActivityResult; both capture entries set it to XFile.FILETYPE_IMAGE.
     */
    private  int type;
    /**
     * The file picked last; the upload thread and the receiver's callback both read this field, so
     * a second pick before the broadcast arrives replaces what the callback shows.
     */
    private XFile xFile;
    /**
     * Set once a file is handed to FileUploadService and cleared by the receiver on the first
     * broadcast that lists files, so later broadcasts don't start another profile update.
     */
    private boolean uploadPending;
    private View masterGuide, adminGuide, searchFriends;
    /**
     * Progress dialog shown after a pick and dismissed in the upload callback if it is still
     * showing.
     */
    private  Dialog waiting;
    /**
     * Kept in step with SolraLixDragonApp.isAppImgLock; its row is only visible to users holding
     * RIGHT_LOCKAPPIMG.
     */
    CheckBox customSplash;

    SplashTask.LockSplashTask lockSplashTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appIcon.setLongClickable(true);
        // The detector is built before the touch listener that uses it; passing it every touch on
        // the icon lets MySimpleGesture see the full double tap.
        mGestureDetector = new GestureDetector(new MySimpleGesture());
        appIcon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return mGestureDetector.onTouchEvent(event);
            }
        });

        versonNum = (TextView) findViewById(R.id.verson_num);
        // The $var token in the string resource is replaced by getVersionName(), which adds the
        // user id in brackets when registered; version 2.1 and id 42 give 2.1(42).
        versonNum.setText(getString(R.string.verson_num).replace("$var",
                getVersionName()));

        TextView qqnum = (TextView) findViewById(R.id.qq_num);
        // The same token scheme fills the group number, replacing $qq with
        // SolraLixDragonApp.QQNUM.
        String qq = getString(R.string.qun_num).replace("$qq",
                SolraLixDragonApp.QQNUM);
        qqnum.setText(qq);

        findViewById(R.id.clearcache).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View view) {
                // Clearing only starts after the user confirms in the two-button dialog.
                DialogMag.build2ButtonDialog(SettingActivity.this,
                        getString(R.string.prompt),
                        getString(R.string.clearcache), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i) {
                                // OfflineUtil.clearCache runs on a fresh thread so the file work
                                // stays off the UI thread; nothing reports back when it ends.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        OfflineUtil.clearCache();
                                    }
                                }).start();
                            }
                        }).show();
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View view) {
                // The submit hook reads the name and email fields from the activity the feedback
                // SDK passes in, then fills the contact and remark maps just before sending.
                FeedBackListener listener = new FeedBackListener() {


                    @Override
                    public void onSubmitFB(Activity activity) {
                        EditText nameText = (EditText) activity
                                .findViewById(R.id.feedback_name);
                        EditText emailText = (EditText) activity
                                .findViewById(R.id.feedback_email);
                        Map<String, String> contactMap = new HashMap<String, String>();
                        // The user id is appended in brackets to the typed name, so name N and id
                        // 42 give N(42).
                        contactMap.put("姓名", nameText.getText().toString() + "("
                                + SolraLixDragonApp.myuserid + ")");
                        contactMap.put("email", emailText.getText().toString());
                        UMFeedbackService.setContactMap(contactMap);
                        Map<String, String> remarkMap = new HashMap<String, String>();
                        remarkMap.put("软件名", SolraLixDragonApp.app
                                .getString(R.string.app_name));
                        remarkMap.put("pname", Constants.PACKAGENAME);
                        UMFeedbackService.setRemarkMap(remarkMap);
                    }

                    @Override
                    public void onResetFB(Activity activity,
                            Map<String, String> contactMap,
                            Map<String, String> remarkMap) {
                    }
                };
                // The listener is set before the feedback screen opens so the submit hook is
                // already in place.
                UMFeedbackService.setFeedBackListener(listener);
                UMFeedbackService.openUmengFeedbackSDK(SettingActivity.this);
                UMFeedbackService.setGoBackButtonVisible();
            }
        });
        // The link row is hidden here and again by DIYAppUtil.setViewGone further down, yet its
        // click handler is still attached.
        findViewById(R.id.link).setVisibility(View.GONE);
        findViewById(R.id.link).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        RecommendActivity.class);
                intent.putExtra("url", SolraLixDragonApp.FRIENDLYLINK);
                intent.putExtra("title", R.string.apps);
                startActivity(intent);
            }
        });
        findViewById(R.id.check_updata).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View view) {
                // Both task arguments are null; the result arrives in updateListener, which either
                // opens the download dialog or reports that there is no update.
                new SolraLixDragonApp.GetUpdateInfoTask(SettingActivity.this,
                        Constants.PACKAGENAME, updateListener).executeA(new String[]{
                        null, null});
            }
        });

        findViewById(R.id.copyright).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(it);
            }
        });

        findViewById(R.id.invite_friends_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Register, open, then unregister, so the menu appears only on this click and a
                // later long press on the row opens nothing; onCreateContextMenu chooses the share
                // entries by matching this view.
                registerForContextMenu(v);
                SettingActivity.this.openContextMenu(v);
                SettingActivity.this.unregisterForContextMenu(v);
            }
        });

        findViewById(R.id.download_history_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // StubActivity is given the fragment class to show and a bundle holding action 1.
                Intent intent = new Intent(SettingActivity.this, StubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                intent.putExtra("bundle", bundle);
                intent.putExtra("fragmentclass", DownloadParentFragment.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.score_intrduce).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        RecommendActivity.class);
                intent.putExtra("url", SolraLixDragonApp.SCOREROLEURL);
                intent.putExtra("title", R.string.score_intrduce);
                startActivity(intent);
            }
        });

        findViewById(R.id.gift_box).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        RecommendActivity.class);
                StringBuffer buffer = new StringBuffer();
                // The URL is built at click time so it carries the current user id, token and app
                // id as query values.
                buffer.append("https://www.shop.example/iorder/mgifts.html?")
                        .append("uid=").append(
                                SolraLixDragonApp.myuserid)
                        .append("&token=").append(
                                SolraLixDragonApp.token)
                        .append("&appid=").append(Constants.PID);
                intent.putExtra("url", buffer.toString());
                intent.putExtra("title", R.string.gift_box);
                // The updata extra is set to true for both shop pages but for none of the other
                // web pages opened here.
                intent.putExtra("updata", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.purchase_history).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        RecommendActivity.class);
                StringBuffer buffer = new StringBuffer();
                buffer.append("https://www.shop.example/iorder/mbills.html?")
                        .append("uid=").append(
                                SolraLixDragonApp.myuserid)
                        .append("&token=").append(
                                SolraLixDragonApp.token)
                        .append("&appid=").append(Constants.PID);
                intent.putExtra("url", buffer.toString());
                intent.putExtra("title", R.string.purchase_history);
                intent.putExtra("updata", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.custom_splash).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        View publishnews = findViewById(R.id.publishnews);
        publishnews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // LoginHelper.login gets a listener that opens PublishNewsActivity; the logout
                // button's login path passes null in its place.
                LoginHelper.login(SettingActivity.this,new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingActivity.this, PublishNewsActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
        customSplash = (CheckBox) findViewById(R.id.custom);
        // The score intro and link rows go through DIYAppUtil.setViewGone, and the feedback row
        // gets the setting_top background.
        DIYAppUtil.setViewGone(findViewById(R.id.score_intrduce));
        DIYAppUtil.setViewGone(findViewById(R.id.link));
        DIYAppUtil.setViewBack(findViewById(R.id.feedback),
                R.drawable.setting_top);

        nickName = (TextView)findViewById(R.id.user_name_text);
        sign = (TextView)findViewById(R.id.user_autograph_text);
        headFace = (ImageView)findViewById(R.id.user_head_image);
        back = (ImageView)findViewById(R.id.user_cover_image);

        cameraUtil = new CameraUtil();

        adminGuide = findViewById(R.id.admin_guide);
        // Both guide rows open plain web pages; onResume decides whether the rows are visible from
        // login state and rights.
        adminGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, RecommendActivity.class);
                intent.putExtra("url", "http://www.shop.example/about/bevitas.html");
                intent.putExtra("title", R.string.admin_guide);
                startActivity(intent);
            }
        });
        masterGuide = findViewById(R.id.master_guide);
        masterGuide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, RecommendActivity.class);
                intent.putExtra("url", "http://www.shop.example/about/guidevitas.html");
                intent.putExtra("title", R.string.master_guide);
                startActivity(intent);

            }
        });
        searchFriends = findViewById(R.id.find_friends_layout);
        searchFriends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The find-friends row starts UserListAcitvity with from set to fans_list.
                Intent intent = new Intent(SettingActivity.this, UserListAcitvity.class);
                intent.putExtra("from", "fans_list");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.equals(headFace)||v.equals(back)) {
            menu.add(MENU_GROUP_TAKE, MENU_TAKE_TAKE_PHOTO, 0, R.string.take_photo);
            menu.add(MENU_GROUP_TAKE, MENU_TAKE_MY_ALBUM, 0, R.string.my_album);
        } else if (v.equals(findViewById(R.id.invite_friends_layout))) {
            menu.add(MENU_GROUP_WEIXIN_SHARE, MENU_SHARE_TO_WEIXIN, 0, R.string.sharetoweixin);
            menu.add(MENU_GROUP_WEIXIN_SHARE, MENU_SHARE_TO_WEIXINQUAN, 0, R.string.sharetoweixinquan);
        }
    }
    /**
     * Item ids repeat across the two groups (1 and 2 in each), so handlers must test the group id
     * before the item id.
     */
    private static final int MENU_GROUP_WEIXIN_SHARE = 1;
    private static final int MENU_TAKE_TAKE_PHOTO = 1;
    private static final int MENU_TAKE_MY_ALBUM = 2;
    private static final int MENU_SHARE_TO_WEIXIN = 1;
    private static final int MENU_SHARE_TO_WEIXINQUAN = 2;

    private static final int MENU_GROUP_TAKE = 0;

    /**
     * Created in onCreate and used only by the app icon's touch listener.
     */
    private GestureDetector mGestureDetector;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == MENU_GROUP_TAKE) {
            switch (item.getItemId()) {
                case MENU_TAKE_TAKE_PHOTO:
                    cameraUtil.startShoot(this, XFile.FILETYPE_IMAGE );
                    type = XFile.FILETYPE_IMAGE;
                    break;
                case MENU_TAKE_MY_ALBUM:
                    cameraUtil.albumPic(this, XFile.FILETYPE_IMAGE);
                    type = XFile.FILETYPE_IMAGE;
                    break;

                default:
                    break;
            }
        } else if (item.getGroupId() == MENU_GROUP_WEIXIN_SHARE) {
            switch (item.getItemId()) {
                case MENU_SHARE_TO_WEIXIN:
                    WeixinShareUtil.shareAppData(this, SolraLixDragonApp.api, null, null, 0);

                    break;
                case MENU_SHARE_TO_WEIXINQUAN:
                    // The %@ token in sharetxt2 is replaced by the app name before the text is
                    // sent.
                    WeixinShareUtil.sendTextData(SolraLixDragonApp.api, getString(R.string.sharetxt2).replace("%@", getString(R.string.app_name)));
                    break;

                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100: photo taken with the camera, 200: picture chosen from the album
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                xFile = new XFile();
                xFile.setType(type);
                // takePhotoOK is called before getLatestFile reads the newest shot into xFile.
                cameraUtil.takePhotoOK(this);
                cameraUtil.getLatestFile(this, xFile);
                // Set before the service starts, so the broadcast for this upload can't come in
                // while the flag is still false.
                uploadPending = true;
                // The service is started from a new thread, with the entity package's own
                // ArrayList passed as the files extra.
                new Thread(new Runnable() {
                    public void run() {
                        com.solralix.gd.entity.ArrayList<XFile> fs = new com.solralix.gd.entity.ArrayList<XFile>();
                        fs.add(xFile);
                        Intent it = new Intent(SettingActivity.this, FileUploadService.class);
                        it.putExtra("files", fs);
                        startService(it);
                    }
                }).start();
                waiting = DialogMag.buildDialog2(SettingActivity.this,  getString(R.string.prompt), getString(R.string.waiting));
                waiting.show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(
                        this,
                        getString(R.string.photo_cancel),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.photo_error),
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                xFile = new XFile();
                xFile.setType(type);
                // data.getData() is the Uri of the picked picture, and getAlbumFile fills xFile
                // from it.
                cameraUtil.getAlbumFile(this, data.getData(), xFile);
                uploadPending = true;
                new Thread(new Runnable() {
                    public void run(){
                        com.solralix.gd.entity.ArrayList<XFile> fs = new com.solralix.gd.entity.ArrayList<XFile>();
                        fs.add(xFile);
                        Intent it = new Intent(SettingActivity.this, FileUploadService.class);
                        it.putExtra("files", fs);
                        startService(it);
                    }
                }).start();
                waiting = DialogMag.buildDialog2(SettingActivity.this,  getString(R.string.prompt), getString(R.string.waiting));
                waiting.show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(
                        this, 
                        getString(R.string.album_cancel),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.album_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Listens for the all-uploaded broadcast registered in onResume, and acts only when an upload
     * from this screen is pending and the intent lists at least one file. The first file's mid is
     * sent to a type-1 UserInfoTask together with the edited view's tag and -1. The callback
     * closes the waiting dialog, shows the new picture, and copies head image, cover and sign into
     * the app user.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
            if(uploadPending&&fs!=null&&fs.size()>0){
                // Cleared before the task starts, so a repeated broadcast can't send a second
                // update.
                uploadPending = false;
                String mids = fs.get(0).getMid();
                new UserInfoTask(1, new UserCallBack() {

                    @Override
                    public void getUser(ShowUserInfo userInfo) {
                        if(waiting!=null&&waiting.isShowing())
                            waiting.dismiss();
                        String imgurl = xFile.getFullPath();
                        // Paths starting with http are loaded through the image loader; any other
                        // path is read as a local file and decoded to a thumbnail.
                        if(imgurl.startsWith("http")){
                            SolraLixDragonApp.imageLoader.displayImage(imgurl, view, SolraLixDragonApp.options);
                        }else{
                            Bitmap bitmap=MediaUtils.generateLocalImgThumbnail(imgurl);
                            view.setImageBitmap(bitmap);
                        }

                        // Only head image, cover and sign are copied from the reply before
                        // updateAccoutInfo is called.
                        SolraLixDragonApp.user.setHeadimage(userInfo.getHeadimage());
                        SolraLixDragonApp.user.setBackpic(userInfo.getBackpic());
                        SolraLixDragonApp.user.setSign(userInfo.getSign());
                        SolraLixDragonApp.updateAccoutInfo();
                    }
                }).executeA(new String[]{(String)view.getTag(), mids, "-1"});
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that isn't registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(uploadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it; older releases lack that flag.
        IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, uploadFilter);
        }
        // Each resume reloads the profile with a type-0 request for the current user id. The
        // callback fills the header, then copies level and Rcode into the app user; any exception
        // from that copy is only printed.
        new UserInfoTask(0,
                new UserCallBack() {

            @Override
            public void getUser(ShowUserInfo userInfo) {
                fillHeaderViews(userInfo);
                try {
                    SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
                    SolraLixDragonApp.user.setRcode(userInfo.getRcode());
                    SolraLixDragonApp.updateAccoutInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).executeA(new String[]{SolraLixDragonApp.myuserid});


        final Button login_logout = (Button)findViewById(R.id.login_logout);

        // A non-zero getHasRegist() counts as registered and shows the logout text, the top list,
        // the shop and guide rows and publishing. Zero hides the same rows.
        if (SolraLixDragonApp.user.getHasRegist() != 0) {
            login_logout.setText(R.string.logout);
            findViewById(R.id.setting_top_list).setVisibility(View.VISIBLE);
            // Rebuilt on every resume so the user id suffix matches the current login state.
            versonNum.setText(getString(R.string.verson_num).replace("$var", getVersionName()));
            findViewById(R.id.gift_box).setVisibility(View.VISIBLE);
            findViewById(R.id.purchase_history).setVisibility(View.VISIBLE);
            findViewById(R.id.admin_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.publishnews).setVisibility(View.VISIBLE);
            findViewById(R.id.master_guide).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.gift_box).setVisibility(View.GONE);
            findViewById(R.id.purchase_history).setVisibility(View.GONE);
            findViewById(R.id.setting_top_list).setVisibility(View.GONE);
            findViewById(R.id.admin_guide).setVisibility(View.GONE);
            findViewById(R.id.publishnews).setVisibility(View.GONE);
            findViewById(R.id.master_guide).setVisibility(View.GONE);
            login_logout.setText(R.string.login);
        }

        // right 103 unlocks the admin and master guides
        if (SolraLixDragonApp.user.getRights().contains(AdminInfo.RIGHT_ADDSP)) {
            masterGuide.setVisibility(View.VISIBLE);
            adminGuide.setVisibility(View.VISIBLE);
        }else {
            masterGuide.setVisibility(View.GONE);
            adminGuide.setVisibility(View.GONE);
        }

        // right 310 allows locking the splash image
        if (SolraLixDragonApp.user.getRights().contains(AdminInfo.RIGHT_LOCKAPPIMG)) {
            findViewById(R.id.custom_splash).setVisibility(View.VISIBLE);
            // The box is reset from the app flag on every resume.
            if (SolraLixDragonApp.isAppImgLock) {
                customSplash.setChecked(true);
            } else {
                customSplash.setChecked(false);
            }
            customSplash.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Focus is turned off while the task runs and turned back on in its callback.
                    customSplash.setFocusable(false);
                    // The task asks for the opposite of the current lock state, and the app flag
                    // flips only on success. The box is then set from the flag, so a failed
                    // request undoes the tap's own toggle. For example, with the flag false the
                    // request is true: success makes it true and checked, while failure leaves it
                    // false and unchecked.
                    lockSplashTask = new LockSplashTask(new LockSplashCallBack() {

                        @Override
                        public void onResult(boolean success) {
                            customSplash.setFocusable(true);
                            if (success) {
                                SolraLixDragonApp.isAppImgLock = !SolraLixDragonApp.isAppImgLock;
                            }
                            customSplash.setChecked(SolraLixDragonApp.isAppImgLock);

                        }
                    },!SolraLixDragonApp.isAppImgLock);
                    lockSplashTask.execute(null, null);
                }
            });
        } else {
            findViewById(R.id.custom_splash).setVisibility(View.GONE);
        }

        // The login/logout handler is attached only when SolraLixDragonApp.fortest is false; it is
        // set anew on each resume, replacing the earlier one.
        if (!SolraLixDragonApp.fortest) {
            login_logout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // An unregistered user is sent to LoginHelper with no follow-up; a registered
                    // user is logged out right on this screen.
                    if (SolraLixDragonApp.user.getHasRegist() == 0) {
                        LoginHelper.login(SettingActivity.this,null);
                    } else {
                        // Logout clears the static session: id, token, user object, the newnums
                        // map, and the two message maps where they exist. Then the account
                        // preferences are cleared and a refresh broadcast is sent.
                        SolraLixDragonApp.myuserid  =null;
                        SolraLixDragonApp.token = null;
                        SolraLixDragonApp.user = new ShowUserInfo();
                        SolraLixDragonApp.newnums = new HashMap<>();
                        if(GroupListFragment.ftuanMap!=null)
                            GroupListFragment.ftuanMap = new HashMap<>();
                        if(PrivateLetterFragment.letterMap!=null)
                            PrivateLetterFragment.letterMap = new HashMap<>();
                        SharedPreferences.Editor editor = SolraLixDragonApp.accountsp.edit();
                        editor.clear();
                        editor.commit();
                        // The action is newnum.refresh with the package name appended directly,
                        // with no separator.
                        Intent it = new Intent("newnum.refresh"+SolraLixDragonApp.app.getPackageName());
                        SolraLixDragonApp.app.sendBroadcast(it);
                        // The snsexpiresp preferences are cleared as well, so both stores start
                        // empty after logout.
                        SolraLixDragonApp.snsexpiresp.edit().clear().commit();
                        findViewById(R.id.setting_top_list).setVisibility(View.GONE);
                        // RegTask starts with SolraLixDragonApp.imsi, and its listener reloads the
                        // profile and restarts NewsService once it reports back.
                        new SolraLixDragonApp.RegTask(listener).execute(new String[]{SolraLixDragonApp.imsi,null});
                        login_logout.setText(R.string.login);
                        // The version text is rebuilt from the freshly created user object, so its
                        // id suffix follows that object's getHasRegist().
                        versonNum.setText(getString(
                                R.string.verson_num).replace("$var",
                                        getVersionName()));
                        if (SolraLixDragonApp.user.getRights().contains(AdminInfo.RIGHT_ADDSP)) {
                        }
                        masterGuide.setVisibility(View.GONE);
                        adminGuide.setVisibility(View.GONE);
                        findViewById(R.id.publishnews).setVisibility(View.GONE);
                        findViewById(R.id.gift_box).setVisibility(View.GONE);
                        findViewById(R.id.purchase_history).setVisibility(View.GONE);
                        SettingActivity.this.sendBroadcast(new Intent("refreshAction"));
                        findViewById(R.id.custom_splash).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Double-tapping the app icon flips SolraLixDragonApp.debug and shows a dialog with the
     * package name, user id and token. Returning true consumes every event of the tap.
     */
    private class MySimpleGesture extends SimpleOnGestureListener {
        // 双击的第二下Touch down时触发
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            System.out.println("double......");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            System.out.println("MotionEvent......");
            // onDoubleTapEvent receives the down, move and up events of the second tap; acting
            // only on ACTION_UP flips the flag once per double tap.
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    SolraLixDragonApp.debug = !SolraLixDragonApp.debug;
                    DialogMag
                    .buildOKButtonDialog(
                            SettingActivity.this,
                            "debug",
                            "pName = "
                                    + getPackageName()
                                    + " uid = "
                                    + SolraLixDragonApp.myuserid
                                    + " token = "
                                    + SolraLixDragonApp.token);
                    break;
            }
            return true;
        }

    }

    /**
     * Stores the target view for the upload callback, then opens the menu the same register, open
     * and unregister way as the invite row. onCreateContextMenu matches the head or cover view and
     * offers capture choices.
     */
    public void showChooser(ImageView view){
        this.view = view;
        registerForContextMenu(view);
        SettingActivity.this.openContextMenu(view);
        SettingActivity.this.unregisterForContextMenu(view);
    }

    /**
     * Reads versionName from the package manager and, for a registered user, appends the id in
     * brackets. If the lookup fails it prints the trace and returns null.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
            if (SolraLixDragonApp.user.getHasRegist() != 0) {
                version += ("(" + SolraLixDragonApp.myuserid + ")");
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * Holds the trimmed text from the edit dialog until the type-1 reply arrives; fillHeaderViews
     * writes it into the name or sign view only when the change succeeded.
     */
    private java.lang.String tempValue = "";
    /**
     * Op type 0 fills the name with a gender icon, the sign, and the head and cover images. Op
     * type 1 applies the held tempValue for a successful nick or sign change, or shows a
     * no-network toast. A null userInfo or any other op type resets the header and shows the
     * toast. In every case the four header rows get their click handlers again.
     */
    private void fillHeaderViews(ShowUserInfo userInfo){
        Resources resources = getResources();
        // op type 0: user details loaded, 1: result of a modification
        if(userInfo!=null&&userInfo.getOpType()==0){
            if(userInfo.getGender() == 1) {//male
                // Gender 1 and 2 pick the boy or girl drawable and 0 clears it; any other value
                // keeps the previous drawable.
                nickName.setCompoundDrawables(resources.getDrawable(R.drawable.boy), null, null, null);
            }else if(userInfo.getGender() == 2) {//female
                nickName.setCompoundDrawables(resources.getDrawable(R.drawable.girl), null, null, null);
            } else if (userInfo.getGender() == 0) {
                nickName.setCompoundDrawables(null, null, null, null);
            }
            // convetToHtml turns the raw nickname into styled text, and SPANNABLE keeps its spans
            // in the view's buffer.
            SpannableStringBuilder html = ParseMsgUtil.convetToHtml(userInfo.getNickname(), this);
            nickName.setText(html, TextView.BufferType.SPANNABLE);
            // A sign that trims to empty is replaced by the modify_sign_tip prompt.
            html = ParseMsgUtil.convetToHtml("".equals(userInfo.getSign().trim())?getString(R.string.modify_sign_tip):userInfo.getSign(), this);
            sign.setText(html);
            try {
                // Any Throwable from image loading is swallowed, so the text fields already set
                // stay filled.
                SolraLixDragonApp.imageLoader.displayImage(userInfo.getHeadimage(), headFace,
                        SolraLixDragonApp.options);
                // The cover uses its own options: default_home_bg as stub and for empty URIs,
                // cached in memory and on disk.
                SolraLixDragonApp.imageLoader.displayImage(userInfo.getBackpic(), back,
                        new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_home_bg)
                .showImageForEmptyUri(R.drawable.default_home_bg)
                .cacheInMemory()
                .cacheOnDisc()
                .build());
            } catch (Throwable e1) {
            }
        } else if (userInfo!=null&&userInfo.getOpType()==1) {
            if (userInfo.isModifySuccess()) {
                switch (userInfo.getModifyType()) {
                    case ShowUserInfo.NICK:
                        if(userInfo.getGender() == 1) {//male
                            nickName.setCompoundDrawables(resources.getDrawable(R.drawable.boy), null, null, null);
                        }else if(userInfo.getGender() == 2) {//female
                            nickName.setCompoundDrawables(resources.getDrawable(R.drawable.girl), null, null, null);
                        }else if(userInfo.getGender() == 0) {
                            nickName.setCompoundDrawables(null, null, null, null);
                        }
                        // The view gets tempValue, the trimmed input, not the converted message
                        // text that was sent.
                        nickName.setText(tempValue);
                        // Only a nick change updates the app user here; for a sign, the task
                        // callback has already copied sign from the reply before this runs.
                        SolraLixDragonApp.user.setNickname(tempValue);
                        SolraLixDragonApp.updateAccoutInfo();
                        break;

                    case ShowUserInfo.SIGN:
                        sign.setText(tempValue);
                        break;
                }
            } else {
                Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            nickName.setText("");
            sign.setText("");
            headFace.setImageResource(R.drawable.head_face_bg);
            back.setImageResource(R.drawable.default_home_bg);
            Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

        // The sign and name rows open the edit dialog with the sign or nick request key; the head
        // and cover rows open the picture chooser on their image view.
        findViewById(R.id.user_autograph_layout).setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_sign), "sign", ShowUserInfo.SIGN));
        findViewById(R.id.user_name_layout).setOnClickListener(new UserViewClickListener(SolraLixDragonApp.app.getString(R.string.input_new_username), "nick", ShowUserInfo.NICK));
        findViewById(R.id.user_head_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showChooser(headFace);
            }
        });
        findViewById(R.id.user_cover_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showChooser(back);
            }
        });
        if (SolraLixDragonApp.user.getRights().contains(AdminInfo.RIGHT_ADDSP)) {
        }
    }

    /**
     * Each instance carries the dialog label, the request key and the modify type. A click
     * inflates modify_user_info and shows the label. On OK the trimmed input is checked: empty
     * text toasts, and so does a nick over 8 characters or a sign over 20. Otherwise the text goes
     * to tempValue and a type-1 UserInfoTask.
     */
    class UserViewClickListener implements OnClickListener{

        String lblMsg;
        String requestParam;
        int modifytype;

        UserViewClickListener(String lblMsg, String requestParam, int type) {
            this.lblMsg = lblMsg;
            this.requestParam = requestParam;
            this.modifytype = type;
        }

        @Override
        public void onClick(View v) {
            LayoutInflater factory = LayoutInflater.from(SettingActivity.this);
            final View textEntryView = factory.inflate(R.layout.modify_user_info, null);
            ((TextView)textEntryView.findViewById(R.id.userinfo_view)).setText(lblMsg);
            final EditText editNickView = ((EditText) textEntryView.findViewById(R.id.userinfo_edit));
            new AlertDialog.Builder(SettingActivity.this)
            .setTitle(R.string.modify_userinfo).setView(textEntryView).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int whichButton) {

                    if (editNickView.getText().toString().trim().equals("")) {
                        Toast.makeText(SettingActivity.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
                    }else if(editNickView.getText().toString().trim().equals("")){
                        Toast.makeText(SettingActivity.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
                    }else{
                        if (modifytype == ShowUserInfo.NICK) {
                            // Limits apply to the trimmed text, so a 9-character nick is rejected
                            // while a 20-character sign passes.
                            if (editNickView.getText().toString().trim().length() > 8) {
                                Toast.makeText(SettingActivity.this, R.string.nickname_index_outof_bounds, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (editNickView.getText().toString().trim().length() > 20) {
                                Toast.makeText(SettingActivity.this, R.string.sign_index_outof_bounds, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Stored before the request so fillHeaderViews can show it once the reply
                        // confirms the change.
                        tempValue = editNickView.getText().toString().trim();
                        // The task gets the request key, the text after ParseMsgUtil.convertToMsg,
                        // and the modify type as a string, while tempValue keeps the typed text.
                        new UserInfoTask(1,
                                new UserCallBack() {

                            @Override
                            public void getUser(
                                    ShowUserInfo userInfo) {
                                // The reply's score, Rcode, level and sign are copied only when it
                                // isn't null; fillHeaderViews runs either way and treats null with
                                // its reset path.
                                if (userInfo != null) {

                                    SolraLixDragonApp.user.setScore(userInfo.getScore());
                                    SolraLixDragonApp.user.setRcode(userInfo.getRcode());
                                    SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
                                    SolraLixDragonApp.user.setSign(userInfo.getSign());
                                    SolraLixDragonApp.updateAccoutInfo();
                                }
                                fillHeaderViews(userInfo);
                            }
                        }).executeA(new String[]{
                                requestParam,
                                ParseMsgUtil.convertToMsg(editNickView.getText().toString().trim(),SolraLixDragonApp.app),
                                String.valueOf(modifytype)});
                    }

                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }
    };

    /**
     * Called by RegTask after the re-registration that logout starts. It reloads the profile for
     * the current myuserid and fills the header. Then it stops and starts NewsService, so any
     * running instance is stopped before the new start.
     */
    RegTaskListener listener = new RegTaskListener() {

        @Override
        public void onReg() {
            new UserInfoTask(0,
                    new UserCallBack() {

                @Override
                public void getUser(ShowUserInfo userInfo) {
                    fillHeaderViews(userInfo);
                    Intent intentnews = new Intent(SolraLixDragonApp.app,
                            NewsService.class);
                    SolraLixDragonApp.app.stopService(intentnews);
                    SolraLixDragonApp.app.startService(intentnews);
                }

            }).executeA(new String[]{SolraLixDragonApp.myuserid});
        }
    };



    /**
     * Receives the GetUpdateInfoTask result. A version with status 2 or 3 opens the download
     * dialog activity with the version as an extra. Any other status, or a null version, shows the
     * no-update dialog. The result, null included, is stored in SolraLixDragonApp.version.
     */
    UpdateListener updateListener = new UpdateListener() {

        @Override
        public void onUpdate(Context context, Version version) {
            if (version != null) {
                // status 2 and 3 mean a newer version is available
                if (version.getStatus() == 2
                        || version.getStatus() == 3) {
                    Intent i = new Intent(SettingActivity.this,
                            IGDialogDownloadNoBackground.class);
                    i.putExtra("version", version);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    SettingActivity.this.startActivity(i);
                } else
                    DialogMag.buildOKButtonDialog(context,
                            context.getString(R.string.prompt),
                            context.getString(R.string.noupdate));

            } else {
                DialogMag.buildOKButtonDialog(context,
                        context.getString(R.string.prompt),
                        context.getString(R.string.noupdate));
            }
            SolraLixDragonApp.version = version;
        }
    };
}
