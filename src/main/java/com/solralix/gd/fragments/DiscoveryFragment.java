/*
 * Shows a grid of promoted entries (PushAd) and wires a tap on each entry, by its type, to the
 * screen it opens. The ads list is shared state. requestAds fills it, from FindModule's cached
 * data or from a GetAdListTask, each time the fragment is un-hidden. FindAdapter then reads that
 * same list through getCount, getItem and getView after notifyDataSetChanged. onCreateView must
 * run before requestAds, because both fill paths call the adapter it creates. getView reuses item
 * views through Holder, sizes each cell, binds the click target, loads a rounded icon with Picasso
 * and tints a backdrop that fades with position.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.FindModule;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.MoreScoreActivity;
import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.data.FindData;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.PushAd;
import com.solralix.gd.http.task.GetAdListTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.local.SkinSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.LockScreenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.fb.FeedbackAgent;

import java.util.List;

public class DiscoveryFragment extends Fragment{

	GridView findListView;
	FindAdapter mAdapter;
	GetAdListTask mTask; 
	/**
	 * Backing list for FindAdapter. It is cleared and refilled in place, never reassigned, so the
	 * adapter always reads the same object.
	 */
	List<PushAd> ads = new ArrayList<PushAd>();

	public DiscoveryFragment() {
		
	}
	public DiscoveryFragment(Bundle bundle) {
	}
	public static DiscoveryFragment newInstance() {
		return new DiscoveryFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discovery_fragment, null);
		findListView = (GridView) view.findViewById(R.id.discovery_view);
		mAdapter = new FindAdapter();
		findListView.setAdapter(mAdapter);
		return view;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Ads load only when a show/hide transaction reveals the fragment. onCreateView fetches
		// nothing, so the grid stays empty until the first time it is shown.
		if(!hidden){
			requestAds();
		}
	}
	private void requestAds() {
		// Cached FindModule data is used when it holds at least one ad. Otherwise a GetAdListTask
		// fetches the list.
		if(FindModule.findData != null && FindModule.findData.getAds().size() > 0){
			// Clearing before adding replaces the contents instead of appending, so showing the
			// fragment repeatedly does not duplicate entries.
			ads.clear();
			ads.addAll(FindModule.findData.getAds());
			mAdapter.notifyDataSetChanged();
		}else{
			mTask = new GetAdListTask(new GetAdListTask.AdListListener() {

				@Override
				public void onPostAdListData(FindData data) {
					// A null or empty result keeps whatever the grid already shows. onNoData
					// likewise leaves the list untouched.
					if(data != null && data.getAds().size() > 0){
						ads.clear();
						ads.addAll(data.getAds());
						mAdapter.notifyDataSetChanged(); 
					}
				}

				@Override
				public void onNoData() {

				}
			});
			mTask.executeA(null, null);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
	}
	/**
	 * getCount, getItem and getView read the outer ads list directly, so they follow its current
	 * contents. Item ids are simply positions.
	 */
	class FindAdapter extends BaseAdapter{

		/**
		 * Inflates with the application context, so item views do not depend on the hosting
		 * activity.
		 */
		LayoutInflater inflater = LayoutInflater.from(SolraLixDragonApp.app);
		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder adHolder;
			// View-holder reuse: a new row caches its child views in a Holder stored as the tag,
			// and a recycled row gets them back from getTag.
			if(convertView == null){
				adHolder = new Holder();
				convertView = inflater.inflate(R.layout.discovery_item, null);
				adHolder.icon = (ImageView) convertView.findViewById(R.id.discover_icon);
				adHolder.adTitle = (TextView) convertView.findViewById(R.id.discover_title);
				adHolder.colorLayout = (ImageView) convertView.findViewById(R.id.color_layout);
				adHolder.contentLayout = convertView.findViewById(R.id.content_layout);
				convertView.setTag(adHolder);
			}else{
				adHolder = (Holder) convertView.getTag();
			}
			// Both the tint image and the content area become squares one third of the screen
			// wide. For example, a screenwidth of 1080 gives 360 by 360 pixel cells. The sizes are
			// reset on every bind, including for recycled views.
			adHolder.colorLayout.getLayoutParams().width = SolraLixDragonApp.screenwidth/3;
			adHolder.colorLayout.getLayoutParams().height = SolraLixDragonApp.screenwidth/3;
			adHolder.contentLayout.getLayoutParams().width = SolraLixDragonApp.screenwidth/3;
			adHolder.contentLayout.getLayoutParams().height = SolraLixDragonApp.screenwidth/3;
			final PushAd ad = ads.get(position);
			// the ad type decides where a tap on the item leads
			convertView.setOnClickListener(null);
			// A recycled view may still carry a listener from another position, which is why it is
			// cleared first. Ads of a type with no case here, and TYPE_AD ads without a URL, end
			// up with no click action at all.
			switch (ad.getType()) {
			case PushAd.TYPE_AD:
				// Only ads with a non-empty URL get a click action. It opens that URL in
				// RecommendActivity, with the ad name passed as "title".
				if(!TextUtils.isEmpty(ad.getUrl())){
					adHolder.adTitle.setText(ad.getName());
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),RecommendActivity.class);
							intent.putExtra("title", ad.getName());
							intent.putExtra("url", ad.getUrl());
							startActivity(intent);
							Analytic.onAnalyticEvent("detailContentAd");
						}
					});
				}
				break;
			case PushAd.TYPE_GETSCORE:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The score page is opened from the listener handed to LoginHelper.login,
						// so LoginHelper decides when that listener runs.
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),MoreScoreActivity.class);
								startActivity(intent);
								Analytic.onAnalyticEvent("scroepage_from_newsAD");

								// After opening the score page, the unread-apps counter is reset
								// and the grid is redrawn so items bind again with the new state.
								UserNotifyTool.resetUnreadAppsNum();
								notifyDataSetChanged();
							}
						});
					
					}
				});
				break;
			case PushAd.TYPE_VIP_INTRO:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// StubActivity receives a Bundle under "bundle" and a fragment class under
						// "fragmentclass". Most cases below pass an empty Bundle; the homepage
						// cases add a "guid".
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", AboutVipFragment.class);
						Analytic.onAnalyticEvent("detailContentAd");
						startActivity(intent);
					}
				});
				break;

			case PushAd.TYPE_CHARGE:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PaySelectFragment.class);
						startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;

			case PushAd.TYPE_HOMEPAGE:
				final String params = ad.getParams();
				// The ad's params string is used as the homepage guid. A null or empty value
				// leaves the item without a click action.
				if(params!=null&&params.length()>0){
					
					convertView.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
	
							Intent intent = new Intent(getActivity(),StubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("guid", params);
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", HomepageFragment.class);
							startActivity(intent);
						}
					});
	
				}
				break;
			case PushAd.TYPE_VIP_BUY:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", BuyVipFragment.class);
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_WEBFULLSCREEN:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),RecommendActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getUrl());
						// Same target as TYPE_AD but with "no_title" set to true. There is no URL
						// check in this case.
						intent.putExtra("no_title", true);
						startActivity(intent);
					}
				});
				break;
				
			case PushAd.TYPE_PHOTO_PK:
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PhotoPKFragment.class);
						startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;
			case PushAd.TYPE_PHOTO_MYHOME:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						// Opens the current user's own homepage, using the id of
						// SolraLixDragonApp.user.
						bundle.putString("guid", SolraLixDragonApp.user.getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_FTUAN:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", GroupListFragment.class);
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_NOTIFY:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pending notices are cleared before the message screen opens.
						NotifyBroadcastReceiver.noticesMap.clear();
						
						Intent it = new Intent(getActivity(), MessageActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP reuses a MessageActivity already in the task and
						// finishes the activities stacked above it, instead of pushing a second
						// copy.
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				break;

			// The cases 14, 21 and 22 match raw integers against getType rather than PushAd
			// constants.
			case 14:
				
				convertView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UserListAcitvity.class);
						intent.putExtra("from", "fans_list");
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_INVITEFRIEND:
				
				convertView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", InviteFriendFragment.class);
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_FEEDBACK:
				
				convertView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedbackAgent fb = new FeedbackAgent(getActivity());
                        // The feedback conversation is synced before the feedback screen starts.
                        fb.sync();
                        fb.startFeedbackActivity();
					}
				});
				break;
			case PushAd.TYPE_EMOJI:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", StickerStoreFragment.class);
						startActivity(intent);
					}
				});
				break;
			case 21:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), LockScreenActivity.class);
						// The lock screen is opened with "editor" set to true.
						intent.putExtra("editor", true);
						startActivity(intent);
					}
				});
				break;
			case 22:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", AlarmListFragment.class);
						startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
			
			if(adHolder != null){
				adHolder.adTitle.setText(ad.getName());
				// The icon URL comes from MiLaUtil.getFrontCoverUrl, with the icon value turned
				// into a String by concatenating it with "". A placeholder drawable shows until
				// the image loads.
				Picasso.with(SolraLixDragonApp.app)
					    .load(MiLaUtil.getFrontCoverUrl("png", ad.getIcon()+"", 150,2,50))
					    .placeholder(SolralixBitmapDisplayer.getPlaceDrawable(R.drawable.loadingimage)).transform(new Transformation() {

							@Override
							public String key() {
								// Picasso uses this key to tell the transformed result apart in
								// its cache. Every icon uses the same rounded transform, so one
								// constant key serves them all.
								return "circle bitmap";
							}

							@Override
							public Bitmap transform(Bitmap source) {
								Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
								// Picasso expects the source to be recycled when a transformation
								// returns a new bitmap, and left alone when it returns the source
								// itself.
								if(bmp != source){
									source.recycle();
								}
								return bmp;
							}
						}
					    ).into(adHolder.icon);
			}
			// Alpha drops by 20 per position over the skin colour: position 0 gives 235, position
			// 1 gives 215, and position 4 gives 155.
			adHolder.colorLayout.setBackgroundColor(Color.argb(255-(position+1)*20, SkinSp.SKIN_RED, SkinSp.SKIN_GREEN, SkinSp.SKIN_BLUE));
			return convertView;
		}
		
	}
	/**
	 * Caches an item's child views so getView looks them up only once per inflated row.
	 */
	class Holder{
		ImageView icon;
		TextView adTitle;
		ImageView colorLayout;
		View contentLayout;
	}
}
