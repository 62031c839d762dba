/*
 * Lets the user choose social platforms and share an invitation text, optionally with an image,
 * through ShareAppTask. The launching intent supplies an image file under "my_bmp" and a
 * preselected platform id under "snsid", and that id starts selected in snsidMap. Tapping a
 * platform icon goes through LoginHelper, whose callback toggles that platform's entry, or starts
 * an SNS login when the account lacks the binding. On Share, the selected ids become shareTypes.
 * Without an image the share starts at once with media id "0"; otherwise the file goes to
 * FileUploadService, and a broadcast carrying the uploaded files supplies the media id.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.ShareAppTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.service.FileUploadService;
import com.solralix.widget.SNSView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShareAppActivity extends AnalyticBaseActivity {

    TextView share;
    private EditText content;
    ImageView back,tengxun,sina,zone,renren;

    private File imageFile;
    private ViewFlipper flipper;

    XFile xFile;

    /**
     * Maps a platform id (0, 1, 2 or 5, as used by the icons) to whether it is selected.
     * Deselected platforms stay in the map with the value false.
     */
    private HashMap<Integer, Boolean> snsidMap  = new HashMap<Integer, Boolean>();
    /**
     * Comma-terminated list of server platform ids, rebuilt by collectShareTypes on each Share
     * tap.
     */
    private String shareTypes = "";


    private ShareAppTask task;

    Dialog waiting;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.publicshare);

        imageFile = (File) getIntent().getSerializableExtra("my_bmp");
        // When the intent has no "snsid", the key -1 is stored as selected.
        snsidMap.put(getIntent().getIntExtra("snsid",-1), true);

        flipper = (ViewFlipper) findViewById(R.id.image_flipper);
        content = (EditText) findViewById(R.id.content);
        // Default share text built from the app name (used twice), the user's ID and
        // Constants.APP_URL. The user can edit it before sharing.
        String contentStr="#"+getResources().getString(R.string.app_name)+"#:我加入了AppStore排名No.1的"+getResources().getString(R.string.app_name)+"专属爱屁屁。打榜、刷屏、接送机,大家Hi起来。不想out就赶紧戳一个。我邀请你加入，我的ID是"+SolraLixDragonApp.user.getId()+"，"+ Constants.APP_URL;
        content.setText(contentStr);

        share = (TextView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless at least one platform is selected. With an image,
                // startShare is deferred until the upload broadcast arrives.
                if(collectShareTypes()){
                    if(imageFile==null){
                        startShare("0");
                    }else {
                        uploadImage();
                    }
                }else {
                    DialogMag.buildDialog2(ShareAppActivity.this, getString(R.string.prompt), getString(R.string.sharenull)).show();
                }
            }
        });

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareAppActivity.this.finish();
            }
        });

        tengxun = (ImageView) findViewById(R.id.tenxun);
        tengxun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Platform id 2. If the platform is already selected, the callback deselects it
                // and shows the underscore drawable. Otherwise it selects it only when checkLogin
                // finds the binding present.
                LoginHelper.login(ShareAppActivity.this, 2, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The null check guards the unboxing, because a platform that was never
                        // touched has no entry in the map.
                        if (snsidMap.get(2) != null && snsidMap.get(2)) {
                            tengxun.setBackgroundResource(R.drawable.share_qq_);
                            snsidMap.put(2, false);
                        } else if (checkLogin(2)) {
                            tengxun.setBackgroundResource(R.drawable.share_qq);
                            snsidMap.put(2, true);
                        }
                    }
                });
            }
        });

        sina = (ImageView)findViewById(R.id.sina);
        sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginHelper.login(ShareAppActivity.this, 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (snsidMap.get(0) != null && snsidMap.get(0)) {
                            sina.setBackgroundResource(R.drawable.share_sina_);
                            snsidMap.put(0, false);
                        } else if (checkLogin(0)) {
                            sina.setBackgroundResource(R.drawable.share_sina);
                            snsidMap.put(0, true);
                        }
                    }
                });
            }
        });

        renren = (ImageView)findViewById(R.id.renren);
        renren.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginHelper.login(ShareAppActivity.this, 1, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (snsidMap.get(1) != null && snsidMap.get(1)) {
                            renren.setBackgroundResource(R.drawable.share_renren_);
                            snsidMap.put(1, false);
                        } else if (checkLogin(1)) {
                            renren.setBackgroundResource(R.drawable.share_renren);
                            snsidMap.put(1, true);
                        }
                    }
                });
            }
        });

        // Platform id 5. checkLogin tests the QQ binding for both 2 and 5.
        zone = (ImageView) findViewById(R.id.zone);
        zone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginHelper.login(ShareAppActivity.this, 5, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (snsidMap.get(5) != null && snsidMap.get(5)) {
                            zone.setBackgroundResource(R.drawable.share_zone_);
                            snsidMap.put(5, false);
                        } else if (checkLogin(5)) {
                            zone.setBackgroundResource(R.drawable.share_zone);
                            snsidMap.put(5, true);
                        }
                    }
                });
            }
        });


        setupImageView();
        // Highlights the preselected icon so it matches the initial map entry.
        setupButton(getIntent().getIntExtra("snsid",-1));

        IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
        // From API 33, runtime receivers must state whether they are exported;
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, uploadFilter);
        }
    }

    // Starts the SNS login when the chosen platform is not bound yet
    private boolean checkLogin(int snsid) {
        // && binds tighter than ||, so each clause pairs one missing binding with one id. When a
        // binding is missing, the bind flag is cleared and the SNS login starts, and the method
        // returns false so the caller leaves the platform unselected.
        if (!SolraLixDragonApp.user.isHasQQ() && snsid == 2
                || !SolraLixDragonApp.user.isHasSina() && snsid == 0
                || !SolraLixDragonApp.user.isHasRenren() && snsid == 1
                || !SolraLixDragonApp.user.isHasQQ() && snsid == 5) {
            SolraLixDragonApp.bind = false;
            SNSView.SNSLogin(snsid, this);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds shareTypes from scratch on each call. Example: {0:true, 2:false, 5:true} gives the
     * server ids for 0 and 5, each followed by a comma, in HashMap iteration order. It returns
     * false when nothing is selected.
     */
    private boolean collectShareTypes() {
        shareTypes = "";
        Iterator<Integer> iterator = snsidMap.keySet().iterator();
        while(iterator.hasNext()){
            Integer key = iterator.next();
            if(snsidMap.get(key)){
                shareTypes+=(SNSView.getServerSNSID(key)+",");
            }
        }
        return shareTypes.length()>0;
    }


    private void setupImageView() {
        // The image area is shown only when the intent passed a file; without one the flipper is
        // left as the layout defines it.
        if (imageFile != null) {
            flipper.setVisibility(View.VISIBLE);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Picasso.with(SolraLixDragonApp.app).load(imageFile).into(image);
            flipper.addView(image);
        }
    }

    /**
     * Changes only the icon background, not snsidMap. Ids other than 0, 1, 2 and 5 leave every
     * icon unchanged.
     */
    private void setupButton(int snsid){
        switch (snsid) {
            case 0:
                sina.setBackgroundResource(R.drawable.share_sina);
                break;
            case 1:
                renren.setBackgroundResource(R.drawable.share_renren);
                break;
            case 2:
                tengxun.setBackgroundResource(R.drawable.share_qq);
                break;

            case 5:
                zone.setBackgroundResource(R.drawable.share_zone);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 1 and RESULT_OK, any pending LoginHelper listener is run and the
        // preselected icon is highlighted again. Request code 1 with any other result closes the
        // screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (LoginHelper.pendingListener != null) {
                LoginHelper.pendingListener.onClick(null);
            }
            setupButton(getIntent().getIntExtra("snsid",-1));
        }else if(requestCode == 1){
            finish();
        }
    }


    private BroadcastReceiver uploadReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // The waiting dialog from uploadImage is closed before the result is read.
            if(waiting != null&&waiting.isShowing()){
                waiting.dismiss();
            }
            ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");

            // Only the first file's mid is used. A missing or empty list leaves the screen open
            // without starting the share.
            if(fs != null&&fs.size()>0){

                String mids = fs.get(0).getMid();

                startShare(mids);

            }
        }

    };

    /**
     * Builds the upload description from the chosen file, starts FileUploadService from a
     * background thread and shows the waiting dialog on the UI thread.
     */
    private void uploadImage() {
        try {
            xFile = new XFile();
            xFile.setType(XFile.FILETYPE_IMAGE);
            xFile.setName(imageFile.getName());
            xFile.setFullPath(imageFile.getPath());
            xFile.setSize(imageFile.length());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Uses the app's own ArrayList type from the entity package, not
                    // java.util.ArrayList.
                    com.solralix.gd.entity.ArrayList<XFile> fs = new com.solralix.gd.entity.ArrayList<XFile>();
                    fs.add(xFile);
                    Intent it = new Intent(ShareAppActivity.this,
                            FileUploadService.class);
                    it.putExtra("files", fs);
                    ShareAppActivity.this.startService(it);
                }
            }).start();
            waiting = DialogMag.buildDialog2(ShareAppActivity.this, getString(R.string.prompt), getString(R.string.waiting));
            waiting.show();
        } catch (Exception e) {
        }

    }

    private void startShare(String mid){
        // Uses the shareTypes computed by the last collectShareTypes call and the text as it
        // stands at the moment of sharing.
        task = new ShareAppTask(this,mid,shareTypes,content.getText().toString());
        task.executeA(null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(uploadReceiver);
    }

}
