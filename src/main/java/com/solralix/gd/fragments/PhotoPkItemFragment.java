/*
 * Shows one pair of photos side by side and lets the user vote for one of them. Tapping a photo
 * opens it alone in PictureDialogActivity. Tapping a pass button plays a heart animation; when it
 * ends, SubmitPkTask sends the vote with the batch id that PhotoPKFragment's loader stored in the
 * static batchid. A successful vote broadcasts PhotoPKFragment.NEXT_STRING so the pager moves on.
 * Three receivers keep the comment and like counts of the shown files in step with broadcasts sent
 * elsewhere; they are registered in onCreateView and removed in onDestroyView.
 */
package com.solralix.gd.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.PictureDialogActivity;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.PkWiner;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoPkItemFragment extends Fragment implements View.OnClickListener{
	ArrayList<XFile> files;
	ImageView leftView,rightView,leftHeart,rightHeart;
	TextView leftPass,rightPass;
	LinearLayout photo;
	SubmitPkTask pkTask;
	/**
	 * mediaDatas needs at least two entries. Index 0 is shown on the left and index 1 on the right
	 * throughout this class. They are kept in the arguments, so a pair the pager restores after a
	 * recreation still has them; such a pair makes its own image fetcher on the same cache.
	 */
	public static PhotoPkItemFragment  newInstance(ArrayList<XFile> mediaDatas,Context context,ImageFetcher imageFetcher){
		PhotoPkItemFragment f = new PhotoPkItemFragment();
		Bundle args = new Bundle();
		args.putSerializable("files", mediaDatas);
		f.setArguments(args);
		f.mImageFetcher = imageFetcher;
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		// The pair is read back from the arguments each time the view is built, and the receivers
		// and vote requests work on this list.
		files = (ArrayList<XFile>) getArguments().getSerializable("files");
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, 350, 600);
			mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), new ImageCache.ImageCacheParams(getActivity(), "thumbs"));
			mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		}
		View v = inflater.inflate(R.layout.photo_pk_item, container,false);
		leftView = (ImageView)v.findViewById(R.id.photo_left);
		rightView = (ImageView)v.findViewById(R.id.photo_right);
		leftPass = (TextView)v.findViewById(R.id.pass_left);
		rightPass = (TextView)v.findViewById(R.id.pass_right);
		leftHeart = (ImageView)v.findViewById(R.id.heart_left);
		rightHeart = (ImageView)v.findViewById(R.id.heart_right);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PictureDialogActivity.class);
				// Each photo opens alone, as a one-element list with showlike set: index 0 here,
				// index 1 for the right photo.
				ArrayList<XFile> list = new ArrayList<XFile>();
				list.add(files.get(0));
				intent.putExtra("files", list);
				intent.putExtra("showlike", true);
				getActivity().startActivity(intent);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the right photo reports the Image_View_Big analytics event.
				Analytic.onAnalyticEvent("Image_View_Big");
				Intent intent = new Intent(getActivity(),PictureDialogActivity.class);
				ArrayList<XFile> list = new ArrayList<XFile>();
				list.add(files.get(1));
				intent.putExtra("files", list);
				intent.putExtra("showlike", true);
				getActivity().startActivity(intent);
			}
		});
		// Any exception while loading, such as fewer than two files, is swallowed and leaves the
		// photos unloaded.
		try {
			setImage();
		} catch (Exception e) {
		}

		// Both pass buttons route to this class's onClick, which tells them apart by view id.
		leftPass.setOnClickListener(this);
		rightPass.setOnClickListener(this);
		photo = (LinearLayout)v.findViewById(R.id.photo);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) photo.getLayoutParams();
		// The pair area's height is set to the screen width minus 20, and the block is centred in
		// its parent.
		params.height = SolraLixDragonApp.screenwidth - 20;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		photo.setLayoutParams(params);
		// Matched by the three unregister calls in onDestroyView; each of these broadcasts carries
		// the file's mid as an extra.
		getActivity().registerReceiver(receiver, new IntentFilter("photo_comment_success_string"));
		getActivity().registerReceiver(likeReceiver, new IntentFilter("photo_like_success_string"));
		getActivity().registerReceiver(delCommentReceiver, new IntentFilter("photo_del_comment_success_string"));
		return v;
	}
	private void setImage() {
		// Each view is tagged with the "300-200" entry of its file's media map, and the image for
		// that size is loaded into it.
		leftView.setTag(files.get(0).getMediaInfoHashMap().get("300-200"));
		rightView.setTag(files.get(1).getMediaInfoHashMap().get("300-200"));
		mImageFetcher.loadImage(files.get(0).getPicUrl("300-200"), leftView);
		mImageFetcher.loadImage(files.get(1).getPicUrl("300-200"), rightView);
	}
	private ImageFetcher mImageFetcher;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(likeReceiver);
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(delCommentReceiver);
	}

	@Override
	public void onClick(final View v) {
		View view = null;
		// Only the chosen side's heart is animated; the other stays as it is.
		if (v.getId() == R.id.pass_left) {
			view = leftHeart;
		}else if (v.getId() == R.id.pass_right) {
			view = rightHeart;
		}
		// The heart stays shown after the animation until SubmitPkTask.onPreExecute hides both
		// hearts again.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
		}
		// With false, each child keeps its own interpolator. Both run together for 500 ms, growing
		// the heart from a tenth of its size to full size around its centre while fading it from
		// opaque to 10 percent.
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation sani = new ScaleAnimation(.1f, 1f, .1f, 1f, ScaleAnimation.RELATIVE_TO_SELF,  
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  
		sani.setDuration(500);
		AlphaAnimation aani = new AlphaAnimation(1, 0.1f);
		aani.setDuration(500);
		set.addAnimation(sani);
		set.addAnimation(aani);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				Analytic.onAnalyticEvent("ImagePK");
				pkTask = new SubmitPkTask(getActivity());
				// v is final, so this callback, run once the animation ends, still knows which
				// side won; the winner's mid becomes the first task argument.
				if (v.getId() == R.id.pass_left) {
					pkTask.executeA(new String[]{files.get(0).getMid(),null});
				}else if (v.getId() == R.id.pass_right) {
					pkTask.executeA(new String[]{files.get(1).getMid(),null});
				}
			}
		});
		view.startAnimation(set);
		
		
	}
	
	/**
	 * Sends one vote and reports the outcome with a toast. Success needs a REQUESTOK response
	 * whose attachment holds a non-empty "winnum" array; anything else returns null and shows the
	 * failure toast.
	 */
	class SubmitPkTask extends AsyncTask<String, Void , ArrayList<PkWiner> >{
		Context context;
		Dialog dialog;
		public SubmitPkTask(Context context) {
			super();
			this.context = context;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			leftHeart.setVisibility(View.GONE);
			rightHeart.setVisibility(View.GONE);
			// The waiting dialog stays up until onPostExecute dismisses it.
			dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt),
					context.getString(R.string.waiting));
			dialog.show();
		}

		@Override
		protected ArrayList<PkWiner>  doInBackground(String... params) {
			ArrayList<PkWiner> lists = null;
			HashMap <String , String > paras = new HashMap<String, String>();
			String url = "http://api.example/app/ipk/submitpk.json";
			paras.put("appid",Constants.PID);
			paras.put("type", "1");
			// The static value last set by PhotoPKFragment's loader, or 0 if nothing has loaded
			// yet.
			paras.put("batchid",""+batchid);
			// pkerid lists both mids as "left,right"; winerid is one of them, since onClick passes
			// only the mid of file 0 or file 1.
			paras.put("pkerid",files.get(0).getMid()+","+files.get(1).getMid());
			paras.put("winerid", params[0]);
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			String requestURL = ServerStub.buildURL(paras, url);
			JSONObject json =  ServerStub.JSONRequest(requestURL, false);
			if (json != null && json.optInt("status") == Constants.REQUESTOK) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					@SuppressWarnings("unused")
					int oldbatchid = json.optInt("batchid");
					JSONArray array = json.optJSONArray("winnum");
					if (array != null && array.length() > 0) {
						lists = PkWiner.fileFromJson(array);
					}
				}
			}
			
			return lists;
		}
		@Override
		protected void onPostExecute(ArrayList<PkWiner> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				Toast.makeText(context, SolraLixDragonApp.app.getString(R.string.vote_success), Toast.LENGTH_SHORT).show();
				// The pager moves on only after a successful vote; PhotoPKFragment's nextReceiver
				// then advances it.
				SolraLixDragonApp.app.sendBroadcast(new Intent(PhotoPKFragment.NEXT_STRING));
			}else{
				Toast.makeText(context, SolraLixDragonApp.app.getString(R.string.vote_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Shared by every instance and overwritten by PhotoPKFragment on each load, so a vote uses the
	 * batch of the most recent load.
	 */
	public static  int batchid = 0;
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			// Matches the broadcast mid ignoring case and updates only the first matching file; an
			// unknown mid changes nothing.
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).getMid().equalsIgnoreCase(id)) {
					files.get(i).setCommentCount(files.get(i).getCommentCount() + 1);
					break;
				}
			}
		}
	};
	private BroadcastReceiver delCommentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			
			// Takes back one comment from the matching file, the reverse of what receiver does.
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).getMid().equalsIgnoreCase(id)) {
					files.get(i).setCommentCount(files.get(i).getCommentCount() - 1);
					break;
				}
			}
		}
	};
	private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			// The like count is replaced, not incremented, and a missing extra sets it to 0.
			int collectCount = intent.getIntExtra("collectCount", 0);
			
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).getMid().equalsIgnoreCase(id)) {
					files.get(i).setLikeCount(collectCount);
					break;
				}
			}
		}
	};
}
