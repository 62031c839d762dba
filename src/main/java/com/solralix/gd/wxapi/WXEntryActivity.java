/*
 * Receives WeChat callbacks and turns them into app navigation. onCreate builds the WeChat API
 * object from the app key and passes it the launching intent, and the SDK calls back onReq or
 * onResp on this same activity. Every path ends in finish(), so the activity shows nothing itself.
 * Only a show-message request opens QuitActivity, passing the message's extInfo string as the
 * "snapsing" extra.
 */
package com.solralix.gd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solralix.gd.QuitActivity;
import com.solralix.gd.http.Constants;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY, false);
		
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			
			Log.d("WX", "getmessage");
			finish();
			break;
		case 4: // show message from WeChat
			ShowMessageFromWX.Req showreq = (ShowMessageFromWX.Req) req;
			WXAppExtendObject obj = (WXAppExtendObject) showreq.message.mediaObject;
			Intent intent = new Intent(WXEntryActivity.this, QuitActivity.class);
			// CLEAR_TOP brings an existing QuitActivity in the task to the front and closes the
			// activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Without extInfo, QuitActivity still opens, but with none of the three extras.
			if(obj.extInfo!=null){
				String singid = obj.extInfo;
				intent.putExtra("snapsing", singid);
				intent.putExtra("fromother_type", 1);
				intent.putExtra("fromother", true);
				
			}
			startActivity(intent);
			finish();
			Log.d("WX", "showmessage "+obj.extInfo);

			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// No response field is read; the activity just closes.
		finish();
	}

}
