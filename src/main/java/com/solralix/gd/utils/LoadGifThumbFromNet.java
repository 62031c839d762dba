/*
 * Shows a GIF thumbnail from its local cache, or fetches it and retries. The "300-0" picture URL
 * is mapped to a cache file path when it is an http URL and used as a path otherwise. If the file
 * exists, the GIF view is shown and the placeholder image and progress bar are hidden. If not, a
 * loadBmpFromNetTask may start, the placeholder and progress bar show, and the task's callback
 * calls the same method again. The two overloads differ only in the GIF widget they drive.
 */
package com.solralix.gd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.task.loadBmpFromNetTask;
import com.solralix.gd.http.task.loadBmpFromNetTask.FromNetListener;
import com.solralix.gifview.GifView;
import com.solralix.widget.GIFView;
import com.solralix.widget.ZoomState;

import java.io.File;

public class LoadGifThumbFromNet {
	public static void loadThumbFromNet(final Context context,boolean hasLoaded,final GIFView gifView,final ImageView imageView,final XFile mediaData,final ProgressBar progressBar,final OnClickListener listener) {
		String thumbPath=mediaData.getPicUrl("300-0");
		if(thumbPath!=null&&thumbPath.startsWith("http")){
			thumbPath=OfflineUtil.makeCacheBitmapPath(mediaData.getPicUrl("300-0"));
		}
		boolean loaded = false;
		new ZoomState();
		// thumbPath must not be null here, because File rejects a null path.
		final File gifCache=new File(thumbPath);
		if(gifCache.exists()){
			loaded = true;
			gifView.setVisibility(View.VISIBLE);
			gifView.setFilePath(thumbPath);
			if(listener!=null){
				gifView.setOnClickListener(listener);
			}
		}
		if(!loaded){
			// The callback passes its fromNet flag on as hasLoaded. When fromNet is true and the
			// file is still missing, no further task starts; when it is false, another download
			// begins.
			if (!hasLoaded) {
				loadBmpFromNetTask loadtask = new loadBmpFromNetTask(context,new FromNetListener() {
					
					
					@Override
					public void fromNet(Movie movie, Bitmap bmp,boolean fromNet,String filename) {
						loadThumbFromNet(context, fromNet,gifView,imageView,mediaData,progressBar,listener);
					}

					
				});
				loadtask.execute(mediaData.getPicUrl("300-0"),null);
			}
			// The placeholder image and progress bar are optional and may be null.
			if(imageView!=null){
				imageView.setVisibility(View.VISIBLE);
			}
			if(progressBar!=null){
				progressBar.setVisibility(View.VISIBLE);
			}
			gifView.setVisibility(View.GONE);
		}else{
			if(imageView!=null){
				imageView.setVisibility(View.GONE);
			}
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	public static void loadThumbFromNet(final Context context,boolean hasLoaded,final GifView gifView,final ImageView imageView,final XFile mediaData,final ProgressBar progressBar,final OnClickListener listener) {
		String thumbPath=mediaData.getPicUrl("300-0");
		if(thumbPath!=null&&thumbPath.startsWith("http")){
			thumbPath=OfflineUtil.makeCacheBitmapPath(mediaData.getPicUrl("300-0"));
		}
		boolean loaded = false;
		// Every call attaches a new ZoomState before the cache check, so any earlier zoom is
		// reset.
		ZoomState mZoomState =  new ZoomState();
		File gifCache=new File(thumbPath);
		gifView.setZoomState(mZoomState);
		if(gifCache.exists()){
			loaded = true;
			gifView.setVisibility(View.VISIBLE);
			// Unlike the GIFView overload, this widget needs an explicit startDecodeAndShow after
			// the file is set.
			gifView.setGifFile(thumbPath);
			gifView.startDecodeAndShow();
			if(listener!=null){
				gifView.setOnClickListener(listener);
			}
		}
		if(!loaded){
			if (!hasLoaded) {
				loadBmpFromNetTask loadtask = new loadBmpFromNetTask(context,new FromNetListener() {
					
					
					@Override
					public void fromNet(Movie movie, Bitmap bmp,boolean fromNet,String filename) {
						loadThumbFromNet(context, fromNet,gifView,imageView,mediaData,progressBar,listener);
					}

					
				});
				loadtask.execute(mediaData.getPicUrl("300-0"),null);
			}
			if(imageView!=null){
				imageView.setVisibility(View.VISIBLE);
			}
			if(progressBar!=null){
				progressBar.setVisibility(View.VISIBLE);
			}
			gifView.setVisibility(View.GONE);
		}else{
			if(imageView!=null){
				imageView.setVisibility(View.GONE);
			}
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
