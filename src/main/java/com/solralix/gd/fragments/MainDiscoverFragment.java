/*
 * Shows a list of discover entries fetched by GetAdListTask, and each row opens a screen on tap.
 * When the task delivers FindData, its ads replace the list field, and arrange reorders them
 * around a blank placeholder entry of type 9999. DiscoverListAdapter reads that same field on
 * every call, so the new list shows after notifyDataSetChanged. Each row gets its name, a rounded
 * icon, divider colors and a click listener chosen by its type, and many of those listeners go
 * through LoginHelper.login. A local broadcast receiver is registered in onCreate and unregistered
 * in onDestroy, and it removes the first entry of type 31.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.MainSearchActivity;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.MoreScoreActivity;
import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.R;
import com.solralix.gd.RecommendActivity;
import com.solralix.gd.SignActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.data.FindData;
import com.solralix.gd.entity.PushAd;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.http.task.GetAdListTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.LockScreenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainDiscoverFragment extends Fragment {
	/**
	 * Backing data for the adapter; the task callback replaces this reference with the output of
	 * arrange, so code must read the field each time rather than hold on to an old reference.
	 */
	private List<PushAd> list = new ArrayList<PushAd>();
	DiscoverListAdapter adapter ;
	private ListView listView ;
	private LayoutInflater inflater ;
	/**
	 * Placeholder entry built in init with an empty name and type 9999, which getView draws as the
	 * empty spacer row.
	 */
	private PushAd pushAd ;
	/**
	 * The context argument is not used; each call returns a fresh instance.
	 */
	public static MainDiscoverFragment instance(Context context) {
		return new MainDiscoverFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per fragment instance, not per view, so a broadcast can arrive before
		// onCreateView has built the adapter.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter(UPDATE_DISCOVER_ACTION)); ;
	}
	/**
	 * Task that loads the discover entries; it is created and run on each onCreateView call, so
	 * each view rebuild triggers a new load.
	 */
	GetAdListTask mTask ; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so any layout params on the root of this layout are not
		// applied against a container.
		View view = inflater.inflate(R.layout.main_discover_fragment, null);
		listView = (ListView) view.findViewById(R.id.main_discover_listview);
		mTask =  new GetAdListTask(new GetAdListTask.AdListListener() {

			@Override
			public void onPostAdListData(FindData findData) {
				// The incoming ads are copied into the current list and then passed to arrange,
				// which returns a new list that the field now holds.
				list.clear();
				list.addAll(findData.getAds()) ;
				// The same callback instance is used on every delivery, so each call rebuilds the
				// list from scratch and only one placeholder exists at a time.
				list = arrange(list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNoData() {
				
			}
		}, true);
		// The load starts before init runs, so adapter and pushAd are only assigned just after
		// this call.
		mTask.executeA(null ,null);
		init(inflater);
		
		return view;
	}
	/**
	 * Keeps the inflater for getView, attaches a new adapter over the current list, and builds the
	 * placeholder entry used by arrange.
	 */
	private void init(LayoutInflater inflater){
		this.inflater = inflater ;
		adapter = new DiscoverListAdapter() ;
		listView.setAdapter(adapter);
		pushAd = new PushAd() ;
		pushAd.setName("");
		pushAd.setType(9999);
	}
	/**
	 * Broadcasts with this action sent through LocalBroadcastManager on SolraLixDragonApp.app
	 * reach updateReceiver while this fragment is alive.
	 */
	public static final String UPDATE_DISCOVER_ACTION = "com.solralix.update.maindiscover.action" ;
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first entry of type 31 is removed, because the loop breaks after the first
			// match; removal goes through the iterator so the loop does not fail during the
			// change.
			for (Iterator<PushAd> iter = list.iterator() ;iter.hasNext();) {
				if (iter.next().getType() == 31) {
					 iter.remove();
					break;
				}
			}
			// The adapter is null until init has run, and the receiver can fire before then.
			if (adapter!= null) {
				adapter.notifyDataSetChanged();
			}
		}
	} ;
	/**
	 * Builds a new list: the placeholder comes first, entries of type 27, 28 or 29 are each
	 * inserted at index 0, and all other entries are appended in order. For input A(5), B(27),
	 * C(28), D(3) the steps give S,A then B,S,A then C,B,S,A and finally C,B,S,A,D. Types 27 to 29
	 * therefore sit above the placeholder in reverse arrival order. An empty input yields just the
	 * placeholder.
	 */
	private List<PushAd> arrange(List<PushAd> list ){
		List<PushAd> pushAds = new ArrayList<PushAd>() ;
		pushAds.add(pushAd) ;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == 27 || list.get(i).getType() == 28 || list.get(i).getType() == 29) {
				pushAds.add(0, list.get(i)) ;
			}else {
				pushAds.add(list.get(i)) ;
			}
			
		}
		return pushAds ;
	}
	class DiscoverListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// Size is read from the current field, so it reflects both arrange replacing the list
			// and the receiver removing an entry.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever arrange or the receiver shifts
			// entries.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The view holder pattern is used here; views are looked up once when a row is first
			// inflated and are reused through the tag afterwards.
			HoldView holdView ;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.discover_listview_item, null);
				holdView = new HoldView();
				holdView.textView = (TextView) convertView.findViewById(R.id.discover_item_name);
				holdView.lastLine = (TextView) convertView.findViewById(R.id.discovery_listview_lastline);
				holdView.bottomLine = convertView.findViewById(R.id.discovery_bottom_line) ;
				holdView.icon = (ImageView) convertView.findViewById(R.id.discover_icon);
				holdView.item = convertView.findViewById(R.id.discover_listview_item);
				holdView.emptyView = convertView.findViewById(R.id.discover_listview_emptyitem);
				convertView.setTag(holdView);
			}else {
				holdView = (HoldView) convertView.getTag();
			}
			final PushAd ad = list.get(position);
			// Since && binds tighter than ||, the first test holds when the next entry is the
			// placeholder and position+1 is below size-1; the second test holds for the last row.
			// For C,B,S,A,D of size 5, row 1 passes the first test and row 4 passes the second.
			// Matching rows draw a white bottom line and a colored last line, and every other row
			// gets the reverse colors.
			if (position+1 <list.size()-1&&list.get(position + 1).getType() == 9999||position == list.size() -1) {
				holdView.bottomLine.setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.white));
				holdView.lastLine.setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.having_line_color));
			}else {
				holdView.bottomLine.setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.having_line_color));
				holdView.lastLine.setBackgroundColor(SolraLixDragonApp.app.getResources().getColor(R.color.white));
			}
			
			// The placeholder row hides the normal item layout and shows the empty view instead,
			// but it still goes through the icon load and the click switch below.
			if (list.get(position).getType() == 9999) {
				holdView.item.setVisibility(View.GONE);
				holdView.emptyView.setVisibility(View.VISIBLE);
			}else {
				holdView.item.setVisibility(View.VISIBLE);
				holdView.emptyView.setVisibility(View.GONE);
			}
			// The icon number is turned into a string and passed to MiLaUtil.getFrontCoverUrl to
			// get the image URL; Picasso then loads it into the row's ImageView.
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getFrontCoverUrl("png", list.get(position).getIcon()+"", 150, 2, 50)).transform(new Transformation() {
				
				@Override
				public Bitmap transform(Bitmap arg0) {
					// When the rounding returns a new bitmap, the source is recycled, as Picasso
					// expects from a transformation that returns a different bitmap.
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
					if(bmp!=arg0){
						arg0.recycle();
					}
					return bmp;
				}
				
				@Override
				public String key() {
					return "";
				}
			}).into(holdView.icon);
			holdView.textView.setText(list.get(position).getName());
			// a recycled row must not keep the click action of the item it showed before
			convertView.setOnClickListener(null);
			// Each case sets a listener that opens its own screen; many of them hand the
			// navigation to LoginHelper.login as a listener instead of starting it directly. Types
			// with no case keep the cleared listener from above.
			switch (ad.getType()) {
			case PushAd.TYPE_GETSCORE:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens MoreScoreActivity through the listener given to
								// LoginHelper.login.
								Intent intent = new Intent(getActivity(), MoreScoreActivity.class);
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case PushAd.TYPE_VIP_INTRO:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// StubActivity receives the fragment class to host and an extras
								// bundle, which is empty for this type.
								Intent intent = new Intent(getActivity(), StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle) ;
								intent.putExtra("fragmentclass", AboutVipFragment.class) ;
								Analytic.onAnalyticEvent("detailContentAd");
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case PushAd.TYPE_CHARGE:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle) ;
								intent.putExtra("fragmentclass", PaySelectFragment.class) ;
								startActivity(intent);
								Analytic.onAnalyticEvent("detailContentAd");
							}
						}) ;
					}
				});
				break;
			case PushAd.TYPE_VIP_BUY:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle) ;
								intent.putExtra("fragmentclass", BuyVipFragment.class) ;
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case PushAd.TYPE_AD:
				// A listener is set only when the URL is non-empty, so entries without a URL
				// cannot be clicked.
				if (!TextUtils.isEmpty(ad.getUrl())) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), RecommendActivity.class);
							intent.putExtra("title", ad.getName());
							intent.putExtra("url", ad.getUrl());
							startActivity(intent);
							Analytic.onAnalyticEvent("detailContentAd");
						}
					});
				}
				break;
			case PushAd.TYPE_HOMEPAGE: {
				final String params = ad.getParams();
				// The params string is used as the guid of the homepage to open; if it is null or
				// empty, no listener is set.
				if (params != null && params.length() > 0) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), StubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("guid", params);
							intent.putExtra("bundle", bundle) ;
							intent.putExtra("fragmentclass", HomepageFragment.class) ;
							startActivity(intent);
						}
					});
				}
				break;
			}
			case PushAd.TYPE_WEBFULLSCREEN:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RecommendActivity.class);
						intent.putExtra("title", ad.getName());
						intent.putExtra("url", ad.getUrl());
						// Same as the plain ad case, with an extra flag passed to
						// RecommendActivity, but here a listener is set even when the URL is
						// empty.
						intent.putExtra("no_title", true) ;
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_PHOTO_PK:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle) ;
						intent.putExtra("fragmentclass", PhotoPKFragment.class) ;
						startActivity(intent);
						Analytic.onAnalyticEvent("detailContentAd");
					}
				});
				break;
			case PushAd.TYPE_PHOTO_MYHOME:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), StubActivity.class);
								Bundle bundle = new Bundle();
								// Uses the current user's id from SolraLixDragonApp.user, so this
								// is read only when the inner listener runs.
								bundle.putString("guid", SolraLixDragonApp.user.getId());
								intent.putExtra("bundle", bundle) ;
								intent.putExtra("fragmentclass", HomepageFragment.class) ;
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case PushAd.TYPE_FTUAN:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle) ;
						intent.putExtra("fragmentclass", GroupListFragment.class) ;
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_NOTIFY:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shared static noticesMap is cleared before the message screen opens.
						NotifyBroadcastReceiver.noticesMap.clear();
						Intent it=new Intent(getActivity(), MessageActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				break;
			case 14:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UserListAcitvity.class);
						intent.putExtra("from", "fans_list");
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_INVITEFRIEND:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle) ;
						intent.putExtra("fragmentclass", InviteFriendFragment.class) ;
						startActivity(intent);
					}
				});
				break;
			case PushAd.TYPE_FEEDBACK:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new FeedbackAgent is created on each click; it syncs first and then
						// opens its feedback screen.
						FeedbackAgent fb = new FeedbackAgent(getActivity());
						fb.sync();
						fb.startFeedbackActivity();
					}
				});
				break;
				case PushAd.TYPE_EMOJI:
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoginHelper.login(getActivity(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), StubActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle) ;
									intent.putExtra("fragmentclass", StickerStoreFragment.class) ;
									startActivity(intent);
								}
							}) ;
						}
					});
					break;
			case 21:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), LockScreenActivity.class);
								// Opens LockScreenActivity with the editor extra set to true.
								intent.putExtra("editor", true) ;
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case 22:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						// The main_app flag is passed to the hosted AlarmListFragment through the
						// bundle.
						bundle.putBoolean("main_app", true) ;
						intent.putExtra("bundle", bundle) ;
						intent.putExtra("fragmentclass", AlarmListFragment.class) ;
						startActivity(intent);
					}
				});
				break;
			case 27:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SignActivity.class);
								// The intent flag is replaced with FLAG_ACTIVITY_CLEAR_TOP here,
								// rather than added to the existing flags as the notify case does.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}) ;
					}
				});
				break;
			case 28:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MainSearchActivity.class);
						// Opens MainSearchActivity with the isftuansquare extra set to true.
						intent.putExtra("isftuansquare", true) ;
						startActivity(intent);
						
					}
				});
				break;
			case 31:
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(getActivity(), StubActivity.class);
						Bundle bundle = new Bundle();
						// A new WebTab with a fixed name is put into the bundle as a Serializable,
						// together with the main_app flag, for the hosted StarTripFragment.
						WebTab wb = new WebTab();
						wb.setName("行程");
						bundle.putSerializable("webtab", wb) ;
						bundle.putBoolean("main_app", true) ;
						intent.putExtra("bundle", bundle) ;
						intent.putExtra("fragmentclass", StarTripFragment.class) ;
						startActivity(intent);
					}
				});
				break;
		
			default:
				break;
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so reused rows skip findViewById.
		 */
		class HoldView{
			private TextView lastLine ;
			private TextView textView ;
			private ImageView icon ;
			private View item ;
			private View emptyView ;
			private View bottomLine ;
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver stops updating the list once the
		// fragment is destroyed.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver); ;
	}
	
}
