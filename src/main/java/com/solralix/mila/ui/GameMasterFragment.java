/*
 * Draws one pager page of up to three masters. newInstance stores the group in the arguments under
 * "masters", and onCreateView reads it back from there. Each master fills one of three slots in
 * order, and slots without a master are hidden. fillValue sizes a slot's image and two text views
 * to one shared square size. It then loads a rounded avatar with Picasso and sets the nick and
 * career as emoji text.
 */
package com.solralix.mila.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.snake.entity.UserModel;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class GameMasterFragment extends Fragment {

	ArrayList<UserModel> masters = new ArrayList<UserModel>();

	/**
	 * Keeps the caller's list as is, in the arguments, so a page the pager restores after a
	 * recreation still has its masters.
	 */
	public static GameMasterFragment newInstance(ArrayList<UserModel> masters) {
		GameMasterFragment f = new GameMasterFragment();
		Bundle args = new Bundle();
		args.putSerializable("masters", masters);
		f.setArguments(args);
		return f;
	}

	private ViewGroup master1;
	private ViewGroup master2;
	private ViewGroup master3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		masters = (ArrayList<UserModel>) getArguments().getSerializable("masters");
		View v = inflater.inflate(R.layout.game_detail_master_item, null);

		master1 = (ViewGroup) v.findViewById(R.id.master1_layout);
		master2 = (ViewGroup) v.findViewById(R.id.master2_layout);
		master3 = (ViewGroup) v.findViewById(R.id.master3_layout);
		// The visibility left behind is set by the last index reached. One master leaves slots 2
		// and 3 INVISIBLE; two show slot 2 and hide slot 3; three show all slots. INVISIBLE keeps
		// the space, so the first slot does not move. Masters past index 2 fall to default and are
		// not drawn. An empty list leaves the slots as the layout defines them.
		for (int i = 0; i < masters.size(); i++) {
			switch (i) {
			case 0:
				fillValue(master1, masters.get(0));
				master2.setVisibility(View.INVISIBLE);
				master3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				fillValue(master2, masters.get(1));
				master2.setVisibility(View.VISIBLE);
				master3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				fillValue(master3, masters.get(2));
				master3.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

		return v;
	}

	private void fillValue(ViewGroup masterLayout, UserModel master) {
		// A third of the screen width after 80dp is taken off. For example, 1080px wide with 80dp
		// equal to 240px gives (1080 - 240) / 3 = 280px. Integer division drops any remainder.
		int imageSize = (SolraLixDragonApp.screenwidth - Utils.dip2px(SolraLixDragonApp.app, 80))
				/ 3;
		// Depends on the slot's child order: image at 0, nick at 1, career at 2.
		ImageView image = (ImageView) masterLayout.getChildAt(0);
		image.getLayoutParams().width = imageSize;
		image.getLayoutParams().height = imageSize;
		Picasso.with(SolraLixDragonApp.app)
				.load(MiLaUtil.getPictureUrl(master.getHeadface(),
						150, 150, 1, 80, "jpg"))
				.placeholder(R.drawable.loadingimage)
				.transform(new Transformation() {

					@Override
					public String key() {
						// Picasso adds this key to its cache key, so the rounded result is cached
						// apart from the plain image.
						return "circle";
					}

					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = RoundedBitmapDisplayer
								.getRoundedCornerBitmap(source);
						// The source is recycled only when a new bitmap was made. Recycling the
						// returned bitmap would leave Picasso holding a dead bitmap.
						if (bmp != source) {
							source.recycle();
						}
						return bmp;
					}
				}).into(image);

		TextView nick = (TextView) masterLayout.getChildAt(1);
		// The text views get the same square size as the image, so the three columns line up.
		nick.getLayoutParams().width = imageSize;
		nick.getLayoutParams().height = imageSize;
		 WidgetUtils.setEmojiText(nick, master.getNick());
		nick.setGravity(Gravity.CENTER);

		TextView carrer = (TextView) masterLayout.getChildAt(2);
		carrer.getLayoutParams().width = imageSize;
		carrer.getLayoutParams().height = imageSize;
		WidgetUtils.setEmojiText(carrer, master.getCareer());
		carrer.setGravity(Gravity.CENTER);
	}

}
