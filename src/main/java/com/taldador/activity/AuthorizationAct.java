/*
 * Runs an OAuth sign-in for one SNS account inside a WebView and reports the outcome to the
 * calling activity. onCreate clears the shared OAuth instance, gives it the configured app key and
 * secret, and loads the authorization URL it returns. When a page whose URL contains the
 * configured callback address starts loading, the WebView client starts GetAccessTokenTask once;
 * that task reads oauth_verifier from the URL and exchanges it for an access token in the
 * background. On success it starts SNSView.BindSNSTask, whose integer result reaches
 * bindTaskStatus, which either returns RESULT_OK with the snsid or shows a failure dialog.
 */
package com.taldador.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;
import com.solralix.widget.SNSView;
import com.taldador.data.OAuth;
import com.taldador.utils.ConfigUtil;

import java.util.HashMap;

public class AuthorizationAct extends Activity {

    private final String LOGTAG = "AuthorizationAct";
    
    /**
     * Read from the "snsid" intent extra with a default of 0, then passed to both tasks and
     * returned in the result intent.
     */
    private int snsid;

    OAuth oAuth;

    /**
     * Set in GetAccessTokenTask.onPostExecute and kept here so onDestroy can cancel it while it
     * runs.
     */
    SNSView.BindSNSTask bindSNSTask;
    
    /**
     * Receives BindSNSTask's result: 0 means the account was bound, any other value is treated as
     * a failed login.
     */
    private Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {
        @Override
        public void OnIntResult(int result) {
            if (result == 0) {
                Intent it = new Intent();
                it.putExtra("snsid", snsid);
                // The result is set before finish() so the caller receives the snsid in its
                // activity result.
                setResult(RESULT_OK, it);
                SNSView.setLogged(snsid, SolraLixDragonApp.app);
                if (SolraLixDragonApp.bind) {

                }
                // The sign-in request runs on its own thread so it stays off the UI thread; the
                // thread is not tied to the activity and keeps running after finish().
                new Thread(new Runnable() {
                    public void run() {
                        // Reloads the "account" preferences into the shared static field; uid and
                        // token each fall back to "" when absent.
                        SolraLixDragonApp.accountsp = SolraLixDragonApp.app.getSharedPreferences("account", Context.MODE_PRIVATE);

                        String uid = SolraLixDragonApp.accountsp.getString("uid", "");
                        String token = SolraLixDragonApp.accountsp.getString("token", "");
                        HashMap<String, String> paras = new HashMap<String, String>();
                        String url = "http://apiv3.example/app/itracks/signin.json";
                        paras.put("uid", uid);
                        paras.put("token", token);
                        // Location is latitude, longitude and a fixed 0.0 joined by commas, e.g.
                        // 31.2 and 121.5 give "31.2,121.5,0.0".
                        paras.put("location", SolraLixDragonApp.latitude + "," + SolraLixDragonApp.longitude + "," + "0.0");
                        ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
                    }
                }).start();
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthorizationAct.this);
                builder.setTitle(getText(R.string.prompt));
                builder.setMessage(R.string.loginfail);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }

                });
                try {
                    builder.create().show();
                } catch (Exception e) {

                }
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_ui);

        snsid = getIntent().getIntExtra("snsid", 0);
        //登陆oauth
        oAuth = OAuth.getInstance();
        // The singleton is cleared first and then given this app's key and secret, because the
        // same instance is read again by GetAccessTokenTask.
        oAuth.clear();

        String appKey = ConfigUtil.getInstance().getAppKey();
        String appSecret = ConfigUtil.getInstance().getAppSecret();

        oAuth.setKeyAndSecret(appKey, appSecret);
        String url = oAuth.getAuthorizUrl();

        initWebView(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a task still RUNNING is cancelled, with interruption allowed; a pending or finished
        // task is left as is.
        if (bindSNSTask != null && bindSNSTask.getStatus() == AsyncTask.Status.RUNNING) {
            bindSNSTask.cancel(true);
            bindSNSTask = null;
        }
    }

    /**
     * 初始化webview
     *
     * @param url 认证的地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {

        WebView authorizationView = (WebView) findViewById(R.id.authorizationView);
        // Passing true also removes cached files on disk, so earlier authorization pages are not
        // reused from cache.
        authorizationView.clearCache(true);
        authorizationView.getSettings().setJavaScriptEnabled(true);
        authorizationView.getSettings().setSupportZoom(true);
        authorizationView.getSettings().setBuiltInZoomControls(true);

        authorizationView.setWebViewClient(new WebViewC());
        authorizationView.loadUrl(url);
    }

    /**
     * 认证成功后执行的操作
     *
     */
    class WebViewC extends WebViewClient {
        /**
         * Counts callback hits so the token task starts at most once per client, even if the
         * callback URL starts loading again.
         */
        private int index = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView; returning true marks the URL as handled
            // here rather than by another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Loading stops for any page with a certificate error.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Matching is by substring, so the callback address followed by a query string such as
            // the verifier still matches.
            if(url.contains(ConfigUtil.callBackUrl) && index == 0) {
                // A null status listener is passed, so bindTaskStatus alone reports the outcome;
                // the execute arguments are not read by doInBackground.
                index ++;
                // 取得授权码，并根据获得的授权码取得access token
                new GetAccessTokenTask(AuthorizationAct.this, null, url, oAuth, snsid).execute(
                                null,
                                null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * 从回调url中取得临时授权码oauth_verifier，据此换取Access Token；
     * 成功后绑定SNS账号。结果通过TaskStatusListener返回。
     *
     */
    public class GetAccessTokenTask extends AsyncTask<String, String, Boolean> {

        private Context context = null;
        private Utils.TaskStatusListener taskStatusListener = null;
        private OAuth oauth = null;
        private String oauth_verifire_url = null;
        private Dialog waiting;
        private String plist;
        private String content;
        private int snsid;

        public GetAccessTokenTask(Context context, Utils.TaskStatusListener taskstatus,
                String oauth_verifire_url, OAuth oauth, int snsid) {
            this.context = context;
            this.taskStatusListener = taskstatus;
            this.oauth = oauth;
            this.snsid = snsid;
            this.oauth_verifire_url = oauth_verifire_url;
        }

        private String accessToken;
        private String token;

        @Override
        protected Boolean doInBackground(String... arg0) {
            // getQueryParameter yields null when the callback URL carries no oauth_verifier.
            String oauth_verifier = Uri.parse(oauth_verifire_url).getQueryParameter("oauth_verifier");
            OAuth oAuth = OAuth.getInstance();
            // The verifier is stored on the shared instance before getAccessToken runs on it.
            oAuth.setOauthVerifier(oauth_verifier);

            accessToken = oAuth.getAccessToken();
            oAuth.getOauth_token();
            oAuth.getOauth_token_secret();

            // True only when a token came back; a null token skips binding.
            return accessToken == null ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (taskStatusListener != null) {
                taskStatusListener.onTaskComplete(result);
            }

            if (result) {
                // Stored in the outer field so onDestroy can cancel the binding if the activity is
                // closed first.
                bindSNSTask = new SNSView.BindSNSTask(context,bindTaskStatus, accessToken, snsid);
                bindSNSTask.execute(null, null);

            }

            // The waiting dialog is closed on both outcomes, after any binding task has been
            // started.
            if (waiting != null && waiting.isShowing()) {
                waiting.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a null context no dialog is built, so waiting stays null and the dismiss check
            // in onPostExecute skips it.
            if (context != null) {
                waiting = DialogMag.buildDialog2(
                        context,
                        context.getString(R.string.prompt),
                        context.getString(R.string.waiting));
                waiting.show();
            }

        }

    }
}
