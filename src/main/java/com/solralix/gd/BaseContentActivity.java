/*
 * Adds detail-screen behaviour for one star point on top of BaseCommentActivity: a strip of at
 * most seven visitor avatars, a share context menu, a "more" menu with report and delete, up and
 * down voting with a fly-up animation, and local insertion of a just-recorded audio comment.
 * requestVisitors fetches visitors through FreaderTask, and its callback fills fusers and
 * freadersEntry before showVisitors draws them. After a successful up vote, DoactionTask calls
 * requestVisitors again so the strip refreshes. The public view and entity fields are not assigned
 * here, so callers must set starPoint, pager, header, starUp, starDown, flower and egg before the
 * share, vote and menu handlers run.
 */
package com.solralix.gd;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.Freaders;
import com.solralix.gd.entity.Fuser;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.FreaderTask;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WeixinShareUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaseContentActivity extends BaseCommentActivity{

	/**
	 * Caller-side kind codes; setFlowerListener maps FROM_MUSIC to the music vote codes and
	 * FROM_TIMELINE to the timeline vote codes of DoactionTask.
	 */
	public static final int FROM_TIMELINE = 0;
	public static final int FROM_MUSIC = 1;
	/**
	 * Visitors from the latest fetch; the callback clears it and refills it, so it never mixes two
	 * responses.
	 */
	public List<Fuser> fusers = new ArrayList<Fuser>();
	public StarPoint starPoint;
	/** the star point the screen was opened with */
	public StarPoint openedPoint;
	/**
	 * Latest visitor response; the "more" tile reads its total visitor count from it.
	 */
	public Freaders freadersEntry;
	public ImageView contentShare;
	public ImageView egg;
	public ImageView flower;
	public View header;
	public TextView starUp;
	public TextView starDown;
	public ViewPager pager;
	/**
	 * Set by the first down vote and never reset in this class, so only one down vote is sent per
	 * screen instance.
	 */
	private boolean action = false;
	/**
	 * List type from the last requestVisitors call, reused by both visitor-list links and by the
	 * refresh after an up vote.
	 */
	private int freaderListType = 2;

	/**
	 * The comment target and the picture list are shared by every post screen, so a post that
	 * comes back to the front takes them back from the post opened over it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (openedPoint != null)
			commentMid = Integer.valueOf(openedPoint.getId());
		// Only a non-empty photo list replaces the shared one, so a post without pictures leaves
		// the previous list in place.
		if (starPoint != null && starPoint.getPhotos().size() > 0)
			DataCarryer.picFiles = starPoint.getPhotos();
	}

	/**
	 * The type is stored before the fetch, so links built later and refreshes after a vote open
	 * the same list type; the callback renders into the given parent view.
	 */
	public void requestVisitors(final String spid, String start, final View parent, final int type){
		freaderListType = type;
		FreaderTask task = new FreaderTask(spid, "0", 0, new FreaderTask.FreadersCallback() {

			@Override
			public void postFreaders(Freaders freaders) {
				freadersEntry = freaders;
				fusers.clear();
				fusers.addAll(freaders.getfUsers());
				showVisitors(parent, spid, type);
			}
		}, freaderListType);
		task.executeA(null,null);

	}

	/**
	 * With no visitors it shows the no_freaders tip and hides the strip. Otherwise it fills up to
	 * seven equal-width cells, and the seventh becomes a "more" tile that opens the full list.
	 */
	private void showVisitors(View parent, final String spid, final int type){
		Drawable dw = getResources().getDrawable(R.drawable.moment_avatar_white_gray);
		// Intrinsic width of the avatar frame drawable; the flower-count label scales its inset by
		// avatar width over this value.
		int width=dw.getIntrinsicWidth();

		LinearLayout vistorLayout = (LinearLayout) parent.findViewById(R.id.vistor_list);
		// Cleared first so that each refresh after a vote replaces the cells instead of appending
		// to them.
		vistorLayout.removeAllViews();
		if(fusers.size()!=0){
			findViewById(R.id.flower_text).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(BaseContentActivity.this, UserListAcitvity.class);
					intent.putExtra("from", "freaders");
					intent.putExtra("spid", spid);
					intent.putExtra("guid", SolraLixDragonApp.myuserid);
					intent.putExtra("type", freaderListType);
					startActivity(intent);
				}
			});
			vistorLayout.setVisibility(View.VISIBLE);
			parent.findViewById(R.id.no_visitor_tip).setVisibility(View.GONE);
			// The seventh cell (i == 6) exists only when at least seven visitors were fetched;
			// fewer visitors give that many plain avatar cells and no "more" tile.
			for(int i=0; i < 7 && i < fusers.size(); i++){
				final int position=i;
				View view = LayoutInflater.from(this).inflate(R.layout.vistor_g_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.vistor_img);
				ImageView frame=(ImageView)view.findViewById(R.id.vistor_img_frame);
				frame.setImageResource(R.drawable.moment_avatar_white_gray);
				TextView count=(TextView)view.findViewById(R.id.more_visitor_count);
				TextView flowerCount=(TextView)view.findViewById(R.id.flower_count);
				view.setPadding(3, 3, 3, 0);
				RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(0,0);
				// Seven cells share the screen width minus a 50dp offset. If the screen is 720 px
				// wide and the offset is 100 px, each cell is 620/7 = 88 px wide and 108 px tall.
				vlp.width=(SolraLixDragonApp.screenwidth-getOffsetLeft())/7;
				vlp.height=(SolraLixDragonApp.screenwidth-getOffsetLeft())/7+20;
				view.setLayoutParams(vlp);
				count.setVisibility(View.GONE);

				// flp is the same object the image view holds, so the next writes through
				// getLayoutParams also change it; scale is taken while its width is still the cell
				// width minus 6.
				RelativeLayout.LayoutParams flp=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
				flp.width=vlp.width-6;
				flp.height=vlp.height-26;

				float scale=(float)flp.width/width;
				imageView.getLayoutParams().width=vlp.width;
				imageView.getLayoutParams().height=vlp.height-26;
				imageView.setLayoutParams(flp);
				frame.setLayoutParams(flp);

				flowerCount.setVisibility(View.GONE);
				// The "more" tile hides its flower label but keeps its space, so the cell heights
				// stay equal.
				if(i==6){
					flowerCount.setVisibility(View.INVISIBLE);
				}else{
					// Counts above 99999 are shown in units of 10000 with the R.string.wan suffix
					// and a plus: 123456 / 10000 = 12, followed by that suffix and "+".
					if(fusers.get(i).getFlowerCount()>99999){
						int tmpCount=fusers.get(i).getFlowerCount()/10000;
						flowerCount.setText(tmpCount+SolraLixDragonApp.app.getString(R.string.wan)+"+");
					}else{
						flowerCount.setText(String.valueOf(fusers.get(i).getFlowerCount()));
					}
					flowerCount.setVisibility(View.VISIBLE);
					flowerCount.setTextColor(0xff4c4c4c);
					flowerCount.setBackgroundColor(0xffe4e4e4);
					flowerCount.setWidth(flp.width-(int)(6*scale)-6);
					flowerCount.setGravity(Gravity.CENTER);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Position 6 is the "more" tile and opens the full visitor list; any other
						// cell opens that visitor's homepage in StubActivity.
						if(position==6){
							Intent intent = new Intent(BaseContentActivity.this,UserListAcitvity.class);
							intent.putExtra("from", "freaders");
							intent.putExtra("spid", spid);
							intent.putExtra("guid", SolraLixDragonApp.myuserid);
							intent.putExtra("type", freaderListType);
							startActivity(intent);
						}else{
							Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("guid", fusers.get(position).getId());
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", HomepageFragment.class);
							startActivity(intent);
						}
					}
				});
				vistorLayout.addView(view, vlp);

				// The bubble shows the visitors beyond the six avatars. A total of 50 gives "44"
				// on bubble_00, a total of 200 gives 194, which is over 99 and so shows "N" on
				// bubble, and a total of 8 gives "2" on bubble.
				if(i==6){
					if((freadersEntry.getFreaderCount()-6)>=10){
						count.setText(String.valueOf(freadersEntry.getFreaderCount()-6));
						count.setBackgroundResource(R.drawable.bubble_00);
					}
					if((freadersEntry.getFreaderCount()-6) > 99){
						count.setBackgroundResource(R.drawable.bubble);
						count.setText("N");
					}
					if((freadersEntry.getFreaderCount()-6) < 10){
						count.setText(String.valueOf(freadersEntry.getFreaderCount()-6));
						count.setBackgroundResource(R.drawable.bubble);
					}
					imageView.setImageResource(R.drawable.more_visitor);
					frame.setImageResource(R.drawable.moment_avatar_white);
					count.setVisibility(View.VISIBLE);
					// Leaving the loop here skips the avatar load, so the "more" tile keeps the
					// more_visitor image set above.
					break;
				}
				SolraLixDragonApp.imageLoader.displayImage(fusers.get(i).getHeadimage(), imageView, SolraLixDragonApp.options);
			}
		}else{
			((TextView)parent.findViewById(R.id.no_visitor_tip)).setVisibility(View.VISIBLE);
			((TextView)parent.findViewById(R.id.no_visitor_tip)).setText(R.string.no_freaders);
			vistorLayout.setVisibility(View.GONE);
		}
	}

	private int getOffsetLeft(){
		return Utils.dip2px(SolraLixDragonApp.app, 50);
	}

	/**
	 * Items 1, 2, 3 and 5 first go through LoginHelper and then open ShareActivity with snsid 0,
	 * 5, 1 and 2. Items 4 and 6 go straight to WeixinShareUtil with a last argument of 0 or 1.
	 * Item 7 copies the news text, and item 8 opens the system chooser. Any Throwable from a
	 * branch is swallowed, and the super call still runs.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
			switch(item.getItemId()){
			case 1:
				/**
				 * 分享至新浪微博
				 * */
				LoginHelper.login(this, 0,new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BaseContentActivity.this, ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("snsid", 0);
						startActivity(intent);
					}
				});
				Analytic.onAnalyticEvent("share_with_weibo");
				break;
			case 2:
				/**
				 * 分享至qq空间
				 * */
				LoginHelper.login(this, 5, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseContentActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("snsid", 5);
						startActivity(intent);
					}
				});
				Analytic.onAnalyticEvent("share_with_qzone");
				break;
			case 3:
				/**
				 * 分享至人人网
				 * */
				LoginHelper.login(this, 1,new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BaseContentActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("snsid", 1);
						startActivity(intent);
					}
				});
				Analytic.onAnalyticEvent("share_with_renren");
				break;
			case 4:
				/**
				 * 分享至微信
				 * */
				if(starPoint.getPhotos().size() > 0){
					// When the post has photos, the pager's drawing cache is passed as the image
					// to share; otherwise null is passed.
					pager.setDrawingCacheEnabled(true);
					WeixinShareUtil.shareAppData(BaseContentActivity.this, SolraLixDragonApp.api , starPoint,pager.getDrawingCache(), 0);
				}else{
					WeixinShareUtil.shareAppData(BaseContentActivity.this, SolraLixDragonApp.api , starPoint, null, 0);

				}
				Analytic.onAnalyticEvent("share_with_weixin");
				
				break;

			case 5:
				/**
				 * 分享至腾讯微博
				 * */
				LoginHelper.login(this, 2,new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(BaseContentActivity.this,ShareActivity.class);
						intent.putExtra("starpoint", starPoint);
						intent.putExtra("snsid", 2);
						startActivity(intent);
					}
				});
				Analytic.onAnalyticEvent("share_with_qqweibo");
				
				break;
			case 6:
				//微信朋友圈
				if(starPoint.getPhotos().size() > 0){
					pager.setDrawingCacheEnabled(true);
					WeixinShareUtil.sendToCircle(BaseContentActivity.this, SolraLixDragonApp.api, starPoint,pager.getDrawingCache(),1);
				}else{
					WeixinShareUtil.sendToCircle(BaseContentActivity.this, SolraLixDragonApp.api, starPoint, null, 1);
				}
				Analytic.onAnalyticEvent("share_with_weixinpengyou");
				break;
			case 7:
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				cm.setText(newsContent.getText());
				break;
			case 8:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The post link is appended only when starPoint is set; otherwise only the heading
				// text is sent.
				String msg = "新闻推荐";
				if(starPoint != null){
					String weburl = "http://www.app-host.example/starline/sd/"+starPoint.getId()+"/"+ Constants.PID+"/s.html";
					msg +=":"+weburl;
				}
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intent, "选择分享"));

				break;
			}
		}catch(Throwable e){

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Views tagged "music" get no items from this class. Only contentShare and newsContent get
		// entries here; the share items appear in the order they are added.
		if(v.getTag() == null || !((String)v.getTag()).equals("music")){
			if(v == contentShare){
				menu.add(0, 1, 0, R.string.sharetosina);
				menu.add(0, 2, 0, R.string.sharetoqqspace);
				menu.add(0, 5, 0, R.string.sharetoqqweibo);
				menu.add(0, 3, 0, R.string.sharetorenren);
				menu.add(0, 4, 0, R.string.sharetoweixin);
				menu.add(0,6,0,R.string.sharetoweixinquan);
				menu.add(0,8,0,R.string.sys_share);
			}else if( v == newsContent){
				menu.add(0,7,0,R.string.copy_news);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Registering just long enough to open the menu means the view does not keep a long-press
	 * context menu afterwards.
	 */
	public void openShare(View v){
		registerForContextMenu(v);
		openContextMenu(v);
		unregisterForContextMenu(v);
	}

	/** the "more" drop-down: report, and for type 3 (opened to verify) delete too */
	public void initMenuView(final int type){
		View more = findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View menu = View.inflate(BaseContentActivity.this, R.layout.more_menu_pop, null);
				// The popup is focusable, so a tap outside it or a back press dismisses it.
				final PopupWindow pop = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				menu.findViewById(R.id.add_good).setVisibility(View.GONE);
				menu.findViewById(R.id.detail_report).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						// Reports the current star point through DialogMag; the popup closes first
						// so the dialog is not stacked under it.
						DialogMag.showSingleChioceDlg(starPoint.getId(), 58, BaseContentActivity.this, false);
					}
				});
				View del = menu.findViewById(R.id.del);
				del.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								HashMap<String, String> paras = new HashMap<String, String>();
								paras.put("uid", SolraLixDragonApp.myuserid);
								paras.put("token", SolraLixDragonApp.token);
								paras.put("spids", starPoint.getId());
								paras.put("sid", Constants.SID);
								// A delete counts as successful only when a response arrives and
								// its status equals Constants.REQUESTOK; a null response counts as
								// failure.
								JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.DELSPS), false);
								return json != null && json.optInt("status") == Constants.REQUESTOK;
							}

							@Override
							protected void onPostExecute(Boolean ok) {
								Toast.makeText(BaseContentActivity.this, ok ? R.string.del_success : R.string.del_fail, Toast.LENGTH_SHORT).show();
								// On success the screen closes, because the post it shows is gone.
								if (ok)
									finish();
							}
						}.executeA();
					}
				});
				pop.showAsDropDown(v);
			}
		});
	}

	/**
	 * Must run before any share tap, since it looks up contentShare, which onCreateContextMenu
	 * compares against.
	 */
	public void share(){
		contentShare = (ImageView) findViewById(R.id.share_content);
		contentShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerForContextMenu(contentShare);
				openContextMenu(contentShare);
				unregisterForContextMenu(contentShare);
			}
		});

	}

	@Override
	public void onReceiveStateCast(Intent intent) {
	}
	@Override
	public void onReceiveSendCast(Intent intent) {
	}
	/**
	 * Uploads the recording, broadcasts "feedback", and, when allowed, shows the recording at once
	 * as a local, not-yet-uploaded audio comment at the top of the adapter's second group.
	 */
	@Override
	public void genNewComment(boolean canShowNewComment) {

		upLoadRecordFile();

		Intent feedIntent = new Intent("feedback");
		sendBroadcast(feedIntent);
		if(canShowNewComment){
			newcomment = new Comment();
			MediaEntity mediaEntity = new MediaEntity();
			com.solralix.gd.entity.ArrayList<XFile> files = new com.solralix.gd.entity.ArrayList<XFile>();
			XFile xfile = new XFile();
			RPicture picture = new RPicture();
			// The local comment points at the recorded file under the base file path, stored under
			// the "400-300" picture key.
			picture.setUrl(Utils.getBaseFilePath()+"/"+filename);
			xfile.getMediaInfoHashMap().put("400-300", picture);
			files.add(xfile);
			mediaEntity.setMediaDetails(files);
			// Duration in whole seconds since commentTime; 12500 ms gives 12.
			mediaEntity.setTimes((int)((System.currentTimeMillis() - commentTime)/1000));
			newcomment.setaContent(mediaEntity);
			newcomment.setCtype(Comment.CTYPE_AUDIO);
			newcomment.setIsupload(false);
			newcomment.setUser(SolraLixDragonApp.user);
			newcomment.setSDcard(true);
			if(currentReComment!=null){		
				// The reply target is set only when the selected comment has a user and is still
				// marked selected.
				if(currentReComment.user!=null&&currentReComment.isSelected()){
					newcomment.setToUser(currentReComment.getUser());
				}
			}
			eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
			eCommentAdapter.notifyDataSetChanged();	
			// The footer is removed so the list, which now has a comment, no longer shows its
			// end-of-list footer.
			eCommentList.removeFooterView(footer);
		}  
	}

	@Override
	public void genNewChat() {

	}
	@Override
	public StringBuffer getSelectedIds() {
		com.solralix.gd.entity.ArrayList<Comment> selected = eCommentAdapter.getSelected();
		StringBuffer sb = new StringBuffer();
		for(Comment com:selected){
			sb.append(com.getCid()+",");
		}
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1);
		return sb;
	}

	@Override
	public void initClean() {
		// Clears every selection flag in the second group and on the reply target, then empties
		// and hides the selection bar, so getSelectedIds returns nothing afterwards.
		clearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(Comment com:eCommentAdapter.getDatas().get(1).getComments()){
					com.setSelected(false);
				}
				if(currentReComment!=null){
					currentReComment.setSelected(false);
				}
				eCommentAdapter.notifyDataSetChanged();
				showSelected.setText("");
				selectedView.setVisibility(View.GONE);
			}
		});

	}

	public void startRequestAnimation(final View view){
		// false keeps each child's own interpolator: linear for X and accelerating for Y.
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation translateAnimationX;
		// The flower starts left of its place: on a 720 px screen it slides from -360 + 100 = -260
		// px to 0; any other view starts 100 px to the right.
		if(view == flower)
			translateAnimationX = new TranslateAnimation(0 - SolraLixDragonApp.screenwidth/2+100, 0, 0, 0);
		else
			translateAnimationX = new TranslateAnimation(100, 0,0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, 0 - 400);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation aani=new AlphaAnimation(0.1f, 1.0f);

		// Grows from 0.1x to 2x about the view's centre while fading in from 0.1 alpha and rising
		// 400 px, all within 1000 ms.
		ScaleAnimation sani = new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(aani);
		set.addAnimation(sani);
		set.addAnimation(translateAnimationX);
		set.addAnimation(translateAnimationY);
		set.setDuration(1000);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is shown only for the animation and is hidden again when it ends.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	}

	/**
	 * Both buttons require a login before acting. An up vote plays the flower and sends the up
	 * code for the given type; a down vote plays the egg and sends the down code, but only once
	 * because of the action flag.
	 */
	public void setFlowerListener(final String sid, final int type){
		starUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseContentActivity.this,new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startRequestAnimation(flower);
						if(type==FROM_MUSIC)
							new DoactionTask(BaseContentActivity.this, DoactionTask.DOACTION_MUSIC_UP, sid).executeA(null,null);
						if(type==FROM_TIMELINE){
							new DoactionTask(BaseContentActivity.this, DoactionTask.DOACTION_TIMELINE_UP, sid).executeA(null,null);

						}

					}
				});
			}
		});
		starDown.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				LoginHelper.login(BaseContentActivity.this,new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!action){
							action = true;
							startRequestAnimation(egg);
							if(type==FROM_MUSIC)
								new DoactionTask(BaseContentActivity.this,DoactionTask.DOACTION_MUSIC_DOWN,sid).executeA(null,null);
							if(type==FROM_TIMELINE)
								new DoactionTask(BaseContentActivity.this,DoactionTask.DOACTION_TIMELINE_DOWN,sid).executeA(null,null);
						}else{
							// Later down taps only show the hascommented toast and send nothing.
							Toast.makeText(BaseContentActivity.this, SolraLixDragonApp.app.getString(R.string.hascommented), Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		});
	}


	/**
	 * Sends an up/down vote for a music item or timeline entry and updates the counters.
	 * **/
	public class DoactionTask extends AsyncTask<Void,Boolean,Integer> {

		/**
		 * Action codes sent as the request type: 7 and 8 for music, 2 and 3 for timeline, up and
		 * down respectively.
		 */
		public static final int DOACTION_MUSIC_UP=7;
		public static final int DOACTION_MUSIC_DOWN=8;
		public static final int DOACTION_TIMELINE_UP=2;
		public static final int DOACTION_TIMELINE_DOWN=3;
		String sid;
		int type;
		Context context;
		public DoactionTask(Context context,int type,String sid){
			this.context=context;
			this.type = type;
			this.sid =sid;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only status 200 changes the counters. An up vote adds one to starUp and refetches
			// the visitors into header, so the voter can show up in the strip; a down vote adds
			// one to starDown. Empty counter text is left unchanged.
			if(result == 200){
				//如果操作成功则更新MIS/动态踩踏数据
				if((type==DoactionTask.DOACTION_MUSIC_UP||type==DoactionTask.DOACTION_TIMELINE_UP)&&starUp.getText().toString()!=null&&starUp.getText().toString().length()>0){
					starUp.setText(""+(Integer.valueOf(starUp.getText().toString())+1));
					requestVisitors(sid, "0", header, freaderListType);
					Analytic.onAnalyticEvent("detail_ding");
				}
				if((type==DoactionTask.DOACTION_MUSIC_DOWN||type==DoactionTask.DOACTION_TIMELINE_DOWN)&&starDown.getText().toString()!=null&&starDown.getText().toString().length()>0){
					starDown.setText(""+(Integer.valueOf(starDown.getText().toString())+1));
				}
			}else{
				Toast.makeText(context,SolraLixDragonApp.app.getString(R.string.publish_fail) , Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			// A true offset from the server takes one off the down counter, but never below zero:
			// "3" becomes "2", and "0" would give -1, so it is left as is.
			if(values.length>0&&values[0]){
				if(starDown.getText().toString()!=null&&starDown.getText().toString().length()>0){
					int cai = Integer.valueOf(starDown.getText().toString());
					--cai;
					if(cai>=0)
						starDown.setText(""+cai);
				}
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String,String> paras = new HashMap<String, String>();
			String url="http://api.app-host.example/app/star/doaction.json";
			paras.put("uid",SolraLixDragonApp.myuserid);
			paras.put("token",SolraLixDragonApp.token);
			paras.put("spid",sid);
			// Each request carries a count of 1, so one tap is one vote.
			paras.put("count",1+"");
			paras.put("type",String.valueOf(type));
			paras.put("pid", Constants.PID);
			JSONObject json=ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
			if(json!=null){
				// The attachment's offset flag is passed to onProgressUpdate; when it is absent,
				// optBoolean yields false and the counter is not touched.
				JSONObject attach = json.optJSONObject("attachment");
				if(attach!=null){
					boolean cai = attach.optBoolean("offset");
					publishProgress(cai);
				}
			}
			// A missing response maps to -1, which onPostExecute treats like any other non-200
			// status and shows the publish_fail toast.
			return json==null?-1:json.optInt("status");
		}

	}
}
