/*
 * Turns two groups of comments, hot comments first and latest comments second, into rows for an
 * expandable list. Each child row is a recycled view whose widgets are shown or hidden by comment
 * type: voice, flower, sticker (animated or still) or text. Rows also hold controls for single
 * selection (to reply), voice playback and deletion. Selection and playback state live on the
 * Comment objects and in the adapter's selected, played and playedGroup fields. Each change is
 * followed by notifyDataSetChanged so every visible row is redrawn from that state. Deletion runs
 * in DelCommentTask, which removes the comment only after the server reports status 200.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.StickerDetailActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.VoiceBaseActivity;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.CommentDate;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.loadBmpFromNetTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.LoadGifThumbFromNet;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.gifview.GifViewThreads;
import com.solralix.widget.GIFView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExpandableCommentAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	
	private List<CommentDate>datas;

	private ImageFetcher imageFetcher;

	/**
	 * Compared case-insensitively with "message"; in that mode, tapping a row opens the comment's
	 * content page.
	 */
	String ownerID;
	
	boolean textWhite;
	
	private View footer;
	
	LayoutInflater inflater;

	private StreamingMediaPlayer audioStreamer;
	
	private ExpandableListView listview;
	
	private TextView showSelected;
	
	View selectedView;
	
	/**
	 * Child index of the last comment picked through the checkbox or recomment; it holds no group
	 * index, so the same value can refer to a row in either group.
	 */
	public int selected = -1;
	
	/**
	 * Child index of the voice comment that last started playing, or -1 before any playback; read
	 * together with playedGroup to identify the row.
	 */
	public int played = -1;
	
	private int type;
	
	loadBmpFromNetTask loadtask;
	
	GifViewThreads gifViewThreads = new GifViewThreads();
	
	private int playedGroup = -1;

	/**
	 * Only the constructors that take a UserInfo set this, and getChildView reads its nickname for
	 * DIANPING, JIAJING and ZHIDING comments.
	 */
	private UserInfo user;
	
	private int commentCount;
	
	/** the total shown after the latest-comments title when above 0 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * Base constructor that the others chain to. selectedView must be non-null, since its
	 * show_selected text view is looked up here.
	 */
	public ExpandableCommentAdapter(Context context,
			ArrayList<CommentDate> datas, String owner,
			boolean textWhite, ImageFetcher imageFetcher, View selectedView) {
		super();
		this.context = context;
		this.datas = datas;
		this.ownerID = owner;
		this.textWhite = textWhite;
		this.imageFetcher = imageFetcher;
		showSelected = (TextView) selectedView.findViewById(R.id.show_selected);
		this.selectedView = selectedView;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	/**
	 * Same as the base constructor with the last two arguments swapped; no list view, footer, file
	 * or user is stored.
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas, String owner, boolean textWhite, View selectedView, ImageFetcher imageFetcher) {
		this(context, datas, owner, textWhite, imageFetcher, selectedView);
	}
	
	/**
	 * Keeps the XFile so a successful deletion can broadcast its mid, plus the list and footer
	 * that are re-added when the latest group empties.
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas,String owner , boolean textWhite, ImageFetcher imageFetcher,
			View selectedView, XFile xFile, ExpandableListView listview, View footer) {
		this(context, datas, owner, textWhite, imageFetcher, selectedView);
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.xFile = xFile;
		this.listview = listview;
		this.footer = footer;
		
	}
	
	/**
	 * Adds the UserInfo that the score line of task-manager comments needs; xFile stays null, so
	 * delete broadcasts carry mid "0".
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas,String owner , boolean textWhite, ImageFetcher imageFetcher,
			View selectedView, ExpandableListView listview, View footer, UserInfo user) {
		this(context, datas, owner, textWhite, imageFetcher, selectedView);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		audioStreamer = StreamingMediaPlayer.getInstance();
		this.user = user;
		this.listview = listview;
		this.footer = footer;
		this.imageFetcher = imageFetcher;
		
	}
	
	/**
	 * Same as the UserInfo constructor, and also stores a type value that only getType and setType
	 * read.
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas,String owner , boolean textWhite, ImageFetcher imageFetcher,
			View selectedView, ExpandableListView listview, View footer,  UserInfo user, int type) {
		this(context, datas, owner, textWhite, imageFetcher, selectedView);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		audioStreamer = StreamingMediaPlayer.getInstance();
		this.user = user;
		this.listview = listview;
		this.footer = footer;
		this.imageFetcher = imageFetcher;
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean areAllItemsEnabled() {
		return true;
	}

	public List<CommentDate> getDatas() {
		return datas;
	}

	public void setDatas(List<CommentDate> datas) {
		this.datas = datas;
	}
	
	/**
	 * Walks both groups, skipping any group whose list is null, and collects every comment flagged
	 * selected; under single selection this is at most one.
	 */
	public ArrayList<Comment> getSelected(){
		ArrayList<Comment>selected = new ArrayList<Comment>();
		for (int i = 0; i<datas.size(); i++) {
			if (datas.get(i).getComments() != null) {
				for (Comment comment : datas.get(i).getComments()) {
					if (comment.isSelected()) {
						selected.add(comment);
					}
				}
			}
		}
		return selected;
	}
	
	@Override
	public int getGroupCount() {
		return datas.size();
	}

	/**
	 * A group with a null comment list counts as empty instead of failing.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).getComments() == null?0:datas.get(groupPosition).getComments().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getComments().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Group rows are inflated once and reused; the title is re-set on every call because a
		// recycled view may carry the other group's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_top_group_item, null);
		}
		TextView titleView = (TextView)convertView.findViewById(R.id.pic_top_group);
		// Position 0 is the hot group; any other position is labelled latest, e.g. commentCount 12
		// gives the latest title followed by "(12)", and 0 gives no suffix.
		if (groupPosition == 0) {
			titleView.setText(R.string.hot_comment);
		}else{
			titleView.setText(context.getString(R.string.last_comment) + (commentCount > 0 ? "(" + commentCount + ")" : ""));
		}
		// An empty or null group hides its title, so no header shows for a group with no comments.
		if (datas.get(groupPosition).getComments() == null || datas.get(groupPosition).getComments().size()==0) {
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setGravity(Gravity.CENTER);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Rows are reused through the Holder kept in the view's tag, so each branch below must set
		// every widget's visibility or old state from another comment stays visible.
		final Comment comment = datas.get(groupPosition).getComments().get(childPosition);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item_new, null);
			holder = new Holder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.headFace = (ImageView)convertView.findViewById(R.id.head_img);
			holder.content_voice = (Button) convertView.findViewById(R.id.content_voice);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.com_uploading);
			holder.toName = (TextView) convertView.findViewById(R.id.to_name);
			holder.delMyCom = (ImageView) convertView.findViewById(R.id.del_my_com);
			holder.upCount = (TextView) convertView.findViewById(R.id.comment_upcount);
			holder.flowerLayout = (LinearLayout) convertView.findViewById(R.id.flower_comment);
			holder.flowerTextView = (TextView) convertView.findViewById(R.id.flower_text);
			holder.contentText = (TextView)convertView.findViewById(R.id.content_text);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.commentGifView = (GIFView) convertView.findViewById(R.id.comment_gif);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The listener is attached only in message mode; the new StarPoint carries just the
		// comment's mid and is passed as the "slm" extra.
		if (ownerID.equalsIgnoreCase("message")) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    StarPoint sp = new StarPoint();
                    sp.setId(comment.getMid());
                    Intent intent = new Intent(context, ContentActivity.class);
                    intent.putExtra("slm", sp);
                    context.startActivity(intent);
				}
			});
		}
		// Both branches hide the checkbox and delete icon, so neither is visible whoever wrote the
		// comment.
		if (comment.getUser() != null && comment.getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.delMyCom.setVisibility(View.INVISIBLE);
		}else{
			holder.delMyCom.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		// Deletion asks for confirmation first; the task started here is not kept in the task
		// field.
		holder.delMyCom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogMag.build2ButtonDialog(context,
						context.getString(R.string.prompt),
						context.getString(R.string.del_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new DelCommentTask(
										groupPosition, comment).executeA(new String[] { null, null });
							}
						}).show();
			}
		});
		// The checkbox reflects the model flag, so a recycled row shows the state of the comment
		// it now displays.
		holder.checkBox.setChecked(comment.isSelected());
		// This is single selection: checking a comment clears every other comment, in both
		// groups.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer sb;
				// Toggling lets a second click unselect the same comment; clearOtherSelections
				// then runs before the redraw so only one row can appear checked.
				comment.setSelected(!comment.isSelected());
				clearOtherSelections(comment);
				selected = childPosition;
				notifyDataSetChanged();
				if (showSelected != null) {
					sb = new StringBuffer();
					// Only the clicked group is scanned, and single selection leaves at most one
					// name, shown with a trailing comma, e.g. "Ann,".
					for (Comment com1 : datas.get(groupPosition).getComments()) {
						if (com1.isSelected()) {
							sb.append(com1.getUser().getNickname());
							sb.append(",");
						}
					}
					if (sb.length() > 0) {
						if (commentLayout != null) {
							commentLayout.setVisibility(View.VISIBLE);
						}
						showSelected.setText(sb.toString());
						selectedView.setVisibility(View.VISIBLE);
						// The reply target is passed on as the comment's mid; Integer.valueOf
						// throws if the mid isn't a decimal number.
						VoiceBaseActivity.commentMid = Integer.valueOf(comment.getMid());
					} else{
						if (commentLayout != null) {
							commentLayout.setVisibility(View.GONE);
						}
						selectedView.setVisibility(View.GONE);
					}
				}
			}
		});
		// Time is stored as a numeric string and parsed to a long here; a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(comment.getTime())));
		holder.upCount.setText(comment.upCount+SolraLixDragonApp.app.getString(R.string.up));
		holder.headFace.setTag(comment.getUser().getHeadimage());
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
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} );
		// The name line is the nickname followed by ": ", later run through the same emoji-to-HTML
		// conversion as comment text.
		StringBuffer buffer = new StringBuffer(comment.getUser().getNickname());
		buffer.append(": ");
		if (comment.getUser().getHeadimage() != null) {
			imageFetcher.loadImage(comment.getUser().getHeadimage(), holder.headFace);
		}
		// voice comment
		if (comment.getCtype() == Comment.CTYPE_AUDIO) {
			// Voice rows hide every other content widget because the row may have held another
			// comment type before.
			holder.imgView.setVisibility(View.GONE);
			holder.commentGifView.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.flowerLayout.setVisibility(View.GONE);
			// Until upload finishes the play button is replaced by a progress bar; once uploaded,
			// the button shows the length, e.g. 12 gives 12 followed by a quote mark, or 0 with a
			// quote mark when there is no audio content.
			if (comment.isIsupload()) {
				holder.content_voice.setVisibility(View.VISIBLE);
				holder.bar.setVisibility(View.GONE);
				if (comment.getaContent() == null) {
					holder.content_voice.setText("0\"");
				}else{
					holder.content_voice.setText(comment.getaContent().getTimes() + " \"");
				}
				// The playing background comes from the comment's isplayed flag, so only the
				// comment flagged as playing shows it after a redraw.
				if (comment.isIsplayed()) {
					holder.content_voice.setBackgroundResource(R.drawable.playing_com);
				}else{
					holder.content_voice.setBackgroundResource(R.drawable.play_comment);
				}
				
				holder.content_voice.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks on a voice comment without audio content do nothing.
						if (comment.getaContent() != null) {
							// First playback: remember row and group, flag the comment and stream
							// its first media item.
							if (played == -1) {
								 played = childPosition;
								 playedGroup = groupPosition;
								 comment.setIsplayed(true);
								 audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							}else if(played != childPosition || playedGroup != groupPosition){
								if (played!=-1) {
									for (CommentDate cd : datas) {
										if (cd.getComments() != null) {
											for (Comment c : cd.getComments()) {
												c.setIsplayed(false);
											}
										}
									}
									comment.setIsplayed(true);
									played = childPosition;
									playedGroup = groupPosition;
									 audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
								}
							}else{
								// Same row clicked again: stops if streaming or still preparing,
								// otherwise starts it again from its URL.
								if (audioStreamer.isPlaying() || audioStreamer.isPreparing()) {
									audioStreamer.stopPlaying();
									comment.setIsplayed(false);
								}else{
									comment.setIsplayed(true);
									audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
								}
							}
							notifyDataSetChanged();
						}
						
					}
				});
			}else{
				holder.content_voice.setVisibility(View.GONE);
				holder.bar.setVisibility(View.VISIBLE);
			}
		// flower comment
		}else if(comment.getCtype() == Comment.CTYPE_FLOWER){
			// Flower comments show only the flower layout, with the content text wrapped in
			// parentheses.
			holder.bar.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			holder.imgView.setVisibility(View.GONE);
			holder.commentGifView.setVisibility(View.GONE);
			holder.flowerLayout.setVisibility(View.VISIBLE);
			holder.flowerTextView.setText("("+comment.getContent()+")");
		// sticker comment
		}else if(comment.getCtype() == Comment.CTYPE_STICKER){
			holder.bar.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			holder.flowerLayout.setVisibility(View.GONE);
			// Sticker rows read the comment's MotionItem and choose the view from its picture
			// suffix.
			final MotionItem item = comment.getItem();
			holder.imgView.setVisibility(View.GONE);
			// A "gif" suffix is handed to LoadGifThumbFromNet, which fills the GIF view and takes
			// the progress bar and click handler.
			if (item.getPicture().getSuffix().equalsIgnoreCase(
					"gif")) {
				LoadGifThumbFromNet.loadThumbFromNet(context, false,
						holder.commentGifView, null, item.getPicture(),
						holder.bar, new OnClickListener() {
							@Override
							public void onClick(View view) {
								// A free sticker opens its large picture directly; any other goes
								// through login, and the callback then decides what to open.
								if (Sticker.isItemFree(item.getAid())) {
									item.gotoBigPic(context);
								} else {
									LoginHelper
											.login((Activity) context,
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// After login a VIP sticker opens its detail page
															// with vip_sticker set only when the user's vip is
															// 0; a non-VIP sticker opens its detail page only
															// when not available.
															if (Sticker
																	.isItemVip(item
																			.getAid())) {
																if (SolraLixDragonApp.user
																		.getVip() == 0) {
																	Intent intent = new Intent(
																			context,
																			StickerDetailActivity.class);
																	intent.putExtra(
																			"aid",
																			item.getAid());
																	intent.putExtra(
																			"vip_sticker",
																			true);
																	context.startActivity(intent);
																}
															} else if (!Sticker
																	.isItemAvailable(item
																			.getAid())) {
																Intent intent = new Intent(
																		context,
																		StickerDetailActivity.class);
																intent.putExtra(
																		"aid",
																		item.getAid());
																context.startActivity(intent);
															}
														}
													}, true);
								}
							}
						});
			}else{
				// Still stickers use the plain image view and hide the GIF view.
				holder.imgView.setVisibility(View.VISIBLE);
				holder.commentGifView.setVisibility(View.GONE);
				String imgurl = item.getPicture().getPicUrl("300-0");
				// Remote URLs go through the shared ImageFetcher; any other value is treated as a
				// local file path and thumbnailed directly.
				if (imgurl.startsWith("http")) {
					imageFetcher.loadImage(imgurl, holder.imgView);
				}else{
					Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
					holder.imgView.setImageBitmap(bitmap);
				}
				holder.imgView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same free, VIP and availability rules as the GIF click handler above.
						if (Sticker.isItemFree(item.getAid())) {
							item.gotoBigPic(context);
						} else {
							LoginHelper
									.login((Activity) context,
											new OnClickListener() {

												@Override
												public void onClick(
														View v) {
													if (Sticker
															.isItemVip(item
																	.getAid())) {
														if (SolraLixDragonApp.user
																.getVip() == 0) {
															Intent intent = new Intent(
																	context,
																	StickerDetailActivity.class);
															intent.putExtra(
																	"aid",
																	item.getAid());
															intent.putExtra(
																	"vip_sticker",
																	true);
															context.startActivity(intent);
														}
													} else if (!Sticker
															.isItemAvailable(item
																	.getAid())) {
														Intent intent = new Intent(
																context,
																StickerDetailActivity.class);
														intent.putExtra(
																"aid",
																item.getAid());
														context.startActivity(intent);
													}
												}
											}, true);
						}
						
					}
				});
			}
		}else{
			holder.imgView.setVisibility(View.GONE);
			holder.commentGifView.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.bar.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			holder.flowerLayout.setVisibility(View.GONE);
			SpannableStringBuilder contentStr;
			// DIANPING, JIAJING and ZHIDING comments get a string-resource prefix before their
			// content; other types show the content alone, all converted for emoji.
			if (comment.getCtype() == Comment.CTYPE_DIANPING) {
				contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_read)+comment.getContent(),context);
				holder.contentText.setText(contentStr, BufferType.SPANNABLE);
			}else if (comment.getCtype() == Comment.CTYPE_JIAJING) {
				contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_addgood)+comment.getContent(),context);
				holder.contentText.setText(contentStr, BufferType.SPANNABLE);
			}else if (comment.getCtype() == Comment.CTYPE_ZHIDING) {
				contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_top)+comment.getContent(),context);
				holder.contentText.setText(contentStr, BufferType.SPANNABLE);
			}else{
				contentStr = ParseMsgUtil.convetToHtml(comment.getContent(),context);
				holder.contentText.setText(contentStr, BufferType.SPANNABLE);
			}
		}
		
		// A comment title wins over a reply target; with neither, the line is hidden.
		if (comment.getCommentTitle() != null) {
			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.come_from)+comment.getCommentTitle());
			holder.toName.setVisibility(View.VISIBLE);
		}else if (comment.getToUser() != null) {
			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.recomment)+":"+comment.getToUser().getNickname());
			holder.toName.setVisibility(View.VISIBLE);
		}else{
			holder.toName.setVisibility(View.GONE);
		}
		
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(),context);
		holder.name.setText(html, BufferType.SPANNABLE);
		// The name's font is set from the commenter's vip value after the text is set.
		WidgetUtils.setVipRedFont(holder.name, comment.getUser().getVip());
		
		// task manager comments show the score given to the user
		if (comment.getCtype() == Comment.CTYPE_DIANPING || comment.getCtype() == Comment.CTYPE_JIAJING || comment.getCtype() == Comment.CTYPE_ZHIDING) {
			holder.score.setVisibility(View.VISIBLE);
			// Nicknames longer than 8 characters are cut to 8 plus "...", e.g. "abcdefghij"
			// becomes "abcdefgh...", then the comment's score is appended with a plus sign.
			SpannableStringBuilder name = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.give)+(user.getNickname().length()>8?(user.getNickname().toString().substring(0, 8)+"..."):user.getNickname().toString())+"+"+comment.getScore()+SolraLixDragonApp.app.getString(R.string.score),context);
			holder.score.setText(name, BufferType.SPANNABLE);
		}else{
			holder.score.setVisibility(View.GONE);
		}
		
		// Font sizes are applied last, after all text is set; the two numbers passed are the sizes
		// FontSizeUtil chooses between.
		FontSizeUtil.setFontSize(holder.name);
		FontSizeUtil.setFontSize(holder.upCount, 12, 18);
		FontSizeUtil.setFontSize(holder.time, 10, 13);
		FontSizeUtil.setFontSize(holder.toName, 10, 13);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches the child row's widgets so recycled rows skip repeated findViewById calls.
	 */
	class Holder{
		ImageView headFace;
		TextView name;
		TextView contentText;
		TextView time;
		Button content_voice;
		CheckBox checkBox;
		ProgressBar bar;
		TextView toName;
		ImageView delMyCom;
		LinearLayout flowerLayout;
		GIFView commentGifView;
		TextView flowerTextView;
		ImageView imgView;
		TextView score;
		TextView upCount;
	}
	
	/**
	 * Stops GIF playback threads and cancels the delete task kept in task when it hasn't finished;
	 * call it when the screen showing the list goes away.
	 */
	public void destory(){
		if (gifViewThreads != null) {
			gifViewThreads.destory();
		}
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}
	
	/**
	 * Source of the mid sent in the delete broadcast; when null, "0" is sent.
	 */
	XFile xFile;
	
	/**
	 * Optional layout that is shown or hidden with the selection bar; set from outside and
	 * null-checked at each use.
	 */
	View commentLayout;
	
	DelCommentTask task = null;
	/**
	 * Replaces both groups at once: index 0 fills the hot group and index 1 the latest group, so
	 * values must hold at least two lists and datas at least two groups.
	 */
	public void setSrcData(ArrayList<ArrayList<Comment>> values) {
		datas.get(0).setComments(values.get(0));
		datas.get(1).setComments(values.get(1));
		notifyDataSetChanged();
	}

	/**
	 * A new comment goes to the top of the latest group, so it shows first there.
	 */
	public void updateData(Comment comment){
		datas.get(1).getComments().add(0,comment);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the task so destory can cancel it; the two null arguments are the varargs passed to
	 * doInBackground, which ignores them.
	 */
	public void delComment(int groupPosition, Comment comment){
		task = new DelCommentTask(groupPosition, comment);
		task.executeA(new String[]{null,null});
	}
	
	/**
	 * Runs a delete request off the UI thread with a waiting dialog; the model and list change
	 * only after a 200 status.
	 */
	public class DelCommentTask extends com.solralix.gd.http.AsyncTask<String, String, Integer>{

		private Comment comment;
		
		private int groupId;
		
		public DelCommentTask(int groupId,Comment comment) {
			super();
			this.comment = comment;
			this.groupId = groupId;
		}
		
		private Dialog waiting;
		@Override
		protected Integer doInBackground(String... strings) {
			String url;
			HashMap<String, String>paras = new HashMap<String, String>();
			if (SolraLixDragonApp.user.getRights().contains(111) && !comment.getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
				url = "http://api.appserver.example/starapp/imanager/starline/delcomment.json";
				paras.put("cids", comment.getCid());
				paras.put("sid", Constants.SID);
			}else{
				url = "http://api.appserver.example/icomment/delcomment.json";
				paras.put("cid", comment.getCid());
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			String urlString = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(urlString, true, false);
			// A null response leaves status 0, which onPostExecute reports as a failure toast.
			int status = 0;
			if (json != null) {
				status = json.optInt("status");
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			// The dialog is dismissed before any result handling, on both success and failure.
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			if (integer == 200) {
				// The broadcast action string lets other screens refresh their comment counts for
				// the given mid.
				Intent intent = new Intent("photo_del_comment_success_string");
				if (xFile != null) {
					intent.putExtra("mid", xFile.getMid());
				}else{
					intent.putExtra("mid", "0");
				}
				context.sendBroadcast(intent);
				// Removal matches the Comment object, so the row goes away even if its position
				// changed while the request ran.
				datas.get(groupId).getComments().remove(comment);
				// Once the latest group is empty, the footer is added back to the list.
				if (datas.get(1).getComments().size() == 0 && footer != null) {
					listview.addFooterView(footer);
				}
				notifyDataSetChanged();
				// Only ContentActivity has its comment header refreshed after a deletion.
				if (context instanceof ContentActivity) {
					((ContentActivity)context).changeComHead();
				}
			}else{
				Toast.makeText(context, R.string.del_fail, Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
				waiting.show();
			}
		}
		
	}

	/** Unchecks every comment but this one, in both groups. */
	private void clearOtherSelections(Comment comment) {
		// Compares by reference, so only the exact object passed in stays selected.
		for (CommentDate date : datas)
			for (Comment other : date.getComments())
				if (other != comment)
					other.setSelected(false);
	}

	/**
	 * Selects a comment for a reply, using the same single-selection rule as the checkbox. Unlike
	 * the checkbox, this always selects and never toggles off. The bar shows only this comment's
	 * nickname, without a trailing comma.
	 */
	public void recomment(Comment comment, int groupPosition,
			int childPosition) {
		comment.setSelected(true);
		clearOtherSelections(comment);
		selected = childPosition;
		notifyDataSetChanged();
		if (showSelected != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(comment.getUser().getNickname());
			// The bar is hidden when the nickname is empty; otherwise it shows the bare nickname
			// and records the comment's mid as the reply target.
			if (sb.length() > 0) {
				if (commentLayout != null) {
					commentLayout.setVisibility(View.VISIBLE);
				}
				showSelected.setText(sb.toString());
				selectedView.setVisibility(View.VISIBLE);
				VoiceBaseActivity.commentMid = Integer.valueOf(comment.getMid());
			} else{
				if (commentLayout != null) {
					commentLayout.setVisibility(View.GONE);
				}
				selectedView.setVisibility(View.GONE);
			}
		}
	}
}
