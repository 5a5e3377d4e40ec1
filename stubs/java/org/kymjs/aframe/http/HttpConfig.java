// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.http;

import org.kymjs.aframe.http.cache.I_HttpCache;

public class HttpConfig {
    public int timeOut = 10000;

    public I_HttpCache getCacher() {
        return null;
    }

    public boolean isUseCache() {
        return false;
    }
}
