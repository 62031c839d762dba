// Small replacement for the app's TouchGallery adapter over XFile pictures: pages show each file's large picture.
package ru.truba.touchgallery.GalleryWidget;

import java.util.List;

import android.content.Context;

import com.solralix.gd.entity.XFile;

public class PictureBrowseAdapter extends UrlPagerAdapter {
	private final List<XFile> mFiles;

	public PictureBrowseAdapter(List<XFile> files, Context context) {
		super(context, null);
		mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	protected String getUrl(int position) {
		return mFiles.get(position).getPicUrl("300-150");
	}
}
