// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import org.kymjs.aframe.utils.DensityUtils;

public class KJListView extends ListView {
    private final LinearLayout header;
    private final TextView label, time;
    private final int max;
    private final String[] texts = new String[3];
    private int state; // 0 normal, 1 ready, 2 refreshing
    private float h, lastY = Float.NaN;
    private KJRefreshListener listener;

    public KJListView(Context c) {
        this(c, null);
    }

    public KJListView(Context c, AttributeSet a) {
        super(c, a);
        max = DensityUtils.dip2px(c, 60);
        header = new LinearLayout(c) {
            @Override
            protected void onMeasure(int w, int hs) {
                super.onMeasure(w, MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY));
            }
        };
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.addView(label = new TextView(c));
        header.addView(time = new TextView(c));
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setNormalText(String s) {
        texts[0] = s;
        set(state, h);
    }

    public void setReady(String s) {
        texts[1] = s;
        set(state, h);
    }

    public void setRefreshingText(String s) {
        texts[2] = s;
        set(state, h);
    }

    public void setOnRefreshListener(KJRefreshListener l) {
        listener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        // Load-more is not part of this replacement.
    }

    public void setRefreshTime(String text) {
        time.setText(text);
    }

    public void doRefresh() {
        set(2, max);
    }

    public void stopPullRefresh() {
        set(0, 0);
    }

    private void set(int s, float height) {
        state = s;
        h = Math.max(0, height);
        label.setText(texts[s]);
        header.getLayoutParams().height = (int) h;
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The DOWN may have gone to a clickable row, so the first MOVE seen only records y.
                float d = Float.isNaN(lastY) ? 0 : y - lastY;
                lastY = y;
                if (state != 2 && getFirstVisiblePosition() == 0 && (h > 0 || d > 0)) {
                    float n = Math.max(0, h + d / 2);
                    set(n >= max ? 1 : 0, n);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = Float.NaN;
                if (state == 1) {
                    set(2, max);
                    if (listener != null) listener.onRefresh();
                } else if (state != 2) {
                    set(0, 0);
                }
        }
        return super.onTouchEvent(e);
    }
}
