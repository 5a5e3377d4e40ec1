// Stand-in for the Umeng analytics SDK, which no registry serves: only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
        Log.i("MobclickAgent", "updateOnlineConfig " + context.getPackageName());
    }
}
