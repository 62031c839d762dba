/*
 * Posts shared content to the server in the background while a waiting dialog is on screen, then
 * reports the result. onPreExecute builds and shows the dialog if a context was given.
 * doInBackground calls share. onPostExecute dismisses the dialog; on status 200 it logs an
 * analytics event, shows a toast and finishes the Activity. Toasts and finish only happen when the
 * context is an Activity, so a plain Context gets no feedback at all.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareTask extends AsyncTask<Void, Void, Integer> {

    private String spid;
    private String thirdTypes;
    private String content;
    private int ctype;
    private Context context;
    /**
     * Created in onPreExecute. It stays null if the context is null or building the dialog throws,
     * which is why onPostExecute checks it before dismissing.
     */
    private Dialog waiting;

    public ShareTask(Context ctx, String spid, String thirdTypes, String shareContent, int ctype) {
        this.spid = spid;
        this.context = ctx;
        this.thirdTypes = thirdTypes;
        this.content = shareContent;
        this.ctype = ctype;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            try {
                // A failure here is only printed, and the request still runs without a dialog.
                waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
                waiting.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        try {
            // Errors while dismissing are swallowed, so the result handling below always runs.
            if (waiting != null && waiting.isShowing())
                waiting.dismiss();
        } catch (Exception e) {

        }
        // share always returns a plain int, so the unboxing cannot hit null. Every status other
        // than 200, including 0 for no response, shows the failure toast.
        if (integer == 200) {
            if (context instanceof Activity) {
                Analytic.onAnalyticEvent("detail_share_done");
                Toast.makeText(context, R.string.sharesucc, Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
            }
        } else {
            if (context instanceof Activity)
                Toast.makeText(context, R.string.sharefail, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return share(spid, thirdTypes, content);
    }

    private int share(String bid, String thirdTypes, String content) {
        HashMap<String, String> paras = new HashMap<String, String>();
        String url = "http://api.fanclub.example/fanclub/addxjshare.json";
        paras.put("spid", spid);
        paras.put("pid", Constants.PID);
        paras.put("content", content);
        paras.put("uid", SolraLixDragonApp.myuserid);
        paras.put("token", SolraLixDragonApp.token);
        paras.put("types", thirdTypes);
        // ctype is sent as its decimal text; for example 3 becomes "3".
        paras.put("ctype", String.valueOf(ctype));
        JSONObject json = ServerStub
                .JSONRequest(ServerStub.buildURL(paras, url));
        // Stays 0 when no JSON comes back, and onPostExecute treats 0 as a failed share.
        int status = 0;
        if (json != null) {
            status = json.optInt("status");
        }
        return status;
    }
}
