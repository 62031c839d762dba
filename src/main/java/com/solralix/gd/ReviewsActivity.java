/*
 * Displays one StarPoint entry for review and lets a user with admin rights approve it, delete it,
 * or edit its title, tags and media. onCreate finds the views and shows only the controls the
 * current user's rights allow. It then starts getStarInitTask, which fetches the full entry and
 * fills the title, content, media pager, music bar, voice button and preselected tags. Approving
 * runs UpdataTask to save the edits, and on success its listener starts PasspsTask in pass mode;
 * deleting starts PasspsTask in delete mode directly. Both play buttons share the
 * StreamingMediaPlayer singleton, the pause flag and nowviewid, while audioProgress and
 * onReceiveStateCast keep the music bar and button icons in step with playback.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.MediaFlipFragmentAdapter;
import com.solralix.gd.entity.AdminInfo;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ReviewsActivity extends BaseCommentActivity {
    private TextView titleName;
    ListView lv;
    /**
     * Display names from SolraLixDragonApp.ShowNames. taged is a parallel array: taged[i] true
     * means tag i is selected, and SolraLixDragonApp.WebNames[i] is the value sent to the server
     * for it.
     */
    String[] tagStrings;
    boolean[] taged;
    private Button del;
    private Button pass;
    private EditText newsTitle;
    ImageView backPic;
    ImageView forwardPic;
    RelativeLayout picLayout;
    private TextView time;
    private TextView browse;
    private TextView newsContent;
    private Button tags_star;
    private ImageView authorImage;
    private TextView authorName;
    private View authorView;
    /**
     * Holds whichever PasspsTask was started last, in either delete mode (the del button) or pass
     * mode (passspListener).
     */
    PasspsTask delpsTask;
    UpdataTask updataTask;
    /**
     * Starts as the intent's "slm" extra, whose id drives the adapter and the fetch.
     * getStarInitTask replaces it with the fetched entry, so later code reads the server's voice
     * and referenced-video lists.
     */
    StarPoint sp;
    public static final int REVIEWSOK=100;
    /**
     * Progress dialog shared by PasspsTask and UpdataTask. Whichever of them runs first creates it
     * and it is then kept; PasspsTask shows it only in the run that creates it, while UpdataTask
     * shows it every time.
     */
    Dialog dialog;
    MediaFlipFragmentAdapter adapter;
    private ImageButton ctrl;
    View musicLayout;
    private ProgressBar progressbar;
    private TextView musicTimeView;
    private TextView musicNameView;
    private Button contentVoice;
    /**
     * Filled from the fetched entry. Only element 0 is ever played or shown in the music bar.
     */
    private ArrayList<XFile> musics=new ArrayList<>();
    /**
     * One flag shared by the music and voice buttons: true means the shared player is currently
     * paused.
     */
    boolean[] pause=new boolean[]{false};
    ViewPager pager;
    ImageView back;
    private View delButton;
    /**
     * Id of the view whose playback last reported state 1 (started). A play button toggles pause
     * only when this matches its own id; otherwise it starts its own audio fresh.
     */
    private int nowviewid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The intent must carry the "slm" extra, because sp.getId() is called below when the
        // adapter is built.
        sp=(StarPoint) getIntent().getSerializableExtra("slm");
        setContentView(R.layout.content_head);
        tagStrings= SolraLixDragonApp.ShowNames;
        // All entries start false; getStarInitTask pre-checks the server's tags, and the tag
        // dialog adds more.
        taged=new boolean[tagStrings.length];
        findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.under_title).setVisibility(View.VISIBLE);
        titleName=(TextView)findViewById(R.id.title_name);
        titleName.setText(R.string.reviews);
        tags_star=(Button) findViewById(R.id.tags_star);
        back=(ImageView)findViewById(R.id.back);
        del=(Button) findViewById(R.id.del_star);
        pass=(Button) findViewById(R.id.pass_star);
        newsTitle=(EditText) findViewById(R.id.news_title);
        backPic=(ImageView)findViewById(R.id.pic_back);
        forwardPic=(ImageView)findViewById(R.id.pic_forward);
        picLayout=(RelativeLayout) findViewById(R.id.pic_pager_layout);
        time=(TextView)findViewById(R.id.time);
        browse=(TextView)findViewById(R.id.browse);
        newsContent=(TextView)findViewById(R.id.news_content);
        pager=(ViewPager) findViewById(R.id.pic_pager);
        FontSizeUtil.setFontSize(titleName, 20, 25);
        FontSizeUtil.setFontSize(newsContent, 15, 20);
        FontSizeUtil.setFontSize(browse, 10, 15);
        FontSizeUtil.setFontSize(time, 10, 15);
        // The container and the pager get the same auto_fit_scale factor, so the pager keeps
        // filling its container's height.
        picLayout.getLayoutParams().height*=SolraLixDragonApp.auto_fit_scale;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        rlp.height*=SolraLixDragonApp.auto_fit_scale;
        pager.setLayoutParams(rlp);

        musicLayout=findViewById(R.id.music_layout);
        progressbar = (ProgressBar) findViewById(R.id.player_seekbar);
        musicTimeView=(TextView)findViewById(R.id.duration);
        musicNameView=(TextView)findViewById(R.id.music_title);
        contentVoice=(Button)findViewById(R.id.voice_content);
        ctrl=(ImageButton)findViewById(R.id.ctrl);
        delButton=findViewById(R.id.del);
        authorName=(TextView)findViewById(R.id.author_name);
        authorImage=(ImageView)findViewById(R.id.author_image);
        authorView=findViewById(R.id.publisher_layout);
        // The rights checks add up: each one only makes views visible and never hides any. The
        // admin right shows every review control, the pass and delete rights show only their own
        // button, and the update right shows the tag button and the media delete button.
        // reviews_layout appears if the user holds any of the four rights.
        ArrayList<Integer> rights= SolraLixDragonApp.user.getRights();
        if(rights.contains(AdminInfo.RIGHT_ADMIN)){
            findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
            tags_star.setVisibility(View.VISIBLE);
            delButton.setVisibility(View.VISIBLE);
            pass.setVisibility(View.VISIBLE);
            del.setVisibility(View.VISIBLE);
        }
        if(rights.contains(AdminInfo.RIGHT_PASS)){
            findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
            pass.setVisibility(View.VISIBLE);
        }
        if(rights.contains(AdminInfo.RIGHT_UPDATA)){
            findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
            tags_star.setVisibility(View.VISIBLE);
            delButton.setVisibility(View.VISIBLE);
        }
        if(rights.contains(AdminInfo.RIGHT_DEL)){
            findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
            del.setVisibility(View.VISIBLE);
        }
        // The title can be edited only with the update or admin right; otherwise its background is
        // removed and focus is disabled, so it reads as plain text.
        if(!rights.contains(AdminInfo.RIGHT_UPDATA) && !rights.contains(AdminInfo.RIGHT_ADMIN)){
            newsTitle.setBackgroundDrawable(null);
            newsTitle.setFocusable(false);
        }else{
            newsTitle.setFocusable(true);
        }
        pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title must be non-empty because UpdataTask sends it. Approval takes two
                // steps: UpdataTask saves the edits, and only after it succeeds does
                // passspListener start the pass request.
                if(newsTitle.getText().toString()!=null && newsTitle.getText().toString().length()>0){
                    updataTask= new UpdataTask(ReviewsActivity.this,passspListener);
                    updataTask.executeA(new Void[]{null,null});
                }else{
                    Toast.makeText(ReviewsActivity.this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false selects the delete endpoint in PasspsTask.
                delpsTask = new PasspsTask(false,ReviewsActivity.this);
                delpsTask.executeA(new Void[]{null,null});

            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The pager is attached while its file list is empty; getStarInitTask later appends videos
        // and then photos to adapter.getFiles() and notifies the adapter.
        adapter=new MediaFlipFragmentAdapter(getSupportFragmentManager(),this,0,sp.getId());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i,
                    float v,
                    int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Arrow visibility follows the page: the last page hides the forward arrow, the
                // first page hides the back arrow, and middle pages show both.
                if (i == (adapter.getCount()-1)) {
                    forwardPic.setVisibility(View.GONE);
                    backPic.setVisibility(View.VISIBLE);
                }else if(i==0){
                    forwardPic.setVisibility(View.VISIBLE);
                    backPic.setVisibility(View.GONE);
                }else{
                    forwardPic.setVisibility(View.VISIBLE);
                    backPic.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        backPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                if (pager.getCurrentItem() == 0) {
                    forwardPic.setVisibility(View.VISIBLE);
                    backPic.setVisibility(View.GONE);
                } else {
                    forwardPic.setVisibility(View.VISIBLE);
                    backPic.setVisibility(View.VISIBLE);
                }
            }
        });
        forwardPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem()+1);
                if(pager.getCurrentItem()== adapter.getCount()-1){
                    forwardPic.setVisibility(View.GONE);
                    backPic.setVisibility(View.VISIBLE);
                }else{
                    forwardPic.setVisibility(View.VISIBLE);
                    backPic.setVisibility(View.VISIBLE);
                }

            }
        });
        ctrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the music is playing and this button started it, a tap toggles pause through
                // the shared pause flag. Otherwise, whether nothing is playing or the voice is
                // playing, the first music track starts from the beginning and takes over the
                // shared player.
                if(musics.size()>0) {
                    if (StreamingMediaPlayer.getInstance().isPlaying() && nowviewid==R.id.ctrl) {
                        if (pause[0] == false) {
                            ctrl.setBackgroundResource(R.drawable.music_play);
                            StreamingMediaPlayer.getInstance().pausePlaying(R.id.ctrl);
                            pause[0] = true;
                        } else {
                            if (pause[0] == true) {
                                ctrl.setBackgroundResource(R.drawable.music_parse);
                                StreamingMediaPlayer.getInstance().resumePlaying(R.id.ctrl);
                                pause[0] = false;
                            }
                        }
                    } else {
                        ctrl.setBackgroundResource(R.drawable.music_parse);
                        MediaEntity music = (MediaEntity) musics.get(0);
                        String url = music.getMediaDetails().get(0).getPicUrl("400-300");
                        StreamingMediaPlayer.getInstance().startPlaying(url, true, R.id.ctrl);
                    }
                }
            }
        });
        contentVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle-or-start logic as the music button, but for the entry's first voice
                // clip with the voice_content id and its own icons.
                if(sp.getMyVoices().size()>0) {
                    if (StreamingMediaPlayer.getInstance().isPlaying() &&nowviewid==R.id.voice_content) {
                        if (pause[0] == false) {
                            contentVoice.setBackgroundResource(R.drawable.play_comment);
                            StreamingMediaPlayer.getInstance().pausePlaying(R.id.voice_content);
                            pause[0] = true;
                        } else {
                            if (pause[0] == true) {
                                contentVoice.setBackgroundResource(R.drawable.playing_com);
                                StreamingMediaPlayer.getInstance().resumePlaying(R.id.voice_content);
                                pause[0] = false;
                            }
                        }
                    } else {
                        contentVoice.setBackgroundResource(R.drawable.playing_com);
                        MediaEntity voice = sp.getMyVoices().get(0);
                        String url = voice.getMediaDetails().get(0).getPicUrl("400-300");
                        StreamingMediaPlayer.getInstance().startPlaying(url, true, R.id.voice_content);
                    }
                }
            }
        });
        tags_star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTagsItems();

            }
        });
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the current page's file. Videos fill the first DataCarryer.videoSize
                // positions and photos follow, so a photo's index in picFiles is the page index
                // minus videoSize. For example, with 2 videos and 3 photos, deleting page 3
                // removes picFiles[1].
                int index = pager.getCurrentItem();
                adapter.getFiles().remove(index);
                if(index>=DataCarryer.videoSize){
                    DataCarryer.picFiles.remove(index-DataCarryer.videoSize);
                }
                adapter.notifyDataSetChanged();
                // The same index is reselected only when it is not the last one; otherwise the
                // pager keeps whatever position it settles on.
                if (index<adapter.getFiles().size()-1) {
                    pager.setCurrentItem(index);
                }

                // Once no media is left, the whole pager area and the delete button are hidden.
                if (adapter.getFiles().size() <= 0) {
                    delButton.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);

                }
            }
        });
        // The fetch starts only after every listener is attached. The "updateprogress" receiver
        // registered here is unregistered in onDestroy.
        new getStarInitTask().executeA(new Void[]{null,null});
        registerReceiver(audioProgress,new IntentFilter("updateprogress"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(audioProgress);
        // Stops the shared singleton player so audio does not keep playing after this screen
        // closes.
        StreamingMediaPlayer.getInstance().stopPlaying();
    }

    @Override
    public void onReceiveSendCast(Intent intent) {

    }

    @Override
    public void onReceiveStateCast(Intent intent) {
        // state 1: playback started, state 2: playback ended
        int state = intent.getIntExtra("state", 2);
        // A missing viewid extra is treated as the music button.
        int viewid=intent.getIntExtra("viewid",R.id.ctrl);
        Log.d("player","state "+state);
        if(viewid==R.id.ctrl){
            if (state == 1) {
                // When playback starts, this view is recorded as the owner and every comment's
                // played flag is cleared, so the comment list's play icons reset while the shared
                // player serves this view.
                nowviewid=viewid;
                for(Comment com:getComments()){
                    com.setIsplayed(false);
                }
                commentAdapter.notifyDataSetChanged();
            } else if (state == 2) {
                if(musics.size()>0) {
                    // When playback ends, the icon, bar and label are reset to zero out of the
                    // full length. getTimes is in seconds, so 125 becomes 125000 ms for the
                    // formatter.
                    ctrl.setBackgroundResource(R.drawable.music_play);
                    progressbar.setProgress(0);
                    musicTimeView.setText("0:00/" + MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
                }
            }
        }else if(viewid==R.id.voice_content){
            if (state == 1) {
                nowviewid=viewid;
                for(Comment com:getComments()){
                    com.setIsplayed(false);
                }
                commentAdapter.notifyDataSetChanged();
            } else if (state == 2) {
                if(sp.getMyVoices().size()>0) {
                    contentVoice.setBackgroundResource(R.drawable.play_comment);
                }
            }
        }

    }

    private void showTagsItems(){
        // Multi-choice dialog over tagStrings that starts from taged's current checks. lv keeps
        // the dialog's ListView so the OK handler can read which items are checked.
        final android.app.AlertDialog tagsDialog=
                new AlertDialog.Builder(this)
                .setTitle(SolraLixDragonApp.app.getString(R.string.tag))
                .setMultiChoiceItems(tagStrings, taged,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                                if(isChecked){
                                    lv.setItemChecked(which, true);
                                }
                            }
                        }).setPositiveButton(SolraLixDragonApp.app.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If nothing is checked, a toast is shown and the dialog is
                                // reopened, so the user has to pick at least one tag or cancel.
                                if(lv.getCheckedItemPositions()!=null && lv.getCheckedItemPositions().size()<=0){
                                    Toast.makeText(ReviewsActivity.this, getString(R.string.tags_null), Toast.LENGTH_SHORT).show();
                                    showTagsItems();
                                }else{
                                    // Entries are only set to true here. A tag already in taged
                                    // stays selected even if it was unchecked in the dialog.
                                    for(int i=0;i<taged.length;i++){
                                        if(lv.getCheckedItemPositions().get(i)){
                                            taged[i]=true;

                                        }
                                    }
                                }

                            }
                        }).setNegativeButton(SolraLixDragonApp.app.getString(R.string.cancel), null).create();
        // lv is assigned before show(), so it is already set when the button listeners later read
        // it.
        lv=tagsDialog.getListView();
        tagsDialog.show();

    }

    /**
     * Fetches the entry's full details and populates the screen. It uses its own dialog field,
     * separate from the activity's shared one.
     */
    public class getStarInitTask extends AsyncTask<Void,Void,StarPoint>{
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogMag.buildDialog2(ReviewsActivity.this, getString(R.string.prompt), getString(R.string.waiting));
            dialog.show();
        }

        @Override
        protected StarPoint doInBackground(Void... arg0) {	
            return getStarPoint();
        }
        @Override
        protected void onPostExecute(final StarPoint result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result, from a failed request or a non-OK status, only dismisses the dialog
            // and leaves the views unfilled.
            if (result != null) {
                WidgetUtils.setEmojiText(authorName, result.getUser().getNickname());
                Picasso.with(SolraLixDragonApp.app).load(result.getUser().getHeadimage()).into(authorImage);
                authorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ReviewsActivity.this, StubActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("guid", result.getUser().getId());
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragmentclass", HomepageFragment.class);
                        startActivity(intent);
                    }
                });
                // Replacing sp lets the voice button and UpdataTask use the fetched voice and
                // referenced-video lists.
                sp=result;
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                newsTitle.setText(result.getTitle());
                newsContent.setText(Html.fromHtml(result.getContent()));
                newsContent.setMovementMethod(LinkMovementMethod.getInstance());
                // getSpDate is a number in a string; it is parsed as epoch milliseconds and shown
                // as year-month-day.
                time.setText(sdf.format(new Date(Long.parseLong(result.getSpDate()))));
                browse.setText(result.getViewCount()+getString(R.string.viewcount));
                // Videos are added before photos. This order, plus videoSize and picFiles stored
                // in DataCarryer, is what the media delete handler relies on to map a page index
                // to a photo.
                if(result.getVideos()!=null && result.getVideos().size()>0){
                    adapter.getFiles().addAll(result.getVideos());
                    DataCarryer.videoSize=result.getVideos().size();
                }
                if(result.getPhotos()!=null && result.getPhotos().size()>0){
                    adapter.getFiles().addAll(result.getPhotos());
                    DataCarryer.picFiles=result.getPhotos();
                }

                // Makes sure WebNames has at least as many entries as tagStrings, so the index j
                // used below and in UpdataTask stays in range.
                if(SolraLixDragonApp.WebNames == null || SolraLixDragonApp.WebNames.length<tagStrings.length){
                    SolraLixDragonApp.WebNames = new String[tagStrings.length];
                    for(int i=0;i<tagStrings.length;i++){
                        SolraLixDragonApp.WebNames[i] = "";
                    }
                }
                // Each server tag is compared case-insensitively with WebNames, and the tag at the
                // matching index is pre-checked. For example, tags ["a"] with WebNames[2] = "A"
                // sets taged[2].
                for(int i=0;i<result.getTags().length;i++){
                    for(int j=0;j<tagStrings.length;j++){
                        if(SolraLixDragonApp.WebNames[j].equalsIgnoreCase(result.getTags()[i])){
                            taged[j]=true;
                        }
                    }
                }
                musics.addAll(result.getMusics());
                adapter.notifyDataSetChanged();
                if(musics.size()>0){
                    musicLayout.setVisibility(View.VISIBLE);
                }else{
                    musicLayout.setVisibility(View.GONE);
                }
                if(musics.size()>0){
                    // The bar's maximum is the track length in seconds; audioProgress divides
                    // millisecond progress by 1000 to match it.
                    progressbar.setMax(musics.get(0).getTimes());
                    musicTimeView.setText("0:00/" + MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
                    musicNameView.setText(musics.get(0).getName());
                }
                if (result.getMyVoices().size()>0){
                    contentVoice.setVisibility(View.VISIBLE);
                    // The voice button's label is the clip's getTimes value followed by a quote
                    // mark.
                    contentVoice.setText(result.getMyVoices().get(0).getTimes()+" \"");
                }else{
                    contentVoice.setVisibility(View.GONE);
                }
                // With no media the area is hidden, with one item both arrows are hidden, and with
                // more the pager starts at page 0, so only the forward arrow shows.
                switch (adapter.getFiles().size()) {
                    case 0:
                        picLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        backPic.setVisibility(View.GONE);
                        forwardPic.setVisibility(View.GONE);
                        picLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        backPic.setVisibility(View.GONE);
                        forwardPic.setVisibility(View.VISIBLE);
                        picLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        StarPoint getStarPoint(){
            StarPoint point=null;
            HashMap<String, String> paras = new HashMap<String,String>();
            // Sends the entry id plus the size lists requested for photos, music and videos. The
            // method returns null unless the response status equals REQUESTOK; otherwise a new
            // StarPoint is filled from the "attachment" object.
            String url="http://api.fanhub.example/app/starline/getspd.json"; 
            paras.put("spid", sp.getId()+"");
            paras.put("pmtfs", "300-150,300-250");
            paras.put("mmtfs", "400-300,300-250");
            paras.put("vmtfs", "200-100,300-150,300-250,200-102");
            JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
            if(json!=null){
                if(json.optInt("status")==Constants.REQUESTOK){
                    json = json.optJSONObject("attachment");
                    point=new StarPoint();
                    point.fillThis(json);
                }
            }
            return point;
        }
    }

    /**
     * isPass selects the pass or the delete endpoint; both are sent the same parameters, with the
     * single entry id as spids.
     */
    public class PasspsTask extends AsyncTask<Void,Void,Boolean>{
        boolean isPass;
        Context context;

        public PasspsTask(boolean isPass,Context context) {
            this.isPass=isPass;
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog==null) {
                dialog = DialogMag.buildDialog2(ReviewsActivity.this, getString(R.string.prompt), getString(R.string.waiting));
                dialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            HashMap<String, String> paras = new HashMap<String, String>();
            String url ;
            boolean isSuccess=false;
            if (isPass) {
                url="http://api.fanhub.example/app/imanager/starline/passsps.json";
            }else{
                url="http://api.fanhub.example/app/imanager/starline/delsps.json";
            }
            paras.put("uid", SolraLixDragonApp.myuserid);
            paras.put("token",SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            paras.put("spids", sp.getId());
            paras.put("sid", Constants.SID);

            JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
            if (json!=null) {
                if(json.optInt("status")==Constants.REQUESTOK){
                    isSuccess=true;
                }
            }
            return isSuccess;

        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            // On success the result is set to RESULT_OK, a broadcast goes out with the entry id
            // (true for delete, false for pass) and the screen closes. On failure a toast is shown
            // and the screen stays open.
            if (isPass) {
                if (result) {
                    Toast.makeText(context, context.getText(R.string.pass_success),Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    sendVertifyBoardCast(false,sp.getId());
                    finish();
                }else {
                    Toast.makeText(context, context.getText(R.string.pass_fail),Toast.LENGTH_SHORT).show();
                }
            }else{
                if (result) {
                    Toast.makeText(context, context.getText(R.string.del_success),Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    sendVertifyBoardCast(true,sp.getId());
                    finish();
                }else {
                    Toast.makeText(context, context.getText(R.string.del_fail),Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Called by UpdataTask after the edits are saved; it starts the pass-mode PasspsTask, so
     * approval happens only after a successful save.
     */
    OnPassspListener passspListener=new OnPassspListener() {

        @Override
        public void onPasssp() {
            delpsTask=new PasspsTask(true,ReviewsActivity.this);
            delpsTask.executeA(new Void[]{null,null});

        }
    };

    public interface OnPassspListener{
        public void onPasssp();
    }

    public class UpdataTask extends AsyncTask<Void,Void,Boolean>{
        Context context;
        OnPassspListener listener;

        public UpdataTask(Context context,OnPassspListener listener) {
            super();
            this.context=context;
            this.listener=listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the shared dialog if needed and always shows it.
            if (dialog==null) {
                dialog = DialogMag.buildDialog2(ReviewsActivity.this, getString(R.string.prompt), getString(R.string.waiting));
            }
            dialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... arg0) {
            HashMap<String, String> paras = new HashMap<String, String>();
            boolean isSuccess=false;
            String vurls="";
            StringBuffer tags=new StringBuffer("");
            StringBuffer pmids=new StringBuffer("");
            String url="http://api.fanhub.example/app/imanager/starline/updatesp.json";
            paras.put("uid", SolraLixDragonApp.myuserid);
            paras.put("token",SolraLixDragonApp.token);
            paras.put("appid", Constants.PID);
            paras.put("sid", Constants.SID);
            paras.put("spid", sp.getId());
            paras.put("title", newsTitle.getText().toString());
            for(int i=0;i<taged.length;i++){
                if(taged[i]){
                    tags.append(SolraLixDragonApp.WebNames[i]+",");
                }
            }
            paras.put("tags", tags.toString().length()>0?tags.toString().substring(0,tags.toString().length()-1):tags.toString());
            for(XFile file:adapter.getFiles()) {
                // media type 200 is a video; only a referenced external one has a source to send
                if (file.getmType()==XFile.FILETYPE_VIDEO) {
                    // Every video file sets vurls to the source of the first referenced video, so
                    // the value is the same however many videos there are. Other files add their
                    // mid to pmids, which is joined the same way as the tags.
                    if (sp.getRefVideos().size() > 0)
                        vurls=sp.getRefVideos().get(0).getSource();
                }else {
                    pmids.append(file.getMid()+",");
                }
            }
            paras.put("vurls", vurls);
            paras.put("pmids", pmids.toString().length()>0?pmids.toString().substring(0,pmids.toString().length()-1):pmids.toString());

            JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
            if (json!=null) {
                if(json.optInt("status")==Constants.REQUESTOK){
                    isSuccess=true;
                }
            }
            return isSuccess;

        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // On success the listener starts the pass request and a false-flag broadcast is sent
            // here. If the pass also succeeds, PasspsTask sends the same broadcast again.
            if (result) {
                listener.onPasssp();

                sendVertifyBoardCast(false,sp.getId());
            }else {
                dialog.dismiss();
                Toast.makeText(context, context.getText(R.string.pass_fail),Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * The progress extra is in milliseconds and the bar is in seconds. For example, 65000 sets the
     * bar to 65 and the label to 65000 ms over the track length. The receiver does not check which
     * view is playing, and it does nothing when there is no music.
     */
    private BroadcastReceiver audioProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (progressbar != null && musics.size()>0) {
                int progress = intent.getIntExtra("progress", 0);
                Log.d("player","progress "+progress);
                progressbar.setProgress(progress/1000);
                musicTimeView.setText(MediaUtils.formatDurationFromMs(progress)+"/"+MediaUtils.formatDurationFromMs(musics.get(0).getTimes()*1000));
            }
        }
    };

    /**
     * Joins the cids of the selected comments with commas and removes the trailing one, so 5 and 9
     * give "5,9"; with no selection the buffer is empty.
     */
    @Override
    public StringBuffer getSelectedIds(){
        StringBuffer selectedIds=new StringBuffer();
        ArrayList<Comment> cds=eCommentAdapter.getSelected();
        for(Comment cd:cds){
            selectedIds.append(cd.getCid()+",");
        }
        return selectedIds.length()>0?selectedIds.deleteCharAt(selectedIds.length()-1):selectedIds;
    }

    @Override
    public void initClean() {
        // The clear button deselects every comment in the adapter's second data group (index 1),
        // so getDatas() must hold at least two groups. It also deselects the current reply target,
        // then empties and hides the selection bar.
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                for(Comment cd:eCommentAdapter.getDatas().get(1).getComments()){
                    cd.setSelected(false);
                }
                if(currentReComment!=null)
                    currentReComment.setSelected(false);
                eCommentAdapter.notifyDataSetChanged();
                showSelected.setText("");
                selectedView.setVisibility(View.GONE);
            }
        });

    }

}
