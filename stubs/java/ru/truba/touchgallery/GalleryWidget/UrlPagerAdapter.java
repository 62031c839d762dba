// Small replacement for TouchGallery's UrlPagerAdapter: one TouchImageView a page, loaded by Picasso from a URL or file path.
package ru.truba.touchgallery.GalleryWidget;

import java.io.File;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Makes one TouchImageView per page. Picasso fills it from a file when the string starts with "/",
 * and otherwise from the URL, with an empty string loaded as null. The page in view is stored in
 * the container's mCurrentView, so the container must be a GalleryViewPager.
 */
public class UrlPagerAdapter extends PagerAdapter {
	private final Context mContext;
	private final List<String> mUrls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	protected String getUrl(int position) {
		return mUrls.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView view = new TouchImageView(mContext);
		String url = getUrl(position);
		Picasso picasso = Picasso.with(mContext);
		RequestCreator request = url.startsWith("/") ? picasso.load(new File(url)) : picasso.load(url.length() == 0 ? null : url);
		request.fit().centerInside().into(view);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // every page is rebuilt on notifyDataSetChanged, since its URL may have changed
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}
}
