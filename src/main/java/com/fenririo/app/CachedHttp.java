/*
 * Wraps a KJHttp client whose configuration always turns caching on and always hands back one
 * SimpleHttpCache, so get requests go through that cache and clearCache can drop the entry for a
 * single URL.
 */
package com.fenririo.app;

import org.kymjs.aframe.http.HttpCallBack;
import org.kymjs.aframe.http.HttpConfig;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.cache.I_HttpCache;

public class CachedHttp {

    private KJHttp kjhttp = null;
    private HttpConfig cfg = null;

    public CachedHttp() {
        cfg = new HttpConfig() {
                @Override
                public I_HttpCache getCacher() {
                    return cache;
                }

                // This field is set once per anonymous config, so every getCacher call returns the
                // same cache object, and clearCache deletes from the cache the client was given.
                private SimpleHttpCache cache = new SimpleHttpCache();

                @Override
                public boolean isUseCache() {
                    return true;
                }
            };
        kjhttp = new KJHttp(cfg);
    }

    public void get(String url, HttpCallBack callback) {
        kjhttp.get(url, callback);
    }

    public void clearCache(String url) {
        // The cast holds because cfg is always the anonymous config built in the constructor,
        // whose getCacher returns a SimpleHttpCache.
        SimpleHttpCache cache = (SimpleHttpCache) cfg.getCacher();

        cache.delete(url);
    }
}
