/*
 * Collects a news post (title, story, audio and video URLs, a date and time, channel tags and
 * pictures) and sends it to the server. Pictures arrive as XFile broadcasts from
 * UploadImageActivity: uploadReceiver stores each one in files and shows a thumbnail. Pressing OK
 * copies the inputs into fields, uploads every stored picture through the app's executor on a
 * worker thread, and joins the returned mids. It then starts PublishTask, which reads those same
 * fields to build the request. The response status decides whether the activity closes or stays
 * open so the user can send again.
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
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PublishNewsActivity extends Activity {

    private EditText titleet;
    private EditText storyet;
    private EditText murlset;
    private EditText vurlset;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private CheckBox magiccb;
    private CheckBox pushcb;
    private ViewGroup piclayout;
    private View addpic;
    private View tag_sel;
    private TextView tagstv;
    /**
     * Labels shown in the tag dialogs; taged keeps one flag per label, and getTags uses the same
     * index into WebNames, so the two name arrays must line up.
     */
    private String[] tagStrings;
    private boolean[] taged;
    /**
     * The fields from title to time are written by the OK handler on the UI thread and read later
     * by PublishTask in the background.
     */
    private String title;
    private String story;
    private String murls;
    private String vurls;
    private boolean magic;
    private String tags;
    private boolean push;
    private ListView lv;
    private long time;

    /**
     * Pictures in the order their broadcasts arrived; each one is uploaded when OK is pressed.
     */
    private ArrayList<XFile> files = new ArrayList<XFile>();

    private AsyncTask task;

    /**
     * Comma-joined mids of the uploaded pictures, sent as pmids; it is empty when there are no
     * pictures.
     */
    private String mids;
    /**
     * Shown for the whole upload-and-publish run, and dismissed either on an upload failure or in
     * onPostExecute.
     */
    private Dialog waiting;

    /**
     * Joins WebNames for every checked index with commas and then drops the trailing comma; for
     * example, flags {true,false,true} give the names at 0 and 2 as "a,c", and no flags give "".
     */
    private String getTags() {
        StringBuffer tagBuffer = new StringBuffer();
        for (int i = 0; i < taged.length; i++) {
            if (taged[i]) {
                tagBuffer.append(SolraLixDragonApp.WebNames[i] + ",");
            }
        }
        if (tagBuffer.length() > 0) {
            tagBuffer.deleteCharAt(tagBuffer.length() - 1);
        }
        return tagBuffer.toString();
    }

    /**
     * Multi-choice tag dialog, pre-checked from taged; OK with nothing checked shows a toast and
     * reopens it, otherwise the choice is shown in tagstv.
     */
    private void showTagsItems() {
        AlertDialog tagDialog = new AlertDialog.Builder(this)
                .setTitle(SolraLixDragonApp.app.getString(R.string.tag))
                .setMultiChoiceItems(tagStrings, taged,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                if (isChecked) {
                                    lv.setItemChecked(which, true);
                                }

                            }
                        })
                .setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                                if (lv.getCheckedItemPositions() != null
                                        && lv.getCheckedItemPositions().size() <= 0) {
                                    Toast.makeText(PublishNewsActivity.this, getString(R.string.tags_null), Toast.LENGTH_SHORT).show();
                                    showTagsItems();
                                } else {
                                    // Only sets flags to true; a flag already set stays set here
                                    // even if its row is now unchecked.
                                    for (int i = 0; i < taged.length; i++) {
                                        if (lv.getCheckedItemPositions().get(i)) {
                                            taged[i] = true;
                                        }
                                    }
                                    tagstv.setText(getTags());
                                }

                            }
                        })
                .setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create();
        // lv is taken from the created dialog before it is shown, so the listeners read this
        // dialog's list; both tag dialogs share this field.
        lv = tagDialog.getListView();
        tagDialog.show();
    }

    /**
     * Single-choice variant for users without right 103, with the first label preselected; OK
     * overwrites every flag from the list, so only the current pick stays set.
     */
    private void showSingleTagsItems() {
        AlertDialog tagDialog = new AlertDialog.Builder(this)
                .setTitle(SolraLixDragonApp.app.getString(R.string.tag))
                .setSingleChoiceItems(tagStrings, 0,
                        new DialogInterface.OnClickListener() {

                            // Nothing to do on a tap; the list view records the checked row itself
                            // and OK reads it.
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (lv.getCheckedItemPositions() != null
                                        && lv.getCheckedItemPositions().size() <= 0) {
                                    Toast.makeText(PublishNewsActivity.this, getString(R.string.tags_null), Toast.LENGTH_SHORT).show();
                                    showTagsItems();
                                } else {
                                    for (int i = 0; i < taged.length; i++) {
                                        taged[i] = lv.getCheckedItemPositions().get(i);
                                    }

                                    tagstv.setText(getTags());
                                }
                            }
                        })
                .setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create();
        lv = tagDialog.getListView();
        tagDialog.show();
    }

    /**
     * For each XFile broadcast, adds the file to files and a thumbnail to piclayout. Paths
     * starting with "http" load through imageLoader, and other paths get a local thumbnail. The
     * hint is hidden once a picture exists.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            XFile file = (XFile) intent.getSerializableExtra("file");

            if (file != null) {
                files.add(file);
                RoundAngleImageView imageView = new RoundAngleImageView(PublishNewsActivity.this);
                // 160 by 160 are raw pixels, not density-scaled units.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(160, 160);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imgurl = file.getFullPath();
                if (imgurl.startsWith("http")) {
                    SolraLixDragonApp.imageLoader.displayImage(imgurl, imageView, SolraLixDragonApp.options);
                } else {
                    Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
                    imageView.setImageBitmap(bitmap);
                }
                piclayout.addView(imageView, lp);
                findViewById(R.id.pichint).setVisibility(View.GONE);
            }

            // Stops an ordered broadcast from reaching lower-priority receivers, even when the
            // intent had no file.
            abortBroadcast();

        }
    };

    /**
     * Merges the picker date and time into epoch milliseconds in the default time zone, with
     * seconds and milliseconds zeroed. DatePicker months are zero-based like Calendar.MONTH, so
     * they pass through unchanged.
     */
    private long getTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, datePicker.getYear());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.DATE, datePicker.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.publishnews_layout);

        titleet = (EditText) findViewById(R.id.title);
        storyet = (EditText) findViewById(R.id.story);
        murlset = (EditText) findViewById(R.id.audio);
        vurlset = (EditText) findViewById(R.id.video);
        timePicker = (TimePicker) findViewById(R.id.timepicker);
        datePicker = (DatePicker) findViewById(R.id.datepicker);
        magiccb = (CheckBox) findViewById(R.id.magic);
        piclayout = (ViewGroup) findViewById(R.id.pic_layout);
        tag_sel = findViewById(R.id.tag_sel);
        addpic = findViewById(R.id.addpic);
        tagstv = (TextView) findViewById(R.id.tags);
        pushcb = (CheckBox) findViewById(R.id.push);

        // taged starts all false, so tagstv stays empty and OK refuses to publish until a tag is
        // chosen.
        tagStrings = SolraLixDragonApp.ShowNames;
        taged = new boolean[tagStrings.length];

        // Users whose rights contain 103 get the magic and push checkboxes; others get a help link
        // instead.
        if (SolraLixDragonApp.user.getRights().contains(103)) {
            magiccb.setVisibility(View.VISIBLE);
            pushcb.setVisibility(View.VISIBLE);
            findViewById(R.id.help_publish).setVisibility(View.GONE);
        } else {
            magiccb.setVisibility(View.GONE);
            pushcb.setVisibility(View.GONE);
            findViewById(R.id.help_publish).setVisibility(View.VISIBLE);
            findViewById(R.id.help_publish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishNewsActivity.this, RecommendActivity.class);
                    intent.putExtra("url", "http://www.starapp.example/about/guidepub.html");
                    intent.putExtra("title", "投稿帮助");
                    startActivity(intent);
                }
            });
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The same rights check picks the dialog: users with 103 can pick many tags, others pick
        // one.
        tag_sel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (SolraLixDragonApp.user.getRights().contains(103)) {
                    showTagsItems();
                } else {
                    showSingleTagsItems();
                }
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                title = titleet.getText().toString();
                story = storyet.getText().toString();
                tags = tagstv.getText().toString();

                // tags is the text getTags put in tagstv, so blank means no tag was chosen and
                // nothing is sent.
                if (tags == null || tags.trim().length() == 0) {
                    Toast.makeText(SolraLixDragonApp.app, "请先选择发布频道", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Turns line breaks into HTML: "a\nb" becomes "a</br><br>b", then
                // "<html><br>a</br><br>b</br></html>". A blank story is sent as typed.
                if (story != null && story.trim().length() > 0) {
                    story = story.replaceAll("\n", "</br><br>");
                    story = "<html><br>" + story + "</br></html>";
                }

                time = getTime();
                // Checkbox states are read even when the boxes are hidden; PublishTask sends them
                // only for users with right 103.
                push = pushcb.isChecked();
                murls = murlset.getText().toString();
                vurls = vurlset.getText().toString();
                magic = magiccb.isChecked();

                waiting = DialogMag.buildDialog2(PublishNewsActivity.this, getString(R.string.prompt), getString(R.string.waiting));
                waiting.show();
                // The uploads run on a plain thread because future.get blocks, which would freeze
                // the UI if done here.
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<Future<XFile>> futures =
                                new ArrayList<Future<XFile>>();
                        ArrayList<XFile> uploaded = new ArrayList<XFile>();
                        boolean failed = false;
                        // Every upload is submitted before any is awaited, so the executor can run
                        // them at the same time.
                        for (XFile file : files) {

                            futures.add(SolraLixDragonApp.app.executorService.submit(new UploadFileThread(
                                    file, null)));
                        }

                        // Waits for the uploads in submission order; a picture whose upload was
                        // interrupted or threw is left out of uploaded and marks the run failed.
                        for (Future<XFile> future : futures) {
                            try {
                                uploaded.add(future.get());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                failed = true;
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                failed = true;
                            }
                        }

                        // An upload that returned an empty mid also counts as failure. Mids "m1"
                        // and "m2" join to "m1,m2".
                        StringBuffer sb = new StringBuffer();
                        for (XFile file : uploaded) {
                            if (!TextUtils.isEmpty(file.getMid())) {
                                sb.append(file.getMid());
                                sb.append(",");
                            } else {
                                failed = true;
                            }
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        mids = sb.toString();
                        // A picture that did not upload stops the news, and the user is told, as
                        // when the server refuses it, and may send it again.
                        if (failed) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    waiting.dismiss();
                                    Toast.makeText(SolraLixDragonApp.app, R.string.publisherr, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // Started only after mids is set, so the request carries the joined ids;
                        // with no pictures, failed stays false and the news goes out without any.
                        task = new PublishTask().executeA(new Void[]{null, null});

                    }
                }).start();
            }

        });

        // The picked picture does not come back as an activity result but through the broadcast
        // that uploadReceiver handles.
        addpic.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(PublishNewsActivity.this,
                        UploadImageActivity.class);
                startActivity(intent);
            }
        });


        // On API 33 and later the flag-taking overload is used, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, new IntentFilter(
                    "com.solralix.chat.image.send"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, new IntentFilter(
                    "com.solralix.chat.image.send"));
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, so it does not outlive the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
    }


    /**
     * Posts the post fields to one of two endpoints, chosen by right 103, and returns the server's
     * "status". A status of 200 closes the activity with a success toast, and anything else shows
     * the error toast and keeps the form.
     */
    private class PublishTask extends com.solralix.gd.http.AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... v) {
            HashMap<String, String> paras = new HashMap<String, String>();
            String url = "http://apiv3.shareapp.example/star/istarline/pubsavesp.json";
            // Only this endpoint gets magic and push, each sent as "1" or "0".
            if (SolraLixDragonApp.user.getRights().contains(103)) {
                url = "http://apiv3.shareapp.example/star/imanager/starline/savesp.json";
                if (magic) {
                    paras.put("magic", "1");
                } else {
                    paras.put("magic", "0");
                }
                if (push) {
                    paras.put("push", "1");
                } else {
                    paras.put("push", "0");
                }
            }
            paras.put("uid", SolraLixDragonApp.myuserid);
            paras.put("token", SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            paras.put("sid", Constants.SID);
            paras.put("title", title);
            paras.put("story", story);
            paras.put("time", String.valueOf(time));
            paras.put("type", "0");
            // The joined picture ids; this is the empty string when no picture was added.
            paras.put("pmids", mids);
            paras.put("murls", murls);
            paras.put("vurls", vurls);
            paras.put("tags", tags);

            JSONObject json = ServerStub.postJSON(url,
                    ServerStub.buildParams(paras));
            // A null response leaves status at 0, and optInt also gives 0 for a missing or
            // non-numeric field, so both count as failure.
            int status = 0;
            if (json != null) {
                status = json.optInt("status");
            }
            return status;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer rslt) {
            super.onPostExecute(rslt);
            // The dialog may already be gone if the activity was closed, hence the isShowing
            // check.
            if (waiting != null && waiting.isShowing()) {
                waiting.dismiss();
            }
            if (rslt == 200) {

                // The success message depends on the user's rcode: ADMIN users get publishok,
                // others a fixed message.
                if (SolraLixDragonApp.user.getRcode() == UserInfo.ADMIN) {
                    Toast.makeText(SolraLixDragonApp.app, R.string.publishok, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(SolraLixDragonApp.app, "成功,等待审核中!", Toast.LENGTH_LONG)
                            .show();
                }
                finish();
            } else {
                // The activity stays open with all inputs and pictures kept, so pressing OK again
                // uploads and sends everything anew.
                Toast.makeText(SolraLixDragonApp.app, R.string.publisherr, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

}
