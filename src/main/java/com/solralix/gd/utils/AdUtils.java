/*
 * Fills a LinearLayout with clickable rows built from a list of PushAd entries, adding at most one
 * row per entry. Each row is the ad_item layout showing the ad's name. Its click listener opens a
 * target chosen by the entry's type: for most types StubActivity with a fragment class and a
 * bundle of arguments, otherwise a web page activity, the message list, a user list or the
 * feedback screen. Entries of an unlisted type, or missing the URL or params their type needs, add
 * no row. The loop stops as soon as the layout holds two children, counting any it already had.
 */
package com.solralix.gd.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.solralix.gd.entity.PushAd;
import com.solralix.gd.fragments.AboutVipFragment;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.fragments.PhotoPKFragment;
import com.solralix.gd.http.Constants;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUtils {

	/**
	 * Rows are appended to ll in list order; context is the Activity used to start every intent.
	 * pushAds must not be null, and an empty list adds nothing.
	 */
	public static void showAd(final LinearLayout ll, final Activity context, List<PushAd> pushAds) {
		LayoutInflater inflater = null;
		for (int i = 0; i < pushAds.size(); i++) {
			
			final PushAd ad = pushAds.get(i);
			// The inflater is built once, on the first entry, from the application object; rows
			// are inflated with no parent and then added to ll.
			if (inflater==null) {
				 inflater = LayoutInflater.from(SolraLixDragonApp.app);
			}
			switch (ad.getType()) {
			case PushAd.TYPE_AD:
				// An ad without a URL is skipped and adds no row.
				if (TextUtils.isEmpty(ad.getUrl())) {
					break;
				}
				View ad_item = inflater.inflate(R.layout.ad_item,null);
				TextView ad_name = (TextView)ad_item.findViewById(R.id.ad_name);
				ad_name.setText(ad.getName());
				ad_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens RecommendActivity with title and url extras and logs the
						// detailContentAd event; the full-screen type below uses the same activity
						// but adds no_title and logs nothing.
						Intent intent=new Intent(context, RecommendActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getUrl());
						context.startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				ll.addView(ad_item);
				break;
			case PushAd.TYPE_GETSCORE:
				View scrop_item = inflater.inflate(R.layout.ad_item,null);
				TextView scrp_name = (TextView)scrop_item.findViewById(R.id.ad_name);
				scrp_name.setText(ad.getName());
				scrop_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The score page is opened from the listener given to LoginHelper.login,
						// not directly from this click.
						LoginHelper.login(context, new View.OnClickListener(){
							
							@Override
							public void onClick(View v) {
								Intent intent =new Intent(context, MoreScoreActivity.class);
								context.startActivity(intent);
								Analytic.onAnalyticEvent("scroepage_from_newsAD");
							}
						});
					}
				});
				ll.addView(scrop_item);
				break;
			case PushAd.TYPE_VIP_INTRO:
				View vipIntro_item = inflater.inflate(R.layout.ad_item,null);
				TextView vipIntro_name = (TextView)vipIntro_item.findViewById(R.id.ad_name);
				vipIntro_name.setText(ad.getName());
				vipIntro_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// StubActivity receives the fragment class in the "fragmentclass" extra
						// and its arguments in the "bundle" extra; here the bundle is empty.
						Intent intent =new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", AboutVipFragment.class);
						context.startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				ll.addView(vipIntro_item);
				break;
			case PushAd.TYPE_CHARGE:
				View charge_view= inflater.inflate(R.layout.ad_item,null);
				TextView charge_name = (TextView)charge_view.findViewById(R.id.ad_name);
				charge_name.setText(ad.getName());
				charge_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PaySelectFragment.class);
						context.startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
						
					}
				});
				ll.addView(charge_view);
				break;
			case PushAd.TYPE_HOMEPAGE:
				// params carries the guid of the user whose homepage opens; an empty or null value
				// adds no row.
				String params = ad.getParams();
				if (params == null || params.length() <=0) {
					break;
				}
				View jumpToUserHome = inflater.inflate(R.layout.ad_item, null);
				TextView jumpToUserHomeTV = (TextView) jumpToUserHome.findViewById(R.id.ad_name);
				jumpToUserHomeTV.setText(ad.getName());
				jumpToUserHome.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", params);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass",HomepageFragment.class);
						// CLEAR_TOP closes the activities above an existing StubActivity in the
						// task instead of stacking another copy on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});
				ll.addView(jumpToUserHome);
				break;
			case PushAd.TYPE_VIP_BUY:
				View buyVip_item = inflater.inflate(R.layout.ad_item,null);
				TextView buyVip_name = (TextView)buyVip_item.findViewById(R.id.ad_name);
				buyVip_name.setText(ad.getName());
				buyVip_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", BuyVipFragment.class);
						context.startActivity(intent);
					}
				});
				ll.addView(buyVip_item);
				break;
			case PushAd.TYPE_WEBFULLSCREEN:
				
				if (TextUtils.isEmpty(ad.getUrl())) {
					break;
				}
				View fullsreen_item = inflater.inflate(R.layout.ad_item,null);
				TextView fullsreen_name = (TextView)fullsreen_item.findViewById(R.id.ad_name);
				fullsreen_name.setText(ad.getName());
				fullsreen_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, RecommendActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getUrl());
						intent.putExtra("no_title", true);
						context.startActivity(intent);
					}
				});
				ll.addView(fullsreen_item);
				break;
				
			case PushAd.TYPE_PHOTO_PK:
				View pk_view= inflater.inflate(R.layout.ad_item,null);
				TextView pk_name = (TextView)pk_view.findViewById(R.id.ad_name);
				pk_name.setText(ad.getName());
				pk_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PhotoPKFragment.class);
						context.startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
						
					}
				});
				ll.addView(pk_view);
				break;
			case PushAd.TYPE_PHOTO_MYHOME:
				
				View homePage_item = inflater.inflate(R.layout.ad_item, null);
				TextView homePage_name = (TextView) homePage_item.findViewById(R.id.ad_name);
				homePage_name.setText(ad.getName());
				homePage_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						// Opens the same homepage fragment as TYPE_HOMEPAGE, but the guid is the
						// signed-in user's id, read when the row is clicked.
						bundle.putString("guid", SolraLixDragonApp.user.getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});
				ll.addView(homePage_item);
				break;
			case PushAd.TYPE_FTUAN:
				View group_item = inflater.inflate(R.layout.ad_item,null);
				TextView group_name = (TextView)group_item.findViewById(R.id.ad_name);
				group_name.setText(ad.getName());
				group_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, StubActivity.class);
						Bundle bundle=new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", GroupListFragment.class);
						context.startActivity(intent);
					}
				});
				ll.addView(group_item);
				break;
			case PushAd.TYPE_NOTIFY:
				
				View notification_item = inflater.inflate(R.layout.ad_item,null);
				TextView notification_name = (TextView)notification_item.findViewById(R.id.ad_name);
				notification_name.setText(ad.getName());
				notification_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// The static notice map is cleared before the message list opens.
						NotifyBroadcastReceiver.noticesMap.clear();
						Intent it=new Intent(context, MessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(it);
					}
				});
				ll.addView(notification_item);
				break;
			case PushAd.TYPE_SEARCH:
				View search_item = inflater.inflate(R.layout.ad_item,null);
				TextView search_name = (TextView)search_item.findViewById(R.id.ad_name);
				search_name.setText(ad.getName());
				search_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, UserListAcitvity.class);
						// The user list is opened with "from" set to "fans_list".
						intent.putExtra("from","fans_list");
						context.startActivity(intent);
					}
				});
				ll.addView(search_item);
				break;
			case PushAd.TYPE_FEEDBACK:
				View feedback_item = inflater.inflate(R.layout.ad_item,null);
				TextView feedback_name = (TextView)feedback_item.findViewById(R.id.ad_name);
				feedback_name.setText(ad.getName());
				feedback_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// onResetFB does nothing. On submit, the name and email fields of the
						// feedback screen become the contact map, with the user id appended to the
						// name in parentheses: name "abc" and id 42 give "abc(42)". The remark map
						// carries the app name and the package name.
						FeedBackListener listener = new FeedBackListener(){

							@Override
							public void onResetFB(Activity activity,
									Map<String, String> contactMap,
									Map<String, String> remarkMap) {
								
							}

							@Override
							public void onSubmitFB(Activity activity) {
								EditText et_name = (EditText) activity.findViewById(R.id.feedback_name);
								EditText et_email = (EditText) activity.findViewById(R.id.feedback_email);
								Map<String, String> contactMap = new HashMap<String, String>();
								contactMap.put("姓名", et_name.getText().toString()+"("+SolraLixDragonApp.myuserid+")");
								contactMap.put("email", et_email.getText().toString());
								UMFeedbackService.setContactMap(contactMap);
								Map<String, String> remarkMap = new HashMap<String, String>();
								remarkMap.put("软件名",SolraLixDragonApp.app.getString(R.string.app_name));
								remarkMap.put("pname", Constants.PACKAGENAME);
								UMFeedbackService.setRemarkMap(remarkMap);
							}
							
						};
						// The listener is registered before the feedback screen opens, so it is in
						// place for that screen's submit.
						UMFeedbackService.setFeedBackListener(listener);
						UMFeedbackService.openUmengFeedbackSDK(context);
						UMFeedbackService.setGoBackButtonVisible();
					}
				});
				// Falls through to default, which only breaks.
				ll.addView(feedback_item);
			default:
				break;
			}
			// Checked after every entry, including skipped ones. The count includes views ll held
			// before the call, so a layout that already had two children gets at most one new row.
			if (ll.getChildCount()>=2) {
				return;
			}
		}
	}
}
