/*
 * Holds constant settings for the framework: a version number, a preferences file name, a
 * Wi-Fi-only key and broadcast action strings.
 */
package org.kymjs.aframe;

/**
 * AFrame框架运行所需配置项
 */
public final class KJConfig {
    
    public static final double VERSION = 1.32;
    public static final String SETTING_FILE = "kjframe_preference";

    /**
     * Each action is the full class name followed directly by the suffix, with no separator
     * between them.
     */
    public static final String RECEIVER_MUSIC_CHANGE = KJConfig.class
               .getName() + "org.kymjs.android.frame.music_change";
    public static final String RECEIVER_ERROR = KJConfig.class
               .getName() + "org.kymjs.android.frame.error";
    public static final String RECEIVER_NOT_NET_WARN = KJConfig.class
            .getName() + "org.kymjs.android.frame.notnet";
    public static final String ONLY_WIFI = "only_wifi";

}
