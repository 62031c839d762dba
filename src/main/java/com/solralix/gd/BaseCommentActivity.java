/*
 * Supports comment screens: sending text and voice comments, paging in hot and latest comments,
 * and a per-comment popup for up-vote, reply, delete and report. Comments live in two groups built
 * by fillCommentData: group 0 is hot and group 1 is latest. Local copies of new comments go to the
 * top of group 1 before the server answers. AddCommentTask then keeps or removes the copy held in
 * newcomment. currentReComment carries a reply target from the popup into the next text or voice
 * send. commentCids remembers comments up-voted here, so the popup does not send the same up-vote
 * twice.
 */
package com.solralix.gd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.adapter.CommentAdapter;
import com.solralix.gd.adapter.ExpandableCommentAdapter;
import com.solralix.gd.adapter.MessageAdapter;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.CommentDate;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCommentActivity extends VoiceBaseActivity {


	/**
	 * Subclasses implement this; nothing in this class calls it.
	 */
	public abstract void initClean();
	
	/**
	 * Its text is sent as the "pids" parameter of every text comment.
	 */
	public abstract StringBuffer getSelectedIds();
	
	public int commentType;
	
	public CommentAdapter commentAdapter;
	
	public ExpandableCommentAdapter eCommentAdapter;
	
	public ExpandableListView eCommentList;
	
	public MessageAdapter msgAdapter;
	
	public StarPoint starPoint;
	
	/**
	 * Filled only by UpCommentTask after a successful up-vote; the popup checks it before sending
	 * another.
	 */
	public List<String> commentCids = new ArrayList<String>();
	
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	
	/**
	 * Holds the groups merged from GetCommentTask pages, index 0 hot and index 1 latest; it is
	 * replaced by the first non-null page.
	 */
	public ArrayList<ArrayList<Comment>> allComments  = new ArrayList<ArrayList<Comment>>();
	
	/**
	 * The latest locally inserted comment; AddCommentTask's result handling reads it, whichever
	 * send created it.
	 */
	public Comment newcomment;
	
	/**
	 * Set when the user picks reply in the popup; a new comment targets its user only while it is
	 * selected.
	 */
	public Comment currentReComment;

    /**
     * Sends one up-vote for a comment and, on success, updates the count shown in the popup.
     */
    public class UpCommentTask extends AsyncTask<Void, Void, Boolean>{

		Comment cmt;
		public UpCommentTask(Comment cmt){
			this.cmt = cmt;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.example/icomment/up.json";
			
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("cid", cmt.cid);
			
			JSONObject jso = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
			// A null response or any status other than REQUESTOK counts as failure.
			return (jso!=null && jso.optInt("status")==Constants.REQUESTOK)?true:false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				commentCids.add(cmt.cid);
				// The count is raised only on this side after the server accepts; it is not
				// re-read from the server.
				cmt.upCount++;
				// commentUpcount is null until a popup has been built, so the check avoids writing
				// to a missing view.
				if(commentUpcount!=null)commentUpcount.setText(String.valueOf(cmt.upCount) + SolraLixDragonApp.app.getString(R.string.up));
				Toast.makeText(getApplicationContext(), SolraLixDragonApp.app.getString(R.string.publish_success),Toast.LENGTH_SHORT).show();

			}else{
				Toast.makeText(getApplicationContext(), SolraLixDragonApp.app.getString(R.string.publish_fail),Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	public PopupWindow popupWindow;
	public LinearLayout layout,ding,delcomment,recomment;

	/**
	 * Wires the send button: the LoginHelper gate runs the callback that checks the text, posts
	 * it, and optionally shows a local copy.
	 */
	public void initSend(){

		sendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseCommentActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The keyboard is hidden 200 ms later on the Timer's thread, separate from
						// the send.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                            imm.hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, 200);
						
						
						// Empty text only shows a toast; nothing is posted.
						if(commentText.getText().toString().length()==0){
							
							Toast.makeText(BaseCommentActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						}else{
							
							StringBuffer sb = getSelectedIds();
							
							// Posted with ctype 0 and an empty mid; pids comes from the subclass's
							// selection.
							new AddCommentTask(BaseCommentActivity.this, 
									commentType,
									commentMid,
									commentText.getText().toString(),
									sb.toString(),0,"").executeA(null,null);
							// The local copy goes in before the server replies; AddCommentTask
							// later removes it on failure or marks it uploaded.
							if(isShowNew){
								newcomment = new Comment();
								newcomment.setContent(commentText.getText().toString());
								newcomment.setCtype(Comment.CTYPE_TEXT);
								newcomment.setUser(SolraLixDragonApp.user);
								if(currentReComment != null && currentReComment.user != null && currentReComment.isSelected()){
									newcomment.toUser = currentReComment.getUser();
								}
								// Index 1 is the latest group from fillCommentData, and position 0
								// puts the new comment at its top.
								eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
								eCommentAdapter.notifyDataSetChanged();
								eCommentList.removeFooterView(footer);
							}
						}

						// Cleared on every path, after the text has been read for both the task
						// and the local copy.
						commentText.setText("");
					}
				});
			}
		});
	
	}

	
    /**
     * Fetches one page of comments and merges its hot and latest groups into allComments.
     */
    public class GetCommentTask extends AsyncTask<String, String, ArrayList<ArrayList<Comment>>>{

		Context context;
		String start;
		ContentActivity.GetCommentListener l;
		String sid;
		int type;
		
		public GetCommentTask(Context context, String start, ContentActivity.GetCommentListener l,String sid){
			this.context = context;
            this.start = start;
            this.l = l;
            this.sid = sid;
		}
		
		public GetCommentTask(Context context, String start, ContentActivity.GetCommentListener l,String sid, int type){
			this.context = context;
            this.start = start;
            this.l = l;
            this.sid = sid;
            this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ArrayList<Comment>> doInBackground(String... params) {
			
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.example/comment/gethot.json";
			
			// A type of 0, the default when the four-argument constructor is used, is sent as 2.
			if(type!=0){
				paras.put("type", String.valueOf(type));
			}else{
			    paras.put("type", String.valueOf(2));
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			
			paras.put("ctype", "-1");
			paras.put("id", sid);
			paras.put("start", start);
			// Pages hold 20 comments, starting at the caller's offset in start.
			paras.put("size", "20");
			paras.put("mtfs", "400-300");
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-0,300-150");
			JSONObject jObject = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
			return Comment.fromJSON_new(jObject);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ArrayList<Comment>> result) {

			super.onPostExecute(result);
			if(result!=null){
				// Later pages append group by group, and the result has to hold at least two
				// groups. The first page becomes allComments as it is.
				if(allComments.size()>0){
					allComments.get(0).addAll(result.get(0));
					allComments.get(1).addAll(result.get(1));
				}else{
					allComments = result;
				}
				eCommentAdapter.setSrcData(allComments);
				// The listener gets only the latest group of this page, not the merged list.
				l.onGetComment(result.get(1));
			}else{
				DialogMag.buildOKButtonDialog(context, context.getString(R.string.error), context.getString(R.string.error));
			}
		}
		
	}
	
	/**
	 * Updates the total and header from the latest group, or shows the footer when the server
	 * reports no comments.
	 */
	public ContentActivity.GetCommentListener commentListener = new ContentActivity.GetCommentListener() {
		
		@Override
		public void onGetComment(ArrayList<Comment> result) {
			if(result.getTotal()==0){
				eCommentList.addFooterView(footer);
			}else{
				// The total is overwritten with the server's figure, while the items are appended
				// to what is already loaded.
				getComments().setTotal(result.getTotal());
				getComments().addAll(result);
				if(commentHead!=null){
					// "$var" in the string is replaced by the total; for example, a total of 12
					// fills in 12.
					commentHead.setText(getString(R.string.com_count).replace("$var", result.getTotal()+""));
					FontSizeUtil.setFontSize(commentHead);
				}
			}
		}
		
	}; 
	
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	/**
	 * Shows the action popup for the comment at the given group and child. The window and layout
	 * are created once and reused.
	 */
	public void showCommentPopupWindow(View v, final int groupPosition, final int childPosition) {
		Comment c = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
		if(c!=null){

			if (popupWindow == null) {

				layout = (LinearLayout) View.inflate(this,
						R.layout.popup_menu, null);

				popupWindow = new PopupWindow(layout,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);

				popupWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pop_tran_bg));
			}


			// Everything below runs only when the popup is not already on screen, so listeners are
			// re-bound to the current positions on each opening.
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Puts the popup 80 scaled pixels above the view's top. For example, top 500 and
				// scalex 1.5 give 380.
				int y = (int) (location[1] - 80 * SolraLixDragonApp.scalex);

				popupWindow.setContentView(layout);

				popupWindow.setAnimationStyle(R.style.AnimationPreview);

				// The popup takes the tapped view's width and keeps its own height.
				popupWindow.update(0, y, v.getWidth(),
						popupWindow.getHeight());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean bool = false;
						// An outside touch dismisses the popup and is consumed, so it does not
						// reach the view below.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindow.dismiss();
							bool = true;
						}
						return bool;
					}
				});
	
				{

					//点赞
					ding = (LinearLayout) layout.findViewById(R.id.ding);
					commentUpcount = (TextView) layout.findViewById(R.id.comment_upcount);
					commentUpcount.setText(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).upCount+SolraLixDragonApp.app.getString(R.string.up));
					ding.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							LoginHelper.login(BaseCommentActivity.this, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Comments already up-voted here are ignored without any
									// message.
									if(!commentCids.contains(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).cid)){
										if(popupWindow!=null && popupWindow.isShowing()){
											popupWindow.dismiss();
										}
										Analytic.onAnalyticEvent("Comment_Ding");
										new UpCommentTask(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition)).execute(null, null);
									}
								}
							});
						}

					});
					//评论
					recomment=(LinearLayout) layout.findViewById(R.id.re_comment);
					delcomment=(LinearLayout) layout.findViewById(R.id.delete_comment);

					// The user's own comment shows only delete. Others show reply, up-vote and
					// report, and hide delete unless the user's rights contain 111.
					if(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)){

						recomment.setVisibility(View.GONE);
						delcomment.setVisibility(View.VISIBLE);
						ding.setVisibility(View.GONE);
						layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
					}else{
				recomment.setVisibility(View.VISIBLE);

				//能不能删楼内评论
				if(!SolraLixDragonApp.user.getRights().contains(111)){
					delcomment.setVisibility(View.GONE);
				}


				ding.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);

			}

			delcomment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DialogMag.build2ButtonDialog(BaseCommentActivity.this, getString(R.string.prompt), getString(R.string.del_sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion goes through the adapter and runs only after the
							// confirmation dialog's button.
							eCommentAdapter.delComment(groupPosition, eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition));
							if(popupWindow!=null && popupWindow.isShowing()){
								popupWindow.dismiss();
							}
						}
					}).show();
				}
			});

			recomment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Remembering the target lets the next send, text or voice, set toUser when
					// the target is selected.
					currentReComment = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
					eCommentAdapter.recomment(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition),groupPosition,childPosition);
					if(popupWindow!=null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
				}
			});
			// Any exception in this check is ignored, leaving report visibility as set above.
			try {
				if (eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).cid.equals(SolraLixDragonApp.user.getId()) ) {
					layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			layout.findViewById(R.id.report_comment).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(popupWindow!=null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					Comment c = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
					DialogMag.showSingleChioceDlg(c.cid, 11, BaseCommentActivity.this,true);
				}
			});

		}
		}
		}
	}
	
	/**
	 * The order matters: other code reaches the latest group by index 1. Both groups start with no
	 * data.
	 */
	public ArrayList<CommentDate> fillCommentData(){
		ArrayList<CommentDate> ds = new ArrayList<CommentDate>();
		
		CommentDate date = new CommentDate();
		date.setTitle(SolraLixDragonApp.app.getString(R.string.hot_comment));
		date.setHasData(false);
		ds.add(date);
		
		date = new CommentDate();
		date.setTitle(SolraLixDragonApp.app.getString(R.string.last_comment));
		date.setHasData(false);
		ds.add(date);
		return ds;
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
	}

	@Override
	public void onReceiveSendCast(Intent intent) {

	}
	
	
	@Override

	public void genNewComment(boolean isShowNew) {
		// The upload and the "feedback" broadcast happen whether or not a local copy is shown.
		upLoadRecordFile();
		Intent feedBackResultintent = new Intent("feedback");
		BaseCommentActivity.this.sendBroadcast(feedBackResultintent);
		if(isShowNew){
		newcomment = new Comment();
		MediaEntity m = new MediaEntity();
		ArrayList<XFile> mdetails = new ArrayList<XFile>();
		XFile f = new XFile();
		RPicture p = new RPicture();
		p.setUrl(Utils.getBaseFilePath()+"/"+filename);
		f.getMediaInfoHashMap().put("400-300", p);
		mdetails.add(f);
		m.setMediaDetails(mdetails);
		// Whole seconds since commentTime; for example, 4200 ms gives 4.
		int s = (int)((System.currentTimeMillis()-commentTime)/1000);
		m.setTimes(s);
		
		newcomment.setaContent(m);
		newcomment.setCtype(Comment.CTYPE_AUDIO);
		newcomment.setIsupload(false);
		newcomment.setUser(SolraLixDragonApp.user);
		// Flags the comment as playing from the local file until the upload replaces it.
		newcomment.setSDcard(true);
		if(currentReComment != null && currentReComment.user != null && currentReComment.isSelected()){
			newcomment.setToUser(currentReComment.getUser());
		}
		eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
		eCommentAdapter.notifyDataSetChanged();
		eCommentList.removeFooterView(footer);
		}
		
	}
	
	@Override
	public void genNewChat() {
	}

	/**
	 * Posts one comment and settles any local copy held in newcomment.
	 */
	public class AddCommentTask extends AsyncTask<String, String, Comment>{

		private Context context;
		private int type;
		private long id;
		private String content;
		private String pids;
		private int ctype;
		private String mid;

		public AddCommentTask(Context context, int type, long id, String content, String pids, int ctype, String mid){
			this.context = context;
			this.type = type;
			this.id = id;
			this.content = content;
			this.pids = pids;
			this.ctype = ctype;
			this.mid = mid;
		}

		@Override
		protected Comment doInBackground(String... params) {
			return addComment(type, id, content, pids, ctype, mid);
		}

		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
			// The score toast shows whenever the server returns a positive score, whatever case
			// follows.
			if(result!=null && result.getScore()>0){
				String str = SolraLixDragonApp.app.getString(R.string.commentscore).replace("$var", String.valueOf(result.getScore()));
				Toast.makeText(SolraLixDragonApp.app, str, Toast.LENGTH_LONG).show();
			}
			// A local copy is marked uploaded and the total bumped only when the server took the
			// comment; a failed send takes the copy off the list again.
			if(newcomment!=null && result==null){
				eCommentAdapter.getDatas().get(1).getComments().remove(newcomment);
				eCommentAdapter.notifyDataSetChanged();
				Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}else if(newcomment!=null){
				getComments().setTotal(getComments().getTotal()+1);
				newcomment.setIsupload(true);
				if(result!=null){
					newcomment.setCid(result.getCid());
				}
				Analytic.onAnalyticEvent("Comment_send");
				// Raises the adapter's selected counter by one for each comment the server
				// accepts.
				eCommentAdapter.selected = eCommentAdapter.selected + 1;
				eCommentAdapter.notifyDataSetChanged();
				if(commentHead!=null){
					commentHead.setText(getString(R.string.com_count).replace("$var", getComments().getTotal()+""));
					FontSizeUtil.setFontSize(commentHead);
				}
			}else if(result!=null){
				Toast.makeText(context, context.getString(R.string.com_success), Toast.LENGTH_SHORT).show();
				// Only type 0 records the image event.
				if(type==0){
					Analytic.onAnalyticEvent("Comment_image");
				}
			}else{
				Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Posts the comment and returns the first comment in "attachment". It returns null on a
		 * failed request or an empty attachment.
		 */
		public Comment addComment(int type, long id, String content, String pids, int ctype, String mid){
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.example/icomment/addcomments.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("id", String.valueOf(id));
			paras.put("type", String.valueOf(type));
			paras.put("ctype", String.valueOf(ctype));
			// voice comments send the media id, type 11000 sends the text as is, others get emoji converted
			if(ctype==Comment.CTYPE_AUDIO){
				paras.put("content", mid);
			}else if(ctype==Comment.CTYPE_STICKER){
				paras.put("content", content);
			}else{
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}
			// String.valueOf turns a null pids into the text "null".
			paras.put("pids", String.valueOf(pids));
			paras.put("appid", Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url));
			if(json!=null && json.optInt("status")==Constants.REQUESTOK){
				JSONArray array = json.optJSONArray("attachment");
				// The broadcast goes out on any accepted status, even when no attachment follows.
				// In that case the caller still gets null and treats the send as failed.
				Intent intent = new Intent("photo_comment_success_string");
				intent.putExtra("mid", String.valueOf(id));
				BaseCommentActivity.this.sendBroadcast(intent);
				if(array!=null && array.length()>0){
					return Comment.oneFromJSON(array.optJSONObject(0));
				}
			}
			return null;
		}
	}


}
