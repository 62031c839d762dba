/*
 * Opens the item at the clicked grid or list position. Images go to PictureBrowseActivity together
 * with the shared DataCarryer.picFiles list and the item's index in it. Videos go to
 * PlayerActivity with a VideoFile built from the item's name, duration and one media detail entry.
 * Items of any other type open nothing.
 */
package com.solralix.gd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.media.PlayerActivity;
import com.solralix.media.VideoFile;

public class DetailPhotoOnClickListener implements AdapterView.OnItemClickListener {

	private Context context;
    private StarPoint starPoint;
	/**
	 * Indexed by the click position, so its order must match the adapter's rows.
	 */
	private ArrayList<XFile> files;

	public DetailPhotoOnClickListener(Context mContext,
			ArrayList<XFile> files,StarPoint starPoint) {
		this.context = mContext;
		this.starPoint=starPoint;
		this.files = files;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		XFile mediaData = files.get(position);
		// 是图
		if (mediaData.getmType() == XFile.FILETYPE_IMAGE) {
			// The gif branch differs from the one below only in never adding the showlike extra.
			if (mediaData.getSuffix().equalsIgnoreCase("gif")) {
				Intent intent = new Intent(context,
						PictureBrowseActivity.class);
				intent.putExtra("files", DataCarryer.picFiles);
				// position indexes files, which can also hold videos, so the image's index is
				// looked up in DataCarryer.picFiles instead.
				int i=DataCarryer.picFiles.indexOf(mediaData);
				intent.putExtra("index", i);
				intent.putExtra("starpoint", starPoint);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context,
						PictureBrowseActivity.class);
				intent.putExtra("files", DataCarryer.picFiles);
				int i=DataCarryer.picFiles.indexOf(mediaData);
				intent.putExtra("index", i);
				// showlike is added only when the click comes from an EateryContentActivity.
				if ( context instanceof EateryContentActivity) {					
					intent.putExtra("showlike", true);
				}
				intent.putExtra("starpoint", starPoint);
				context.startActivity(intent);
			}
		}
		// 是视频
		else if (mediaData.getmType() == XFile.FILETYPE_VIDEO) {
			try {
				// A video item must be a MediaEntity; a failed cast, like any other exception in
				// this block, is caught and nothing opens.
				final MediaEntity mediaEntity = (MediaEntity) mediaData;
				Intent intent = new Intent(context, PlayerActivity.class);
				VideoFile vf = new VideoFile();
				vf.setFormatedDuration(MediaUtils
						.formatDurationFromMs(mediaData.getTimes() * 1000));
				vf.setName(mediaData.getName());
				vf.setDuration(mediaData.getTimes());
				// 平板
				if (SolraLixDragonApp.ispad) {
					if (mediaEntity.getMediaDetails()
							.get(0).getMediaInfoHashMap()
							.get("200-102") != null) {
						intent.putExtra("url", mediaEntity.getMediaDetails().get(0).getPicUrl(
								"200-102"));
						vf.setWidth(mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap()
								.get("200-102").getWidth());
						vf.setHeight(mediaEntity.getMediaDetails()
								.get(0).getMediaInfoHashMap()
								.get("200-102").getHeight());
					} else {
						intent.putExtra("url", mediaEntity.getMediaDetails().get(0).getPicUrl(
								MediaEntity.VIDEO_DEFAULT));
						vf.setWidth(mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap()
								.get(MediaEntity.VIDEO_DEFAULT).getWidth());
						vf.setHeight(mediaEntity.getMediaDetails()
								.get(0).getMediaInfoHashMap()
								.get(MediaEntity.VIDEO_DEFAULT).getHeight());
					}
				} else {
					intent.putExtra("url", mediaEntity.getMediaDetails().get(0).getPicUrl(
							"200-102"));
					vf.setWidth(mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap()
							.get("200-102").getWidth());
					vf.setHeight(mediaEntity.getMediaDetails().get(0)
							.getMediaInfoHashMap().get("200-102")
							.getHeight());
				}
				intent.putExtra("video", vf);
				// A missing media detail or size entry throws before this line, so in that case no
				// player starts.
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
