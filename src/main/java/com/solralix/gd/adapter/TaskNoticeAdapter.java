/*
 * Binds a list of AdminNotice items to task_item rows, each showing the poster's avatar, an
 * optional picture, the nickname parsed through ParseMsgUtil, the title and a relative time.
 * Tapping the avatar opens StubActivity hosting HomepageFragment for that user. Tapping the row
 * opens EateryContentActivity with a StarPoint built from the notice. showInspectView builds a
 * popup that sends a level and a text through AdminInspectTask and, on a true result, removes the
 * notice from the list. The task field is shared between that popup and stopTask, which cancels
 * the request while it runs.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.EateryContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.AdminNotice;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.task.AdminInspectTask;
import com.solralix.gd.http.task.AdminInspectTask.InspectCallback;
import com.solralix.gd.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskNoticeAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference, so clearTaskData, addData and the
	 * removal after an inspection all change that same list.
	 */
	private List<AdminNotice>adminNotices=new ArrayList<AdminNotice>();
	private Context mContext;
	private AlertDialog dlg;
	/**
	 * Holds the most recent inspect request so stopTask can cancel it; each submit in the popup
	 * replaces it.
	 */
	private AdminInspectTask task;
	
	public TaskNoticeAdapter(List<AdminNotice>adminNotices,Context context){
		this.adminNotices=adminNotices;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return adminNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return adminNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Neither this nor addData calls notifyDataSetChanged, so the caller must refresh the list
	 * view after changing the data.
	 */
	public void clearTaskData(){
		adminNotices.clear();
	}
	
	public void addData(List<AdminNotice>list){
		adminNotices.addAll(list);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder=null;
		
		// A fresh row is inflated and its child views are cached in a Holder stored as the view's
		// tag; recycled rows reuse that Holder instead of looking the views up again.
		if (view==null) {
			view=LayoutInflater.from(mContext).inflate(R.layout.task_item, null);
			holder=new Holder();
			holder.headFace=(ImageView) view.findViewById(R.id.headface);
			holder.image=(ImageView) view.findViewById(R.id.p_image);
			holder.nick=(TextView) view.findViewById(R.id.nick_name);
			holder.content=(TextView) view.findViewById(R.id.content);
			holder.date=(TextView) view.findViewById(R.id.date);
			holder.reComment=view.findViewById(R.id.re_comment);
			view.setTag(holder);
		}else {
			holder=(Holder) view.getTag();
		}
		// Resets the avatar to the placeholder first, so a recycled row does not keep the previous
		// user's face while the new image loads.
		holder.headFace.setImageResource(R.drawable.head_face_bg);
		SolraLixDragonApp.imageLoader.displayImage(adminNotices.get(position).getUser().getHeadimage(), holder.headFace, SolraLixDragonApp.options);
		// The picture is requested only when the file has a "300-150" entry. Otherwise the image
		// view stays empty.
		holder.image.setImageDrawable(null);
		if (adminNotices.get(position).getFile()!=null) {
			if (adminNotices.get(position).getFile().getMediaInfoHashMap().get("300-150")!=null) {
				SolraLixDragonApp.imageLoader.displayImage(adminNotices.get(position).getFile().getPicUrl("300-150"), holder.image, SolraLixDragonApp.options);
			}
		}
		SpannableStringBuilder spn=ParseMsgUtil.convetToHtml(adminNotices.get(position).getUser().getNickname(), mContext);
		holder.nick.setText(spn, TextView.BufferType.SPANNABLE);
		holder.content.setText(adminNotices.get(position).getTitle());
		holder.date.setText(TimeUtil.getBeforeTimeStr(adminNotices.get(position).getTime()));
		// The reply-comment view is hidden on every notice row.
		holder.reComment.setVisibility(View.GONE);
		
		// Listeners are set again on every bind and capture this call's position, so a recycled
		// row acts on the notice it now shows.
		holder.headFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,StubActivity.class);	
  				Bundle bundle=new Bundle();
  				// The user id travels under the key guid inside a nested bundle, and the fragment
  				// class to host is passed as a separate extra.
  				bundle.putString("guid", adminNotices.get(position).getUser().getId());
      			intent.putExtra("bundle", bundle);
      			intent.putExtra("fragmentclass", HomepageFragment.class);
      			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
      			mContext.startActivity(intent);
				
			}
		});
		
		// The StarPoint carries only the notice's id, as a string, and its user; the same id is
		// also sent as spid, along with task_item set to true and the list position.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,EateryContentActivity.class);
				StarPoint sp=new StarPoint();
				sp.setId(String.valueOf(adminNotices.get(position).getTheId()));
				sp.setUser(adminNotices.get(position).getUser());
				intent.putExtra("slm", sp);
				intent.putExtra("task_item", true);
				intent.putExtra("spid", String.valueOf(adminNotices.get(position).getTheId()));
				intent.putExtra("position", position);
				mContext.startActivity(intent);
				
			}
		});
		return view;
	}
	
	public void stopTask(){
		// Only a task in the RUNNING state is cancelled and cleared; a pending or finished task
		// stays referenced.
		if (task!=null&&task.getStatus()==AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task=null;
		}
	}
	
	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	class Holder{
		ImageView headFace;
		ImageView image;
		TextView nick;
		TextView content;
		TextView date;
		View reComment;
	}
	
/**
 * Builds a focusable popup from inspect_pop over the activity's decor view; the cast means
 * mContext must be an Activity.
 */
private void showInspectView(final String spid,final int position){
		
		final LinearLayout layout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.inspect_pop, null);
		
		final PopupWindow popupWindow;
		popupWindow=new PopupWindow(layout,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.inspect_pop_up));
		if( !popupWindow.isShowing()) {
			popupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			popupWindow.setContentView(layout);
			if(SolraLixDragonApp.ispad){
				// Pads get a fixed 400 by 300 box centred horizontally, e.g. a screen width of
				// 1280 gives x = (1280 - 400) / 2 = 440, with y at half of the screen height less
				// 200.
				popupWindow.update((SolraLixDragonApp.screenwidth-400)/2, (SolraLixDragonApp.screenheight-200)/2, 400, 300);
			}else{
				// Phones get a 20 pixel margin on each side and a height of a third of the screen
				// plus 20, e.g. 720 by 1280 gives width 680 and height 1280 / 3 + 20 = 446.
				popupWindow.update(20, (SolraLixDragonApp.screenheight-200)/2, SolraLixDragonApp.screenwidth-40, SolraLixDragonApp.screenheight/3+20);
			}
			popupWindow.setOutsideTouchable(false);
			popupWindow.setTouchable(true);
			// Returning true consumes ACTION_OUTSIDE events; every other touch passes on to the
			// popup as usual.
			popupWindow.setTouchInterceptor(new OnTouchListener() {		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()== MotionEvent.ACTION_OUTSIDE) 
						return true;
					return false;
				}
			});
			
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					Toast.makeText(mContext, "dismiss",Toast.LENGTH_SHORT).show();
				}
			});
		
		}
		final RadioGroup radioGroup=(RadioGroup) layout.findViewById(R.id.select_radio);
		final EditText inspectContent =(EditText) layout.findViewById(R.id.inspect_content);
		layout.findViewById(R.id.submit_top).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text shows a toast and keeps the popup open without
				// creating a task.
				if (inspectContent.getText().toString().trim().equals("")) {
					Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
					return;
				}
				// The radio buttons map in reverse order: level_1 sends 3 and level_4 sends 0;
				// with nothing checked the level stays 0.
				int level=0;
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.level_1:
					level=3;
					break;
				case R.id.level_2:
					level=2;
					break;
				case R.id.level_3:
					level=1;
					break;
				case R.id.level_4:
					level=0;
					break;
				}
				// The text is sent untrimmed, although the blank check above used the trimmed
				// form.
				task=new AdminInspectTask(spid, String.valueOf(level), inspectContent.getText().toString(), new InspectCallback() {
					
					@Override
					public void postInspectResult(boolean msg) {
						// Only a true result removes the notice at the captured position and
						// refreshes the list; a false result leaves the list unchanged.
						if (msg) {
							adminNotices.remove(position);
							notifyDataSetChanged();
						}
					}
				});
				task.executeA(null,null);
				// The popup closes right after the task starts, without waiting for its result.
				popupWindow.dismiss();
			}
		});
		
		layout.findViewById(R.id.close_pop).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	
	}

}
