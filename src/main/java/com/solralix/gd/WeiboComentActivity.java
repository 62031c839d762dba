/*
 * Lets the user comment on or repost one Weibo post passed in the "weiboEntity" extra; the "type"
 * extra chooses COMMENT (the default, 0) or REPOST. The send button reads the mode and the
 * checkbox. A plain comment goes through sendComment, while a comment with repost, and every
 * repost, go through repost, which can also comment on the post. In repost mode an "@" button
 * opens WeiboFriendListActivity, and onActivityResult appends the picked nickname to the text.
 * Both requests build an OAuth token from SolraLixDragonApp.snsexpiresp. On success they broadcast
 * WEIBO_COMMENT_SUCCESS_STRING when a comment was made, then close the screen.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.entity.WeiboEntity;
import com.solralix.gd.utils.DialogMag;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboComentActivity extends Activity {

	WeiboEntity mWeiboEntity;
	private CheckBox repost;
	/**
	 * Values of the "type" extra; REPOST is also the request code for the friend picker.
	 */
	public final static int COMMENT = 0;
	public final static int REPOST = 1;
	EditText editText;
	Dialog dialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// no result data when the friend list was left without picking anyone
		if (data == null) {
			return;
		}
		// Appends a space and the nickname, so "nice" plus a picked "abc" gives "nice abc"; the
		// request code is not checked.
		StringBuilder sb = new StringBuilder(editText.getText());
		String text = sb.append(" ").append(data.getStringExtra("nickname")).toString();
		editText.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.weibo_comment);
		mWeiboEntity = (WeiboEntity) getIntent().getSerializableExtra("weiboEntity");
		editText = (EditText)findViewById(R.id.comment);
		// Progress dialog; every request callback dismisses it.
		dialog = DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
		repost = (CheckBox) findViewById(R.id.repost_box);
		// Comment mode hides the @ button, so only repost mode can mention friends.
		if (getIntent().getIntExtra("type", 0) == COMMENT) {
			findViewById(R.id.at_friends).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.at_friends).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.at_friends)).setText("@");
			findViewById(R.id.at_friends).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboComentActivity.this, WeiboFriendListActivity.class);
					intent.putExtra("weiboEntity", mWeiboEntity);
					startActivityForResult(intent, REPOST);
				}
			});
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The checkbox label follows the mode: in comment mode it means "also repost", in repost
		// mode "also comment".
		if (getIntent().getIntExtra("type", 0) == COMMENT) {
			repost.setText(SolraLixDragonApp.app.getString(R.string.comment_and_ret_weibo));
		}
		else {
			repost.setText(SolraLixDragonApp.app.getString(R.string.ret_and_comment_weibo));
		}
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().getIntExtra("type", 0) == COMMENT) {
					// Only a plain comment needs non-blank text; whitespace-only input shows
					// comment_null and sends nothing.
					if (!repost.isChecked()) {
						if (editText.getText().toString().trim().length()>0) {
							sendComment(editText.getText().toString(), mWeiboEntity.getId());
							dialog.show();
						}
						else {
							Toast.makeText(WeiboComentActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// With the box checked, a repost that also comments is sent, even with
						// empty text.
						repost(editText.getText().toString(), mWeiboEntity.getId(), true);
						dialog.show();
					}
				}
				else {
					// In repost mode the checkbox decides whether the repost also comments on the
					// post.
					repost(editText.getText().toString(), mWeiboEntity.getId(), repost.isChecked()?true:false);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void sendComment(String comment, long id) {
		// Token and expiry are read from snsexpiresp under "access_token" and "sinaexpire", with
		// empty-string defaults when absent.
		CommentsAPI api = new CommentsAPI(new Oauth2AccessToken(SolraLixDragonApp.snsexpiresp.getString("access_token", ""), SolraLixDragonApp.snsexpiresp.getString("sinaexpire", "")));
		api.create(comment, id, true, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				// SDK callbacks may arrive off the main thread, so dialog and toast work is posted
				// to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(WeiboException arg0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(String arg0) {
				// The broadcast tells listeners a comment was added; finish is requested before
				// the dialog is dismissed on the main thread.
				sendBroadcast(new Intent(WEIBO_COMMENT_SUCCESS_STRING));
				finish();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});
	}

	private void repost(String content, long id, final boolean isComment) {
		StatusesAPI sapi = new StatusesAPI(new Oauth2AccessToken(SolraLixDragonApp.snsexpiresp.getString("access_token", ""), SolraLixDragonApp.snsexpiresp.getString("sinaexpire", "")));
		// CUR_STATUSES also comments on the current post while reposting; NONE only reposts.
		sapi.repost(id, content, isComment?WeiboAPI.COMMENTS_TYPE.CUR_STATUSES:WeiboAPI.COMMENTS_TYPE.NONE, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.ret_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(WeiboException arg0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.ret_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(String arg0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only a repost that also commented announces a new comment.
						if (isComment) {
							sendBroadcast(new Intent(WEIBO_COMMENT_SUCCESS_STRING));
						}
						dialog.dismiss();
						finish();
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.ret_success), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
    public static final String WEIBO_COMMENT_SUCCESS_STRING = "weibo_comment_success_string";

}
