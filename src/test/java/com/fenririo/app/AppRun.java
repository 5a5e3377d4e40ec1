package com.fenririo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Runs the app as it starts: the stub API server behind the JVM's HTTP proxy, the launcher activity
 * from the manifest, and each next screen from the intent that the previous one started.
 */
public final class AppRun {

    private static HttpServer server = null;
    /** The items that the stub server serves, which a test may rewrite. */
    public static Path data = null;

    /**
     * Starts stubs/server once, on items.json with its two dates moved to today and yesterday.
     */
    public static synchronized void serve() throws Exception {
        if (server == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar day = Calendar.getInstance();
            String items = Files.readString(Path.of("stubs/server/items.json")).replace("2026-12-16", format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, -1);
            items = items.replace("2026-12-15", format.format(day.getTime()));
            data = Files.createTempFile("items", ".json");
            Files.writeString(data, items);
            server = ApiServer.start(0, data, Path.of("stubs/server/upload"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            online(true);
        }
    }

    /**
     * Offline, the app's hosts are a closed port.
     */
    public static void online(boolean online) {
        System.setProperty("http.proxyPort", online ? String.valueOf(server.getAddress().getPort()) : "1");
    }

    public static Activity launcher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Opens the launcher activity, waits out the splash and returns home once its list has loaded.
     */
    public static RecommendActivity launch() throws Exception {
        serve();
        Activity splash = launcher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecommendActivity home = (RecommendActivity) next(splash);
        waitForList(home);
        return home;
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen that the activity started last.
     */
    public static Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    public static ListView waitForList(Activity home) throws Exception {
        ListView list = home.findViewById(R.id.aty_recommend_itemlist);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /**
     * Runs the main looper until the condition holds, while the app's requests and picture loads run
     * on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
