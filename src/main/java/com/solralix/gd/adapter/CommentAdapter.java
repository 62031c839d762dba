/*
 * Binds a list of comments into reusable rows, each showing an avatar, the nickname with either
 * text or an audio button, an optional origin or reply line, and a relative time. On another
 * user's comment, the viewer can tick a reply checkbox. Ticking writes the ticked nicknames into
 * an external panel and records the comment's mid for VoiceBaseActivity. On the viewer's own
 * comment, a delete icon asks for confirmation and then runs DelCommentTask off the UI thread. On
 * a 200 status the task removes the comment and redraws. Audio goes through the shared
 * StreamingMediaPlayer instance. The `selected` and `played` indexes are shared by all row
 * listeners, so deletion shifts `selected` to keep it pointing at the same comment.
 */
package com.solralix.gd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.VoiceBaseActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter{
	
	/**
	 * Backing list held by reference from the caller; getView, getSelected and the delete task all
	 * index into it, so `selected` and `played` are positions in this list.
	 */
	ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Position of the row whose checkbox was last clicked, or -1; clicking a different row unticks
	 * this one, so normally one comment is ticked at a time.
	 */
	public int selected = -1;
	
	/**
	 * Position of the row that last started audio, or -1 before any playback; compared with the
	 * pressed row to choose between toggling and switching tracks.
	 */
	public int played = -1;
	Context context;
	LayoutInflater inflater;
	/**
	 * Compared with "message", ignoring case, in getView to make whole rows open the commented
	 * item.
	 */
	String ownerID;
	
	boolean textWhite;
	ImageLoader imageLoader;
	StreamingMediaPlayer audioStreamer;
	/**
	 * Found inside `show` by R.id.show_selected; receives the comma-joined nicknames of ticked
	 * comments.
	 */
	TextView showSelected;
	View selectedView;
	/**
	 * Shown or hidden together with selectedView; stays null when the six-argument constructor is
	 * used.
	 */
	View commentLayout;
	
	/**
	 * Built once per adapter by initImageOptions and reused for every avatar load.
	 */
	private DisplayImageOptions options;
	
	/**
	 * `show` must be non-null and contain R.id.show_selected, because it is searched at once and
	 * later toggled as the selection panel.
	 */
	public  CommentAdapter(Context ctx, ArrayList<Comment> comments, String uid, boolean textWhite, ImageLoader imageLoader, View show){
		this.context = ctx;
		this.comments = comments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ownerID = uid;
		this.textWhite = textWhite;
		this.imageLoader = imageLoader;
		this.audioStreamer = StreamingMediaPlayer.getInstance();
		showSelected = (TextView) show.findViewById(R.id.show_selected);
		
		selectedView = show;
		
		initImageOptions();

	}
	
	/**
	 * Avatars show the loading drawable while fetching or when the URL is empty, and are cached in
	 * memory and on disc.
	 */
	private void initImageOptions(){
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimage)
		.showImageForEmptyUri(R.drawable.loadingimage)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	
	public  CommentAdapter(Context ctx, ArrayList<Comment> comments, String uid, boolean textWhite, ImageLoader imageLoader, View show,View com){
		this.context = ctx;
		this.comments = comments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ownerID = uid;
		this.textWhite = textWhite;
		this.imageLoader = imageLoader;
		this.audioStreamer = StreamingMediaPlayer.getInstance();
		showSelected = (TextView) show.findViewById(R.id.show_selected);
		
		selectedView = show;
		commentLayout = com;
		
		initImageOptions();

	}
	
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when a comment is deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setComments(ArrayList<Comment> comments){
		this.comments = comments;
	}
	
	/**
	 * Builds a new list of the ticked comments in list order; it is empty when nothing is ticked.
	 */
	public ArrayList<Comment> getSelected(){
		ArrayList<Comment> selected = new ArrayList<Comment>();
		
		for (Comment comment : comments) {
			if (comment.isSelected()) {
				selected.add(comment);
			}
		}
		
		return selected;
	}

	
	/**
	 * Cached child views of one comment_item row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class Holder{
		TextView name;
		TextView time; 
		TextView toName;
		
		ImageView delMyCom;
		
		ImageView headFace;
		Button content_voice;
		
		CheckBox checkBox;
		
		ProgressBar bar;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Every listener is reattached on each call, because a recycled row now stands for a different
	 * captured `comment` and `position`.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comment comment = comments.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.headFace = (ImageView) convertView.findViewById(R.id.head_img);
			holder.content_voice = (Button) convertView.findViewById(R.id.content_voice);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.com_uploading);
			holder.toName = (TextView) convertView.findViewById(R.id.to_name);
			holder.delMyCom = (ImageView) convertView.findViewById(R.id.del_my_com);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// In message mode a row tap opens the news item by its mid, or a picture viewer for the
		// single photo; other types do nothing.
		if (ownerID.equalsIgnoreCase("message")) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (comment.getType() == Comment.TYPE_NEWS) {
						StarPoint sp=new StarPoint();
						sp.setId(comment.getMid());
						Intent intent=new Intent(context, ContentActivity.class);
						intent.putExtra("slm", sp);
						context.startActivity(intent);
					}else if(comment.getType() == Comment.TYPE_MEDIA){
						Intent intent = new Intent(context, PictureDialogActivity.class);
						ArrayList<XFile> xFiles = new ArrayList<XFile>();
						xFiles.add(comment.getPhotoFile());
						intent.putExtra("files", xFiles);
						intent.putExtra("showinteract", true);
						context.startActivity(intent);
					}
				}
			});
		}
		
		// Comments whose user id equals the logged-in id, ignoring case, get the delete icon
		// instead of the reply checkbox.
		if (comment.getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.delMyCom.setVisibility(View.VISIBLE);
		}else {
			holder.delMyCom.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		
		holder.delMyCom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion starts only from the confirmation dialog's positive callback.
				DialogMag.build2ButtonDialog(context, context.getString(R.string.prompt), context.getString(R.string.del_sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DelCommentTask(comment).executeA(new String[]{null,null});
					}
				}).show();
			}
		});
		
		// The tick is restored from the model, since a recycled row may still show the previous
		// comment's state.
		holder.checkBox.setChecked(comment.isSelected());
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles this comment, then unticks the previously clicked row if it differs;
				// e.g. selected=2 and row 5 clicked leaves only row 5 ticked with selected=5.
				comment.setSelected(!comment.isSelected());
				
				if (selected != -1 && selected != position) {
					comments.get(selected).setSelected(false);
					selected = position;
				}else {
					selected = position;
				}
				
				// Redraws so the untick of the earlier row becomes visible.
				notifyDataSetChanged();
				
				if (showSelected!=null) {
					StringBuffer buffer = new StringBuffer();
					
					// Example: ticked comments by nicknames A and B give "A,B," with the trailing
					// comma kept.
					for (Comment comment : comments) {
						if (comment.isSelected()) {
							buffer.append(comment.getUser().getNickname());
							buffer.append(",");
						}
					}
					// A non-empty result shows the panels and stores the clicked comment's mid,
					// since the loop variable is out of scope at that point.
					if (buffer.length()>0) {
						if (commentLayout!=null) {
							commentLayout.setVisibility(View.VISIBLE);
						}
						showSelected.setText(buffer.toString());
						selectedView.setVisibility(View.VISIBLE);
						VoiceBaseActivity.commentMid = Integer.valueOf(comment.getMid());
					}else {
						if (commentLayout!=null) {
							commentLayout.setVisibility(View.GONE);
						}
						selectedView.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// Long.parseLong throws NumberFormatException if the stored time is not numeric text.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(comment.getTime())));
		
		holder.headFace.setTag(comment.getUser().getHeadimage());
		// Tapping the avatar opens StubActivity hosting HomepageFragment for that user, passing
		// the id as "guid" inside a "bundle" extra.
		holder.headFace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", comment.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		
		// Starts as "nickname: " and gets the text content appended only for non-audio comments;
		// the result is rendered with Html.fromHtml.
		StringBuffer buffer = new StringBuffer(comment.getUser().getNickname()+": ");
		
		if (comment.getUser().getHeadimage() != null) {
			imageLoader.displayImage(comment.getUser().getHeadimage(), holder.headFace,options);
		}
		
		
		// Audio comments show a duration button once uploaded, or the progress bar while isupload
		// is false.
		if (comment.getCtype() == Comment.CTYPE_AUDIO) {
			if (comment.isIsupload()) {
				holder.content_voice.setVisibility(View.VISIBLE);
				holder.bar.setVisibility(View.GONE);
				// The label is the duration from getTimes, then a space and a double-quote mark.
				holder.content_voice.setText(comment.getaContent().getTimes()+" \"");
				
				
				if (comment.isIsplayed()) {
					holder.content_voice.setBackgroundResource(R.drawable.playing_com);
				}else {
					holder.content_voice.setBackgroundResource(R.drawable.play_comment);
				}
				
				holder.content_voice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The first press in this adapter claims the player for this row and
						// streams the first media detail's URL, fetched with the "400-300" key.
						if (played == -1) {
							played = position;
							comment.setIsplayed(true);
							audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);

						}else if (played == position || played == -1) {
							if (!audioStreamer.isPlaying() && !audioStreamer.isPreparing()) {
								comment.setIsplayed(true);
								audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							} else {
								audioStreamer.stopPlaying();
								comment.setIsplayed(false);
							}
						}else {
							comment.setIsplayed(true);
							comments.get(played).setIsplayed(false);
							played = position;
							audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
						}
						
						// Redraws so each button's drawable follows its isplayed flag.
						notifyDataSetChanged();
					}
				});
				
			}else {
				holder.content_voice.setVisibility(View.GONE);
				holder.bar.setVisibility(View.VISIBLE);
			}
		}else{
			holder.bar.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			buffer.append(comment.getContent());
		}
		
		// A comment title takes precedence over a reply target; when neither is set, the line is
		// hidden.
		if (comment.getCommentTitle() != null) {
			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.come_from)+comment.getCommentTitle());
			holder.toName.setVisibility(View.VISIBLE);

		}else if (comment.getToUser() != null) {
			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.recomment)+":"+comment.getToUser().getNickname());
			holder.toName.setVisibility(View.VISIBLE);
		}else {
			holder.toName.setVisibility(View.GONE);
		}
		
		holder.name.setText(Html.fromHtml(buffer.toString()));
		FontSizeUtil.setFontSize(holder.name);
		FontSizeUtil.setFontSize(holder.toName);
		FontSizeUtil.setFontSize(holder.time,10,15);
		
		return convertView;
	}
	
	/**
	 * Deletes one comment on the server on a background thread, showing a waiting dialog from
	 * onPreExecute until onPostExecute.
	 */
	class DelCommentTask extends AsyncTask<String, String, Integer>{
		private Comment comment;
		private Dialog waiting;
		
		private DelCommentTask(Comment comment) {
			super();
			this.comment = comment;
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uid", SolraLixDragonApp.myuserid);
			hashMap.put("token", SolraLixDragonApp.token);
			hashMap.put("cid", comment.getCid());
			
			JSONObject jsonObject = ServerStub.JSONRequest(ServerStub.buildURL(hashMap, "http://apiv3.example/icomment/delcomment.json"), true, false);
			int status = 0;
			if (jsonObject != null) {
				status = jsonObject.optInt("status");
			}
			
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			
			// Only status 200 counts as success; any other value, including 0 from a null
			// response, shows the del_fail toast.
			if (integer == 200) {
				// The list is refreshed here; a ContentActivity host also updates its comment
				// count.
				int removed = comments.indexOf(comment);
				comments.remove(comment);
				if (removed != -1 && removed < selected) {
					selected--;
				} else if (removed == selected) {
					selected = -1;
				}
				notifyDataSetChanged();
				if (context instanceof ContentActivity) {
					((ContentActivity)context).changeComHead();
				}
			}else {
				Toast.makeText(context, R.string.del_fail, Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * The dialog is created only when a context exists, and onPostExecute checks it for null
		 * before dismissing.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt),  context.getString(R.string.waiting));
				waiting.show();
			}
		}
		
	}
}
