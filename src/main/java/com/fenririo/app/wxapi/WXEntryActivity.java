package com.fenririo.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenririo.app.FenriRioShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat callbacks. It ignores requests, passes share results to FenriRioShare as 0, 1 or
 * 2, and then closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IWXAPI mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		mWXAPI.handleIntent(getIntent(), this);
		
		finish();
	}

	public void onReq(BaseReq req) {}

	public void onResp(BaseResp resp) {
		// 2: response to a message sent to WeChat
		if (resp.getType() == 2) {
			// Any other error code sends nothing, so no share callback fires.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				FenriRioShare.sendResponse(this, FenriRioShare.ERR_OK, "");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				FenriRioShare.sendResponse(this, FenriRioShare.ERR_CANCEL, "");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				FenriRioShare.sendResponse(this, FenriRioShare.ERR_FAIL, resp.errStr);
				break;
			}
		}
	}
}
