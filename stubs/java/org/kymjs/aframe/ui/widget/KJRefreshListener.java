// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.ui.widget;

public interface KJRefreshListener {
    void onRefresh();

    void onLoadMore();
}
