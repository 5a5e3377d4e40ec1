// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe;

public class KJLoger {
    public static boolean IS_DEBUG = false;
}
