// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.http;

public abstract class HttpCallBack {
    public abstract void onSuccess(Object t);

    public abstract void onFailure(Throwable t, int errorNo, String strMsg);

    public abstract void onLoading(long count, long current);
}
