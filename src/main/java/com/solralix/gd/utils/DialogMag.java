package com.solralix.gd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.Toast;

import com.solralix.gd.QuitActivity;
import com.solralix.gd.R;
import com.solralix.gd.http.task.ReportTask;

public class DialogMag {

	public interface TitleChangelistener {
		public void onTitleChange();
	}

	/**
	 * Time of the last back press that only showed the hint. It is static, so it is shared by
	 * every activity.
	 */
	private static long lastBack;

	/** A waiting dialog, not shown yet. */
	public static Dialog buildDialog2(Context context, String title, String message) {
		return buildDialog2(context, title, message, true);
	}

	public static Dialog buildDialog2(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** An OK/cancel dialog, not shown yet; OK runs the listener. */
	public static Dialog build2ButtonDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		return build2ButtonDialog(context, title, message, context.getString(R.string.ok), listener);
	}

	public static Dialog build2ButtonDialog(Context context, String title, String message,
			String okText, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, listener)
				.setNegativeButton(context.getString(R.string.cancel), null).create();
	}

	/** Shows a message with one OK button. */
	public static void buildOKButtonDialog(Context context, String title, String message) {
		buildOKButtonDialog(context, title, message, null);
	}

	public static void buildOKButtonDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.ok), listener).show();
	}

	/**
	 * The first back press only shows a hint; a second one within 3 s quits the app through
	 * QuitActivity, which finishes on its "quit" extra.
	 */
	public static void buildQuitDialog(Activity activity, long time) {
		// time must come from the same clock as earlier calls. Presses at 1000 and 3500 quit; 1000
		// and 4500 only hint again. lastBack starts at 0, so a first press quits only if time is
		// under 3000.
		if (time - lastBack < 3000) {
			// Reset so that after quitting, the next back press only hints again.
			lastBack = 0;
			Intent intent = new Intent(activity, QuitActivity.class);
			intent.putExtra("quit", true);
			// CLEAR_TOP finishes the activities above an existing QuitActivity so it can close the
			// app from the bottom of the stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} else {
			lastBack = time;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	/** Lets the user pick a report reason (R.array.report_items) and sends it as rid 1, 2... */
	public static void showSingleChioceDlg(final String id, final int type, final Activity activity,
			boolean comment) {
		new AlertDialog.Builder(activity).setTitle("举报")
				.setSingleChoiceItems(R.array.report_items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item sends at once; there is no OK button.
						dialog.dismiss();
						// which counts from 0 but rid from 1, so the first item sends 1.
						new ReportTask(id, type, activity, which + 1).execute();
					}
				}).setNegativeButton(activity.getString(R.string.cancel), null).show();
	}

	/**
	 * Edits the title text after its top/best marks (one char for top, two for best, as the
	 * update tasks strip them) and tells the listener once it is changed.
	 */
	public static void TitleClick(final EditText title, Activity activity, int top, int best,
			final TitleChangelistener listener) {
		CharSequence text = title.getText();
		// e.g. top 1, best 1 keeps 3 chars out of the edit. The min keeps a title shorter than its
		// marks in range.
		final CharSequence marks = text.subSequence(0, Math.min(top + best * 2, text.length()));
		final EditText input = new EditText(activity);
		input.setText(text.subSequence(marks.length(), text.length()).toString());
		new AlertDialog.Builder(activity).setTitle("修改标题").setView(input)
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The marks go back in front as they were, spans included, and only the
						// typed text replaces the rest.
						title.setText(new SpannableStringBuilder(marks).append(input.getText().toString()));
						listener.onTitleChange();
					}
				}).setNegativeButton(activity.getString(R.string.cancel), null).show();
	}
}
