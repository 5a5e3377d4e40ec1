/*
 * Robolectric tests of the item page that a home row opens and of the report-error screen.
 * openItem launches home through AppRun, waits until the first item's picture is in the loader's
 * memory cache, taps that row and builds the activity it started. Each share button is checked by
 * the intent it starts, read from the shadow. Share results come back through WXEntryActivity,
 * WeiboEntryActivity, the QQ listener, or FenriRioShare's response broadcast and sendResponse.
 * Offline runs use AppRun.online(false), which each test undoes in finally.
 */
package com.fenririo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenririo.ui.QTTaobaoWebView;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {

    /**
     * The page URL that the first stub item opens.
     */
    private static final String ITEM_URL = "http://h5.m.taobao.com/awp/core/detail.htm?id=40001001";
    private static final String PICTURE_URL = "http://static.example/upload/item1.png";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The first row of home, opened by a tap once its picture is cached.
     */
    private Activity openItem() throws Exception {
        RecommendActivity home = AppRun.launch();
        // Shares use the cached picture for their thumbnail; without it they fall back to the
        // launcher icon, as the rounding test shows.
        AppRun.waitFor(() -> Utility.getBitmapLoader().getBitmapFromMC(PICTURE_URL) != null);
        HomeTest.child(AppRun.waitForList(home), 2).performClick();
        return AppRun.next(home);
    }

    @Test
    public void aRowOpensItsPageWhichRefreshesWalksBackAndCloses() throws Exception {
        Activity page = openItem();
        Intent intent = page.getIntent();
        // The tapped row's id, name, price and picture URL reach the page as string extras.
        assertEquals("1", intent.getStringExtra("itemId"));
        assertEquals("婴儿纯棉口水巾6条装", intent.getStringExtra("itemName"));
        assertEquals("29.90", intent.getStringExtra("itemPrice"));
        assertEquals(PICTURE_URL, intent.getStringExtra("itemImageUrl"));
        QTTaobaoWebView web = page.findViewById(R.id.aty_taobao_web_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(ITEM_URL, shadow.getLastLoadedUrl());

        page.findViewById(R.id.aty_web_bar_refresh_button).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // A tapped link, then Back: the page goes back instead of closing.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://h5.m.taobao.com/shop.htm"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.m.taobao.com/shop.htm");
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // The title bar's left button closes the page.
        page.findViewById(R.id.activity_title_left_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharePanelSlidesAndEachShareHandsOnTheItem() throws Exception {
        Activity page = openItem();
        View panel = page.findViewById(R.id.aty_web_shareview);
        // The share button shows both the panel and the overlay; cancel slides the panel away
        // within 400 ms.
        page.findViewById(R.id.aty_web_bar_share_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.aty_web_overlayer).getVisibility());
        page.findViewById(R.id.aty_web_share_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        Intent timeline = share(page, R.id.aty_web_share_wechatgroup);
        assertEquals("com.tencent.mm", timeline.getPackage());
        assertEquals(1, timeline.getIntExtra("scene", -1));
        // The title rounds the price 29.90 to 30 yuan.
        assertEquals("我刚用晴天宝贝买了婴儿纯棉口水巾6条装，才30元哦~", timeline.getStringExtra("title"));
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.fenririo.app", timeline.getStringExtra("webpageUrl"));
        // A thumbnail 100 pixels wide comes from the cached row picture.
        assertEquals(100, thumbnailWidth(timeline));

        Intent session = share(page, R.id.aty_web_share_wechat);
        // The two buttons differ in their scene: 1 for the group button and 0 for the single-chat
        // button.
        assertEquals(0, session.getIntExtra("scene", -1));
        assertEquals("今天晴天宝贝的这款只要29.90元哦，我已经买了，你要不要来一套？", session.getStringExtra("description"));

        Intent qq = share(page, R.id.aty_web_share_qq);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("婴儿纯棉口水巾6条装", qq.getStringExtra("title"));
        assertEquals(PICTURE_URL, qq.getStringExtra("imageUrl"));

        Intent weibo = share(page, R.id.aty_web_share_weibo);
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("我刚用晴天宝贝买了婴儿纯棉口水巾6条装，才30元哦~：http://a.myapp.com/o/simple.jsp?pkgname=com.fenririo.app", weibo.getStringExtra("text"));
    }

    @Test
    public void shareResultsReachThePage() throws Exception {
        Activity page = openItem();
        View panel = page.findViewById(R.id.aty_web_shareview);
        page.findViewById(R.id.aty_web_bar_share_button).performClick();
        // errCode -2 leaves the panel open, and errCode 0 closes it.
        AppRun.start(new Intent(app, com.fenririo.app.wxapi.WXEntryActivity.class).putExtra("type", 2).putExtra("errCode", -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        AppRun.start(new Intent(app, com.fenririo.app.wxapi.WXEntryActivity.class).putExtra("type", 2).putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        AppRun.start(new Intent(app, com.fenririo.app.weiboapi.WeiboEntryActivity.class).putExtra("errCode", 2).putExtra("errMsg", "微博出错"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微博出错", ShadowToast.getTextOfLatestToast());

        share(page, R.id.aty_web_share_qq);
        // An error from the QQ listener is shown as a toast with its message.
        Tencent.listenerOfLastShare().onError(new com.tencent.tauth.UiError(-6, "QQ出错", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRoundsThePriceAndFallsBackToTheLauncherIcon() throws Exception {
        // The page is started directly, with a picture URL that was never cached.
        Activity page = AppRun.start(new Intent(app, TaobaoWebWithToolbarActivity.class).putExtra("itemUrl", ITEM_URL)
                .putExtra("itemName", "A").putExtra("itemPrice", "12.5").putExtra("itemImageUrl", "http://static.example/upload/none.png"));
        Intent timeline = share(page, R.id.aty_web_share_wechatgroup);
        // 12.5 rounds up to 13, and 12.49 rounds down to 12, so a half rounds up.
        assertEquals("我刚用晴天宝贝买了A，才13元哦~", timeline.getStringExtra("title"));
        // 96 pixels is the width of the launcher-icon fallback, against 100 for the cached
        // picture.
        assertEquals(96, thumbnailWidth(timeline));

        page.getIntent().putExtra("itemPrice", "12.49");
        // The page is restarted so that it reads the changed price.
        page = AppRun.start(page.getIntent());
        assertEquals("我刚用晴天宝贝买了A，才12元哦~", share(page, R.id.aty_web_share_wechatgroup).getStringExtra("title"));

        // A Weibo app of level 10351 or later gets the text with the cached picture, when there is one.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.setLongVersionCode(10351);
        shadowOf(app.getPackageManager()).installPackage(weibo);
        assertEquals("我刚用晴天宝贝买了A，才12元哦~：http://a.myapp.com/o/simple.jsp?pkgname=com.fenririo.app", share(page, R.id.aty_web_share_weibo).getStringExtra("text"));
        // This page has no cached picture, so only the text is checked. openItem's page does have
        // one, and its Weibo intent adds imageData.
        assertNotNull(share(openItem(), R.id.aty_web_share_weibo).getByteArrayExtra("imageData"));
    }

    @Test
    public void shareResponsesFollowTheirCodes() throws Exception {
        Activity page = openItem();
        View panel = page.findViewById(R.id.aty_web_shareview);
        page.findViewById(R.id.aty_web_bar_share_button).performClick();
        // Code 3 leaves the panel open.
        FenriRioShare.sendResponse(page, 3, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A response without a code counts as success.
        page.sendBroadcast(new Intent(FenriRioShare.ACTION_SHARE_RESPONSE).addCategory(FenriRioShare.CATEGORY_SHARE_RESPONSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void reportErrorPostsTheIssueOrToastsTheFailure() throws Exception {
        Activity page = openItem();
        page.findViewById(R.id.aty_web_bar_report_error_button).performClick();
        Activity report = AppRun.next(page);
        View submit = report.findViewById(R.id.aty_report_error_button_submit);
        // Submit stays disabled until there is content. Each tapped reason button adds its label,
        // joined by a space.
        assertFalse(submit.isEnabled());
        report.findViewById(R.id.aty_report_error_btn_1_1).performClick();
        report.findViewById(R.id.aty_report_error_btn_2_3).performClick();
        assertEquals("价格不对 其他问题", ((EditText) report.findViewById(R.id.aty_report_error_content)).getText().toString());
        assertTrue(submit.isEnabled());
        ((EditText) report.findViewById(R.id.aty_report_error_contact)).setText("qq 12345");

        AppRun.online(false);
        try {
            // Offline, submit toasts the failure and keeps the report screen open.
            submit.performClick();
            AppRun.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.online(true);
        }
        assertFalse(report.isFinishing());

        // The count taken before submitting indexes the post this submit adds.
        int posts = ApiServer.posts.size();
        submit.performClick();
        AppRun.waitFor(report::isFinishing);
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The post carries the contact, the message, the item's URL and id, and a feedback type.
        assertEquals(Map.of("host", "qtbb-api.example", "contact", "qq 12345", "message", "价格不对 其他问题", "feedback_type", "1", "item_url", ITEM_URL, "item_id", "1"), ApiServer.posts.get(posts));
    }

    @Test
    public void aBlankReportSendsNothing() throws Exception {
        AppRun.serve();
        Activity report = AppRun.start(new Intent(app, ReportErrorActivity.class).putExtra("itemUrl", ITEM_URL));
        ((EditText) report.findViewById(R.id.aty_report_error_content)).setText("   ");
        View submit = report.findViewById(R.id.aty_report_error_button_submit);
        // Content that is only spaces keeps submit disabled.
        assertFalse(submit.isEnabled());
        int posts = ApiServer.posts.size();
        submit.performClick();
        // The 300 ms pause lets any request that did go out reach the server before the posts are
        // counted again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posts, ApiServer.posts.size());
        assertFalse(report.isFinishing());
    }

    @Test
    public void withoutItemUrlThePagesGoHome() throws Exception {
        Intent bare = new Intent(app, TaobaoWebWithToolbarActivity.class);
        // The three intents have no itemUrl. Each must start home and finish, whether or not it
        // has an itemId.
        for (Intent intent : new Intent[] { bare, new Intent(bare).putExtra("itemId", "1"), new Intent(app, ReportErrorActivity.class).putExtra("itemId", "1") }) {
            Activity activity = AppRun.start(intent);
            assertEquals(RecommendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Taps a share button and returns the intent it hands on.
     */
    private static Intent share(Activity page, int button) {
        page.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call returns the share it
        // just triggered.
        return shadowOf(page).getNextStartedActivity();
    }

    private static int thumbnailWidth(Intent wechat) {
        // The thumbData bytes are decoded as an image to measure its width.
        byte[] png = wechat.getByteArrayExtra("thumbData");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
        return thumbnail.getWidth();
    }
}
