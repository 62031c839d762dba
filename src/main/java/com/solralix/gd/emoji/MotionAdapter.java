/*
 * Fills a grid of sticker items. Each cell loads its picture at size "300-350" through the given
 * ImageFetcher on the app executor, and shows a marker when the file suffix is gif. A touch
 * listener shows a pressed state on the cell's overlay and turns a short tap into performItemClick
 * on the parent AdapterView. destory releases the popup and gif view when either is set.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gifview.GifView;

import java.util.ArrayList;
import java.util.List;

public class MotionAdapter extends BaseAdapter {

	public MotionAdapter(Context context, List<MotionItem> items, ImageFetcher mImageFetcher) {
		this.context = context;
		this.items = items;
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the emoji adapters, the id is the position, and it is passed on in
		// performItemClick.
		return position;
	}
	
	private PopupWindow popupWindow;
	private GifView gifView=null;

	@Override
	public View getView(final int pos, View convertView, final ViewGroup viewGroup) {
		final View finalConvertView = convertView;
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.motion, null);
			holder = new Holder();
			holder.motionView = (ImageView) convertView.findViewById(R.id.img);
			holder.motionGif = (ImageView) convertView.findViewById(R.id.motion_gif);
			holder.motionDown=(ImageView) convertView.findViewById(R.id.img_down);
			// The holder is cached in the tag so a reused cell skips its lookups.
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		final MotionItem item = items.get(pos);
		// The URL stays empty when the picture has none for that size.
		String url = "";
		if (item.getPicture().getPicUrl("300-350") != null)
			url = item.getPicture().getPicUrl("300-350");
		// The gif check ignores case, so "GIF" also shows the marker.
		if (item.getPicture().getSuffix().equalsIgnoreCase("gif")) {
			holder.motionGif.setVisibility(View.VISIBLE);
		} else {
			holder.motionGif.setVisibility(View.GONE);
		}
		mImageFetcher.loadImage(url,  holder.motionView,SolraLixDragonApp.app.executorService);

		final Holder finalHolder = holder;
		// The listener is replaced on every bind, so a reused cell always reports its current
		// position.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			private long time;

			@Override
			public boolean onTouch(final View view,MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					time=System.currentTimeMillis();
					finalHolder.motionDown.setPressed(true);
					// Returning true on down is needed for the later up or cancel events to reach
					// this listener.
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					// A hold of 51 to 1000 ms counts as a tap: 300 ms clicks, while 30 ms or 1500
					// ms does nothing. The parent must be an AdapterView for the cast.
					finalHolder.motionDown.setPressed(false);
					// only a short tap counts as an item click
					if(System.currentTimeMillis()-time>1000||System.currentTimeMillis()-time<=50)
						return false;
					((AdapterView)viewGroup).performItemClick(finalConvertView, pos, getItemId(pos));
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction() == MotionEvent.ACTION_OUTSIDE){
					finalHolder.motionDown.setPressed(false);
				}
				// false is returned after the click too, so the event goes on to other handlers.
				return false;
			}
		});
		return convertView;
	}

	public void destory() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if(gifView!=null){
			gifView.destroy();
		}
	}

	class Holder {
		ImageView motionView;
		ImageView motionGif;
		ImageView motionDown;
	}

	private List<MotionItem> items = new ArrayList<MotionItem>();
	private Context context;
	private ImageFetcher mImageFetcher;
}
