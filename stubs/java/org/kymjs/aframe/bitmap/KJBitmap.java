// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.kymjs.aframe.utils.FileUtils;

public class KJBitmap {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final KJBitmapConfig config = new KJBitmapConfig();
    private final LruCache<String, Bitmap> mem;

    public KJBitmap() {
        mem = !config.openMemoryCache || config.memoryCacheSize <= 0 ? null
                : new LruCache<String, Bitmap>(config.memoryCacheSize) {
                    @Override
                    protected int sizeOf(String k, Bitmap b) {
                        return b.getByteCount() / 1024;
                    }
                };
    }

    public void display(ImageView v, String url) {
        v.setTag(url);
        Bitmap b = getBitmapFromMC(url);
        if (b != null) {
            v.setImageBitmap(b);
            return;
        }
        if (config.loadingBitmap != null) v.setImageBitmap(config.loadingBitmap);
        POOL.execute(() -> {
            Bitmap d = getBitmapFromDisk(url);
            Bitmap r = d != null ? d : download(url);
            if (r != null) {
                main.post(() -> {
                    if (mem != null) mem.put(url, r);
                    if (url.equals(v.getTag())) v.setImageBitmap(r);
                });
            }
        });
    }

    public Bitmap getBitmapFromMC(String url) {
        return mem == null ? null : mem.get(url);
    }

    public Bitmap getBitmapFromDisk(String url) {
        if (!config.openDiskCache) return null;
        try (InputStream in = new FileInputStream(file(url))) {
            return decode(read(in));
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(config.timeOut);
            c.setReadTimeout(config.timeOut);
            byte[] data;
            try (InputStream in = c.getInputStream()) {
                data = read(in);
            } finally {
                c.disconnect();
            }
            if (config.openDiskCache) {
                File f = file(url), tmp = new File(f.getPath() + ".tmp");
                try (OutputStream o = new FileOutputStream(tmp)) {
                    o.write(data);
                }
                tmp.renameTo(f);
            }
            return decode(data);
        } catch (Exception e) {
            return null;
        }
    }

    private File file(String url) throws IOException {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(FileUtils.getSavePath(config.cachePath), String.format("%032x", new BigInteger(1, h)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private Bitmap decode(byte[] d) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(d, 0, d.length, o);
        int s = 1, w = Math.max(1, config.width), h = Math.max(1, config.height);
        while (o.outWidth / (s * 2) >= w && o.outHeight / (s * 2) >= h) s *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = s;
        return BitmapFactory.decodeByteArray(d, 0, d.length, o);
    }
}
