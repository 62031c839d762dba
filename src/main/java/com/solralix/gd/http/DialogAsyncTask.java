/*
 * Base for background tasks that check the network and show a waiting dialog while they work.
 * onPreExecute stores connectivity in network, shows a toast when offline, and shows the dialog
 * only when online, showDialog is set and the activity is not finishing. onPostExecute and
 * onCancelled dismiss the dialog. A subclass that overrides these callbacks must call super to
 * keep the dialog in step.
 */
package com.solralix.gd.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.NetUtil;

public abstract class DialogAsyncTask<A, B, C> extends AsyncTask<A, B, C> {

	Dialog waiting;
	private Activity activity;
	private boolean showDialog = true;
	private String title, content;
    private boolean network;
    
	public boolean isNetwork() {
        return network;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

	public DialogAsyncTask(Activity activity) {
		super();
		this.activity = activity;
	}

	public DialogAsyncTask(Activity activity,boolean showDialog) {
		super();
		this.activity = activity;
		this.showDialog = showDialog;
	}

	public DialogAsyncTask(Activity activity, String title, String content) {
		// Chaining to the one-argument constructor leaves showDialog at true.
		this(activity);
		this.title = title;
		this.content = content;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// doInBackground still runs when offline; subclasses read isNetwork() to decide what to
		// do.
		network = NetUtil.getInstance(activity).checkNetwork();
		if (activity!=null&&!network) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
		if (activity != null && !activity.isFinishing()&&network&&showDialog) {
			waiting = getDialog();
			waiting.show();
		}
	}

	private Dialog getDialog() {
		Dialog dialog = null;
		// A null or blank title or content falls back to the default prompt and waiting strings.
		if (title == null || content == null || title.trim().equals("") || content.trim().equals("") )
			dialog = DialogMag.buildDialog2(activity, activity.getString(R.string.prompt), activity.getString(R.string.waiting));
		else
			dialog = DialogMag.buildDialog2(activity, title, content);
		return dialog;
	}

	@Override
	protected void onPostExecute(C result) {
		super.onPostExecute(result);
		cancelDialog();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelDialog();
	}

	private void cancelDialog() {
		if (waiting != null&&waiting.isShowing()) {
			waiting.dismiss();
		}
	}

}
