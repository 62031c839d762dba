/*
 * Binds a list of Notice records to rows of a message list, and turns taps on those rows into
 * navigation, reply selection and voice playback. addData keeps a comments list aligned
 * index-for-index with notices, holding null where a notice has no comment, and the selected and
 * played indexes point into that list. getView reuses rows through a Holder and picks a layout per
 * notice: system notices show a nickname and text only, while comment notices show a date, the
 * kind of content, a title and a reply checkbox. The three listener classes read and change the
 * shared comment flags and indexes, then call notifyDataSetChanged so getView redraws from them.
 * The context must be an Activity, and reply selection also casts it to MessageActivity and
 * FragmentActivity.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solralix.gd.BoardActivity;
import com.solralix.gd.ContentActivity;
import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.GroupNotifyActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.VoiceBaseActivity;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.MsgReadTask;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.media.StreamingMediaPlayer;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	/**
	 * Backing list for every row; getCount and getItem read it directly, and the constructor
	 * stores the caller's list reference itself, so changes through either reference are seen by
	 * both.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	private Context mContext;
	
	/**
	 * Index into comments of the comment last ticked for reply, or -1 when none;
	 * ReCommentViewClickListener uses it to untick the previous choice.
	 */
	public int selected = -1;
	/**
	 * Index into comments of the comment whose audio was last started, or -1; VoiceClickListener
	 * uses it to clear the old playing flag when another row is tapped.
	 */
	public int played = -1;
	/**
	 * Player obtained once in the constructor and used by every VoiceClickListener of this
	 * adapter.
	 */
	private StreamingMediaPlayer audioStreamer;
	/**
	 * Parallel to notices: entry i is notice i's comment or null, rebuilt by addData; the
	 * selection and playback indexes rely on this alignment.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Label inside selectedView that lists the nicknames of ticked comments.
	 */
	TextView showSelected;
	View selectedView;
	/**
	 * Reply input panel; may be null, in which case selection only updates selectedView and its
	 * label.
	 */
	View commentLayout;

	/**
	 * selectedV must be non-null because the show_selected label is looked up in it here; commentV
	 * may be null.
	 */
	public MessageAdapter(Context context, List<Notice> list,
			View selectedV, View commentV) {
		mContext = context;
		notices = list;
		selectedView = selectedV;
		commentLayout = commentV;
		audioStreamer = StreamingMediaPlayer.getInstance();
		showSelected = (TextView) selectedV.findViewById(R.id.show_selected);
		selectedView = selectedV;
	}
	
	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Replaces the list wholesale; it must stay aligned with notices, since rows and listeners
	 * index into it by position.
	 */
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Collects ticked comments in list order, skipping null placeholders; returns an empty list
	 * when nothing is ticked.
	 */
	public ArrayList<Comment> getSelected() {
		ArrayList<Comment> cms = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c != null && c.isSelected()) {
				cms.add(c);
			}
		}
		return cms;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	/**
	 * Swaps the notice list without rebuilding comments, so the two lists can differ in length
	 * until addData runs.
	 */
	public void setNotices(List<Notice> notices) {
		this.notices = notices;
	}

	/**
	 * 清除数据
	 */
	public void clearNotices() {
		notices.clear();
		comments.clear();
		// Both indexes go back to -1 so later taps do not read stale positions from the emptied
		// comments list.
		selected = -1;
		played = -1;
	}
	/**
	 * 添加新数据
	 */
	public void addData(List<Notice> values) {
		// Appends, then rebuilds comments from the whole notices list rather than only the new
		// values, e.g. 3 old notices plus 2 new give a comments list of 5, with null at each
		// position whose notice has no comment.
		this.notices.addAll(values);
		comments.clear();
		for (int i = 0;i < notices.size();i++) {
			if (notices.get(i).getComment() != null) {
				comments.add(notices.get(i).getComment());
			}else {
				// The null placeholder keeps comment positions equal to notice positions.
				comments.add(null);
			}
		}
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(position, convertView, parent);
	}
	//评论及被评论消息
	private View getConvertView(final int position, View convertView,
			ViewGroup parent) {
		final Holder holder;
		// View holder pattern: a fresh row inflates message_item and caches its views in a Holder
		// tag; a recycled row reuses that Holder, so every view state set below must be set again
		// for each position.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, null);
			holder.headface = (ImageView) convertView
					.findViewById(R.id.headface);
			holder.toUserHeadface = (ImageView) convertView
					.findViewById(R.id.to_user_headface);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.toUser = (TextView) convertView.findViewById(R.id.to_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.reComment = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.reCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.re_comment_layout);
			holder.voiceContent = (Button) convertView
					.findViewById(R.id.content_voice);
			holder.flower = (ImageView) convertView.findViewById(R.id.flower_icon);
			holder.unread = (ImageView) convertView.findViewById(R.id.unread_icon);
			holder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Avatar, thumbnail and avatar tap handler are reset first because a recycled row still
		// carries the previous notice's image and listener; only comment rows set a new listener.
		holder.headface.setImageResource(R.drawable.head_face_bg);
		holder.toUserHeadface.setImageResource(R.drawable.loadingimage);
		holder.headface.setOnClickListener(null);
		holder.headface.setClickable(false);
		
		// The unread marker follows the notice's read status; ConvertViewClickListener flips it to
		// READ after the server answers.
		if (notices.get(position).getReadStatus() == Notice.UNREAD) {
			holder.unread.setVisibility(View.VISIBLE);
		}else {
			holder.unread.setVisibility(View.GONE);
		}
		
		Notice notice = notices.get(position);
		//系统消息
		if (notice.getType() == Notice.FOLLOW || notice.getType() == Notice.TANGZHU_ZHIWU || notice.getType() == Notice.TUANMEMBER ||
				notice.getType() == Notice.GIFT || notice.getType() == Notice.SONGRANK || 
				notice.getType() == Notice.SONGMADEL ||
				notice.getType() == Notice.SONGASKED ||
				notice.getType() == Notice.SONGASKEDPUBLISHED || 
				notice.getType() == Notice.SONGNEWRECOMMEND || notice.getType() == Notice.SONGOTHERRECOMMEND || 
				notice.getType() == Notice.SONGRECOMMENDLOW) {
			
			// System notices get no thumbnail, date, title or voice area. The checkbox is
			// INVISIBLE rather than GONE so it keeps its space in the row.
			holder.toUserHeadface.setVisibility(View.GONE);
			holder.reComment.setVisibility(View.INVISIBLE);
			holder.date.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			
			String nickName = "";
			// Nicknames longer than 8 characters are cut to 8 plus an ellipsis, e.g. a
			// 10-character name keeps its first 8 characters followed by "...".
			if (notices.get(position).getUser().getNickname().length() > 8) {
				nickName = notices.get(position).getUser().getNickname().substring(0, 8) + "...";
			}else {
				nickName = notices.get(position).getUser().getNickname();
			}
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(nickName, mContext);
			holder.nickName.setText(html, BufferType.SPANNABLE);
			String followedStr = notices.get(position).getContent();
			SpannableStringBuilder followedStrhtml = ParseMsgUtil.convetToHtml(followedStr, mContext);
			holder.content.setText(followedStrhtml, BufferType.SPANNABLE);
			holder.content.setVisibility(View.VISIBLE);
			holder.toUser.setVisibility(View.GONE);
			holder.flower.setVisibility(View.GONE);
			SolraLixDragonApp.imageLoader.displayImage(notices.get(position)
					.getUser().getHeadimage(), holder.headface);
			// Grey text marks system content; comment rows set their own colour below.
			holder.content.setTextColor(0xff848381);
			holder.emoji.setVisibility(View.GONE);
		//常规评论、被评论消息
		}else {
			// The comment branch re-shows views the system branch hides, since the row may have
			// been recycled from a system notice.
			holder.reCommentLayout.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			holder.toUserHeadface.setVisibility(View.VISIBLE);
			holder.reComment.setVisibility(View.VISIBLE);
			
			// All per-comment drawing depends on the comment object; the commenter's name uses the
			// same 8-character truncation.
			if (notices.get(position).getComment() != null) {
				String nickStr = "";
				if (notices.get(position).getComment().getUser().getNickname().length() > 8) {
					nickStr = notices.get(position).getComment().getUser().getNickname().substring(0, 8) + "...";
				}else {
					nickStr = notices.get(position).getComment().getUser().getNickname();
				}
				SpannableStringBuilder namehtml = ParseMsgUtil.convetToHtml(nickStr, mContext);
				holder.nickName.setText(namehtml, BufferType.SPANNABLE);
				holder.date.setText(TimeUtil.getBeforeTimeStr(notices.get(position).getTime()));
				SolraLixDragonApp.imageLoader.displayImage(notices.get(position)
						.getComment().getUser().getHeadimage(), holder.headface);
				// Tapping the avatar opens the commenter's homepage fragment in StubActivity,
				// passing the user id as guid inside a bundle; CLEAR_TOP closes activities above
				// an existing instance in the task.
				holder.headface.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", notices.get(position).getComment().getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				});
				//普通评论类消息显示处理
				if (notices.get(position).getComment().getCtype() == Comment.CTYPE_TEXT) {
					// Text comments show the comment's own text, red while unread and black once
					// read.
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					StringBuffer buffer = new StringBuffer();
					
					if (notices.get(position).getReadStatus() == Notice.UNREAD) {
						holder.content.setTextColor(0xffB60400);
					}else
						holder.content.setTextColor(0xff000000);
					if (notices.get(position).getComment().getToUser() != null) {
						buffer.append(notices.get(position).getComment().getContent());
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(), mContext);
						holder.content.setText(html, BufferType.SPANNABLE);
						
					} else {
						buffer.append(notices.get(position).getComment().getContent());
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(), mContext);
						holder.content.setText(html, BufferType.SPANNABLE);
					}
					holder.flower.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.GONE);
				//点赞消息显示处理
				} else if (notices.get(position).getComment().getCtype() == Comment.CTYPE_FLOWER){
					// Flower comments show the notice's text, not the comment's, in grey with the
					// flower icon.
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setTextColor(0xff848381);
					String contentStr = notices.get(position).getContent();
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(contentStr, mContext);
					holder.content.setText(html, BufferType.SPANNABLE);
					holder.flower.setVisibility(View.VISIBLE);
					holder.emoji.setVisibility(View.GONE);
				//踩，拍砖，惊悚消息显示处理	
				}else if (notices.get(position).getComment().getCtype() == Comment.CTYPE_DIANPING
						|| notices.get(position).getComment().getCtype() == Comment.CTYPE_JIAJING
						|| notices.get(position).getComment().getCtype() == Comment.CTYPE_ZHIDING) {
					// These three comment kinds show the notice's text with the same unread/read
					// colouring as text comments.
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					if (notices.get(position).getReadStatus() == Notice.UNREAD) {
						holder.content.setTextColor(0xffB60400);
					}else
						holder.content.setTextColor(0xff000000);
					String contentStr = notices.get(position).getContent();
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(contentStr, mContext);
					holder.content.setText(html, BufferType.SPANNABLE);
					holder.flower.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.GONE);
				//表情评论消息显示处理
				} else if(notices.get(position).getComment().getCtype() == Comment.CTYPE_STICKER 
						&&notices.get(position).getComment().getType() != Comment.TYPE_SNAPSING) {
					// Sticker comments, unless of TYPE_SNAPSING, replace the text with the sticker
					// image at the 300-150 size.
					holder.flower.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.VISIBLE);
					SolraLixDragonApp.imageLoader.displayImage(notices.get(position).getComment().getItem().getPicture().getPicUrl("300-150"),
							holder.emoji, SolraLixDragonApp.options);
				}else {
					// Any other kind, audio included, shows the voice area; whether the play
					// button itself appears is decided further down.
					holder.flower.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.GONE);
				}
				//记录类 通用书信 分类显示处理
				if (notices.get(position).getComment().getType() == Comment.TYPE_MEDIA) {
					// Media comments show the album title and, when the notice's file has a
					// 300-150 entry, its thumbnail; otherwise the thumbnail keeps the loading
					// image set at the top.
					holder.toUserHeadface.setVisibility(View.VISIBLE);
					holder.title.setText(SolraLixDragonApp.app
							.getString(R.string.title_albums));
					holder.title.setVisibility(View.VISIBLE);
					if (notices.get(position).getXfile() != null && notices.get(position).getXfile().getMediaInfoHashMap().get("300-150") != null) {
						SolraLixDragonApp.imageLoader.displayImage(notices.get(position)
								.getXfile().getPicUrl("300-150"), holder.toUserHeadface);
					}
				}else if (notices.get(position).getStartPoint().getType() == StarPoint.TYPE_DININGHALL) {
					// Dining-hall start points show their first photo as thumbnail when any
					// exists, plus the point's title.
					holder.toUserHeadface.setVisibility(View.VISIBLE);
					if (notices.get(position).getStartPoint().getPhotos().size() > 0) {
						SolraLixDragonApp.imageLoader.displayImage(notices.get(position)
								.getStartPoint().getPhotos().get(0).getPicUrl("300-150"), holder.toUserHeadface);
					}
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(SolraLixDragonApp.app
							.getString(R.string.title)
							+ ":"
							+ notices.get(position).getStartPoint().getTitle());
				} else {
					// Other start points show only the title; the thumbnail is hidden.
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(SolraLixDragonApp.app
							.getString(R.string.title)
							+ ":"
							+ notices.get(position).getStartPoint().getTitle());
					holder.toUserHeadface.setVisibility(View.GONE);
				}
				// Checkbox state comes from the comment's selected flag, so ticks survive
				// recycling; a new listener bound to this position replaces the old one.
				holder.reComment.setChecked(notices.get(position).getComment()
						.isSelected());
				holder.reComment
						.setOnClickListener(new ReCommentViewClickListener(
								notices.get(position), position));
				
				// TYPE_SNAPSING runs after the kind branches and overrides them: the title is
				// hidden and the notice's plain content is shown, undoing any GONE set above.
				if (notices.get(position).getComment().getType() == Comment.TYPE_SNAPSING) {
					holder.title.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(notices.get(position).getContent());
				}else {
					holder.title.setVisibility(View.VISIBLE);
				}
				
			}
			
			// A second pass over the same comment handles the voice button and the reply target
			// label.
			if (notices.get(position).getComment() != null) {
			StringBuffer buffer = new StringBuffer(notices.get(position)
					.getComment().getUser().getNickname() + ": ");
			// The avatar is loaded again here only when the head image is non-null.
			if (notices.get(position).getComment().getUser().getHeadimage() != null)
				SolraLixDragonApp.imageLoader.displayImage(notices.get(position)
						.getComment().getUser().getHeadimage(), holder.headface);
			// Audio comments get a play button only once uploaded; its label is getTimes followed
			// by a quote mark, or 0 with a quote mark when the audio content is missing.
			if (notices.get(position).getComment().getCtype() == Comment.CTYPE_AUDIO && notices.get(position).getComment().getType() != Comment.TYPE_SNAPSING) {
				if (notices.get(position).getComment().isIsupload()) {
					holder.voiceContent.setVisibility(View.VISIBLE);
					 if (notices.get(position).getComment().getaContent() == null) {
						holder.voiceContent.setText("0\"");
					 }else {
						 holder.voiceContent.setText(notices.get(position)
										.getComment().getaContent().getTimes()
									+ " \"");
					}
					// Background reflects the isplayed flag that VoiceClickListener toggles,
					// redrawn on notifyDataSetChanged.
					if (notices.get(position).getComment().isIsplayed()) {
						holder.voiceContent
								.setBackgroundResource(R.drawable.playing_com);
					} else {
						holder.voiceContent
								.setBackgroundResource(R.drawable.play_comment);
					}
					holder.voiceContent
							.setOnClickListener(new VoiceClickListener(notices
									.get(position), position));
				} else {
					holder.voiceContent.setVisibility(View.GONE);
				}
			} else {
				holder.voiceContent.setVisibility(View.GONE);
				buffer.append(notices.get(position).getComment()
						.getContent());
			}
			
			//被评论消息显示处理
			if (notices.get(position).getComment().getToUser() != null) {
				// When the comment replies to someone, the reply string plus that user's name,
				// truncated to 8 characters, fills the target label.
				String nickname = "";
				if (notices.get(position).getComment().getToUser().getNickname().length() > 8) {
					nickname = notices.get(position).getComment().getToUser().getNickname().substring(0, 8) + "...";
				}else {
					nickname = notices.get(position).getComment().getToUser()
							.getNickname();
				}
				String toUser = SolraLixDragonApp.app
						.getString(R.string.recomment) + " " +nickname;
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(toUser, mContext);
				holder.toUser.setText(html, BufferType.SPANNABLE);
				holder.toUser.setVisibility(View.VISIBLE);
				//表情评论消息表情显示处理
				if (notices.get(position).getComment().getCtype() == Comment.CTYPE_STICKER&&notices.get(position).getComment().getType() != Comment.TYPE_SNAPSING) {
					// Sticker visibility is set again here for rows that have a reply target.
					holder.emoji.setVisibility(View.VISIBLE);
				}else {
					holder.emoji.setVisibility(View.GONE);
				}
				if (notices.get(position).getComment().getType() == Comment.TYPE_SNAPSING) {
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(notices.get(position).getContent());
				}
			} else if (notices.get(position).getComment() != null && notices.get(position).getComment().getCtype() != Comment.CTYPE_FLOWER) {
				// Without a reply target, non-flower comments show the spit label and flower
				// comments hide the label.
				holder.toUser.setText(SolraLixDragonApp.app
						.getString(R.string.spit));
				holder.toUser.setVisibility(View.VISIBLE);
			}else 
				holder.toUser.setVisibility(View.GONE);
			}
		}

		// Applied on every bind so recycled rows stay bold.
		holder.nickName.getPaint().setFakeBoldText(true);
		
		// A new row listener per bind captures this position's notice.
		convertView.setOnClickListener(new ConvertViewClickListener(notices
				.get(position)));

		return convertView;
	}
	/**
	 * 消息item含有控件
	 */
	class Holder {
		ImageView headface;
		ImageView toUserHeadface;
		TextView nickName;
		TextView toUser;
		TextView content;
		LinearLayout voiceLayout;
		TextView date;
		TextView title;
		CheckBox reComment;
		LinearLayout reCommentLayout;
		Button voiceContent;
		ImageView flower;
		ImageView unread;
		ImageView emoji;
	}
	/**
	 * 消息条目内容控件点击事件
	 */
	class ConvertViewClickListener implements View.OnClickListener {
		/**
		 * Notice captured at bind time; the click acts on this object rather than on a position.
		 */
		Notice notice;

		ConvertViewClickListener(Notice notice) {
			this.notice = notice;
		}

		@Override
		public void onClick(View v) {
			// Routes by notice type; comment notices open either the start point's content screen
			// or a picture dialog, depending on the comment type.
			if (notice.getType() == Notice.COMMENT) { // 11想参观点评记录
				Comment comm = notice.getComment();
				if (comm.getType() == Comment.TYPE_NEWS) {
					StarPoint sp = notice.getStartPoint();
					// A news comment without a start point does nothing on tap.
					if (sp != null) {
						if (sp.getType() == StarPoint.TYPE_DININGHALL) {
							Intent intent = new Intent(mContext,EateryContentActivity.class);
							intent.putExtra("slm", sp);
							mContext.startActivity(intent);
						}else {
							Intent intent = new Intent(mContext,ContentActivity.class);
							intent.putExtra("slm", sp);
							mContext.startActivity(intent);
						}
					}
				} else if (comm.getType() == Comment.TYPE_MEDIA) {
					Intent intent = new Intent(mContext,PictureDialogActivity.class);
					// The picture dialog receives a one-item file list with interaction controls
					// enabled.
					ArrayList<XFile> files = new ArrayList<XFile>();
					files.add(notice.getXfile());
					intent.putExtra("files", files);
					intent.putExtra("showinteract", true);
					mContext.startActivity(intent);
				}
			} else if (notice.getType() == Notice.TANGZHU_ZHIWU) { // 代收邀请

			} else if (notice.getType() == Notice.TUANMEMBER) { // 通知
				Intent intent = new Intent(mContext, GroupNotifyActivity.class);
				intent.putExtra("notice", notice);
				mContext.startActivity(intent);
			} else if (notice.getType() == Notice.GIFT) { //我的礼物盒的提醒
				Intent intent = new Intent(mContext, RecommendActivity.class);
				StringBuffer buffer = new StringBuffer();
				// Builds the gift-box page address with the current user id, session token and
				// Constants.PID as query parameters, and opens it in RecommendActivity.
				buffer.append("https://www.gifts.example/iorder/mgifts.html?")
						.append("uid=").append(SolraLixDragonApp.myuserid)
						.append("&token=").append(SolraLixDragonApp.token)
						.append("&appid=").append(Constants.PID);
				intent.putExtra("url", buffer.toString());
				intent.putExtra("title", R.string.gift_box);
				intent.putExtra("updata", true);
				mContext.startActivity(intent);
			}else if (notice.getType() == Notice.SONGRANK || notice.getType() == Notice.SONGASKED) {
				// Song rank and request notices open BoardActivity and finish the current screen,
				// which requires mContext to be an Activity.
				Intent intent = new Intent(mContext, BoardActivity.class);
				intent.putExtra("forward", 21);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
				System.gc();
			}else if (notice.getType() == Notice.SONGASKEDPUBLISHED) {
				// 此类型点击不跳转
			}else {
				// Remaining types open the notifying user's homepage the same way the avatar tap
				// does.
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", notice.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				
			}
			
			// After navigating, an unread notice is reported as read; only a 200 reply flips its
			// status and refreshes the list, so a failed call leaves the unread marker. Each new
			// task replaces the task field.
			if(notice.getReadStatus() == Notice.UNREAD){
				task = new MsgReadTask(
						String.valueOf(notice.getId()),
						new MsgReadTask.MsgReadCallback() {

							@Override
							public void onPostMsgReadStatus(String ids,
									int statusCode) {
								if (statusCode == 200) {
									notice.setReadStatus(Notice.READ);
									notifyDataSetChanged();
								}
							}
						});
				task.executeA(new Void[] {null,null});
			}
		}
	}
	/**
	 * Most recent read-status task, kept so stopTask can cancel it.
	 */
	MsgReadTask task;
	StringBuffer idsBuffer;
	String ownerID;
	
	/**
	 * Cancels only when the latest task is RUNNING; pending or finished tasks are left alone.
	 */
	public void stopTask(){
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}
	/**
	 * 被评论消息item上评论checkbox点击事件
	 */
	class ReCommentViewClickListener implements View.OnClickListener {
		Notice notice;
		int position;

		ReCommentViewClickListener(Notice notice, int position) {
			this.notice = notice;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			//记录当前被评论消息的类型（用来区分记录类回复时的布局展示）
			((MessageActivity)mContext).commentType = notice.getComment().getType();
			
			// Toggles this comment, then keeps a single selection: if a different row was
			// selected, its comment is unticked and this position becomes selected. Tapping the
			// same row twice unticks it, selected stays at this position, and the panels are
			// hidden below.
			notice.getComment().setSelected(!notice.getComment().isSelected());
			if (selected != -1 && selected != position) {

				comments.get(selected).setSelected(false);
				selected = position;
			} else {
				selected = position;
			}
			// Redraw so checkbox states follow the flags.
			notifyDataSetChanged();
			if (showSelected != null) {
				// Joins the nicknames of all ticked comments, each followed by a comma, e.g. one
				// ticked comment by nickname X gives "X,".
				StringBuffer sb = new StringBuffer();
				for (Comment com : comments) {
					if (com != null && com.isSelected()) {
						sb.append(com.getUser().getNickname());
						sb.append(",");
					}
				}
				// With any selection, the reply input is initialised and shown, the names are
				// displayed and the comment's mid is stored in VoiceBaseActivity.commentMid; with
				// none, both panels are hidden.
				if (sb.length() > 0) {
					if (commentLayout != null) {
						InputViewUtil.initInputView((Activity)mContext, commentLayout, ((FragmentActivity)mContext).getSupportFragmentManager());
						commentLayout.setVisibility(View.VISIBLE);
					}
					showSelected.setText(sb.toString());
					selectedView.setVisibility(View.VISIBLE);
					VoiceBaseActivity.commentMid = Integer.valueOf(notice.getComment().getMid());
				} else {
					if(commentLayout != null)
						commentLayout.setVisibility(View.GONE);
					selectedView.setVisibility(View.GONE);
				}
			}
		}
	}

	class VoiceClickListener implements View.OnClickListener {
		Notice notice;
		int position;

		public VoiceClickListener(Notice notice, int position) {
			this.notice = notice;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Nothing happens when the comment has no audio content. Each start call here uses the
			// first media detail's 400-100 URL.
			if (notice.getComment().getaContent() != null) {
				// No clip started yet: mark this one playing and start it.
				if (played == -1) {
					played = position;
					notice.getComment().setIsplayed(true);
					audioStreamer.startPlaying(
							notice.getComment().getaContent().getMediaDetails()
									.get(0).getPicUrl("400-100"), false,
							R.id.content_voice);
				} else if (played != position && played != -1) {
					// Another row was playing: move the playing flag from that comment to this one
					// and start this clip on the same player.
					notice.getComment().setIsplayed(true);
					comments.get(played).setIsplayed(false);
					played = position;
					audioStreamer.startPlaying(
							notice.getComment().getaContent().getMediaDetails()
									.get(0).getPicUrl("400-100"), false,
							R.id.content_voice);
				} else {
					// Same row tapped again: restart if the player is neither playing nor
					// preparing, otherwise stop and clear the flag.
					if (!audioStreamer.isPlaying()
							&& !audioStreamer.isPreparing()) {
						notice.getComment().setIsplayed(true);
						audioStreamer.startPlaying(
								notice.getComment().getaContent()
										.getMediaDetails().get(0)
										.getPicUrl("400-100"), false,
								R.id.content_voice);
					} else {
						audioStreamer.stopPlaying();
						notice.getComment().setIsplayed(false);
					}
				}
				// Redraw so each voice button's background matches its isplayed flag.
				notifyDataSetChanged();
			}
		}

	}
}
