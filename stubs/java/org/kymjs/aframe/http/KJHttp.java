// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.apache.http.HttpEntity;

public class KJHttp {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Req> live = new ArrayList<>();
    private final HttpConfig config;

    private static class Req {
        Context ctx;
        boolean cancelled;
        Future<?> f;
    }

    public KJHttp() {
        this(new HttpConfig());
    }

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    public void get(String url, HttpCallBack cb) {
        boolean c = config.isUseCache() && config.getCacher() != null;
        String s = c ? config.getCacher().get(url) : null;
        if (s != null) {
            main.post(() -> cb.onSuccess(s));
        } else {
            run(new Req(), url, null, null, cb, c);
        }
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, HttpCallBack cb) {
        Req r = new Req();
        r.ctx = context;
        synchronized (live) {
            live.add(r);
        }
        run(r, url, entity, contentType, cb, false);
    }

    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        synchronized (live) {
            for (Req r : new ArrayList<>(live)) {
                if (r.ctx == context) {
                    r.cancelled = true;
                    live.remove(r);
                    if (r.f != null) r.f.cancel(mayInterruptIfRunning);
                }
            }
        }
    }

    private void back(Req r, boolean end, Runnable task) {
        main.post(() -> {
            synchronized (live) {
                if (r.cancelled) return;
                if (end) live.remove(r);
            }
            task.run();
        });
    }

    private void run(Req r, String url, HttpEntity entity, String type, HttpCallBack cb, boolean cache) {
        Future<?> f = POOL.submit(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(config.timeOut);
                c.setReadTimeout(config.timeOut);
                if (entity != null) {
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    if (type != null) c.setRequestProperty("Content-Type", type);
                    try (OutputStream o = c.getOutputStream()) {
                        entity.writeTo(o);
                    }
                }
                int code = c.getResponseCode();
                if (code >= 400) {
                    String m = c.getResponseMessage();
                    c.disconnect();
                    back(r, true, () -> cb.onFailure(new IOException(code + " " + m), code, m));
                    return;
                }
                long total = c.getContentLength();
                String cs = charset(c.getContentType());
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    long cur = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        b.write(buf, 0, n);
                        long now = cur += n;
                        back(r, false, () -> cb.onLoading(total, now));
                    }
                } finally {
                    c.disconnect();
                }
                String s = b.toString(cs);
                back(r, true, () -> {
                    if (cache) config.getCacher().add(url, s);
                    cb.onSuccess(s);
                });
            } catch (Exception e) {
                back(r, true, () -> cb.onFailure(e, -1, e.getMessage()));
            }
        });
        synchronized (live) {
            r.f = f;
        }
    }

    private static String charset(String type) {
        if (type != null) {
            for (String p : type.split(";")) {
                p = p.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) return p.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}
