/*
 * Robolectric tests of the splash and home screens, driven through AppRun, which starts the stub
 * API server and points the JVM's HTTP proxy at it. To fake a bad, held or failed answer, a test
 * sets http.proxyPort to a server it builds itself or to port 1, and puts the stub back in finally
 * so later tests are online again. Rows are read as flattened texts through LaunchApp.texts. Row 0
 * is the pull header, so a section's dated header comes first and the first item is row 2. A count
 * of 7 is the home list after the stub's items load.
 */
package com.fenririo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.aframe.http.HttpConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * AppRun's server and data file and Utility's picture loader are static, so they carry over from
 * one test to the next within the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context, used to build intents and read strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensHomeAfterDelayOrTapWithoutTransition() throws Exception {
        Activity splash = AppRun.launcher();
        // 1400 ms is just short of the 1500 ms that the next step shows the splash waits, so
        // nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(RecommendActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A resource id of 0 means no enter animation was requested for the switch to home.
        assertEquals(0, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());

        Activity tapped = AppRun.launcher();
        tapped.findViewById(R.id.aty_splash_image).performClick();
        assertEquals(RecommendActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        // Idling past the delay after a tap shows that the timed start was dropped, so home is not
        // opened a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(shadowOf(tapped).getNextStartedActivity());

        // Back before the delay: home does not open after the splash has gone.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and then destroy before the delay; idling 1600 ms afterwards must start nothing.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void homeListsTheTabsItemsInDatedSections() throws Exception {
        ListView list = AppRun.waitForList(AppRun.launch());
        Calendar day = Calendar.getInstance();
        // The headers show the month, day and weekday in the Chinese locale. Because AppRun.serve
        // moved the stub's two dates to today and yesterday, one header reads today and the other
        // yesterday.
        SimpleDateFormat date = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
        assertEquals("今天超值宝贝推荐: " + date.format(day.getTime()) + " ", row(list, 1));
        // Each shown text or icon text is followed by one space, so optional parts such as the tag
        // or the free-shipping mark appear only on the rows that have them.
        assertEquals("1 [编辑推荐] 婴儿纯棉口水巾6条装 双层纱布，柔软吸水 ￥29.90 ￥59.00 [包邮] 1286人已买 ", row(list, 2));
        assertEquals("2 [编辑推荐] 宝宝硅胶软头勺2支装 感温变色，不伤牙龈 ￥12.50 ￥25.00 842人已买 ", row(list, 3));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天超值宝贝推荐: " + date.format(day.getTime()) + " ", row(list, 4));
        // Numbering starts again at 1 in yesterday's section.
        assertEquals("1 新生儿纯棉连体衣 A类面料，四季可穿 ￥49.00 ￥98.00 [包邮] 517人已买 ", row(list, 5));
    }

    @Test
    public void badOrFailedAnswersKeepTheListAndStopTheSpinner() throws Exception {
        ListView list = AppRun.waitForList(AppRun.launch());
        // A server that answers 200 with HTML, so the list gets an answer that is not JSON.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        notJson.start();
        try {
            // Both failures are tried in turn: the HTML answer, then port 1, where nothing
            // listens. Each must stop the spinner, collapse the header to height 0 and keep all 7
            // rows.
            for (int port : new int[] { notJson.getAddress().getPort(), 1 }) {
                System.setProperty("http.proxyPort", String.valueOf(port));
                // A 400-pixel pull is long enough to start a refresh, which the header text
                // confirms.
                drag(list, 400);
                assertTrue(LaunchApp.texts(child(list, 0)).startsWith("正在刷新…"));
                AppRun.waitFor(() -> LaunchApp.texts(child(list, 0)).startsWith("下拉刷新"));
                assertEquals(0, child(list, 0).getHeight());
                assertEquals(7, list.getCount());
            }
        } finally {
            notJson.stop(0);
            AppRun.online(true);
        }
    }

    @Test
    public void tabsLoadTheirListAndHideTheirDotOnceLoadedToday() throws Exception {
        RecommendActivity home = AppRun.launch();
        home.findViewById(R.id.aty_recommend_button_style2).performClick();
        ListView list = AppRun.waitForList(home);
        assertTrue(row(list, 2).contains("婴儿手口湿巾80抽×5包"));
        assertEquals(R.drawable.qtbb_tabicon1, resource(home, R.id.aty_recommend_image_style1));
        assertEquals(R.drawable.qtbb_tabicon2_selected, resource(home, R.id.aty_recommend_image_style2));
        // Tab 2 has just loaded today, so its dot is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.aty_recommend_dot_style2).getVisibility());

        // Tab 3's answer, held until tab 1 is chosen again, is dropped.
        CountDownLatch chosen = new CountDownLatch(1);
        // This server answers only after the latch opens, which keeps tab 3's request in flight
        // while tab 1 is chosen again.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                chosen.await();
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"data\":[]}".getBytes());
            exchange.close();
        });
        held.start();
        System.setProperty("http.proxyPort", String.valueOf(held.getAddress().getPort()));
        try {
            home.findViewById(R.id.aty_recommend_button_style3).performClick();
            home.findViewById(R.id.aty_recommend_button_style1).performClick();
            chosen.countDown();
            // The HttpConfig is private inside RecommendActivity's CachedHttp and is reached by
            // reflection. Once tab 3's URL appears in its cacher, the held answer has arrived, so
            // the asserts after finally test its effect and not a race.
            Field http = RecommendActivity.class.getDeclaredField("http");
            Field cfg = CachedHttp.class.getDeclaredField("cfg");
            http.setAccessible(true);
            cfg.setAccessible(true);
            HttpConfig config = (HttpConfig) cfg.get(http.get(home));
            AppRun.waitFor(() -> config.getCacher().getDataFromCache("http://qtbb-api.example/index.php/Api/today2/?sale_type=3") != null);
        } finally {
            held.stop(0);
            AppRun.online(true);
        }
        // The late answer leaves tab 1's 7 rows in place and does not count as a load, so tab 3's
        // dot stays visible.
        assertEquals(7, list.getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.aty_recommend_dot_style3).getVisibility());

        // Loaded today: the dot stays hidden on the next start; loaded before today, it shows.
        home.getPreferences(Context.MODE_PRIVATE).edit().putLong("STYLE3_REFRESH_DATE", Utility.getTodayStartTime().getTimeInMillis() - 1).commit();
        Activity again = AppRun.start(new Intent(app, RecommendActivity.class));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.aty_recommend_dot_style2).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.aty_recommend_dot_style3).getVisibility());
    }

    @Test
    public void aTabsAnswerIsCachedForTheDay() throws Exception {
        // Offline from here on: tab 3 was not fetched at launch, so it has nothing to show.
        RecommendActivity home = AppRun.launch();
        AppRun.online(false);
        try {
            home.findViewById(R.id.aty_recommend_button_style3).performClick();
            ListView list = home.findViewById(R.id.aty_recommend_itemlist);
            AppRun.waitFor(() -> LaunchApp.texts(child(list, 0)).startsWith("下拉刷新"));
            // A count of 2, against 7 with tab 1's items, shows that tab 3 got no items.
            assertEquals(2, list.getCount());
            home.findViewById(R.id.aty_recommend_button_style1).performClick();
            // Tab 1 still fills while offline, because the answer fetched at launch is served from
            // the day's cache.
            assertTrue(row(AppRun.waitForList(home), 2).contains("婴儿纯棉口水巾6条装"));
        } finally {
            AppRun.online(true);
        }
    }

    @Test
    public void pullToRefreshReloadsAndShowsTheRefreshTime() throws Exception {
        RecommendActivity home = AppRun.launch();
        ListView list = AppRun.waitForList(home);
        String items = Files.readString(AppRun.data);
        // The stub reads this file, so a renamed item shows that the pull fetched a new answer and
        // did not reuse the cached one.
        Files.writeString(AppRun.data, items.replace("婴儿纯棉口水巾6条装", "新款口水巾"));
        try {
            drag(list, 400);
            AppRun.waitFor(() -> row(list, 2).contains("新款口水巾"));
        } finally {
            // The data file is shared with every later test through AppRun, so it is restored even
            // when the wait fails.
            Files.writeString(AppRun.data, items);
        }
        // The expected time is formatted from the STYLE1_REFRESH_DATE preference that the refresh
        // stored.
        String time = new SimpleDateFormat("HH:mm").format(home.getPreferences(Context.MODE_PRIVATE).getLong("STYLE1_REFRESH_DATE", 0));
        assertTrue(LaunchApp.texts(child(list, 0)).endsWith("最后更新：今天 " + time + " "));
    }

    @Test
    public void refreshTimeReadsTodayYesterdayOrTheFullDate() throws Exception {
        RecommendActivity home = AppRun.launch();
        ListView list = AppRun.waitForList(home);
        SharedPreferences preferences = home.getPreferences(Context.MODE_PRIVATE);
        Calendar time = Utility.getTodayStartTime();
        // Today's start minus 1 ms is yesterday at 23:59, so the header should read "yesterday
        // 23:59".
        time.add(Calendar.MILLISECOND, -1);
        preferences.edit().putLong("STYLE1_REFRESH_DATE", time.getTimeInMillis()).commit();
        // A 60-pixel pull brings the header into view so its time text can be read.
        drag(list, 60);
        assertTrue(LaunchApp.texts(child(list, 0)).endsWith("最后更新：昨天 23:59 "));
        // Going one more day back falls outside today and yesterday, so the header shows the full
        // date with the year.
        time.add(Calendar.DAY_OF_MONTH, -1);
        preferences.edit().putLong("STYLE1_REFRESH_DATE", time.getTimeInMillis()).commit();
        drag(list, 60);
        String full = new SimpleDateFormat("yyyy年MM月dd日 23:59").format(time.getTime());
        assertTrue(LaunchApp.texts(child(list, 0)).endsWith("最后更新：" + full + " "));
    }

    @Test
    public void tappingTheTitleScrollsTheListToTheTop() throws Exception {
        RecommendActivity home = AppRun.launch();
        ListView list = AppRun.waitForList(home);
        // Selecting position 6 scrolls the list down, which the next assert confirms.
        list.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        home.findViewById(R.id.activity_title_button).performClick();
        // One second is enough for the scroll to the top to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        RecommendActivity home = AppRun.launch();
        home.onBackPressed();
        // Back does not finish home. It starts a confirm screen for a result, and the test hands
        // that screen's result code back to home.
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity cancel = AppRun.start(ask);
        cancel.findViewById(R.id.exit_dlg_button_cancel).performClick();
        shadowOf(home).receiveResult(ask, shadowOf(cancel).getResultCode(), null);
        // A cancelled result keeps home open.
        assertFalse(home.isFinishing());

        Activity ok = AppRun.start(ask);
        ok.findViewById(R.id.exit_dlg_button_ok).performClick();
        // OK first closes the confirm screen; its result then finishes home.
        assertTrue(ok.isFinishing());
        shadowOf(home).receiveResult(ask, shadowOf(ok).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartOffersTheShortcutOnce() throws Exception {
        AppRun.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first start shows the shortcut dialog, and its positive button sends the install
        // broadcast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens the launcher activity, which is the splash screen.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // Clearing the latest dialog means the null below proves the second start showed none.
        ShadowAlertDialog.reset();
        AppRun.start(new Intent(app, RecommendActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startAndResumeClearNotificationsAndReachTheServices() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification must be cleared both when home starts and when it resumes.
        notifications.notify(1, new Notification());
        RecommendActivity home = AppRun.launch();
        assertEquals(0, shadowOf(notifications).size());
        notifications.notify(2, new Notification());
        home.onResume();
        assertEquals(0, shadowOf(notifications).size());
        // Each service call leaves a log under its tag, which shows the call was made.
        assertFalse(ShadowLog.getLogsForTag("XGPushManager").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
    }

    @Test
    public void rowPicturesLoadIntoBothCaches() throws Exception {
        // A new start makes a new loader, with both caches empty in this test's storage.
        Field loader = Utility.class.getDeclaredField("bitmapLoader");
        // Clearing the static field makes getBitmapLoader build a new loader on this launch.
        loader.setAccessible(true);
        loader.set(null, null);
        ListView list = AppRun.waitForList(AppRun.launch());
        String url = "http://static.example/upload/item1.png";
        AppRun.waitFor(() -> Utility.getBitmapLoader().getBitmapFromMC(url) != null);
        ImageView picture = child(list, 2).findViewById(R.id.item_image);
        // The row's ImageView must hold the very bitmap in the memory cache, and the picture must
        // also be written to disk.
        AppRun.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() == Utility.getBitmapLoader().getBitmapFromMC(url));
        assertNotNull(Utility.getBitmapLoader().getBitmapFromDisk(url));
    }

    /**
     * The shown texts and icons of the list's row at that position, as the adapter draws it.
     */
    static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view, so rows that are off-screen can
        // be read too.
        return LaunchApp.texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * The shown view of the list's row at that position; the pull header is row 0.
     */
    static View child(ListView list, int position) {
        // Maps an adapter position to a visible child index; it is null when that row is not on
        // screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int resource(Activity activity, int imageViewId) {
        // The resource id that the ImageView's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A finger's pull down the list from its top, dy pixels long.
     */
    static void drag(ListView list, int dy) {
        // One DOWN at y=1, a MOVE every 20 pixels, then an UP at dy. For example, dy=60 gives
        // moves at 1, 21 and 41, then an UP at 60.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1, 0));
        for (int y = 1; y <= dy; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_UP, 100, dy, 0));
    }
}
