/*
 * Launches the app to its home screen under Robolectric and prints what it shows. For each of the
 * three tabs, the output notes whether its icon is the selected drawable and whether its red dot
 * is visible. It then adds one line per list row. texts flattens a row into its TextView texts and
 * its two visible badge icons by a depth-first walk, and MeTest and RulesTest reuse it to compare
 * rows as plain strings.
 */
package com.fenririo.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app from its launcher activity against the stub API server,
 * printing what the home screen shows once the splash is over.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        RecommendActivity home = AppRun.launch();
        int[] tabs = { R.id.aty_recommend_image_style1, R.id.aty_recommend_image_style2, R.id.aty_recommend_image_style3 };
        int[] dots = { R.id.aty_recommend_dot_style1, R.id.aty_recommend_dot_style2, R.id.aty_recommend_dot_style3 };
        int[] selected = { R.drawable.qtbb_tabicon1_selected, R.drawable.qtbb_tabicon2_selected, R.drawable.qtbb_tabicon3_selected };
        StringBuilder out = new StringBuilder("\n== home ==\n");
        for (int i = 0; i < 3; i++) {
            ImageView tab = home.findViewById(tabs[i]);
            // A tab counts as selected when its drawable was created from that tab's _selected
            // resource, which the shadow remembers.
            boolean isSelected = shadowOf(tab.getDrawable()).getCreatedFromResId() == selected[i];
            out.append("tab ").append(i + 1).append(isSelected ? " [selected]" : "")
                    .append(home.findViewById(dots[i]).getVisibility() == View.VISIBLE ? " (red dot)" : "").append('\n');
        }
        ListView list = AppRun.waitForList(home);
        // Headers and footers are skipped: with one header, ten rows and no footer the count is 11
        // and i runs 1..10.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh with no recycled view, so the output does not depend on what
            // is on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Rows with a null tag print flush left; all others are indented by two spaces.
            out.append(row.getTag() == null ? "" : "  ").append(texts(row)).append('\n');
        }
        System.out.print(out);
    }

    /**
     * The row's shown texts and icons, in layout order.
     */
    static String texts(View view) {
        // Every TextView adds its text plus a space, which is why the expected row strings in the
        // tests end with a space.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        if (view instanceof ViewGroup) {
            String text = "";
            // Children are visited in index order, so the string follows layout order; an empty
            // group gives "".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
            return text;
        }
        // Only these two badge images add a marker, and only while visible; any other leaf view
        // adds nothing.
        if (view.getId() == R.id.item_freeship_image && view.getVisibility() == View.VISIBLE) {
            return "[包邮] ";
        }
        if (view.getId() == R.id.item_editor_selection_image && view.getVisibility() == View.VISIBLE) {
            return "[编辑推荐] ";
        }
        return "";
    }
}
