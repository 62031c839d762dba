/*
 * Shows one star trip entry and lets the user send it gifts and set an alarm for it. The launching
 * intent supplies a StarPoint, which seeds the inherited starPoint field. A background task then
 * fetches the full entry and fills the header views: author, title, date, HTML content and picture
 * strip. That task also replaces starPoint with the fetched copy, which later clicks and requests
 * read. Unless the international flag is set, the received gifts load into a one-row grid and up
 * to nine gift sender avatars are listed. Each resume rebuilds the alarm button from the local
 * database.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.adapter.ContentPicAdapter;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.AlarmEntity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Props;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.GetPropsListTask;
import com.solralix.gd.http.task.GetSenderTask;
import com.solralix.gd.utils.AdUtils;
import com.solralix.gd.utils.AlarmUtils;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.HorizontalListView;
import com.solralix.widget.SNSView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StarTripContentActivity extends BaseContentActivity{



	ImageView changeTitle;

	/**
	 * Made non-focusable in initHeadView, so this EditText only displays the emoji-converted
	 * title.
	 */
	EditText title;

	private TextView authorName, time;

	private ImageView authorImage;

	private View authorView;

	private HorizontalListView hListView;

	private GridView receivedGridView;

	private LinearLayout senderList;

	/**
	 * Read from the "verify" intent extra, defaulting to false. It picks menu mode 3 instead of 1.
	 */
	private boolean verify;

	private View addAlarm;

	private GetPropsListTask receivedListTask;

	private GetSenderTask getSendersTask;

	/**
	 * Star trip type taken from the previous starPoint when detail arrives, then used as the
	 * alarm's event type.
	 */
	private int fptype;

	GiftAdapter giftAdapter;

	private View sendGift, contentShare;

	/**
	 * Built on the first logged-in tap of the send-gift button and reused for later taps.
	 */
	private PropsStub psStub;


	/**
	 * Backing list shared by ContentPicAdapter and the photo click listener. It is cleared and
	 * refilled in place, so both keep seeing the same instance.
	 */
	private ArrayList<XFile> pics = new ArrayList<XFile>();

	private ContentPicAdapter adapter;

	boolean[] pause = {false};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; requesting them afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		
		// The "slm" extra must hold a StarPoint. Its id drives the detail, gift and sender
		// requests, and its date drives the alarm button until the fetched copy replaces it.
		starPoint = (StarPoint)getIntent().getSerializableExtra("slm");
		verify = getIntent().getBooleanExtra("verify", false);

		setContentView(R.layout.star_trip_content);
		header = findViewById(R.id.header_layout);
		initHeadView();
		initMenuView(verify?3:1);
		
		new NewsReadTask(this).executeA(null,null);

		FontSizeUtil.setFontSize((TextView) findViewById(R.id.content_title),20, 25);
		
		contentShare = findViewById(R.id.share_content);
		contentShare.setVisibility(View.VISIBLE);
		contentShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShare(v);
			}
		});

	}

	getStarInitTask initTask;


	/**
	 * Shows a waiting dialog, fetches detail off the UI thread, then dismisses the dialog and
	 * fills the views on the UI thread. A null result leaves every view unchanged.
	 */
	public class getStarInitTask extends com.solralix.gd.http.AsyncTask<Void, StarPoint, StarPoint>{
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = DialogMag.buildDialog2(StarTripContentActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}

		@Override
		protected StarPoint doInBackground(Void... params) {
			return getStarPoint();
		}

		@Override
		protected void onPostExecute(StarPoint result) {
			super.onPostExecute(result);
			dialog.dismiss();
			updateUI(result);
		};

		private void updateUI(final StarPoint result){
			if (null!=result) {
				WidgetUtils.setEmojiText(authorName, result.getUser().getNickname());
				// Avatar loading errors are swallowed, so the remaining fields still get filled.
				try {
					Picasso.with(SolraLixDragonApp.app).load(result.getUser().getHeadimage()).transform(new Transformation() {

						@Override
						public String key() {
							return "";
						}

						@Override
						public Bitmap transform(Bitmap arg0) {
							Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);

							if (arg0!=null) {
								arg0.recycle();
							}
							return bmp;
						}
					}).into(authorImage);
				} catch (Exception e) {
				}
				// The listener captures this result, so tapping the author opens the homepage for
				// this fetch's user id.
				authorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StarTripContentActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", result.getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);

						startActivity(intent);
					}
				});

				// The type is read from the current starPoint before it is overwritten by result.
				// On the first load it comes from the intent copy.
				fptype = starPoint.getStarTripType();
				starPoint = result;
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd");
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(Utils.changeText(SolraLixDragonApp.debug, result.getId(), result.getTitle()),StarTripContentActivity.this);
				title.setText(html,TextView.BufferType.SPANNABLE);
				title.setHint(R.string.photo_title);
				newsContent.setText(Html.fromHtml(result.getContent()));
				newsContent.setMovementMethod(LinkMovementMethod.getInstance());

				// spDate is a string of epoch milliseconds. Long.parseLong throws on a non-numeric
				// value, and the result is shown as yyyy-MM-dd.
				time.setText(format.format(new Date(Long.parseLong(result
						.getSpDate()))));

				// DataCarryer's static fields are written only for non-empty lists. An empty or
				// null list keeps whatever an earlier screen stored there.
				if ((null != result.getVideos()
						&& result.getVideos().size() > 0)
						|| (null != result.getPhotos() && result
						.getPhotos().size() > 0)) {
					if (null != result.getVideos()
							&& result.getVideos().size() > 0) {
						DataCarryer.videoSize = result
								.getVideos().size();
					}
					if (null != result.getPhotos()
							&& result.getPhotos().size() > 0) {
						DataCarryer.picFiles = result
								.getPhotos();
					}
				}

				// The picture strip is set GONE when no pictures exist. This method never sets it
				// back to VISIBLE.
				pics.clear();
				pics.addAll(StarPoint.getAllPictures(result));
				if (pics.size() == 0) {
					hListView.setVisibility(View.GONE);
				} 
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Returns null when the request yields no JSON or the status is not 200. Otherwise it
		 * fills a new StarPoint from the "attachment" object.
		 */
		StarPoint getStarPoint() {
			StarPoint starPoint = null;

			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.GETSPD;
			// The id comes from the activity's starPoint, not from this method's local variable of
			// the same name.
			paras.put("spid", "" + StarTripContentActivity.this.starPoint.getId());
			paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300,400-100,300-250");
			// Tablets send an extra imagetype parameter and a different vmtfs order.
			if (SolraLixDragonApp.ispad) {
				paras.put("vmtfs", "200-100," + "300-250," + "200-102,"
						+ "300-150");
				paras.put("imagetype", "100");
			} else {
				paras.put("vmtfs", "200-100,300-250,300-150,200-102");
			}

			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), true, false);
			if (null != json) {

				int statusNum = json.optInt("status");
				if (statusNum == 200) {
					json = json.optJSONObject("attachment");
					starPoint = new StarPoint();
					starPoint.fillThis(json);
				}

			}

			return starPoint;
		}
	}


	/**
	 * Keeps only props whose numberValue is above zero. The received-gift layout is shown once any
	 * remain and is never hidden here. setGridView runs before notifyDataSetChanged so the column
	 * count matches the new list.
	 */
	private void getGifts(){
		receivedListTask = new GetPropsListTask(new GetPropsListTask.GetPropsListListener() {

			@Override
			public void onPostProps(int total, List<Props> receivedProps) {
				// ArrayList here is the app's own entity class imported above, not
				// java.util.ArrayList.
				List<Props> temp = new ArrayList<Props>();
				for (Props p : receivedProps) {
					if (p.getNumberValue()>0) {
						temp.add(p);
					}
				}
				if (temp.size()>0) {
					header.findViewById(R.id.received_gift_layout).setVisibility(View.VISIBLE);
				}
				StarTripContentActivity.this.receivedProps.clear();
				StarTripContentActivity.this.receivedProps.addAll(temp);
				setGridView();
				giftAdapter.notifyDataSetChanged();


			}

			@Override
			public void onError() {

			}
		}, getGiftsUrl());

		receivedListTask.executeA(null, null);
	}

	/**
	 * Builds the received-gift URL from the signed-in user id and token and the entry id. tt and
	 * space are fixed values.
	 */
	private String getGiftsUrl(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixDragonApp.myuserid);
		params.put("token", SolraLixDragonApp.token);
		params.put("tid", starPoint.getId());
		params.put("tt", String.valueOf(58));
		params.put("space", "10");
		return ServerStub.buildURL(params, Constants.GIFT_REVEIVED_LIST_URL);
	}

	/**
	 * Fetches senders starting at 0 for this entry and hands both the list and the server total to
	 * showSenders.
	 */
	private void getSenders() {
		getSendersTask = new GetSenderTask(0, starPoint.getId(), new GetSenderTask.GetSenderListener() {
			@Override
			public void onPostsenders(int total, List<UserInfo> senders) {
				showSenders(senders, total);
			}

			@Override
			public void onError() {

			}
		});
		getSendersTask.executeA(null, null);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 *  初始化头文件布局
	 */
	private void initHeadView() {
		authorName = (TextView) header.findViewById(R.id.author_name);
		authorImage = (ImageView) header.findViewById(R.id.author_image);
		authorView = header.findViewById(R.id.publisher_layout);
		hListView = (HorizontalListView)header.findViewById(R.id.pic_pager_layout);
		title = (EditText) header.findViewById(R.id.news_title);
		// The title stays read-only even though it is an EditText.
		title.setFocusable(false);
		changeTitle = (ImageView) header.findViewById(R.id.change_title);
		time = (TextView) header.findViewById(R.id.time);
		this.newsContent = (TextView) header.findViewById(R.id.news_content);
		header.findViewById(R.id.too_button).setVisibility(View.GONE);
		header.findViewById(R.id.visitor_layout).setVisibility(View.GONE);
		header.findViewById(R.id.received_gift_layout).setVisibility(View.GONE);;
		FontSizeUtil.setFontSize(title,20, 25);
		FontSizeUtil.setFontSize(time,10, 15);

		// Scales the layout height in place. For example, 100 px with auto_fit_scale 1.5 becomes
		// 150 px.
		hListView.getLayoutParams().height = (int)(hListView.getLayoutParams().height*SolraLixDragonApp.auto_fit_scale);
		adapter = new ContentPicAdapter(pics, hListView);
		hListView.setAdapter(adapter);
		// The listener receives starPoint as it is now, which is the intent copy, because initTask
		// only starts further down.
		hListView.setOnItemClickListener(new DetailPhotoOnClickListener(this,pics,starPoint));

		// The context menu is registered just for the openContextMenu call, so it opens only
		// through this long press.
		this.newsContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				registerForContextMenu(v);

				openContextMenu(v);

				unregisterForContextMenu(v);

				return true;
			}
		});
		// Detail loading starts here, and its result reaches updateUI on the UI thread after
		// initHeadView has finished.
		initTask = new getStarInitTask();
		initTask.executeA(null,null);

		receivedGridView=(GridView) header.findViewById(R.id.received_gift_view);
		giftAdapter = new GiftAdapter();
		receivedGridView.setAdapter(giftAdapter);

		senderList=(LinearLayout) header.findViewById(R.id.sender_list);
		sendGift=findViewById(R.id.want_send);

		// The international build hides the gift button and skips both gift and sender loading.
		if (SolraLixDragonApp.internationalVersion) {
			sendGift.setVisibility(View.GONE);
		} else {
			getGifts();
			getSenders();
		}

		sendGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The inner listener is passed to LoginHelper.login. Once the props panel reports
				// onUpdate, it hides the panel and reloads gifts and senders.
				LoginHelper.login(StarTripContentActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (psStub==null) {
							psStub=new PropsStub(StarTripContentActivity.this, findViewById(R.id.star_trip_props_view), starPoint, new PropsStub.UpdateUIListener() {
								
								@Override
								public void onUpdate() {
									findViewById(R.id.star_trip_props_view).setVisibility(View.GONE);
									getGifts();
									getSenders();
								}
							});
						}
						psStub.getProps();
					}
				});
			}
		});
		
		AdUtils.showAd((LinearLayout)header.findViewById(R.id.ad_layout), this, SolraLixDragonApp.pushAds);

	}



	@Override
	protected void onResume() {
		super.onResume();
		updateAlarmStatus();
	}

	/**
	 * Runs on each resume and after an alarm is added. For an entry whose date has passed, the
	 * button is hidden. Otherwise the label reflects whether an alarm exists for this entry id,
	 * and the click listener is rebound.
	 */
	private void updateAlarmStatus() {
		addAlarm=findViewById(R.id.add_alarm);
		long current=System.currentTimeMillis();
		// Compares now with spDate, both in epoch milliseconds. It parses the same string format
		// updateUI uses.
		if (current>Long.parseLong(starPoint.getSpDate())){
			addAlarm.setVisibility(View.GONE);
		}else{
			TextView alarmTextView = (TextView) findViewById(R.id.add_alarm_text);
			// Captured as final at binding time. The label changes only when this method runs
			// again and rebinds with a fresh lookup.
			final AlarmEntity existingAlarm=AppDB.getInstance().findAlarmByAction(starPoint.getId());
			if(existingAlarm!=null){
				alarmTextView.setText(R.string.has_add_alarm);
			}else{
				alarmTextView.setText(R.string.add_alarm);
			}
			addAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An existing alarm opens the editor directly. Otherwise a new alarm is
					// scheduled and stored, the button is refreshed to the "added" label, and then
					// the editor opens on the new entity.
					if(existingAlarm!=null){
						Intent intent = new Intent(StarTripContentActivity.this, AlarmAddActivity.class);
						intent.putExtra("alarm_entity", existingAlarm);
						intent.putExtra("editor", true);
						startActivity(intent);
					}else{
						AlarmEntity entity = new AlarmEntity();
						entity.setAlarmAction(starPoint.getId());
						entity.setAlarmType(0);
						// TimeUtil derives the default trigger time from the entry's date and a
						// 10:00:00 time of day.
						entity.setDate(TimeUtil.getAlarmDefalutTime(Long.parseLong(starPoint.getSpDate()), "10:00:00"));
						entity.setDelay(0L);
						entity.setEventType(fptype);
						entity.setSwitcher(1);
						entity.setTitle(starPoint.getTitle());
						entity.setUid(SolraLixDragonApp.user.getId());
						entity.setRingName("Default");
						entity.setRingPath("");
						AlarmUtils.setAlarm(SolraLixDragonApp.app, entity);
						AppDB.getInstance().addAlarm(entity);
						updateAlarmStatus();
						Intent intent = new Intent(StarTripContentActivity.this, AlarmAddActivity.class);
						intent.putExtra("alarm_entity", entity);
						intent.putExtra("editor", true);
						startActivity(intent);
					}
				}
			});
		}
	}


	@Override
	public  void refresh(){
		initTask = new getStarInitTask();
		initTask.executeA(null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the shared SNS single sign-on handler when one exists, completing
		// an authorization begun from sharing.
		if (SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class Holder{
		ImageView receivedGiftIcon;
		TextView receivedItemCount;
	}

	/**
	 * Sizes the grid as a single row with one column per gift, each a fifth of the screen. For
	 * example, with a screen width of 480 and 3 gifts, allWidth is 288, which is raised to 480;
	 * itemWidth is 91 and there are 3 columns. With 8 gifts, allWidth becomes 768, wider than the
	 * screen.
	 */
	private void setGridView(){
		int allWidth=(int) (SolraLixDragonApp.screenwidth/5.0f*receivedProps.size());
		int itemWidth=(int) (SolraLixDragonApp.screenwidth/5.0f-5.0f);
		if(allWidth<SolraLixDragonApp.screenwidth)allWidth=SolraLixDragonApp.screenwidth;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin=0;
		params.topMargin=5;
		params.leftMargin=20;
		receivedGridView.setLayoutParams(params); // 设置GridView布局参数,横向布局的关键
		receivedGridView.setColumnWidth(itemWidth); // 设置列表项宽
		receivedGridView.setHorizontalSpacing(5); // 设置列表项水平间距
		receivedGridView.setVerticalSpacing(0);
		receivedGridView.setStretchMode(GridView.NO_STRETCH);
		receivedGridView.setNumColumns(receivedProps.size()); 
	}



	private List<Props> receivedProps = new ArrayList<Props>();

	/**
	 * Rebuilds the sender row from scratch. The first eight cells show avatars, and the ninth cell
	 * either shows the ninth sender or a "more" bubble with the remaining count.
	 */
	private void showSenders(final List<UserInfo> senders,final int senderCount) {
		senderList.removeAllViews();
		header.findViewById(R.id.giftsender_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StarTripContentActivity.this, UserListAcitvity.class);
				intent.putExtra("from", "gift_sender_tops");
				intent.putExtra("sid",starPoint.getId());
				startActivity(intent);
			}
		});

		LayoutInflater mInflater = LayoutInflater.from(this);
		// The cap of nine cells and the break below both stop the loop after index 8.
		for (int i = 0; i < 9&&i<senders.size(); i++) {
			final int position=i;
			View view = mInflater.inflate(R.layout.vistor_g_item, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.vistor_img);
			final TextView count = (TextView) view
					.findViewById(R.id.more_visitor_count);
			TextView flowerCount = (TextView) view
					.findViewById(R.id.flower_count);
			RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
					0, 0);
			// Width grows with the screen. At 480 px it is 480/12 + 10 = 50 px, with a 10 px left
			// margin.
			vlp.width = SolraLixDragonApp.screenwidth / 12
					+ (int) (10 * (SolraLixDragonApp.screenwidth / 480.0));
			vlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			vlp.topMargin = 10;
			vlp.bottomMargin = 10;
			vlp.leftMargin = (int) (10 * (SolraLixDragonApp.screenwidth / 480.0));
			count.setVisibility(View.GONE);

			imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth / 12;
			imageView.getLayoutParams().height = SolraLixDragonApp.screenwidth / 12;
			flowerCount.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When more than nine senders exist, the ninth cell opens the full sender
					// list. Every other cell opens that sender's homepage.
					if(position==8&&senderCount>9){
						Intent intent = new Intent(StarTripContentActivity.this, UserListAcitvity.class);
						intent.putExtra("from", "gift_sender_tops");
						intent.putExtra("sid",starPoint.getId());
						startActivity(intent);
					}else{

						Intent intent = new Intent(StarTripContentActivity.this, StubActivity.class);
						Bundle bundle=new Bundle();

						bundle.putString("guid", senders.get(position).getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
					}
				}
			});
			senderList.addView(view,vlp);
			if(i!=8){
				try {
					Picasso.with(SolraLixDragonApp.app).load(senders.get(i).getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {

						@Override
						public String key() {
							return "";
						}

						@Override
						public Bitmap transform(Bitmap arg0) {
							Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
							if (arg0!=null) {
								arg0.recycle();
							}
							return bmp;
						}
					}).into(imageView);
				} catch (Exception e) {
				}
			}else{
				// Exactly nine senders means the ninth cell shows a normal avatar.
				if(senderCount==9){
					Picasso.with(SolraLixDragonApp.app).load(senders.get(i).getHeadimage()).placeholder(R.drawable.default_vis).into(imageView);
					count.setVisibility(View.GONE);
				}else{
					// The bubble shows senderCount minus 8, and the over-999 check caps it. For
					// example, 20 senders shows 12, while 1200 senders gives 1192 and shows
					// "999+".
					if(senderCount-8>=9){
						count.setText(String.valueOf(senderCount-8));
						count.setBackgroundResource(R.drawable.new_bubble);
					}
					if(senderCount-8 > 999){
						count.setBackgroundResource(R.drawable.new_bubble);
						count.setText("999+");
					}
					if(senderCount-8<9){
						count.setText(String.valueOf(senderCount-8));
						count.setBackgroundResource(R.drawable.new_bubble);
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageView.setImageResource(R.drawable.news_more_icon);
					count.setVisibility(View.VISIBLE);
				}

				break;
			}
		}

	}

	/**
	 * getItem returns the position rather than the Props object. getView reads receivedProps
	 * directly.
	 */
	class GiftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receivedProps.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses cells through the Holder tag. Each icon is a fifth of the screen wide and
		 * screenwidth/5.2 tall. Tapping a gift opens the sender list filtered by that gift's type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				holder=new Holder();
				convertView = (LayoutInflater.from(SolraLixDragonApp.app).inflate(
						R.layout.received_gift_item, null));
				holder.receivedGiftIcon=(ImageView) convertView.findViewById(R.id.gift_icon);
				holder.receivedItemCount=(TextView) convertView.findViewById(R.id.gift_count);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			final Props gift=receivedProps.get(position);
			holder.receivedItemCount.setText(String.valueOf(gift.getNumberValue()));
			holder.receivedGiftIcon.getLayoutParams().width=SolraLixDragonApp.screenwidth/5;
			holder.receivedGiftIcon.getLayoutParams().height=(int) (SolraLixDragonApp.screenwidth/5.2);
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(gift.getIcon())).placeholder(R.drawable.loading_motion).into(holder.receivedGiftIcon);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StarTripContentActivity.this, UserListAcitvity.class);
					intent.putExtra("from", "gift_sender_tops");
					intent.putExtra("sid",starPoint.getId());
					intent.putExtra("xptype",gift.getType());
					startActivity(intent);
				}
			});

			return convertView;
		}

	}


	private AsyncTask mTask;
}
