/*
 * Shows one Weibo post and its comments. The post passed in the "weiboEntity" extra is drawn into
 * a list header, and comments are fetched 20 per page through CommentsAPI into WeiboCommentAdapter
 * below it. The first page loads in onCreate. Scrolling to the last comment requests the next page
 * and appends it, while a "weibo_comment_success_string" broadcast resets to page 1 and replaces
 * the list. The loading flag and nowPage are shared by the request callbacks, the scroll listener
 * and the receiver, and a waiting dialog is shown for each request. The title bar's more button
 * toggles a popup for commenting on or reposting the post.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.solralix.gd.adapter.WeiBoAdapter;
import com.solralix.gd.adapter.WeiboCommentAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.WeiboCommentEntity;
import com.solralix.gd.entity.WeiboEntity;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TimeUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboContentActivity extends Activity implements OnScrollListener{
	WeiboCommentAdapter adapter;
	ListView commentlist;
	View headView;
	ArrayList<WeiboCommentEntity> arrayList;
	PopupWindow morePopupWindow;
	Dialog dialog;
	/**
	 * Set while a comment request is in flight; the scroll listener checks it so a new page is not
	 * requested while one is pending.
	 */
	public boolean loading;
	/**
	 * Next comment page to request, starting at 1. It advances only after a page parses, so a
	 * failed request leaves it unchanged and the same page is asked for again on the next scroll.
	 */
	public int nowPage=1;
	TextView screenName;
	WeiboEntity mWeiboEntity;
	ImageView averImage;
	TextView text;
	ImageView publicImage;
	ImageView verifyImg;
	TextView shareCount;
	TextView commentCount;
	LinearLayout retLayout;
	TextView retContent;
	ImageView retImage;
	TextView source;
	ImageView frameImage;
	TextView createTime;
	ImageView more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.list_and_title);
		dialog=DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
		mWeiboEntity=(WeiboEntity) getIntent().getSerializableExtra("weiboEntity");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.content_title)).setText(R.string.weibo_content);
		more=(ImageView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(more);
			}
		});
		// The post is added as a header before setAdapter, so list position 0 is the post and
		// comments start at position 1.
		headView=getLayoutInflater().inflate(R.layout.weibo_item, null);
		commentlist=(ListView) findViewById(R.id.listview);
		commentlist.addHeaderView(headView);
		initHeadView(mWeiboEntity);
		commentlist.setOnScrollListener(this);
		adapter=new WeiboCommentAdapter(this);
		commentlist.setAdapter(adapter);
		getWeiboComment(nowPage,false);
		// Paired with unregisterReceiver in onDestroy; removing either side breaks the pair.
		registerReceiver(receiver, new IntentFilter("weibo_comment_success_string"));
	}
	
	/**
	 * Fetches one page of 20 comments for the current post. With isMore true the page is appended
	 * to the adapter's list; with false it replaces the list.
	 */
	private void getWeiboComment(final int page,final boolean isMore){
		dialog.show();
		loading=true;
		// The access token and expiry come from the shared preferences held on the application
		// object.
		CommentsAPI api=new CommentsAPI(new Oauth2AccessToken(SolraLixDragonApp.snsexpiresp.getString("access_token", "1223123"), SolraLixDragonApp.snsexpiresp.getString("sinaexpire", "123423433")));
		api.show(mWeiboEntity.getId(), 0, 0, 20, page, WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				loading=false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
			
			@Override
			public void onError(WeiboException arg0) {
				// Every API error is shown with the no-more-data message and clears loading, so a
				// later scroll can try the same page again.
				loading=false;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(WeiboContentActivity.this, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(String result) {
				// Parsing happens in the callback. The adapter change and the dialog dismissal are
				// posted with runOnUiThread because they touch views.
				loading=false;
				arrayList=new ArrayList<WeiboCommentEntity>();
				try {
					JSONObject jObject=new JSONObject(result);
					if (jObject!=null) {
						JSONArray array=jObject.optJSONArray("comments");
						for (int i = 0; i < array.length(); i++) {
							WeiboCommentEntity commentEntity=new WeiboCommentEntity();
							commentEntity.fillThis(array.optJSONObject(i));
							arrayList.add(commentEntity);
						}
						// A final local is needed for the Runnable, since the arrayList field is
						// replaced by each response.
						final ArrayList<WeiboCommentEntity> loaded=arrayList;
						// Example: after page 1 parses, nowPage becomes 2, and the next
						// scroll-triggered call requests page 2.
						nowPage++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isMore) {
									adapter.getCommentEntities().addAll(loaded);
								}else{
									adapter.setCommentEntities(loaded);
								}
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Restarts paging at 1 and replaces the list, so the shown comments are reloaded from the
	 * first page whenever this broadcast arrives.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			nowPage=1;
			getWeiboComment(nowPage, false);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Binds the post's fields into the views found in headView; called once from onCreate, after
	 * headView is inflated.
	 */
	private void initHeadView(final WeiboEntity weiboEntity){
		screenName=(TextView) headView.findViewById(R.id.screen_name);
		averImage=(ImageView) headView.findViewById(R.id.weibo_img);
		text=(TextView) headView.findViewById(R.id.weibo_text);
		publicImage=(ImageView) headView.findViewById(R.id.public_image);
		shareCount=(TextView) headView.findViewById(R.id.share_count);
		commentCount=(TextView) headView.findViewById(R.id.comment_count);
		createTime=(TextView) headView.findViewById(R.id.create_at);
		source=(TextView) headView.findViewById(R.id.source);
		frameImage=(ImageView) headView.findViewById(R.id.mixed_feed_author_photo_overlay);
		retLayout=(LinearLayout) headView.findViewById(R.id.ret_layout);
		retContent=(TextView) headView.findViewById(R.id.ret_weibo_text);
		retImage=(ImageView) headView.findViewById(R.id.ret_publish_image);
		verifyImg=(ImageView) headView.findViewById(R.id.wei_bo_vertify);
		
		screenName.setText(weiboEntity.getUser().getScreenName());
		// BufferType.SPANNABLE lets textHighlight2 add spans to the text that is set here.
		text.setText(weiboEntity.getText(),BufferType.SPANNABLE);
		WeiBoAdapter.textHighlight2(text, "@", " ");
		shareCount.setText(String.valueOf(weiboEntity.getRepostsCount()));
		commentCount.setText(String.valueOf(weiboEntity.getCommentsCount()));
		createTime.setText(TimeUtil.getBeforeTimeStr(new Date(weiboEntity.getCreateAt()).getTime()));
		source.setText(getResources().getString(R.string.come_from)+Html.fromHtml(weiboEntity.getSource()));
		SolraLixDragonApp.imageLoader.displayImage(weiboEntity.getUser().getProfileImageUrl(), averImage,SolraLixDragonApp.options);
		if (weiboEntity.getUser().isVerified()) {
			verifyImg.setVisibility(View.VISIBLE);
		}else {
			verifyImg.setVisibility(View.GONE);
		}
		// The post image is shown only for a non-null, non-empty thumbnail URL. Tapping it opens
		// WeiboPicActivity with the middle-size URL in the "image_url" extra, which that activity
		// reads.
		if (weiboEntity.getThumbnailPic()!=null&&!weiboEntity.getThumbnailPic().equals("")) {
			publicImage.setVisibility(View.VISIBLE);
			SolraLixDragonApp.imageLoader.displayImage(weiboEntity.getThumbnailPic(), publicImage,SolraLixDragonApp.options);
			publicImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(WeiboContentActivity.this,WeiboPicActivity.class);
					intent.putExtra("image_url",weiboEntity.getbMiddlePic());
					startActivity(intent);
				}
			});
		}else {
			publicImage.setVisibility(View.GONE);
		}
		// Reposted content is written as "@name:text", for example "@bob:hi". The "@" and ":"
		// passed to textHighlight2 are the same characters placed around the name. Without a user,
		// the repost text is left unset.
		if (weiboEntity.getRetWeibo()!=null) {
			retLayout.setVisibility(View.VISIBLE);
			if (weiboEntity.getRetWeibo().getUser()!=null) {
				String retUserName=weiboEntity.getRetWeibo().getUser().getScreenName();
				retContent.setText("@"+retUserName+":"+weiboEntity.getRetWeibo().getText(),BufferType.SPANNABLE);
				WeiBoAdapter.textHighlight2(retContent, "@", ":");
			}
			if (weiboEntity.getRetWeibo().getThumbnailPic()!=null) {
				SolraLixDragonApp.imageLoader.displayImage(weiboEntity.getRetWeibo().getThumbnailPic(), retImage,SolraLixDragonApp.options);
				retImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(WeiboContentActivity.this,WeiboPicActivity.class);
						intent.putExtra("image_url",weiboEntity.getRetWeibo().getbMiddlePic());
						startActivity(intent);
					}
				});
			}
		}else {
			retLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs only when scrolling stops and only while no request is pending, so a
		// single fling to the end triggers a single request.
		if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
			// The header occupies position 0, so the last comment sits at index size()
			if (!loading&&commentlist.getLastVisiblePosition()==adapter.getCommentEntities().size()) {
				getWeiboComment(nowPage, true);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Toggles the popup. The first tap builds it and shows it below the more button; the next tap
	 * dismisses it and clears the field, so the tap after that builds a fresh one.
	 */
	private void showMoreMenu(View view){
		final LinearLayout layout=(LinearLayout) View.inflate(this, R.layout.more_weibo_menu, null);
		if (morePopupWindow==null) {
			morePopupWindow=new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			morePopupWindow.showAsDropDown(view);
			morePopupWindow.setOutsideTouchable(true);
			layout.findViewById(R.id.weibo_comment).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener handed to LoginHelper.loginOne opens WeiboComentActivity with
					// the post and the COMMENT type. The popup is dismissed right after the call.
					LoginHelper.loginOne(WeiboContentActivity.this, 0, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(WeiboContentActivity.this,WeiboComentActivity.class);
							intent.putExtra("weiboEntity", mWeiboEntity);
							intent.putExtra("type", WeiboComentActivity.COMMENT);
							startActivity(intent);
						}
					},null);
					morePopupWindow.dismiss();
				}
			});
			layout.findViewById(R.id.weibo_forwarding).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as the comment item, but with the REPOST type.
					LoginHelper.loginOne(WeiboContentActivity.this, 0, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(WeiboContentActivity.this,WeiboComentActivity.class);
							intent.putExtra("weiboEntity", mWeiboEntity);
							intent.putExtra("type", WeiboComentActivity.REPOST);
							startActivity(intent);
						}
					},null);
					morePopupWindow.dismiss();
				}
			});
		}else {
			morePopupWindow.dismiss();
			morePopupWindow=null;
		}
	}
	
}
