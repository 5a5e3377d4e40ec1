// Stand-in for the Weibo SDK, which no registry serves: hands shares on to the Weibo app as Intents and reads its answers.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
    /**
     * appKey goes unused and registerApp returns true in this stub, while the Weibo SDK uses the
     * key to register the app with the Weibo client.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            // The installed Weibo app's versionCode, or -1 when none is installed.
            public int getWeiboAppSupportAPI() {
                try {
                    return (int) context.getPackageManager().getPackageInfo("com.sina.weibo", 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException e) {
                    return -1;
                }
            }

            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                Object media = request.message.mediaObject;
                return send(activity, request.transaction, media instanceof TextObject t ? t.text : null, null);
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                WeiboMultiMessage m = request.multiMessage;
                return send(activity, request.transaction, m.textObject == null ? null : m.textObject.text,
                        m.imageObject == null ? null : m.imageObject.imageData);
            }

            private boolean send(Activity activity, String transaction, String text, byte[] imageData) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo")
                        .putExtra("transaction", transaction).putExtra("text", text);
                if (imageData != null) {
                    intent.putExtra("imageData", imageData);
                }
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("errCode", 0);
                response.errMsg = intent.getStringExtra("errMsg");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
