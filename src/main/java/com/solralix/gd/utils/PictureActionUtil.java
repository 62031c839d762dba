/*
 * Each instance is bound to one activity and one UI callback. like and delete reach the server off
 * the main thread and hand their results to the callback. setSplash checks the image size and
 * reports through toasts, report opens a dialog, and save hands the URL to Utils. The wallpaper
 * preview takes a layout view and keeps its container, image, grid and buttons in fields. It then
 * scales the bitmap to the screen and lists up to 16 launcher apps below it, and its buttons
 * either call setWallImage or hide the container. showDown cancels a pending delete.
 */
package com.solralix.gd.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.DeleteImageTask;
import com.solralix.gd.http.task.GetAlbumsInfoTask;
import com.solralix.gd.http.task.SplashTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs picture actions (like, delete, splash, report, save, wallpaper preview) for one activity and
 * reports results through the UI callback.
 */
public class PictureActionUtil {
	Activity mContext;
	SplashTask.SetSplashTask setSplashTask;
	/**
	 * Kept so that showDown can cancel a delete that is still running.
	 */
	DeleteImageTask deleteTask;
	PictureActionUIInterface pictureUiCallBack;
	FrameLayout wallpaperContainer;
	ImageView wallpaperImage; 
	GridView wrapperGrid;
	Button cancle;
	Button setWrapper;
	/**
	 * Launcher apps shown in the preview grid; loadApps fills this once and it is then reused,
	 * never holding more than 16 entries.
	 */
	List<ResolveInfo> mApps;
	AppIconAdapter appAdapter;
	
	public PictureActionUtil(Activity acti, PictureActionUIInterface uiCallBack){
		mContext = acti;
		pictureUiCallBack = uiCallBack;
	}

	/** likes file, or unlikes it when isLike; spid may be empty */
	public void like(final XFile file, final boolean isLike, final String spid){
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("mid", file.getMid());
				paras.put("appid", Constants.PID);
				// The spid parameter is sent only when it is non-empty.
				if (!TextUtils.isEmpty(spid))
					paras.put("spid", spid);
				// When isLike is true the unlike endpoint is called, so isLike means the file is
				// currently liked.
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, isLike ? Constants.UNLIKE : Constants.LIKEACT), false);
				// -1 marks failure, meaning no response or no attachment object; a missing
				// collectCount still yields 0, which counts as success.
				if (json != null)
					json = json.optJSONObject("attachment");
				return json == null ? -1 : json.optInt("collectCount");
			}
			@Override
			protected void onPostExecute(Integer count) {
				if (count == -1) {
					Toast.makeText(SolraLixDragonApp.app, R.string.publish_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(SolraLixDragonApp.app, isLike ? R.string.cancel_fav_success : R.string.fav_success, Toast.LENGTH_SHORT).show();
				// The callback gets the new count and the new liked state, which is the opposite
				// of isLike.
				pictureUiCallBack.likeAction(count, !isLike);
			}
		}.execute();
	}

	public void delete(int index,int version) {
		// Once the task finishes, the callback forwards the refreshed album data to the UI.
		deleteTask = new DeleteImageTask(mContext, index, version, new GetAlbumsInfoTask.GetAlbumsInfoResult() {
			
			@Override
			public void onAlbumsInfoResult(AlbumsData albumsInfo) {
				pictureUiCallBack.deleteAction(albumsInfo);				
			}
		});
		deleteTask.executeA(new Void[]{null,null});
	}
	public void setSplash(XFile file){
		setSplash(file.getMid(), file.getWidth(), file.getHeight());
	}
	public void setSplash(String mid,int width,int height){
		// A splash image must be at least 400 pixels wide and at least 1.2 times as tall as it is
		// wide; Float.valueOf forces float division. 720x1280 gives 1.78 and passes, 1080x1080
		// gives 1.0 and fails, and 399x800 fails on width.
		if(width < 400||(Float.valueOf(height)/width)<1.2){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		setSplashTask = new SplashTask.SetSplashTask(new SplashTask.setSplashCallBack() {
			
			@Override
			public void onResult(boolean success) {
				if(success){
					Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.set_wallpaper_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}, mid, mid);
		setSplashTask.execute(new Void[]{null,null});
	}

	public void report(String id,int type) {
		// Delegates to DialogMag, which shows a single-choice dialog for the given id and type.
		DialogMag.showSingleChioceDlg(id, type, mContext, false);
	}

	public void save(String url) {
		// Saves the image behind url into the local directory with a jpg extension.
		Utils.saveImageToLocalDir(SolraLixDragonApp.app,url.toString(),"jpg");
	}
	/**
	 * view must contain the wallpaper container, image, grid and both buttons; the listeners are
	 * rebound on each call, so they act on the latest bitmap.
	 */
	public void setScreenWall(View view,final Bitmap bmp){
		if(bmp==null){ 
			Toast.makeText(SolraLixDragonApp.app, "未获取图片信息!", Toast.LENGTH_SHORT).show();
		}else{
			wrapperGrid = (GridView) view.findViewById(R.id.wrapper_icon_view);
			wallpaperContainer = (FrameLayout) view.findViewById(R.id.wallpaper_container);
			cancle = (Button) view.findViewById(R.id.cancle_wrapper);
			setWrapper = (Button) view.findViewById(R.id.set_wrapper);
			wallpaperImage = (ImageView) view.findViewById(R.id.wallpaper_img);
			setWrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setWallImage(bmp);
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(wallpaperContainer.getVisibility()==View.VISIBLE){
						wallpaperContainer.setVisibility(View.GONE);
					}
				}
			});
			
			Analytic.onAnalyticEvent("Image_Screen_Preview");
			wallpaperContainer.setVisibility(View.VISIBLE);
			// A failure while scaling is only logged, so the preview and the app grid still
			// appear.
			try {
				setImageScale(bmp);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			// loadApps must run before the adapter is set, because getCount reads mApps directly.
			loadApps();
			// The adapter is created once and reused across previews.
			if(appAdapter == null)
				appAdapter = new AppIconAdapter();
			wrapperGrid.setAdapter(appAdapter);
		}

	}

	public void showDown() {
		if (deleteTask!=null) {
			// cancel(true) may interrupt the running work; clearing the field makes a second call
			// do nothing.
			deleteTask.cancel(true);
			deleteTask = null;
		}
	}

	/**
	 * Shows each entry of mApps as an icon-and-label cell in the preview grid.
	 */
	class AppIconAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			// Recycled cells reuse their Holder from the view tag, but icons and labels are still
			// loaded from the package manager on every bind.
			if(convertView == null){
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.wrapper_icon, null);
				holder = new Holder();
				holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon_img);
				holder.appName = (TextView) convertView.findViewById(R.id.app_name_txt);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.appIcon.setImageDrawable(mApps
					.get(position)
					.loadIcon(SolraLixDragonApp.app.getPackageManager()));
			holder.appName.setText(mApps.get(position)
					.loadLabel(SolraLixDragonApp.app.getPackageManager()));
			return convertView;
		}
	}
	class Holder{
		ImageView appIcon;
		TextView appName;
	}
	private void setWallImage(Bitmap bmp){
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(SolraLixDragonApp.app);
		try {
			// On success the preview closes; an exception is only logged.
			wallpaperManager.setBitmap(bmp);
			wallpaperContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(SolraLixDragonApp.app,
				SolraLixDragonApp.app.getResources().getString(
				R.string.set_wallpaper_success),
				Toast.LENGTH_SHORT).show();
	}
	private void setImageScale(Bitmap bitmap) {
		if (bitmap != null) {
			float scale ;
			// Portrait bitmaps are fitted to the screen height and then enlarged by 1.3, while
			// other bitmaps just fit the screen height. With a 1920 pixel screen, 1080x2400 gives
			// 1920/2400*1.3=1.04 and 1920x1080 gives 1.78.
			if(bitmap.getHeight() > bitmap.getWidth()){
				scale = (float) SolraLixDragonApp.screenheight / bitmap.getHeight() * 1.3f;
			}else{
				scale = (float) SolraLixDragonApp.screenheight / bitmap.getHeight();
			}
			wallpaperImage.setImageBitmap(bitmap);
			Matrix martix = new Matrix();
			// The matrix only takes effect when the image view uses the MATRIX scale type.
			martix.postScale(scale, scale);
			wallpaperImage.setImageMatrix(martix);
			wallpaperImage.invalidate();
		}
	}
	private void loadApps() {
		int size = 0;
		// The query runs only when no apps are cached, so a non-empty list is never refreshed.
		if (mApps == null || mApps.size() == 0) {
			mApps = new ArrayList<ResolveInfo>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = SolraLixDragonApp.app.getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			// Caps the grid at the first 16 launcher activities, in the order the package manager
			// returns them.
			if (apps.size() >= 16) {
				size = 16;
			} else
				size = apps.size();
			for (int i = 0; i < size; i++) {
				mApps.add(apps.get(i));
			}
		}
	}
	/**
	 * Default methods let implementers override only deleteAction; like() calls the two-argument
	 * likeAction.
	 */
	public interface PictureActionUIInterface{
		default void likeAction(){}
		default void likeAction(int likeCount, boolean islike){}
		void deleteAction(AlbumsData a);
	}
}
