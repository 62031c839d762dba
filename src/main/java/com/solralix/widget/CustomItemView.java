/*
 * Builds one item view as a vertical stack: an image area with overlaid badges and captions, a
 * title row, a user row with avatar and nickname, and a row of comment, reply and time counters.
 * The sized constructor creates each child view, nests them in contentView, and sizes and places
 * contentView through the shared field lp. Later calls such as setLpValue and setLpDir edit that
 * same lp and reapply it. Text setters turn raw numeric times into display strings through
 * TimeUtil. Getters hand out the child views so callers can fill or hide them.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.TimeUtil;

public class CustomItemView extends LinearLayout {
	
	/**
	 * Holds every row built by the sized constructor. It is then the only direct child and carries
	 * lp, so size and alignment changes go through it.
	 */
	private LinearLayout contentView;

	private TextView titleView;
	private  ImageView imageView;
	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	private  int index;
	private Context mContext;
	private FrameLayout imagelayout;
	private TextView musicTitle;
	private ImageView musicIcon;
	private ImageView musicImage;
	private TextView location;
	private TextView childViewCount;

	
	private TextView playTime;
	private TextView replyCount;
	private TextView replyTime;
	private ImageView replyTimeIcon;
	private ImageView videoIcon;
	private LinearLayout musicInnerLayout;
	private ImageView imageFrame;
	
	private LinearLayout userLayout;
	private TextView commentCount;
	/**
	 * Layout params of contentView, shared by the sized constructor, setLpValue, setLpDir,
	 * setRightMargin and setLeftMargin. Each edit takes effect only after
	 * contentView.setLayoutParams(lp), which those methods call. Stays null when the one-argument
	 * constructor is used.
	 */
	LayoutParams lp;
	
	
	private LinearLayout titleLayout;

	private ImageView userIcon;
	private TextView nickName;
	
	public TextView getCommentCount() {
		return commentCount;
	}
	/**
	 * Each setter of this kind only replaces the field. The view already in the layout stays
	 * attached, so later writes through the field, such as setReplyCount(String) after
	 * setReplyCount(TextView), reach the new view instead of the displayed one.
	 */
	public void setCommentCount(TextView commentCount) {
		this.commentCount = commentCount;
	}
	public TextView getPlayTime() {
		return playTime;
	}
	public void setPlayTime(TextView playTime) {
		this.playTime = playTime;
	}
	public TextView getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(TextView replyCount) {
		this.replyCount = replyCount;
	}
	public TextView getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(TextView replyTime) {
		this.replyTime = replyTime;
	}
	public ImageView getVideoIcon() {
		return videoIcon;
	}
	public void setVideoIcon(ImageView videoIcon) {
		this.videoIcon = videoIcon;
	}
	public TextView getLocation() {
		return location;
	}
	public void setLocation(TextView location) {
		this.location = location;
	}
	public TextView getChildViewCount() {
		return childViewCount;
	}
	public void setChildViewCount(TextView childViewCount) {
		this.childViewCount = childViewCount;
	}
	public ImageView getMusicImage() {
		return musicImage;
	}
	public void setMusicImage(ImageView musicImage) {
		this.musicImage = musicImage;
	}
	public LinearLayout getTitleLayout() {
		return titleLayout;
	}
	public void setTitleLayout(LinearLayout titleLayout) {
		this.titleLayout = titleLayout;
	}
	public ImageView getMusicIcon() {
		return musicIcon;
	}
	public void setMusicIcon(ImageView musicIcon) {
		this.musicIcon = musicIcon;
	}
	public TextView getMusicTitle() {
		return musicTitle;
	}
	public void setMusicTitle(TextView musicTitle) {
		this.musicTitle = musicTitle;
	}
	public FrameLayout getImagelayout() {
		return imagelayout;
	}
	public void setImagelayout(FrameLayout imagelayout) {
		this.imagelayout = imagelayout;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public TextView getTitleView() {
		return titleView;
	}
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	public ImageView getImageView() {
		return imageView;
	}
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	public LinearLayout getContentView() {
		return contentView;
	}
	public void setContentView(LinearLayout contentView) {
		this.contentView = contentView;
	}
	
	public LinearLayout getMusicInnerLayout() {
		return musicInnerLayout;
	}
	public void setMusicInnerLayout(LinearLayout musicInnerLayout) {
		this.musicInnerLayout = musicInnerLayout;
	}
	public ImageView getImageFrame() {
		return imageFrame;
	}
	public void setImageFrame(ImageView imageFrame) {
		this.imageFrame = imageFrame;
	}
	public LinearLayout getUserLayout() {
		return userLayout;
	}
	public ImageView getUserIcon() {
		return userIcon;
	}
	public TextView getNickName() {
		return nickName;
	}
	/**
	 * Minimal form: a full-width title above a full-width image. mContext, contentView and lp stay
	 * null, so the layout setters need the sized constructor. setImageSize also expects imageView
	 * inside a FrameLayout, which only the sized constructor builds.
	 */
	public CustomItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		titleView = new TextView(context);
		imageView = new ImageView(context);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Margin applied on screens wider than 480 by the sized constructor and setLpDir.
	 */
	public static final int RIGHT_TOP_MGRGIN = 10;
	public static final int ITEM_TOP_MARGIN = 15;
	public CustomItemView(Context context, int width, int height){
		super(context);
		// Must be set before the builder methods below, which create their views with mContext.
		this.mContext = context;
		setOrientation(VERTICAL);
		// titleView and imageView must exist before the builders run, because getImageLayout and
		// addTitleLayout insert these instances rather than creating their own.
		titleView = new TextView(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.LEFT);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TruncateAt.END);
		// contentView takes the caller's width and height.
		lp = new LayoutParams(width, height);
		// Only screens wider than 480 get right alignment with right and bottom margins of 10. For
		// example, at 720 the content hugs the right edge, while at 480 it keeps the default
		// placement with no margins.
		if(SolraLixDragonApp.screenwidth > 480){
			lp.gravity= Gravity.RIGHT;
			lp.rightMargin = RIGHT_TOP_MGRGIN;
			lp.bottomMargin = RIGHT_TOP_MGRGIN;
		}
		contentView = new LinearLayout(context);
		contentView.setOrientation(VERTICAL);
		// Add order is the visual order from top to bottom: image area, title, user, counters.
		contentView.addView(getImageLayout());
		contentView.addView(addTitleLayout());
		contentView.addView(addUserLayout());
		contentView.addView(getReplyLayout());
		addView(contentView, lp);	
	}
	
	/**
	 * FrameLayout draws children in the order they are added, so imageView is at the bottom and
	 * each later overlay is drawn over it. Adding imageView without params gives it
	 * FrameLayout.LayoutParams, which the cast in setImageSize relies on.
	 */
	private FrameLayout getImageLayout(){
		imagelayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.LEFT;
		imagelayout.setLayoutParams(fl);
		imagelayout.addView(imageView);	
		imageFrame = new ImageView(mContext);
		// imageFrame reuses fl, so it starts wrap-content and left-aligned, layered directly over
		// the picture.
		imagelayout.addView(imageFrame, fl);
		
		musicTitle = new TextView(mContext);
		musicTitle.setTextColor(Color.WHITE);
		musicTitle.setMaxLines(2);
		musicTitle.setMaxWidth(200);
		musicTitle.setPadding(2, 1, 1, 1);
		musicTitle.setEllipsize(TruncateAt.END);
		musicTitle.setTextSize(13f);
		musicImage = new ImageView(mContext);
		// This local lp shadows the field lp. It sizes musicImage as a square of
		// DEFAULT_MUSIC_ICON_SIZE with a left margin of 5, and it does not touch contentView.
		LayoutParams lp = new LayoutParams(SolraLixDragonApp.DEFAULT_MUSIC_ICON_SIZE,SolraLixDragonApp.DEFAULT_MUSIC_ICON_SIZE);
		lp.leftMargin = 5;
		musicImage.setImageResource(R.drawable.default_music_icon);
		musicImage.setScaleType(ScaleType.CENTER_CROP);
		
		
		// Places musicInnerLayout, with the music image left of its title, vertically centred at
		// an 18 inset from the left of the image area.
		FrameLayout.LayoutParams mTitleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitleLp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		mTitleLp.leftMargin = 18;
		mTitleLp.rightMargin = 10;
		
		musicInnerLayout = new LinearLayout(mContext);	
		musicInnerLayout.addView(musicImage, lp);
		musicInnerLayout.addView(musicTitle);
		imagelayout.addView(musicInnerLayout, mTitleLp);	

		musicIcon = new ImageView(mContext);
		musicIcon.setImageResource(R.drawable.music_icon);
		
		FrameLayout.LayoutParams mIconLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Top-left corner, using the same 18 left inset as musicInnerLayout so the two line up.
		mIconLp.gravity = Gravity.LEFT|Gravity.TOP;
		mIconLp.topMargin = 2;
		mIconLp.leftMargin = 18;
		imagelayout.addView(musicIcon, mIconLp);
		
		videoIcon = new ImageView(mContext);
		videoIcon.setImageResource(R.drawable.video_icon);		
		FrameLayout.LayoutParams vIconLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The video badge sits in the centre of the image area.
		vIconLp.gravity = Gravity.CENTER;
		imagelayout.addView(videoIcon, vIconLp);
		
		location =new TextView(mContext);
		location.setTextColor(Color.WHITE);
		location.setGravity(Gravity.CENTER);
		location.setPadding(10, 0, 10, 0);
		location.setTextSize(12);
		location.setBackgroundColor(Color.BLACK);
		// Setting alpha on the background drawable makes the black strip translucent at 100 of
		// 255. playTime below uses 150, which gives a darker strip.
		location.getBackground().setAlpha(100);
		FrameLayout.LayoutParams locIconLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		locIconLp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
		locIconLp.rightMargin = 15;
		imagelayout.addView(location, locIconLp);
		
		playTime =new TextView(mContext);
		playTime.setTextColor(Color.WHITE);
		playTime.setGravity(Gravity.CENTER);
		playTime.setPadding(10, 0, 10, 0);
		playTime.setTextSize(12);
		playTime.setBackgroundColor(Color.BLACK);
		playTime.getBackground().setAlpha(150);
		// playTime shares locIconLp with location, so both sit at the bottom-right corner with the
		// same right margin of 15. playTime, added later, is drawn on top.
		imagelayout.addView(playTime, locIconLp);
		
		return imagelayout;
	}
	
	/**
	 * Resizes only the picture, not the overlays or the frame. A view whose params are still null
	 * is left unchanged.
	 */
	public void setImageSize(int width,int height){
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)imageView.getLayoutParams();
		if(fl != null ){
			fl.width = width;
			fl.height = height;
			imageView.setLayoutParams(fl);
		}
	}
	
	/**
	 * Same as setImageSize, but for the frame overlay, which holds the fl params from
	 * getImageLayout.
	 */
	public void setImageFrameSize(int width,int height){
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)imageFrame.getLayoutParams();
		if(fl != null ){
			fl.width = width;
			fl.height = height;
			imageFrame.setLayoutParams(fl);
		}
	}
	
	
	/**
	 * Wraps titleView in its own row. Pads get larger insets (20 left, 10 top) than other devices
	 * (10, 5).
	 */
	private LinearLayout addTitleLayout(){
		titleLayout = new LinearLayout(mContext);
		ImageView titleIcon = new ImageView(mContext);
		titleIcon.setImageResource(R.drawable.title_icon);
		LinearLayout.LayoutParams tvlp;
		
		tvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
		if(SolraLixDragonApp.ispad){
			tvlp.leftMargin = 20;
			tvlp.topMargin = 10;
		}
		else{
		tvlp.leftMargin = 10;
		tvlp.topMargin = 5;
		}
		titleLayout.addView(titleView, tvlp);
		
		
		return titleLayout;
	}
	
	/**
	 * A fixed 30 by 30 avatar followed by the nickname. Both are vertically centred with 10 left
	 * and 5 top insets.
	 */
	private LinearLayout addUserLayout(){
		userLayout = new LinearLayout(mContext);
		userIcon = new ImageView(mContext);
		nickName = new TextView(mContext);
		LinearLayout.LayoutParams tvlp;
		LinearLayout.LayoutParams ttlp;
		
		tvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		tvlp.leftMargin = 10;
		tvlp.topMargin = 5;
		tvlp.gravity = Gravity.CENTER_VERTICAL;
		ttlp = new LinearLayout.LayoutParams(30,30);
		ttlp.leftMargin = 10;
		ttlp.topMargin = 5;
		ttlp.gravity = Gravity.CENTER_VERTICAL;
		nickName.setTextSize(12);
		userLayout.addView(userIcon, ttlp);
		userLayout.addView(nickName, tvlp);
		return userLayout;
	}
	
	
	/**
	 * Right-aligned row of three icon and text pairs: comment count, reply count, reply time.
	 * Icons use replyLp (right margin 2) and texts use replySeqLp (right margin 8), so each icon
	 * hugs its number while the pairs stay spaced apart. The comment and reply icons are locals,
	 * so only the time icon can be fetched later.
	 */
	private LinearLayout getReplyLayout(){
		LinearLayout replyLayout = new LinearLayout(mContext);
		replyLayout.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams replyLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		replyLp.rightMargin = 2;
		replyLp.gravity = Gravity.CENTER_VERTICAL;
		
		
		LinearLayout.LayoutParams replySeqLp =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		replySeqLp.rightMargin = 8;
		replySeqLp.gravity =Gravity.CENTER_VERTICAL;
		ImageView commentView = new ImageView(mContext);
		commentView.setImageResource(R.drawable.person_comment);
		
		commentCount = new TextView(mContext);
		commentCount.setTextColor(Color.GRAY);
		commentCount.setTextSize(10);
		commentCount.setSingleLine(true);
		ImageView replyView = new ImageView(mContext);
		replyView.setImageResource(R.drawable.comment_count_icon);
		replyCount = new TextView(mContext);
		replyCount.setTextColor(Color.GRAY);
		replyCount.setTextSize(10);
		replyCount.setSingleLine(true);
		
		replyTimeIcon = new ImageView(mContext);
		replyTimeIcon.setImageResource(R.drawable.time_icon);
		replyTime = new TextView(mContext);
		replyTime.setSingleLine(true);
		replyTime.setTextColor(Color.GRAY);
		replyTime.setTextSize(10);
		
		replyLayout.addView(commentView, replyLp);
		replyLayout.addView(commentCount,replySeqLp);
		replyLayout.addView(replyView, replyLp);
		replyLayout.addView(replyCount,replySeqLp);
		replyLayout.addView(replyTimeIcon, replyLp);
		replyLayout.addView(replyTime,replySeqLp);
		return replyLayout;
	}
	
	
	public ImageView getReplyTimeIcon() {
		return replyTimeIcon;
	}
	public void setReplyTimeIcon(ImageView replyTimeIcon) {
		this.replyTimeIcon = replyTimeIcon;
	}
	private void getSeqLineLayout(){
		ImageView lineView = new ImageView(mContext);
		lineView.setBackgroundColor(0xffe0e0e0);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,2);
		lp.width = SolraLixDragonApp.screenwidth/2 - 30;
		lp.height = 1;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = 10;
		contentView.addView(lineView, lp);
	}
	
	/**
	 * Resizes contentView by rewriting lp; the gravity and margins already in lp are kept.
	 */
	public void setLpValue(int width,int height){
		lp.height = height;
		lp.width = width;
		contentView.setLayoutParams(lp);
	}
	/**
	 * Acts only above 480 width, the same test as the constructor. dir 0 aligns right using the
	 * right margin, and any other value aligns left using the left margin. Only the chosen side's
	 * margin is written, so a margin set earlier on the other side stays in lp.
	 */
	public void setLpDir(int dir){
		if(SolraLixDragonApp.screenwidth > 480){
			if(dir == 0){
				lp.gravity = Gravity.RIGHT;
				lp.rightMargin = RIGHT_TOP_MGRGIN;
			}
			else{
				lp.gravity = Gravity.LEFT;
				lp.leftMargin = RIGHT_TOP_MGRGIN;
			}
			contentView.setLayoutParams(lp);
		}
	}

	/**
	 * Writes lp.topMargin, exactly as setLeftMargin does, then reapplies lp to contentView.
	 */
	public void setRightMargin(int topMartin){
		lp.topMargin = topMartin;
		contentView.setLayoutParams(lp);
	}
	public void setLeftMargin(int topMartin){
		lp.topMargin = topMartin;
		contentView.setLayoutParams(lp);
	}
	
	public void setTitleText(String content) {
		titleView.setText(content);
	}
	
	public void setImageSrc(int srcId) {
		imageView.setImageResource(srcId);
	}
	public void setImageBitmap(Bitmap bmp){
		imageView.setImageBitmap(bmp);
	}
	public void setReplyCount(String count){
		replyCount.setText(count);
	}
	/**
	 * Null or empty input shows an empty time. Any other string must parse as a long, or
	 * Long.parseLong throws NumberFormatException.
	 */
	public void setReplyTime(String timeStr){
		replyTime.setText(getFormatValue(timeStr));
	}
	/**
	 * Builds the caption from scratch: the place name if present, then two spaces and the
	 * formatted date when time is non-zero. For example, loc "Park" with time 0 gives "Park", and
	 * a null loc with a non-zero time gives two spaces followed by the date.
	 */
	public void setStarkerLocation(long time,String loc){
		location.setText("");
		if(loc != null && !loc.equals("")){
			location.setText(loc);
		}
		if(time != 0){
			location.setText(location.getText()+"  "+TimeUtil.timeStamp2Date(String.valueOf(time)));
		}
	}
	
	/**
	 * Returns empty for null or empty input; otherwise it returns TimeUtil.getBeforeTimeStr of the
	 * parsed long.
	 */
	private String getFormatValue(String timestr){
		String formatData = "";
		if(timestr != null && !timestr.equals("")){
			long rTime =Long.parseLong(timestr);
			formatData = TimeUtil.getBeforeTimeStr(rTime);
		}
		return formatData;
	}
	
	
	
}
