// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.http.cache;

public interface I_HttpCache {
    void add(String url, String data);

    String get(String url);

    String getDataFromCache(String url);
}
