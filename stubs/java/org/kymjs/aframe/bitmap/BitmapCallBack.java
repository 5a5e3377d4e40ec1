// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.bitmap;

public abstract class BitmapCallBack {
}
