// Stand-in for the WeChat SDK, which no registry serves: hands requests on to WeChat as Intents and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    /**
     * appId and checkSignature go unused in this stub, while the WeChat SDK uses the id to
     * identify the app to WeChat and the flag to decide whether to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm")
                        .putExtra("transaction", req.transaction);
                if (req instanceof SendMessageToWX.Req r) {
                    WXMediaMessage m = r.message;
                    intent.putExtra("scene", r.scene).putExtra("title", m.title)
                            .putExtra("description", m.description)
                            .putExtra("messageAction", m.messageAction).putExtra("thumbData", m.thumbData);
                    if (m.mediaObject instanceof WXWebpageObject w) {
                        intent.putExtra("webpageUrl", w.webpageUrl);
                    }
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("type")) {
                    return false;
                }
                int type = intent.getIntExtra("type", 0);
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
