/*
 * Shows the comments of a weibo as comment_item rows: author name, relative time, highlighted text
 * and avatar. The owner swaps the backing list through setCommentEntities and must then call
 * notifyDataSetChanged itself. Controls in the layout that do not apply to these comments are
 * hidden once, when a row is inflated. There is no holder, so each bind looks up its views again.
 */
package com.solralix.gd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.WeiboContentActivity;
import com.solralix.gd.entity.WeiboCommentEntity;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one weibo, in comment_item rows: author, avatar, time and text.
 */
public class WeiboCommentAdapter extends BaseAdapter {
	private WeiboContentActivity activity;
	/**
	 * Starts empty rather than null, so getCount returns 0 before the first setCommentEntities
	 * call.
	 */
	private List<WeiboCommentEntity> commentEntities = new ArrayList<WeiboCommentEntity>();

	public WeiboCommentAdapter(WeiboContentActivity activity) {
		this.activity = activity;
	}

	public List<WeiboCommentEntity> getCommentEntities() {
		return commentEntities;
	}

	public void setCommentEntities(List<WeiboCommentEntity> commentEntities) {
		// Replaces the reference only; the list shown does not refresh until the caller calls
		// notifyDataSetChanged.
		this.commentEntities = commentEntities;
	}

	@Override
	public int getCount() {
		return commentEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return commentEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.comment_item, null);
			// These four views are hidden only when a row is first inflated; recycled rows keep
			// them hidden because nothing in this adapter shows them again.
			convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
			convertView.findViewById(R.id.del_my_com).setVisibility(View.GONE);
			convertView.findViewById(R.id.content_voice).setVisibility(View.GONE);
			convertView.findViewById(R.id.com_uploading).setVisibility(View.GONE);
		}
		WeiboCommentEntity comment = commentEntities.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(comment.getUser().getScreenName());
		((TextView) convertView.findViewById(R.id.time)).setText(TimeUtil.getBeforeTimeStr(comment.getCreateAt()));
		// The comment body goes into the to_name view. It is set as SPANNABLE so that
		// textHighlight2 can add spans to it in place, using "@" and " " as its markers.
		TextView text = (TextView) convertView.findViewById(R.id.to_name);
		text.setText(comment.getText(), TextView.BufferType.SPANNABLE);
		WeiBoAdapter.textHighlight2(text, "@", " ");
		// The avatar loads through the app-wide image loader with its shared display options.
		SolraLixDragonApp.imageLoader.displayImage(comment.getUser().getProfileImageUrl(),
				(ImageView) convertView.findViewById(R.id.head_img), SolraLixDragonApp.options);
		return convertView;
	}
}
