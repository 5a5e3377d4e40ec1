/*
 * Keeps response bodies in memory, keyed by URL and stamped with the time they were stored. get
 * returns an entry only if it was stored after today's midnight, so a cache hit lasts until the
 * day changes. getDataFromCache returns any stored entry regardless of age, and delete removes one
 * URL.
 */
package com.fenririo.app;

import java.util.Calendar;
import java.util.Hashtable;

import org.kymjs.aframe.http.cache.I_HttpCache;

class SimpleHttpCache implements I_HttpCache {
	private Hashtable<String, CachedObject> map = null;

	public SimpleHttpCache() {
		map = new Hashtable<String, CachedObject>();
	}

	@Override
	public void add(String url, String data) {
		CachedObject co = new CachedObject();
		co.time = Calendar.getInstance().getTimeInMillis();
		co.data = data;
		map.put(url, co);
	}

	public void delete(String url) {
		map.remove(url);
	}

	@Override
	public String get(String url) {
		CachedObject co = map.get(url);
		if (co != null) {
			Calendar today = Utility.getTodayStartTime();
			// An entry stored yesterday gives a positive difference, so get returns null even
			// though the entry is still held.
			if(today.getTimeInMillis() - co.time < 0) return co.data;
		}
		return null;
	}

	@Override
	public String getDataFromCache(String url) {
		CachedObject co = map.get(url);
		return co != null ? co.data : null;
	}

	class CachedObject {
		public String data;
		public long time;
	}
}
