/*
 * Robolectric tests for the screens reached from the home screen's right title button. They cover
 * the three-entry menu, the feedback form that posts to ApiServer, and the web page screen with
 * its Back handling, request interception, s.click redirects and load log. Each test starts over
 * through AppRun and moves on by clicks, with AppRun.next taking the activity that a click
 * started. Link taps are simulated on the shadow WebView: navigate sets an anchor hit test result,
 * passes the url to the WebViewClient and then marks history.
 */
package com.fenririo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.fenririo.ui.QTTaobaoWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * The login page that navigate sends pages to in the Back test.
     */
    private static final String LOGIN_URL = "http://login.m.taobao.com/login.htm?tpl_redirect_url=x";
    /**
     * Entry url for every web page started directly by page; the log test also looks for it.
     */
    private static final String ITEM_URL = "http://h5.m.taobao.com/awp/core/detail.htm?id=40001001";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The screen that home's right button opens.
     */
    private static Activity openMe() throws Exception {
        // Every call launches the app again, so each openMenu call below starts from a new home
        // screen.
        RecommendActivity home = AppRun.launch();
        home.findViewById(R.id.activity_title_right_button).performClick();
        return AppRun.next(home);
    }

    /**
     * The screen that the "me" menu's entry at that position opens.
     */
    private static Activity openMenu(int position) throws Exception {
        Activity me = openMe();
        ListView menu = me.findViewById(R.id.aty_about_me_menulist);
        // The click passes a null view; the position is also used as the row id.
        menu.performItemClick(null, position, position);
        return AppRun.next(me);
    }

    @Test
    public void meMenuOpensTheShopPagesAndTheFeedbackForm() throws Exception {
        ListView menu = openMe().findViewById(R.id.aty_about_me_menulist);
        // The three entries are opened below in this order: the cart page, the favorites page and
        // then the feedback form.
        assertEquals(3, menu.getCount());
        assertEquals("我的购物车 看看购物车里的宝贝 ", LaunchApp.texts(menu.getAdapter().getView(0, null, menu)));
        // The cart entry must load its url at once, as read back from the shadow WebView's last
        // loaded url.
        assertEquals("http://h5.m.taobao.com/awp/mtb/cart.htm", lastLoaded(openMenu(0)));
        assertEquals("http://h5.m.taobao.com/fav/index.htm", lastLoaded(openMenu(1)));
        assertTrue(openMenu(2) instanceof FeedbackActivity);
    }

    @Test
    public void feedbackSendIconFollowsTheTextAndSendingPostsIt() throws Exception {
        Activity feedback = openMenu(2);
        EditText content = feedback.findViewById(R.id.aty_feedback_content);
        // HomeTest.resource gives the drawable an image was set from; with no content the send
        // icon is the disabled one.
        assertEquals(R.drawable.send_disabled, HomeTest.resource(feedback, R.id.activity_title_right_button_image));
        content.setText("希望多推荐玩具");
        assertEquals(R.drawable.send, HomeTest.resource(feedback, R.id.activity_title_right_button_image));
        ((EditText) feedback.findViewById(R.id.aty_feedback_contact)).setText("a@b.cn");

        // Offline, sending fails with a toast and the form stays open; the finally turns the
        // network back on even if the wait fails.
        AppRun.online(false);
        try {
            feedback.findViewById(R.id.activity_title_right_button).performClick();
            AppRun.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.online(true);
        }
        assertFalse(feedback.isFinishing());

        // The post count before sending is the index where this post lands, so earlier posts are
        // ignored.
        int posts = ApiServer.posts.size();
        feedback.findViewById(R.id.activity_title_right_button).performClick();
        // A successful send closes the form, so isFinishing marks the end of the post.
        AppRun.waitFor(feedback::isFinishing);
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("host", "feedback-api.example", "contact", "a@b.cn", "message", "希望多推荐玩具"), ApiServer.posts.get(posts));
    }

    @Test
    public void anEmptyFeedbackSendsNothing() throws Exception {
        Activity feedback = openMenu(2);
        ((EditText) feedback.findViewById(R.id.aty_feedback_content)).setText("  ");
        assertEquals(R.drawable.send_disabled, HomeTest.resource(feedback, R.id.activity_title_right_button_image));
        int posts = ApiServer.posts.size();
        feedback.findViewById(R.id.activity_title_right_button).performClick();
        // Nothing is sent, so there is no event to wait for; a short sleep plus draining the main
        // looper gives any stray post time to appear before the count is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(posts, ApiServer.posts.size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void shopPageQuitsFromTheLoginOfAPageThatNeedsIt() throws Exception {
        Activity cart = openMenu(0);
        navigate(cart, LOGIN_URL);
        // From the login page reached from the cart, Back finishes the screen and goBack is called
        // zero times.
        cart.onBackPressed();
        assertTrue(cart.isFinishing());
        assertEquals(0, shadowOf((WebView) cart.findViewById(R.id.aty_taobao_web_webview)).getGoBackInvocations());

        // From a page that needs no login, Back leaves the login page for the history.
        Activity item = page(ITEM_URL);
        navigate(item, LOGIN_URL);
        item.onBackPressed();
        assertEquals(1, shadowOf((WebView) item.findViewById(R.id.aty_taobao_web_webview)).getGoBackInvocations());
        assertFalse(item.isFinishing());

        // On the entry page Back closes, history or not.
        Activity entry = page(ITEM_URL);
        // History is forced on to show that it does not keep the entry page open.
        shadowOf((WebView) entry.findViewById(R.id.aty_taobao_web_webview)).setCanGoBack(true);
        entry.onBackPressed();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void smartBannerScriptsGetEmptyJavaScript() throws Exception {
        Activity page = page(ITEM_URL);
        WebView web = page.findViewById(R.id.aty_taobao_web_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each of these three script urls gets an empty text/javascript body: read returns -1 at
        // once.
        for (String url : new String[] { "http://g.example/mtb/smartbanner/setting.js?v=1", "http://g.example/smart-banner.js", "http://g.example/smart-banner-min.js" }) {
            WebResourceResponse response = client.shouldInterceptRequest(web, url);
            assertEquals("text/javascript", response.getMimeType());
            assertEquals(-1, response.getData().read());
        }
        // smart-banner.js with a query string gets null and is left to the WebView, unlike
        // setting.js?v=1 above.
        assertNull(client.shouldInterceptRequest(web, "http://g.example/smart-banner.js?v=1"));
    }

    @Test
    public void sClickLinksReturnToTheEntryPageOnceTheFirstPageFinished() throws Exception {
        Activity page = page(ITEM_URL);
        WebView web = page.findViewById(R.id.aty_taobao_web_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Before any link was tapped, an s.click redirect is the page's own first load.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://s.click.taobao.com/t?e=1"));
        // Returning true here means the client loaded the url itself, so e=1 becomes the last
        // loaded url.
        assertEquals("http://s.click.taobao.com/t?e=1", shadowOf(web).getLastLoadedUrl());
        navigate(page, "http://h5.m.taobao.com/shop.htm");
        // After a tapped link, the next s.click redirect (e=2) is still handled, but the page
        // loads the first one, e=1, again.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://s.click.taobao.com/t?e=2"));
        assertEquals("http://s.click.taobao.com/t?e=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webLoadsAreLoggedAndThePreviousLogKept() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "fenririo");
        folder.mkdirs();
        // A marker line from a "previous run" lets the test tell the moved old log apart from the
        // new one.
        Files.writeString(new File(folder, "fenririo.log").toPath(), "previous run\n");
        // A new run of the app opens the log anew.
        Field instance = QTLog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        page(ITEM_URL);
        assertEquals("previous run\n", Files.readString(new File(folder, "fenririo_old.log").toPath()));
        assertTrue(Files.readString(new File(folder, "fenririo.log").toPath()).contains("web:load::[hit:0]" + ITEM_URL));
    }

    private Activity page(String url) throws Exception {
        // Opens the web screen directly on the url, with no home screen before it.
        return AppRun.start(new Intent(app, TaobaoWebActivity.class).putExtra("url", url));
    }

    /**
     * A tapped link to the url, after which the page has history.
     */
    private static void navigate(Activity page, String url) {
        QTTaobaoWebView web = page.findViewById(R.id.aty_taobao_web_webview);
        // The anchor hit test result makes the load that follows look like a tap on that link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Afterwards canGoBack reports true, as after a page change.
        shadowOf(web).setCanGoBack(true);
    }

    private static String lastLoaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.aty_taobao_web_webview)).getLastLoadedUrl();
    }
}
