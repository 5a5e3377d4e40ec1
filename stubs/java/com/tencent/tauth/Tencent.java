// Stand-in for the Tencent (QQ) open SDK, which no registry serves: hands shares on to the QQ app as Intents.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static IUiListener lastListener;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastListener = listener;
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").putExtras(params));
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    // Only a test calls this: no QQ app is here to answer, so the test answers through this listener.
    public static IUiListener listenerOfLastShare() {
        return lastListener;
    }
}
