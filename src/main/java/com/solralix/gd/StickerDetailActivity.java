/*
 * Shows one sticker pack's detail page and lets the user buy it. onCreate reads the "aid" and
 * "vip_sticker" extras and builds a list whose header holds the pack info, then starts a
 * StickerDetailTask. That task's callback runs update, which fills the header, wires the buy
 * buttons and appends the pack's pictures to the adapter's list. buy asks for confirmation and
 * checks the user's coin balance against the price from the app-wide price map; it then either
 * offers a top-up screen or starts a BuyEmojiTask that closes the activity on success. onPause,
 * onResume and onDestroy keep the image fetcher and the two tasks in step with the lifecycle.
 */
package com.solralix.gd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.StickerAdapter;
import com.solralix.gd.data.ShowCommodityDetail;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.AboutVipFragment;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.BuyEmojiTask;
import com.solralix.gd.http.task.StickerDetailTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TextViewUitils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StickerDetailActivity extends AnalyticBaseFragmentActivity {

	private ListView stickerList;
	private ImageFetcher mImageFetcher;
	private StickerAdapter adapter;
	private StickerDetailTask task;
	private View header;
	private ImageView stickerHeadface, designerHeadface;
	private TextView buy, stickerName, designerName, desc, price, buyTimes,deadline, vipBuy, plan;
	private ShowCommodityDetail scd;
	private BuyEmojiTask buyEmojiTask;
	/**
	 * The list handed to the adapter; update adds the fetched pictures to it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<MotionItem> stickers = new ArrayList<MotionItem>();
	/**
	 * Pack id sent to both tasks; onCreate replaces it with the "aid" extra, which is null when
	 * the extra is absent.
	 */
	private String aid = "0";
    /**
     * When true, findHeaderViews hides both buy buttons in favour of the become-VIP button, and
     * update shows the members-free price label instead of a price.
     */
    private boolean isVipSticker = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sticker_detail);
		// The fetcher must exist before findViews, because the adapter built there receives it.
		initImageFetcher();
		aid = getIntent().getStringExtra("aid");
		isVipSticker = getIntent().getBooleanExtra("vip_sticker", false);
        // Must run after aid and isVipSticker are read: findHeaderViews branches on the flag and
        // request sends aid.
        findViews();
	}

	private void initImageFetcher() {
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 0);
		mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		mImageFetcher.addImageCache(getSupportFragmentManager(), Utils.getImageCacheParams(SolraLixDragonApp.app, "thumbs"));
	}
	
	private void findViews() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StickerDetailActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText("详细");
		// Inflated without a parent so it can be added as the list header; the header's own views
		// are looked up on this view, not on the activity.
		header = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.sticker_detail_header, null);
		findHeaderViews();
		stickerList = (ListView) findViewById(R.id.sticker_list);
		// Added before setAdapter, which older Android versions require for header views.
		stickerList.addHeaderView(header);
		adapter = new StickerAdapter(stickers, 4 , this, mImageFetcher);
		stickerList.setAdapter(adapter);
		
		// Loading starts as soon as the views exist; the header keeps its layout defaults until
		// the callback runs update.
		request();
		
	}
	
	private void findHeaderViews() {
		stickerHeadface = (ImageView) header.findViewById(R.id.front_cover);
		designerHeadface = (ImageView) header.findViewById(R.id.designer_headface);
		vipBuy = (TextView) header.findViewById(R.id.vip_pay);
		buy = (TextView) header.findViewById(R.id.pay);
		stickerName = (TextView)header.findViewById(R.id.sticker_name);
		price = (TextView)header.findViewById(R.id.price);
		buyTimes = (TextView)header.findViewById(R.id.buy_times);
		deadline = (TextView)header.findViewById(R.id.deadline);
		designerName = (TextView)header.findViewById(R.id.designer_name);
		desc = (TextView)header.findViewById(R.id.designer_desc);
        plan = (TextView) header.findViewById(R.id.plan);

		TextViewUitils.setBoldText(designerName);
		TextViewUitils.setBoldText(stickerName);

        plan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StickerDetailActivity.this, RecommendActivity.class);
                // The page address carries the user id, the session token and the app id as query
                // parameters.
                intent.putExtra("url", "http://www.vendor.example/about/martist.html?uid="+SolraLixDragonApp.user.getId()+"&token="+SolraLixDragonApp.token+"&appid="+Constants.PID);
                intent.putExtra("title",R.string.painter_plan);
                StickerDetailActivity.this.startActivity(intent);
            }
        });

		// VIP-only packs get the become-VIP button, which opens AboutVipFragment inside
		// StubActivity; other packs show both buy buttons.
		if (isVipSticker) {
			vipBuy.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);
			findViewById(R.id.become_vip).setVisibility(View.VISIBLE);
			findViewById(R.id.become_vip).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StickerDetailActivity.this,StubActivity.class);
					Bundle bundle = new Bundle();
					// StubActivity gets an empty bundle plus the fragment class to host under
					// "fragmentclass".
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass",AboutVipFragment.class);
					startActivity(intent);
				}
			});
		} else {
			vipBuy.setVisibility(View.VISIBLE);
			buy.setVisibility(View.VISIBLE);
			findViewById(R.id.become_vip).setVisibility(View.GONE);
		}
	}
	
	private void request() {
		task = new StickerDetailTask(this, aid, new StickerDetailTask.GetCommodityDetailCallback() {
			
			@Override
			public void onPostCommodityDetail(ShowCommodityDetail commodityDetail) {
				update(commodityDetail);
			}
		});
		// The task is started through executeA with two null Void arguments.
		task.executeA(new Void[]{null,null});
	}
	
	private void update(final ShowCommodityDetail commodityDetail) {
		scd = commodityDetail;
		stickerName.setText(commodityDetail.getName());
		 // The price comes from the app-wide map entry keyed 200, not from the commodity; VIP
		 // users see vPrice, others see price, and with no entry both labels keep their previous
		 // text.
		 StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);
        if (isVipSticker) {
			price.setText("会员免费");
		} else if (sp != null) {
			int priceInt;
			if (SolraLixDragonApp.user.getVip() == 1) {
				priceInt = sp.getvPrice();
			} else {
				priceInt = sp.getPrice();
			}
			// VIP discount expressed in tenths ("折")
			double discount = (double) (sp.getvPrice())
					/ sp.getPrice() * 10;
			// Rounds half up to a whole tenth: vPrice 80 over price 100 gives 8.0, shown as 8;
			// vPrice 45 over price 60 gives 7.5, shown as 8. The double cast keeps 45/60 from
			// truncating to 0.
			double roundedDiscount = new BigDecimal(discount).setScale(0,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			price.setText(priceInt + "米");
			vipBuy.setText("会员限时价" + (int) roundedDiscount + "折");
		}
		designerName.setText(commodityDetail.getDesigner().getNickname());
		desc.setText(commodityDetail.getDesc());
		// The "$var" placeholder in the buy_times string is replaced by the purchase count.
		buyTimes.setText(SolraLixDragonApp.app.getString(R.string.buy_times).replace("$var", "" + commodityDetail.getBuyTimes() + ""));
		deadline.setText(SolraLixDragonApp.app.getString(R.string.use_period) + " " + commodityDetail.getTryDays());
		// This runs after findHeaderViews' VIP branch, so a non-free item makes both buttons
		// visible even on a VIP-only pack.
		if (commodityDetail.getFree() == 0) {
			vipBuy.setVisibility(View.VISIBLE);
			buy.setVisibility(View.VISIBLE);
		}
		// A pack the user already owns keeps its buy button but shows the purchased label.
		if (commodityDetail.getAvailable() == 1) {
			buy.setClickable(false);
			buy.setText(SolraLixDragonApp.app.getString(R.string.purchased));
		}

		vipBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-VIP users are asked to confirm joining and are sent to BuyVipFragment; VIP
				// users go straight to buy.
				if (SolraLixDragonApp.user.getVip() != 1) {
					DialogMag.build2ButtonDialog(StickerDetailActivity.this,
							"会员提示", "确定要成为会员吗?",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Analytic.onAnalyticEvent("VIP_from_Eomji");
									Intent intent = new Intent(
											StickerDetailActivity.this,
											StubActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.putExtra("fragmentclass",
											BuyVipFragment.class);
									startActivity(intent);
								}
							}).show();

				} else {
					buy();
				}
			}
		});
		buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buy();
			}
		});
		// setOnClickListener makes the view clickable again
		if (commodityDetail.getAvailable() == 1) {
			buy.setClickable(false);
		}

		SolraLixDragonApp.imageLoader.displayImage(commodityDetail.getFrontCover(), stickerHeadface);
		SolraLixDragonApp.imageLoader.displayImage(commodityDetail.getDesigner().getHeadimage(), designerHeadface);
		// Pictures are appended, so every update call adds to whatever the list already holds.
		stickers.addAll(commodityDetail.getPictures());
		adapter.notifyDataSetChanged();
	}
	
	private void buy() {
		// The price entry is read again at click time; without it only a failure toast appears and
		// no dialog opens.
		StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);
		if (sp != null) {
			int priceInt;
			if (SolraLixDragonApp.user.getVip() == 1) {
				priceInt = sp.getvPrice();
			} else {
				priceInt = sp.getPrice();
			}
			DialogMag.build2ButtonDialog(StickerDetailActivity.this,
					"购买提示", "消费" + priceInt + "米",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							// The price is recomputed on confirmation, so it follows the user's
							// VIP state at that moment rather than when the dialog opened.
							int priceInt;
							if (SolraLixDragonApp.user.getVip() == 1) {
								priceInt = sp.getvPrice();
							} else {
								priceInt = sp.getPrice();
							}
							// A balance below the price only offers a top-up dialog leading to
							// PaySelectFragment; nothing is bought.
							if (SolraLixDragonApp.user.getXcoinRest() < priceInt) {
								DialogMag.build2ButtonDialog(StickerDetailActivity.this,
										"充值提示", "确定要去充值吗?",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0,
													int arg1) {
												Intent intent = new Intent(
														StickerDetailActivity.this,
														StubActivity.class);
												Bundle bundle = new Bundle();
												intent.putExtra("bundle", bundle);
												intent.putExtra("fragmentclass",
														PaySelectFragment.class);
												startActivity(intent);
											}
										}).show();
							} else {
								Analytic.onAnalyticEvent("buy_emoji");
								// Buys the pack identified by aid; the result callback treats code
								// 200 as success.
								buyEmojiTask = new BuyEmojiTask(200,
										"http://apiv3.vendor.example/api/ixpay/buyaimoji.json", aid,
										new BuyEmojiTask.PayResult() {
											public void onPostPayResult(
													Xpurchase xpurchas,
													int code) {
												if (code == 200) {
													Toast.makeText(
															SolraLixDragonApp.app,
															"购买成功!",
															Toast.LENGTH_LONG)
															.show();
													// On success the motion chooser icons are refreshed
													// and the page closes; any other code shows a
													// failure toast and leaves the page open.
													InputViewUtil.updateMotionChooserItemIcon();
													StickerDetailActivity.this.finish();
												} else {
													Toast.makeText(
															SolraLixDragonApp.app,
															"购买失败!",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										});
								buyEmojiTask
										.executeA(new Void[] { null, null });
							}
						}
					}).show();

		} else {
			Toast.makeText(SolraLixDragonApp.app, "获取商品价格信息失败!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only tasks in the RUNNING state are cancelled; pending or finished tasks are left as
		// they are.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (buyEmojiTask != null && buyEmojiTask.getStatus() == AsyncTask.Status.RUNNING) {
			buyEmojiTask.cancel(true);
			buyEmojiTask = null;
		}
		mImageFetcher.closeCache();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mImageFetcher != null) {
			// Unpauses work but tells pending loads to exit early while the page is hidden, then
			// flushes the image cache.
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mImageFetcher != null) {
			// Lets loads proceed again; redrawing the adapter retries images skipped while paused.
			mImageFetcher.setExitTasksEarly(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
