/*
 * Shares a bought product to WeChat timeline or chat, QQ and Weibo through their SDKs, building
 * each message from the name, a price string and a picture URL. WeChat and Weibo take pictures
 * only from the app's bitmap loader caches; WeChat falls back to the launcher icon, while Weibo
 * shares no image. Results move as a broadcast: sendResponse sends it, and the receiver each
 * instance registers in its constructor turns the code into a call on the optional handler, so
 * each instance needs one matching destroy.
 */
package com.fenririo.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.kymjs.aframe.bitmap.KJBitmap;

public class FenriRioShare {

    public final static String WX_APPID = "YOUR_WX_APPID";
    public final static String QQ_APPID = "YOUR_QQ_APPID";
    public final static String WEIBO_APPID = "YOUR_WEIBO_APPID";

    /**
     * The action and category must both match the filter registered in the constructor, and
     * sendResponse sets both.
     */
    public final static String ACTION_SHARE_RESPONSE = "com.fenririo.app.action.SHARE_RESPONSE";
    public final static String CATEGORY_SHARE_RESPONSE = "com.fenririo.app.category.SHARE_RESPONSE";

    /**
     * These codes travel in the errorCode extra; a broadcast without that extra reads as 0, which
     * is ERR_OK.
     */
    public final static int ERR_OK = 0;
    public final static int ERR_CANCEL = 1;
    public final static int ERR_FAIL = 2;

    /**
     * shareUrl goes into the QQ and Weibo shares, and shareUrlWx into both WeChat shares.
     */
    private final static String shareUrl = "http://a.myapp.com/o/simple.jsp?pkgname=com.fenririo.app";
    private final static String shareUrlWx = "http://a.app.qq.com/o/simple.jsp?pkgname=com.fenririo.app";

    private Tencent mTencent;
    private IWXAPI mWXAPI;
    private IWeiboShareAPI mWeiboShareAPI;
    private Activity activity;

    /**
     * With no handler, broadcasts are still received but ignored.
     */
    private IQTBabyShareHandler handler = null;
    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Calls come from the broadcast receiver, which runs on the main thread because it is
     * registered without a handler.
     */
    public interface IQTBabyShareHandler {

        void onComplete();

        void onError(String message);

        void onCancel();
    }

    /**
     * Broadcasts a share result to every registered FenriRioShare receiver. errorCode should be one
     * of the ERR_ values, because the receiver drops any other value.
     */
    public static void sendResponse(Activity activity, int errCode, String errMessage) {

        Intent intent = new Intent(FenriRioShare.ACTION_SHARE_RESPONSE);
        intent.addCategory(FenriRioShare.CATEGORY_SHARE_RESPONSE);
        intent.putExtra("errorCode", errCode);
        intent.putExtra("errorMessage", errMessage);

        activity.sendBroadcast(intent);
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the output; with needRecycle
     * true the bitmap is recycled right after compressing and the caller must not use it again. An
     * error on close is printed and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Registers a receiver on the activity immediately, so each instance must be paired with
     * exactly one destroy call.
     */
    public FenriRioShare(Activity activity, IQTBabyShareHandler handler) {
        this.activity = activity;
        this.handler = handler;

        // create qq
        mTencent = Tencent.createInstance(QQ_APPID, this.activity.getApplicationContext());

        // create weibo
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.activity, WEIBO_APPID);
        mWeiboShareAPI.registerApp();

        // create wx
        mWXAPI = WXAPIFactory.createWXAPI(this.activity, WX_APPID, true);

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (FenriRioShare.this.handler != null) {
                    // An unknown code falls to the default branch and is dropped without calling
                    // the handler.
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    switch (errorCode) {
                        case ERR_CANCEL:
                            FenriRioShare.this.handler.onCancel();
                            break;

                        case ERR_FAIL:
                            // The message can be null when the broadcast carries no errorMessage
                            // extra.
                            String errorMessage = intent.getStringExtra("errorMessage");
                            FenriRioShare.this.handler.onError(errorMessage);

                            break;

                        case ERR_OK:
                            FenriRioShare.this.handler.onComplete();

                            break;

                        default:
                            break;
                    }
                }
            }
        };

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(FenriRioShare.ACTION_SHARE_RESPONSE);
        myIntentFilter.addCategory(FenriRioShare.CATEGORY_SHARE_RESPONSE);

        // The receiver is tied to this activity, so destroy must run before the activity is gone,
        // or the registration leaks.
        this.activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public FenriRioShare(Activity activity) {
        this(activity, null);
    }

    public void destroy() {
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so destroy should be called once per instance.
        activity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Adds 0.5 and truncates, e.g. "12.6" gives 13.1 and then "13", while "12.4" gives 12.9 and
     * then "12"; a price that is not a number makes parseFloat throw.
     */
    private String getRoundPrice(String price) {
        Float p = Float.parseFloat(price) + 0.5f;

        return "" + p.intValue();
    }

    /**
     * Checks the memory cache first and then disk; nothing is downloaded here, so an image not yet
     * cached gives null.
     */
    private Bitmap getBitmap(String url) {
        Bitmap bmp = null;
        KJBitmap kjbmp = Utility.getBitmapLoader();

        bmp = kjbmp.getBitmapFromMC(url);
        if (bmp == null) {
            bmp = kjbmp.getBitmapFromDisk(url);
        }

        return bmp;
    }

    public void shareWXTimeline(String name, String price, String picUrl) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        WXMediaMessage message = new WXMediaMessage();
        // The timeline share sets only a title, with the rounded price and no description.
        message.title = "我刚用晴天宝贝买了" + name + "，才" + getRoundPrice(price) + "元哦~";

        Bitmap bmp = getBitmap(picUrl);
        if (bmp != null) {
            // The thumbnail is forced to 100x100 with no filtering, so the picture's aspect ratio
            // is not kept.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, false);
            message.setThumbImage(thumb);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ic_launcher);
            message.setThumbImage(thumb);
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrlWx;
        message.mediaObject = webpageObject;

        req.message = message;

        mWXAPI.sendReq(req);
    }

    public void shareWXSession(String name, String price, String picUrl) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneSession;

        WXMediaMessage message = new WXMediaMessage();
        message.title = "晴天宝贝—母婴囤货第一神器";
        // Unlike the timeline title, this text uses the raw price string, so "12.6" stays "12.6".
        message.description = "今天晴天宝贝的这款只要" + price + "元哦，我已经买了，你要不要来一套？";

        Bitmap bmp = getBitmap(picUrl);
        if (bmp != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, false);
            message.setThumbImage(thumb);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ic_launcher);
            message.setThumbImage(thumb);
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrlWx;
        message.mediaObject = webpageObject;

        // Only the chat share sets a message action.
        message.messageAction = "com.tencent.mm.sdk.openapi.Intent.ACTION_WXAPPMESSAGE";

        req.message = message;

        mWXAPI.sendReq(req);
    }

    public void shareQQ(String name, String price, String picUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", name);
        params.putString("targetUrl", shareUrl);
        params.putString("summary", "我刚买了这款产品，太划算啦！");
        // QQ gets the picture URL rather than a cached bitmap, so this share does not depend on
        // the caches.
        params.putString("imageUrl", picUrl);
        params.putString("appName", "晴天宝贝");

        // The QQ callbacks are turned into broadcasts, so the share result reaches the handler
        // through the receiver set up in the constructor.
        mTencent.shareToQQ(activity, params, new IUiListener() {

            @Override
            public void onCancel() {
                sendResponse(activity, ERR_CANCEL, "");
            }

            @Override
            public void onComplete(Object arg0) {
                sendResponse(activity, ERR_OK, "");
            }

            @Override
            public void onError(UiError error) {
                // The SDK's error text becomes the message handed to the handler's onError.
                sendResponse(activity, ERR_FAIL, error.errorMessage);
            }
        });
    }

    public void shareWeibo(String name, String price, String picUrl) {
        // For name "N" and price "12.6" the text reads with N and 13, then the share URL is
        // appended after the colon.
        String shareText = "我刚用晴天宝贝买了" + name + "，才" + getRoundPrice(price) + "元哦~："
                + shareUrl;

        // Weibo clients whose reported API support is at least 10351 get a multi-message with text
        // and a possible image; others get a single text message.
        if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = shareText;
            weiboMessage.textObject = textObject;

            Bitmap bmp = getBitmap(picUrl);
            // The image is left out when the picture is not in either cache, and the text is sent
            // alone.
            if (bmp != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmp);
                weiboMessage.imageObject = imageObject;
            }

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            mWeiboShareAPI.sendRequest(activity, request);
        } else {

            // 1. 初始化微博的分享消息
            WeiboMessage weiboMessage = new WeiboMessage();

            // The older path sends only text, so no picture is looked up.
            TextObject textObject = new TextObject();
            textObject.text = shareText;

            weiboMessage.mediaObject = textObject;

            // 2. 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(activity, request);
        }
    }
}
