/*
 * Shows a list of promotional entries fetched from a server over a background picture.
 * onCreateView binds the views, sets FindAdapter over the shared ads list and calls requestAds.
 * The request's callback appends the results to ads, refreshes the adapter and loads the
 * background image, or shows a toast. FindAdapter picks one of two row layouts per entry and
 * attaches a click handler chosen by the entry's type; many handlers open StubActivity with a
 * fragment class as an extra. Icon rows use a rounded placeholder that getPlaceDrawable builds
 * lazily and onDestroyView recycles.
 */
package com.solralix.gd.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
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
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.GetAdListTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MusicConfigs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends Fragment {

	public FindFragment() {

	}

	public FindFragment(Bundle bundle) {
	}
	/**
	 * Holds the running ad request; requestAds replaces it, so each onCreateView starts a fresh
	 * request.
	 */
	GetAdListTask mTask;
	
	/**
	 * Filled with the background picture only after a non-empty ad list arrives.
	 */
	ImageView backImageView;
	/**
	 * Visible only while the request is in flight; both callbacks hide it again.
	 */
	ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_* attributes from the XML are not
		// applied against the container.
		View view=inflater.inflate(R.layout.find_fragment, null);
		findListView=(ListView) view.findViewById(R.id.find_list);
		backImageView=(ImageView)view.findViewById(R.id.back_img);
		progressBar=(ProgressBar)view.findViewById(R.id.progress);
		// The adapter reads the fragment's ads field directly, so appending to ads and calling
		// notifyDataSetChanged is all that is needed to show new rows.
		mAdapter=new FindAdapter();
		findListView.setAdapter(mAdapter);
		// Runs after the adapter is attached, because the callback notifies mAdapter and would
		// fail if it were still null.
		requestAds();
		
		return view;
	}
	
	
	private void requestAds(){

		// Both callbacks change views, so they rely on being delivered on the UI thread while the
		// view still exists.
		mTask=new GetAdListTask(new GetAdListTask.AdListListener() {
			
			@Override
			public void onPostAdListData(FindData data) {
				progressBar.setVisibility(View.GONE);
				// Only non-null data with at least one ad adds rows. Entries are appended with
				// addAll, so any ads already in the list stay in front of the new ones.
				if(null!=data &&data.getAds().size()>0){
					ads.addAll(data.getAds());
					mAdapter.notifyDataSetChanged();	
	            	// The background id is turned into text with +"", so a null id becomes the
	            	// string "null" in the URL.
	            	Picasso.with(SolraLixDragonApp.app).load(MusicConfigs.getFrontCoverUrl("http://p1.cdn.example/","jpg",data.getBackpic()+"",400,2,70)).into(backImageView);
				}else{
					Toast.makeText(SolraLixDragonApp.app, "未取到推广列表", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onNoData() {
				// Failure path: the spinner is hidden as on success, but no rows or background are
				// added.
				progressBar.setVisibility(View.GONE);
				Toast.makeText(SolraLixDragonApp.app, "获取推广列表失败", Toast.LENGTH_SHORT).show();
			}
		});
		mTask.executeA(null,null);
		// Shown after the task is started; whichever callback runs hides it.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the background drawable drops the view's hold on the image loader's cached
		// bitmap when the view goes away. It comes after super.onDestroyView.
		Drawable drawable=backImageView.getDrawable();
		if(drawable!=null && drawable instanceof BitmapDrawable){
			backImageView.setImageDrawable(null);
		}
		
		// The rounded placeholder is shared by every icon row, so it is recycled only here, once
		// no row can still draw it. Resetting the field makes getPlaceDrawable build a new one if
		// a later view needs it.
		if(placeDrawable!=null){
			((BitmapDrawable)placeDrawable).getBitmap().recycle();
			placeDrawable=null;
		}
	}
	
	ListView findListView;
	FindAdapter mAdapter;
	/**
	 * The only data source for FindAdapter; the request callback writes to it and the adapter
	 * reads from it by position.
	 */
	List<PushAd> ads=new ArrayList<PushAd>();
	
	/**
	 * Caches the three views of an icon row from find_list_item_1, stored as the row's tag.
	 */
	class Holder{
		ImageView icon;
		TextView adTitle;
		TextView adIntro;
	}
	
	/**
	 * Caches the single image of a picture row from find_list_item_2.
	 */
	class PictureHolder{
		ImageView adPicture;
	}

	class FindAdapter extends BaseAdapter{

		LayoutInflater inflater=LayoutInflater.from(SolraLixDragonApp.app);
		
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
			// Row ids are just positions, so they change if entries are inserted before a row.
			return position;
		}
		
		// Type 17 ads are shown as a full picture, all others as icon rows.
		@Override
		public int getItemViewType(int position) {
			return ads.get(position).getType()==PushAd.TYPE_PICTURE_AD?0:1;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values returned by getItemViewType, so the list only hands back a
			// recycled view of the same layout and the tag casts below hold.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder adHolder=null;
			PictureHolder pHolder=null;
			int type=getItemViewType(position);;
			
			// A new row inflates the layout for its type and stores its holder as a tag; a
			// recycled row takes the holder back from the tag.
			if(null==convertView){
				
				if(type==0){
					pHolder=new PictureHolder();
					convertView=inflater.inflate(R.layout.find_list_item_2, null);
					pHolder.adPicture=(ImageView)convertView.findViewById(R.id.ad_picture);
					convertView.setTag(pHolder);
				}else{
					adHolder=new Holder();
					convertView=inflater.inflate(R.layout.find_list_item_1, null);
					adHolder.icon=(ImageView)convertView.findViewById(R.id.ad_icon);
					adHolder.adTitle=(TextView)convertView.findViewById(R.id.ad_title);
					adHolder.adIntro=(TextView)convertView.findViewById(R.id.ad_intro);
					convertView.setTag(adHolder);
				}
				
			}else{
				
				if(type==0){
					pHolder=(PictureHolder)convertView.getTag();
				}else{
					adHolder=(Holder)convertView.getTag();
				}
			}
			
			final PushAd ad=ads.get(position);
			// The entry's type selects what a tap on the row does; the row's text and icon are
			// filled after the switch.
			switch (ad.getType()) {
			case PushAd.TYPE_AD:
				// A plain ad row becomes clickable only when it has a non-empty URL, which
				// RecommendActivity is then opened with.
				if(!TextUtils.isEmpty(ad.getUrl())){
					adHolder.adTitle.setText(ad.getName());
					adHolder.adIntro.setText(ad.getIntro());
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(), RecommendActivity.class);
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
						// The inner listener is handed to LoginHelper.login, and opening
						// MoreScoreActivity happens from inside it.
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(), MoreScoreActivity.class);
								startActivity(intent);
							Analytic.onAnalyticEvent("scroepage_from_newsAD");
							}
						});
						}
				});
				break;
			case PushAd.TYPE_VIP_INTRO:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent openVip=new Intent(getActivity(), StubActivity.class);
						Bundle bundle=new Bundle();
						// StubActivity receives an empty Bundle under "bundle" and the fragment to
						// host under "fragmentclass"; a Class is Serializable, so it fits
						// putExtra.
						openVip.putExtra("bundle", bundle);
						openVip.putExtra("fragmentclass",AboutVipFragment.class);
						Analytic.onAnalyticEvent("detailContentAd");
						startActivity(openVip);
					}});
				break;
			case PushAd.TYPE_CHARGE:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent pay=new Intent(getActivity(),StubActivity.class);
						Bundle bundle=new Bundle();
						pay.putExtra("bundle", bundle);
						pay.putExtra("fragmentclass", PaySelectFragment.class);
						startActivity(pay);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;
				
			case PushAd.TYPE_HOMEPAGE:
				// The entry's params serve as the guid of the home page to open; the row only gets
				// a click handler when params is non-empty.
				final String params=ad.getParams();
				if(null!=params&&params.length()>0){
					convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mainpage=new Intent(getActivity(), StubActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("guid",params+"");
						mainpage.putExtra("bundle", bundle);
						mainpage.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(mainpage);
					}
				});
				}
				break;
				
				
				
			case PushAd.TYPE_VIP_BUY:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent xufei=new Intent(getActivity(),StubActivity.class);
						Bundle bundle=new Bundle();
						xufei.putExtra("bundle", bundle);
						xufei.putExtra("fragmentclass", BuyVipFragment.class);
						startActivity(xufei);
					}
				});
				break;
			case PushAd.TYPE_WEBFULLSCREEN:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent recommend=new Intent(getActivity(),RecommendActivity.class);
						recommend.putExtra("title", ad.getName());
						recommend.putExtra("url", ad.getUrl());
						// Same target as a plain ad, with the extra no_title flag set to true.
						recommend.putExtra("no_title", true);
						getActivity().startActivity(recommend);
					}
				});
				break;
			case PushAd.TYPE_PHOTO_PK:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent picture=new Intent(getActivity(),StubActivity.class);
						Bundle bundle=new Bundle();
						picture.putExtra("bundle", bundle);
						picture.putExtra("fragmentclass", PhotoPKFragment.class);
						startActivity(picture);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;
			case PushAd.TYPE_PHOTO_MYHOME:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myHouse=new Intent(getActivity(), StubActivity.class);
						Bundle bundle=new Bundle();
						// For case 10, the guid comes from SolraLixDragonApp.user, which must be
						// non-null when the row is tapped.
						bundle.putString("guid",SolraLixDragonApp.user.getId());
						myHouse.putExtra("bundle", bundle);
						myHouse.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(myHouse);	
					}
				});
				break;
			case PushAd.TYPE_FTUAN:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent qun=new Intent(getActivity(),StubActivity.class);
						Bundle bundle=new Bundle();
						qun.putExtra("bundle", bundle);
						qun.putExtra("fragmentclass", GroupListFragment.class);
						startActivity(qun);						
					}
				});
				break;
			case PushAd.TYPE_NOTIFY:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the receiver's static noticesMap before MessageActivity opens;
						// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MessageActivity in the task
						// and drops the activities above it.
						NotifyBroadcastReceiver.noticesMap.clear();
						Intent it = new Intent(getActivity(),
								MessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				break;
			case 14:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent fens=new Intent(getActivity(),UserListAcitvity.class);
						// UserListAcitvity is told which list to show through the "from" extra.
						fens.putExtra("from", "fans_list");
						startActivity(fens);
					}
				});
				break;
			case PushAd.TYPE_FEEDBACK:
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// onSubmitFB reads the name and email fields from the feedback activity
						// and sends them as contact data. The name gets myuserid appended in
						// brackets, so name "abc" and id 42 give "abc(42)". The remark map carries
						// the app name and package name; onResetFB does nothing.
						FeedBackListener listener = new FeedBackListener() {
							
							@Override
							public void onSubmitFB(Activity curActivity) {
								EditText nameText = (EditText) curActivity
										.findViewById(R.id.feedback_name);
								EditText emailText = (EditText) curActivity
										.findViewById(R.id.feedback_email);

								Map<String, String> contactMap = new HashMap<String, String>();
								contactMap
										.put("姓名", nameText.getText().toString()
												+ "(" + SolraLixDragonApp.myuserid
												+ ")");
								contactMap.put("email", emailText.getText()
										.toString());
								UMFeedbackService.setContactMap(contactMap);

								Map<String, String> remarkMap = new HashMap<String, String>();
								remarkMap.put("软件名", SolraLixDragonApp.app
										.getString(R.string.app_name));

								remarkMap.put("pname", Constants.PACKAGENAME);
								UMFeedbackService.setRemarkMap(remarkMap);

							}
							
							@Override
							public void onResetFB(Activity activity,
									Map<String, String> contactMap,
									Map<String, String> remarkMap) {
								
							}
						};
						// The listener is registered before the feedback screen opens, so it is in
						// place when the user submits.
						UMFeedbackService.setFeedBackListener(listener);
						UMFeedbackService.openUmengFeedbackSDK(getActivity());
						UMFeedbackService.setGoBackButtonVisible();
					}
				});
				break;
			case PushAd.TYPE_PICTURE_AD:
				 // Picture rows load their image here into the PictureHolder view, and are
				 // clickable only when the entry has a URL.
				 Picasso.with(SolraLixDragonApp.app).load(MusicConfigs.getFrontCoverUrl("http://p1.cdn.example/","jpg",ad.getIcon()+"",300,1,50)).placeholder(R.drawable.loadingimage).placeholder(R.drawable.loadingimage).into(pHolder.adPicture);
				 if(!TextUtils.isEmpty(ad.getUrl())){
					 convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent seqMall=new Intent(getActivity(),RecommendActivity.class);
								seqMall.putExtra("title", ad.getName());
								seqMall.putExtra("url", ad.getUrl());
								startActivity(seqMall);
							}
						});
				 }
				break;

			default:
				break;
			}
			// Icon rows always get their title, intro and icon filled here, whatever their type's
			// case did above.
			if(type!=0 && type!=0 && null!=adHolder){
				adHolder.adIntro.setText(ad.getIntro());
				adHolder.adTitle.setText(ad.getName());
				 // The transformation returns a rounded copy and recycles the source only when a
				 // new bitmap came back, as Picasso expects. Its fixed key makes Picasso cache the
				 // result per URL plus "circle bitmap".
				 Picasso.with(SolraLixDragonApp.app).load(MusicConfigs.getFrontCoverUrl("http://p1.cdn.example/","jpg",ad.getIcon()+"",150,2,50)).placeholder(getPlaceDrawable()).transform(new Transformation() {
			        	public Bitmap transform(Bitmap source) {
			        		Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
			        		if(bmp!=source){
			        			source.recycle();
			        		}
			        		return bmp;
			        	}

			        	public String key() {
			        		return "circle bitmap";
			        	}
			        }).into(adHolder.icon);
			}
			
			// Even and odd rows alternate two light greys. Alpha 0xE0 is 224 of 255, so each row
			// lets a little of the background picture show through.
			if(position%2==0){
				convertView.setBackgroundColor(0xE0FEFEFE);
			}else{
				convertView.setBackgroundColor(0xE0EEEEEE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Rounded loading image shared by all icon rows; owned by the fragment and released in
	 * onDestroyView.
	 */
	private Drawable placeDrawable;
	
	/**
	 * Built once from the loadingimage resource, which must be a BitmapDrawable for the cast to
	 * succeed, then rounded the same way as the icons.
	 */
	private Drawable getPlaceDrawable(){
		if(placeDrawable==null){
			Drawable d=SolraLixDragonApp.app.getResources().getDrawable(R.drawable.loadingimage);
	        BitmapDrawable bd=(BitmapDrawable)d;
	        Bitmap bm=bd.getBitmap();
	        bm=SolralixBitmapDisplayer.getRoundedCornerBitmap(bm);
	        placeDrawable=new BitmapDrawable(bm);
		}
		return placeDrawable;
	}
}
