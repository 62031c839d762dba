/*
 * Builds picture URLs from an image id and size parameters, and launches a given app or, if it is
 * not installed, opens a download link. startMiLaActivity looks up the package, starts its first
 * launcher activity and then runs a StartMiLaTask; a missing package sends control to statrMiLa.
 * Both hasInstallMiLa variants report whether the package exists, and only the three-argument one
 * also opens the download link when it does not.
 */
package com.solralix.mila.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.http.task.StartMiLaTask;
import com.solralix.gd.utils.dLog;

import java.util.List;

public class MiLaUtil {
	
		/**
		 * This field is public and not final, so any caller can change the host used by every
		 * builder below.
		 */
		public static String BASE_PICTURE_URL = "http://p1.imagecdn.example/c/";
		/**
		 * Builds the picture URL for an image id.
		 * @param quality 质量
		 * @param suffix 后缀名
		 */
		public static String getPictureUrl(long hmid , int width , int height , int type , int quality, String suffix){
			
			// Parts are joined as id_width_height_type_quality.suffix; for id 123 with 200, 200,
			// 2, 70 and "jpg", the result ends in 123_200_200_2_70.jpg.
			String url = new StringBuilder().append(BASE_PICTURE_URL)
					.append(hmid).append("_")
					.append(width).append("_")
					.append(height).append("_")
					.append(type).append("_")
					.append(quality).append(".")
					.append(suffix)
					.toString();
			dLog.d("picture_url", "picture_url:"+url);
			return url;
		}
		
		/** a square cover: base + mid_width_width_type_quality.suffix */
		public static String getFrontCoverUrl(String suffix, String mid, int width, int type, int quality){
			// Unlike getPictureUrl, this takes the id as a String and does not log the result.
			return BASE_PICTURE_URL + mid + "_" + width + "_" + width + "_" + type + "_" + quality + "." + suffix;
		}
		
		/** the picture at its original size (0 x 0) and full quality */
		public static String getOrigImageUrl(long hmid){
			// For id 123 this yields a URL ending in 123_0_0_1_100.png.
			return getPictureUrl(hmid, 0, 0, 1, 100, "png");
		}
		
		/**
		 * Starts the package's launcher activity by an explicit component. Only
		 * NameNotFoundException is caught, and it falls back to the download link; other
		 * exceptions reach the caller.
		 */
		public static void startMiLaActivity(Activity mActivity , String packagename , String downloadUrl){
			try {
				PackageInfo pi = mActivity.getPackageManager().getPackageInfo(packagename, 0); 
				if(pi != null){
		        
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null); 
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
					resolveIntent.setPackage(pi.packageName); 

		            // setPackage limits the query to the given package, and the first resolved
		            // launcher activity is the one used.
		            List<ResolveInfo> apps = mActivity.getPackageManager().queryIntentActivities(resolveIntent, 0); 
		            ResolveInfo ri = apps.iterator().next(); 

		            String className = ri.activityInfo.name; 

		            String component = ri.activityInfo.packageName;

		            Intent intent = new Intent(Intent.ACTION_MAIN);  
		            intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		            ComponentName cn = new ComponentName(component, className);  
		            intent.setComponent(cn);
		            mActivity.startActivity(intent);
		            
		            // This runs only after startActivity returns, so it is skipped if the launch
		            // throws.
		            new StartMiLaTask().executeA(new Void[]{null, null});
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				/**
				 * 未安装mila，直接引导下载地址
				 */
				statrMiLa(mActivity, downloadUrl);
			}
		}

		/**
		 * An empty download link shows a short toast instead; otherwise the link is opened with
		 * ACTION_VIEW, and the system picks the handler.
		 */
		private static void statrMiLa(Activity mActivity, String downloadUrl) {
			if(downloadUrl.isEmpty()){
				Toast.makeText(SolraLixDragonApp.app, "未获取到米拉下载地址,请稍后再试...", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent(); 
				intent.setAction(Intent.ACTION_VIEW); 
				Uri contentUrl = Uri.parse(downloadUrl); 
				intent.setData(contentUrl); 
				mActivity.startActivity(intent); 
			}
		}
		
		/**
		 * Besides returning false for a missing package, this variant opens the download link, so
		 * calling it can leave the current screen.
		 */
		public static boolean hasInstallMiLa(Activity mActivity , String packagename , String downloadUrl){
			boolean hasIntalled = false;
			try {
				PackageInfo pi = mActivity.getPackageManager().getPackageInfo(packagename, 0); 
				if(pi != null){
		        	hasIntalled = true;
				}
				else {
					hasIntalled = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				/**
				 * 未安装mila，直接引导下载地址
				 */
				statrMiLa(mActivity, downloadUrl);
			}
			return hasIntalled;
		}
		
		/**
		 * Has no side effects: returns true only when package info is found, and false when the
		 * lookup throws.
		 */
		public static boolean hasInstallMiLa(Activity mActivity , String packagename){
			boolean hasIntalled = false;
			try {
				PackageInfo pi = mActivity.getPackageManager().getPackageInfo(packagename, 0); 
				if(pi != null){
		        	hasIntalled = true;
				}
				else {
					hasIntalled = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return hasIntalled;
		}
		

}
