/*
 * Holds mutable settings for image loading: timeout, default size, loading placeholder, callback,
 * and memory and disk cache options. The memory cache size is computed from the heap when the
 * object is built.
 */
package org.kymjs.aframe.bitmap;

import android.graphics.Bitmap;

import org.kymjs.aframe.KJLoger;

/**
 * KJBitmap运行时的配置项
 */
public final class KJBitmapConfig {
    
    /** 是否开启DEBUG模式 */
    public boolean isDEBUG = KJLoger.IS_DEBUG;
    /** 设置连接超时 */
    public int timeOut = 5 * 1000;
    /** 默认的图片宽度 */
    public int width = 300;
    /** 默认的图片高度 */
    public int height = 200;
    
    /** 是否开启进度条 */
    public boolean openProgress = false;
    /** 设置加载中显示的图片 */
    public Bitmap loadingBitmap;
    /** 全局配置图片下载显示的回调类 */
    public BitmapCallBack callBack;
    
    /** 是否开启内存缓存 */
    public boolean openMemoryCache = true;
    /** 内存缓存大小（KB） */
    public int memoryCacheSize;
    
    /** 本地缓存的路径 */
    public String cachePath = "/KJLibrary/";
    /** 是否开启磁盘缓存 */
    public boolean openDiskCache = true;
    /** 磁盘缓存大小 */
    public int diskCacheSize = 50 * 1024 * 1024;
    
    public final static int DEFAULT = Integer.MAX_VALUE;
    
    public KJBitmapConfig() {
        // 可用内存（KB）减去预留的25600KB作为内存缓存大小
        int totalSize = (int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1024);
        // totalSize is heap the runtime may still grow into (max minus currently allocated), in
        // KB. For example, 64000 KB gives 64000 - 25600 = 38400 KB of cache.
        int insideMemorySize = totalSize - 25600;
        // With under 25600 KB left, the size is clamped to 0 and the memory cache is turned off,
        // overriding the field default of true.
        if (insideMemorySize < 0) {
            insideMemorySize = 0;
            openMemoryCache = false;
        }
        this.memoryCacheSize = insideMemorySize;
    }
}
