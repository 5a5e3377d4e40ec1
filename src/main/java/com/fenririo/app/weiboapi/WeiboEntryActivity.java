package com.fenririo.app.weiboapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenririo.app.FenriRioShare;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Receives the Weibo share result and passes it to FenriRioShare as 0 (ok), 1 (cancelled) or 2
 * (failed with message). Then it closes at once.
 */
public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		
		finish();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
        // 0: ok, 1: cancelled, 2: failed
        switch (baseResp.errCode) {
        case 0:
        	FenriRioShare.sendResponse(this, FenriRioShare.ERR_OK, "");
            break;
        case 1:
        	FenriRioShare.sendResponse(this, FenriRioShare.ERR_CANCEL, "");
           break;
        case 2:
        	FenriRioShare.sendResponse(this, FenriRioShare.ERR_FAIL, baseResp.errMsg);
            break;
        }
	}
}
