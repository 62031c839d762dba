/*
 * Shows a sticker pack as a gift for a set of friends, with the total cost and a grid of their
 * avatars. onCreate reads the "friends" list and the "commodity" detail from the intent and
 * appends an empty OptionalUser as the last grid cell. findViews then builds the grid and buttons,
 * and fillData writes the name, total, use period and friend count. The inner adapter draws each
 * friend's avatar through the image fetcher and opens that friend's homepage on tap, while the
 * last cell shows an add icon that closes the activity.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.data.OptionalUser;
import com.solralix.gd.data.ShowCommodityDetail;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.TextViewUitils;
import com.solralix.gd.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StickerDetailGiftActivity  extends AnalyticBaseFragmentActivity {

	private EditText giftWords;
	private GridView giftMembers;
	private StickerAdapter adapter;
	/**
	 * Replaced in onCreate by the "friends" extra; after the placeholder is appended its last
	 * element is never a friend, so friend counts use size minus one.
	 */
	private List users = new ArrayList<>();
	private ShowCommodityDetail scdetail;
	private TextView buy;
	private ImageFetcher mImageFetcher;
	private TextView totalMoney, stickerName, deadline, friendsCount;
	private ImageView frontCover;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sticker_detail_gift);
		initImageFetcher(50, R.drawable.default_user);
		// The extra must be an ArrayList of OptionalUser; if it is missing the cast yields null
		// and the add below throws.
		users = (ArrayList) getIntent().getSerializableExtra("friends");
		// placeholder for the trailing "add member" cell
		users.add(new OptionalUser());
		scdetail = (ShowCommodityDetail)getIntent().getSerializableExtra("commodity");
		// fillData writes into the views that findViews looks up, so this order is required.
		findViews();
		fillData();
	}
	
	private void initImageFetcher(int picSize, int loading_image_res_id) {
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, picSize);
		mImageFetcher.setLoadingImage(loading_image_res_id);
		mImageFetcher.addImageCache(getSupportFragmentManager(), Utils.getImageCacheParams(
				SolraLixDragonApp.app, "thumbs"));
	}
	
	private void findViews() {
		stickerName = (TextView) findViewById(R.id.sticker_name);
		totalMoney = (TextView) findViewById(R.id.total_money);
		deadline = (TextView) findViewById(R.id.deadline);
		friendsCount = (TextView) findViewById(R.id.count);
		frontCover = (ImageView) findViewById(R.id.front_cover);
		giftWords = (EditText) findViewById(R.id.gift_words);
		giftMembers = (GridView) findViewById(R.id.gift_members);
		adapter = new StickerAdapter();
		giftMembers.setAdapter(adapter);
		// Called right after the adapter is set, while users already holds the friends and the
		// placeholder.
		Utility.setGridViewHeightBasedOnChildren(giftMembers, 8);
		buy = (TextView) findViewById(R.id.buy);
		buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.available), Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StickerDetailGiftActivity.this.finish();;
			}
		});
		((TextView)findViewById(R.id.title)).setText(R.string.sticker_deatil);
		findViewById(R.id.ok).setVisibility(View.GONE);
	}

	
	private void fillData() {
		stickerName.setText(scdetail.getName());
		DecimalFormat df = new DecimalFormat("#0.00");
		if (users.size() < 1) {
			totalMoney.setText("￥0.00");
		}else totalMoney.setText("￥" + df.format((users.size()-1)*scdetail.getPrice()/100.0f));
		deadline.setText(SolraLixDragonApp.app.getString(R.string.use_period) + scdetail.getTryDays());
		// The count is wrapped in a red font tag and substituted for "$var" in gift_friends_count
		// before Html.fromHtml parses it.
		String html = " <html><font size='30' color='#eb0900'>"+(users.size()-1)+"</font></html> ";
		friendsCount.setText((Html.fromHtml((SolraLixDragonApp.app.getString(R.string.gift_friends_count).replace("$var", html)))));
		TextViewUitils.setBoldText(friendsCount);
		SolraLixDragonApp.imageLoader.displayImage(scdetail.getFrontCover(), frontCover, SolraLixDragonApp.options);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Same pause handling as the detail page: pending loads exit early and the cache is
		// flushed while hidden.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}
	
	class StickerAdapter extends BaseAdapter{

		public DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_user)
		.showImageForEmptyUri(R.drawable.default_user)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
		public StickerAdapter() {
		}
		
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(StickerDetailGiftActivity.this.getApplicationContext()).inflate(R.layout.group_member_item_main, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.member_item);
			// Each avatar is one ninth of the screen width on both sides, set on every call
			// because views are recycled.
			image.getLayoutParams().width = (SolraLixDragonApp.screenwidth)/9;
			image.getLayoutParams().height = (SolraLixDragonApp.screenwidth)/9;
			// The last position is the placeholder from onCreate; its view gets the add icon and a
			// listener that only finishes the activity.
			if (position == users.size()-1) {
				image.setImageResource(R.drawable.group_add_member);
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent moreFriend = new Intent();
						StickerDetailGiftActivity.this.finish();
					}
				});
			}else {
				// Other positions are cast to OptionalUser, and loadImage fetches the avatar into
				// the possibly recycled ImageView.
				final OptionalUser user = (OptionalUser) users.get(position);
				mImageFetcher.loadImage(user.getUser().getHeadimage(), image);
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StickerDetailGiftActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", user.getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass",
								HomepageFragment.class);
						// CLEAR_TOP returns to an existing StubActivity in the task, closing those
						// above it, instead of stacking another one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is closed and then cleared, so this page's fetcher leaves no thumbnails
		// behind.
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
	}

}
