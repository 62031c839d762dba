/*
 * Binds a list of conversation entries to chat rows, drawing each one as an outgoing (right) or
 * incoming (left) bubble of text, voice, picture or sticker. getView reads only the first Letter
 * of each UserLetters entry and reuses rows through a Holder kept in the view tag. It shows a
 * timestamp whenever an entry starts a new three-minute slot. Voice bubbles share one
 * StreamingMediaPlayer and the played index, and call notifyDataSetChanged so each bubble's play
 * or pause background follows its isIsplayed flag. Long presses go through openContextMenu, which
 * records the pressed letter's id, content type and position in public fields before opening the
 * activity's context menu.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.StickerDetailActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.LoadGifThumbFromNet;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.gifview.GifViewThreads;
import com.solralix.widget.GIFView;

/**
 * Each row's side, content type and listeners are chosen afresh on every getView call, because
 * rows are recycled between entries.
 */
public class ChatAdapter extends BaseAdapter{


	/**
	 * Replaced wholesale by setLetters. Positions used by getView, played and letterChoose all
	 * index into this list.
	 */
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	Activity context;
	/**
	 * Taken from StreamingMediaPlayer.getInstance() in every constructor, so all voice bubbles
	 * here start and stop the same player.
	 */
	StreamingMediaPlayer audioStreamer;
	/**
	 * Filled in by openContextMenu with the id of the long-pressed letter and read back through
	 * getIds; letterType and letterChoose likewise get its content type and list position.
	 */
	public int ids;
	public int letterChoose;
	public int letterType;
	LayoutInflater inflater;
	/**
	 * Position of the entry whose audio was last started, or -1 before any has been. The code here
	 * never sets it back to -1, even after stopping playback.
	 */
	public int played = -1;
	private ImageFetcher fetcher;
	/**
	 * Compared case-insensitively with each sender's id to decide whether the admin badge is shown
	 * beside that sender's head image.
	 */
	String ftAdminId;

	GifViewThreads gifViewThreads = new GifViewThreads();

	/**
	 * When true, incoming rows show the sender's nickname above the bubble. Outgoing rows never
	 * show it.
	 */
	private boolean showOtherName;

	/**
	 * Leaves ftAdminId null, so no row ever shows the admin badge, and leaves showOtherName false.
	 */
	public ChatAdapter(Activity context, ImageFetcher fetcher){
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fetcher = fetcher;
	}

	/**
	 * No ImageFetcher is stored, so loadImage does nothing for adapters built this way. Head
	 * images, network pictures and sticker thumbnails stay unset, while local picture thumbnails
	 * are still drawn.
	 */
	public ChatAdapter(Activity context,String ftAdminId){
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ftAdminId=ftAdminId;
	}

	/**
	 * The only constructor that sets every option: admin badge id, nickname display and image
	 * loading.
	 */
	public ChatAdapter(Activity context,String ftAdminId,boolean showOtherName,ImageFetcher fetcher){
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ftAdminId=ftAdminId;
		this.showOtherName=showOtherName;
		this.fetcher = fetcher;
	}

	/**
	 * Only swaps the reference. The caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setLetters(ArrayList<UserLetters> letters) {
		this.letters = letters;
	}

	public ArrayList<UserLetters> getLetters() {
		return letters;
	}

	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public UserLetters getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final UserLetters letter = letters.get(position);
		Holder holder = null;
		if(convertView==null){
			// Inflated without a parent, so the chat_item root's layout parameters are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.chat_item, null);
			holder = new Holder();

			holder.leftHead = (ImageView)convertView.findViewById(R.id.opposite);
			holder.rightHead = (ImageView)convertView.findViewById(R.id.me_side);
			holder.leftWords = (TextView)convertView.findViewById(R.id.opposite_words);
			holder.rightWords = (TextView)convertView.findViewById(R.id.my_words);
			holder.leftVoice = (Button)convertView.findViewById(R.id.opposite_voice);
			holder.rightVoice = (Button)convertView.findViewById(R.id.my_voice);
			holder.rightBar = (ProgressBar)convertView.findViewById(R.id.my_uploading);
			holder.timeView = (TextView)convertView.findViewById(R.id.chat_time);
			holder.leftWordFail = (ImageView) convertView.findViewById(R.id.opposite_word_fail);
			holder.leftVoiceFail = (ImageView) convertView.findViewById(R.id.opposite_voice_fail);
			holder.rightVoiceFail = (ImageView) convertView.findViewById(R.id.my_voice_fail);
			holder.rightWordFail = (ImageView) convertView.findViewById(R.id.my_word_fail);
			holder.rightWordBar = (ProgressBar) convertView.findViewById(R.id.my_word_sending);
			holder.leftPic = (ImageView) convertView.findViewById(R.id.opposite_pic);
			holder.rightPic = (ImageView) convertView.findViewById(R.id.my_pic);

			holder.leftAdminView=(ImageView) convertView.findViewById(R.id.opposite_admin);
			holder.rightAdminView=(ImageView) convertView.findViewById(R.id.my_admin);

			holder.leftPicLayout=convertView.findViewById(R.id.opposite_pic_layout);
			holder.rightPicLayout=convertView.findViewById(R.id.my_pic_layout);

			holder.othernickname=(TextView)convertView.findViewById(R.id.other_nickname);


			holder.mygiftag = convertView.findViewById(R.id.my_gif_tag);
			holder.othergiftag = convertView.findViewById(R.id.opp_gif_tag);

			holder.leftGifImage = (ImageView) convertView.findViewById(R.id.opposite_gif_img);
			holder.leftGifView = (GIFView) convertView.findViewById(R.id.opposite_gif);
			holder.rightGifImage = (ImageView) convertView.findViewById(R.id.my_gif_img);
			holder.rightGifView = (GIFView) convertView.findViewById(R.id.my_gif);
			holder.leftGifLayout = convertView.findViewById(R.id.opposite_gif_layout);
			holder.rightGifLayout = convertView.findViewById(R.id.my_gif_layout);
			holder.leftBar = (ProgressBar) convertView.findViewById(R.id.opposite_uploading);

			// Caching the Holder means the findViewById lookups run once per inflated row, not
			// once per bind.
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// The gif tags and nickname are reset before branching because only some branches set
		// them. If an entry holds no letters, these three are the only widgets reset, and the rest
		// keep the recycled row's state.
		holder.mygiftag.setVisibility(View.GONE);
		holder.othergiftag.setVisibility(View.GONE);
		holder.othernickname.setVisibility(View.GONE);


		if(letter.getLetters().size()>0){//大于0
			if(position==0){//第一条
				// The first row always shows its time, because there is no previous entry to
				// compare with.
				holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
				holder.timeView.setVisibility(View.VISIBLE);
			}else{
				// show the time only when this item falls into a different 3-minute slot than the previous one
				if((Long.parseLong(letter.getLetters().get(0).getTime())/180000)!=(Long.parseLong(letters.get(position-1).getLetters().get(0).getTime())/180000)){
					// Slots are counted from the epoch, not from the previous message. For
					// example, times 1000000 and 1100000 ms give slots 5 and 6, so the time shows
					// even though the messages are only 100 s apart, while 900000 and 1079999 both
					// fall in slot 5 and the second hides its time.
					holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
					holder.timeView.setVisibility(View.VISIBLE);
				}else{
					holder.timeView.setVisibility(View.GONE);
				}
			}
			if(letter.getLetters().get(0).getMe()==1){//是我
				// The left head is made INVISIBLE rather than GONE, so it keeps its space and the
				// right bubble stays aligned.
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.leftWords.setVisibility(View.GONE);
				holder.leftVoice.setVisibility(View.GONE);
				holder.leftPicLayout.setVisibility(View.GONE);
				holder.leftAdminView.setVisibility(View.GONE);
				holder.leftGifLayout.setVisibility(View.GONE);

				holder.rightHead.setVisibility(View.VISIBLE);

				if(ftAdminId!=null&&ftAdminId.equalsIgnoreCase(letter.getInfo().getId())){
					holder.rightAdminView.setVisibility(View.VISIBLE);
				}else{
					holder.rightAdminView.setVisibility(View.GONE);
				}

				// fetcher is only set by the constructors that take an ImageFetcher. The
				// ftAdminId-only constructor leaves it null, and then no image is loaded here.
				loadImage(letter.getInfo().getHeadimage(), holder.rightHead);
				if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_TEXT){
					holder.rightBar.setVisibility(View.GONE);
					holder.rightVoice.setVisibility(View.GONE);
					holder.rightPicLayout.setVisibility(View.GONE);
					holder.rightWords.setVisibility(View.VISIBLE);
					holder.rightVoiceFail.setVisibility(View.GONE);
					holder.rightGifLayout.setVisibility(View.GONE);
					// Only text rows use rightWordFail and rightWordBar. Send states other than
					// success, fail and send leave both as the recycled row had them.
					switch (letter.getSendState()) {
					case UserLetters.STATE_SUCCESS:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case UserLetters.STATE_FAIL:
						holder.rightWordFail.setVisibility(View.VISIBLE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case UserLetters.STATE_SEND:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

					// ParseMsgUtil turns the raw content into styled spans, and the SPANNABLE
					// buffer type keeps those spans.
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(), context);
					holder.rightWords.setText(html, TextView.BufferType.SPANNABLE);
					// Every long press calls openContextMenu with the row's first Letter and
					// position, so the context menu handler can tell which message was pressed.
					holder.rightWords.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v,position);
							return true;
						}
					});
				}else{
					// For non-text outgoing rows only the fail icon follows the send state. The
					// progress shown instead is rightBar, which follows isUploaded below.
					switch (letter.getSendState()) {
					case UserLetters.STATE_SUCCESS:
						holder.rightVoiceFail.setVisibility(View.GONE);
						break;
					case UserLetters.STATE_FAIL:
						holder.rightVoiceFail.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					// An uploaded letter shows its final content. A letter not yet uploaded takes
					// the else branch, which keeps rightBar spinning and can only preview images.
					if(letter.getLetters().get(0).isUploaded()){
						holder.rightBar.setVisibility(View.GONE);
						if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_AUDIO){
							holder.rightVoice.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							// Shows the clip length from getTimes followed by a space and a
							// double-quote mark.
							holder.rightVoice.setText(letter.getLetters().get(0).getMediaEntity().getTimes()+" \"");



							holder.rightVoice.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v,position);
									return true;
								}
							});

							// The background shows the pause icon while the letter's isIsplayed
							// flag is set. The click handler changes that flag and then redraws.
							if(letter.getLetters().get(0).isIsplayed()){
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right_pause);
							}else{
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right);
							}
							holder.rightVoice.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// If nothing has been played yet, this row becomes played and
									// its audio starts from the first media detail's URL.
									if(played==-1){
										played = position;
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
									}else if(played!=position&&played!=-1){
										letter.getLetters().get(0).setIsplayed(true);
										letters.get(played).getLetters().get(0).setIsplayed(false);
										played = position;
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
									}else if(audioStreamer.isPlaying()||audioStreamer.isPreparing()){
										audioStreamer.stopPlaying();
										letter.getLetters().get(0).setIsplayed(false);
									}else{
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
									}
									// Redraws every row, so both the old and the new played rows
									// repaint their backgrounds from the updated flags.
									notifyDataSetChanged();
								}
							});
						}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_IMAGE){
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);

							holder.rightPic.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v,position);
									return true;
								}
							});
							// Any exception while reading the photo file or building the thumbnail
							// is swallowed, leaving rightPic with whatever image it held before.
							try{
								XFile picfile = letter.getLetters().get(0).getPhotoFile();
								String suffix = picfile.getSuffix();
								if(suffix.equalsIgnoreCase("gif")){
									holder.mygiftag.setVisibility(View.VISIBLE);
								}else{
									holder.mygiftag.setVisibility(View.GONE);
								}
								String imgurl = picfile.getPicUrl("300-550");
								// URLs starting with "http" go through the fetcher. Anything else
								// is treated as a local path and thumbnailed on this thread by
								// MediaUtils.
								if(imgurl.startsWith("http")){
									loadImage(imgurl, holder.rightPic);
								}else{
									Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightPic.setImageBitmap(bitmap);
								}
							}catch (Exception e) {
							}
							// Opens PictureDialogActivity on a one-item list holding this letter's
							// photo file, at index 0.
							holder.rightPic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<XFile> files = new ArrayList<XFile>();
									files.add(letter.getLetters().get(0).getPhotoFile());

									Intent intent = new Intent(context, PictureDialogActivity.class);
									intent.putExtra("files", files);
									intent.putExtra("index", 0);
									context.startActivity(intent);
								}
							});
						}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_STICKER){
							//gif
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightWords.setVisibility(View.GONE);
							// Stickers carry a MotionItem. Its picture suffix picks between an
							// animated GIFView and a static ImageView thumbnail.
							MotionItem item = letter.getLetters().get(0).getItem();
							if(item.getPicture().getSuffix().equalsIgnoreCase("gif")){
								holder.rightGifImage.setVisibility(View.GONE);
								// The GIF is loaded into rightGifView, with rightBar passed along,
								// and the listener handles taps on it. That listener checks VIP
								// first and has no free-item branch.
								LoadGifThumbFromNet.loadThumbFromNet(context, false, holder.rightGifView, null, item.getPicture(), holder.rightBar, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// VIP stickers open the detail screen flagged vip_sticker
										// only for users whose vip value is 0. A VIP user's tap
										// does nothing.
										if(Sticker.isItemVip(item.getAid())){
											if(SolraLixDragonApp.user.getVip()==0){
												Intent intent = new Intent(context,StickerDetailActivity.class);
												intent.putExtra("aid", item.getAid());
												intent.putExtra("vip_sticker", true);
												context.startActivity(intent);
											}
										}else if(!Sticker.isItemAvailable(item.getAid())){
											Intent intent = new Intent(context,StickerDetailActivity.class);
											intent.putExtra("aid", item.getAid());
											context.startActivity(intent);
										}
									}
								});

								holder.rightGifView.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v,position);
										return true;
									}
								});
							}else{
								// The GIFView is hidden and the ImageView shown, because a
								// recycled row may still show the other one.
								holder.rightGifImage.setVisibility(View.VISIBLE);
								holder.rightGifView.setVisibility(View.GONE);
								// Asks for the "300-0" size from getPicUrl. As with photos, a
								// non-http result is treated as a local file.
								String imgurl = item.getPicture().getPicUrl("300-0");
								if(imgurl.startsWith("http")){
									loadImage(imgurl, holder.rightGifImage);
								}else{
									Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightGifImage.setImageBitmap(bitmap);
								}

								holder.rightGifImage.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Free items open the large picture. VIP items send
										// non-VIP users to the detail screen. Other items open the
										// detail screen only when Sticker.isItemAvailable is
										// false, and otherwise nothing happens.
										if(Sticker.isItemFree(item.getAid())){
											item.gotoBigPic(context);
										}else if(Sticker.isItemVip(item.getAid())){
											if(SolraLixDragonApp.user.getVip()==0){
												Intent intent = new Intent(context,StickerDetailActivity.class);
												intent.putExtra("aid", item.getAid());
												intent.putExtra("vip_sticker", true);
												context.startActivity(intent);
											}
										}else if(!Sticker.isItemAvailable(item.getAid())){
											Intent intent = new Intent(context,StickerDetailActivity.class);
											intent.putExtra("aid", item.getAid());
											context.startActivity(intent);
										}
									}
								});

								holder.rightGifImage.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v,position);
										return true;
									}
								});
							}
						}
					}else{
						// While uploading, rightBar stays visible. Only image letters get a
						// preview here, and every other type hides voice, picture and sticker
						// views.
						holder.rightBar.setVisibility(View.VISIBLE);
						switch (letter.getLetters().get(0).getCtype()) {
						case Letter.CTYPE_IMAGE:
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);

							holder.rightPic.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v,position);
									return true;
								}
							});


							try {
								XFile picfile = 	letter.getLetters().get(0).getPhotoFile();
								String suffix = picfile.getSuffix();

								if(suffix.equalsIgnoreCase("gif")){
									holder.mygiftag.setVisibility(View.VISIBLE);
								}else{
									holder.mygiftag.setVisibility(View.GONE);
								}

								String imgurl = picfile.getPicUrl("300-550");
								if(imgurl.startsWith("http")){
									loadImage(imgurl, holder.rightPic);
								}else{
									Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightPic.setImageBitmap(bitmap);
								}

								// rightPic is made visible only after the thumbnail steps succeed.
								// If they throw, its previous visibility is kept.
								holder.rightPic.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}

							holder.rightPic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<XFile> files = new ArrayList<XFile>();
									files.add(letter.getLetters().get(0).getPhotoFile());

									Intent intent = new Intent(context, PictureDialogActivity.class);
									intent.putExtra("files", files);
									intent.putExtra("index", 0);
									context.startActivity(intent);
								}
							});
							// Repeats the visibility settings from the start of this case, so the
							// final state does not depend on what the try block reached.
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightGifLayout.setVisibility(View.GONE);
							break;
						default :
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							break;
						}
					}
					// Whatever branch ran above, a non-text outgoing row never shows the text
					// bubble or its send status.
					holder.rightWords.setVisibility(View.GONE);
					holder.rightWordFail.setVisibility(View.GONE);
					holder.rightWordBar.setVisibility(View.GONE);
				}
			}else{
				// The nickname goes through the same span conversion as message text, here with
				// the application object as context.
				if(showOtherName){
					holder.othernickname.setVisibility(View.VISIBLE);
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(), SolraLixDragonApp.app);
					holder.othernickname.setText(html, TextView.BufferType.SPANNABLE);
				}else{
					holder.othernickname.setVisibility(View.GONE);
				}
				
				
				// Hides every right-side widget, since the row may have been an outgoing one
				// before.
				holder.rightBar.setVisibility(View.GONE);
				holder.rightVoice.setVisibility(View.GONE);
				holder.rightWords.setVisibility(View.GONE);
				holder.rightGifLayout.setVisibility(View.GONE);
				holder.rightPicLayout.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.rightAdminView.setVisibility(View.GONE);

				if(ftAdminId!=null&&ftAdminId.equalsIgnoreCase(letter.getInfo().getId())){
					holder.leftAdminView.setVisibility(View.VISIBLE);
				}else{
					holder.leftAdminView.setVisibility(View.GONE);
				}

				holder.leftHead.setVisibility(View.VISIBLE);
				// Head images, and below also picture and sticker URLs, load through the fetcher
				// with no local-file fallback.
				loadImage(letter.getInfo().getHeadimage(), holder.leftHead);
				if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_TEXT){
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.VISIBLE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(), context);
					holder.leftWords.setText(html, TextView.BufferType.SPANNABLE);
					holder.leftWords.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v,position);
							return true;
						}
					});
				}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_STICKER){
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.VISIBLE);
					MotionItem item = letter.getLetters().get(0).getItem();
					// Incoming stickers follow the same GIF or static split as outgoing ones, but
					// use leftBar and the left views.
					if(item.getPicture().getSuffix().equalsIgnoreCase("gif")){
						holder.leftGifImage.setVisibility(View.GONE);

						LoadGifThumbFromNet.loadThumbFromNet(context, false, holder.leftGifView, null, item.getPicture(), holder.leftBar, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Unlike the outgoing GIF listener, this one opens the large
								// picture for free items first.
								if(Sticker.isItemFree(item.getAid())){
									item.gotoBigPic(context);
								}else if(Sticker.isItemVip(item.getAid())){
									if(SolraLixDragonApp.user.getVip()==0){
										Intent intent = new Intent(context,StickerDetailActivity.class);
										intent.putExtra("aid", item.getAid());
										intent.putExtra("vip_sticker", true);
										context.startActivity(intent);
									}
								}else if(!Sticker.isItemAvailable(item.getAid())){
									Intent intent = new Intent(context,StickerDetailActivity.class);
									intent.putExtra("aid", item.getAid());
									context.startActivity(intent);
								}
							}
						});

						holder.leftGifView.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v,position);
								return true;
							}
						});
					}else{
						holder.leftGifView.setVisibility(View.GONE);
						holder.leftGifImage.setVisibility(View.VISIBLE);
						// Static sticker thumbnails on the left also use the "300-0" size.
						loadImage(item.getPicture().getPicUrl("300-0"), holder.leftGifImage);

						holder.leftGifImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(Sticker.isItemFree(item.getAid())){
									item.gotoBigPic(context);
								}else if(Sticker.isItemVip(item.getAid())){
									if(SolraLixDragonApp.user.getVip()==0){
										Intent intent = new Intent(context,StickerDetailActivity.class);
										intent.putExtra("aid", item.getAid());
										intent.putExtra("vip_sticker", true);
										context.startActivity(intent);
									}
								}else if(!Sticker.isItemAvailable(item.getAid())){
									Intent intent = new Intent(context,StickerDetailActivity.class);
									intent.putExtra("aid", item.getAid());
									context.startActivity(intent);
								}
							}
						});

						holder.leftGifImage.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v,position);
								return true;
							}
						});
					}
				}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_IMAGE){
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);

					holder.leftPic.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v,position);
							return true;
						}
					});
					// Throwable is caught here, not only Exception, so errors as well as
					// exceptions are swallowed and the picture is left as it was.
					try{
						XFile picfile = letter.getLetters().get(0).getPhotoFile();
						String suffix = picfile.getSuffix();
						if(suffix.equalsIgnoreCase("gif")){
							holder.othergiftag.setVisibility(View.VISIBLE);
						}else{
							holder.othergiftag.setVisibility(View.GONE);
						}
						loadImage(picfile.getPicUrl("300-550"), holder.leftPic);
					}catch (Throwable e) {
					}

					holder.leftPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ArrayList<XFile> files = new ArrayList<XFile>();
							files.add(letter.getLetters().get(0).getPhotoFile());

							Intent intent = new Intent(context, PictureDialogActivity.class);
							intent.putExtra("files", files);
							intent.putExtra("index", 0);
							context.startActivity(intent);
						}
					});
				}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_AUDIO){
					holder.leftVoice.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);
					holder.leftVoice.setText(letter.getLetters().get(0).getMediaEntity().getTimes()+" \"");
					// Same isIsplayed flag and played index as the outgoing voice handler, so
					// incoming and outgoing clips share one playback slot.
					if(letter.getLetters().get(0).isIsplayed()){
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left_pause);
					}else{
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left);
					}
					holder.leftVoice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Same four cases as the outgoing voice click: first play, switch
							// rows, stop, or restart.
							if(played==-1){
								played = position;
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
							}else if(played!=position&&played!=-1){
								letter.getLetters().get(0).setIsplayed(true);
								letters.get(played).getLetters().get(0).setIsplayed(false);
								played = position;
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
							}else if(audioStreamer.isPlaying()||audioStreamer.isPreparing()){
								audioStreamer.stopPlaying();
								letter.getLetters().get(0).setIsplayed(false);
							}else{
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300"), false,R.id.content_voice);
							}
							notifyDataSetChanged();
						}
					});
					holder.leftVoice.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v,position);
							return true;
						}
					});
				}
			}


			// Both head listeners are set on every non-empty row. Only the visible head can be
			// tapped, and either one opens the profile of the entry's sender.
			holder.leftHead.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// StubActivity receives the sender's id as "guid" in a nested bundle, together
					// with the fragment class to host. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
					// instance in the task and clears the activities above it.
					Intent intent = new Intent(context, StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", letter.getInfo().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});
			holder.rightHead.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", letter.getInfo().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});
		}

		// Runs for every row, including entries with no letters, and styles the nickname by the
		// sender's vip value even when the nickname is hidden.
		WidgetUtils.setVipRedFont(holder.othernickname, letter.getInfo().getVip());
		return convertView;
	}

	/**
	 * View holder that caches every widget of chat_item, so a recycled row can be rebound without
	 * searching the view tree again.
	 */
	class Holder{
		TextView timeView;
		ImageView leftHead;
		ImageView rightHead;
		TextView leftWords;
		TextView rightWords;
		Button leftVoice;
		Button rightVoice;
		ProgressBar rightBar;
		ProgressBar rightWordBar;
		ProgressBar leftBar;
		ImageView leftWordFail;
		ImageView leftVoiceFail;
		ImageView rightVoiceFail;
		ImageView rightWordFail;
		ImageView leftPic;
		ImageView rightPic;

		ImageView leftAdminView;
		ImageView rightAdminView;
		TextView othernickname;

		View leftPicLayout;
		View rightPicLayout;

		View mygiftag;
		View othergiftag;

		GIFView leftGifView;
		ImageView leftGifImage;
		GIFView rightGifView;
		ImageView rightGifImage;
		View leftGifLayout;
		View rightGifLayout;
	}

	/**
	 * Calls destory on gifViewThreads. The field is created together with the adapter, so the null
	 * check only matters if it is cleared later.
	 */
	public void destory(){
		if(gifViewThreads!=null){
			gifViewThreads.destory();
		}
	}

	/**
	 * Does nothing without a fetcher, which is the case for adapters made with the ftAdminId-only
	 * constructor.
	 */
	private void loadImage(String url, ImageView view){
		if(fetcher!=null){
			fetcher.loadImage(url, view);
		}
	}
	
	public int getIds() {
		return ids;
	}
	public void setIds(int ids) {
		this.ids = ids;
	}

	public int getLetterType() {
		return letterType;
	}

	public void setLetterType(int letterType) {
		this.letterType = letterType;
	}

	public int getLetterChoose() {
		return letterChoose;
	}

	public void setLetterChoose(int letterChoose) {
		this.letterChoose = letterChoose;
	}

	/**
	 * The id, content type and position are stored before the menu opens, so the activity's menu
	 * handling can read them through the getters.
	 */
	public void openContextMenu(Letter letter,View v,int position){
		ids = letter.getId();
		letterType = letter.getCtype();
		letterChoose = position;
		// The view is registered only for the length of this call, so the context menu opens just
		// from this long press and the view does not keep a menu registration.
		context.registerForContextMenu(v);
		context.openContextMenu(v);
		context.unregisterForContextMenu(v);
	}
}
