/*
 * Tests two rules without the UI. SimpleHttpCache.get stops answering once an entry's time is set
 * back to the start of today, while getDataFromCache ignores age until delete. QTItemAdapter
 * splits items into sections by online date, each section led by a pinned label row. Rows are
 * compared as strings flattened by LaunchApp.texts.
 */
package com.fenririo.app;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.ListView;

import com.fenririo.ui.QTItemAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void httpCacheAnswersOnlyWhatWasStoredToday() throws Exception {
        SimpleHttpCache cache = new SimpleHttpCache();
        cache.add("u", "today");
        assertEquals("today", cache.get("u"));
        Field map = SimpleHttpCache.class.getDeclaredField("map");
        map.setAccessible(true);
        Object stored = ((Map<?, ?>) map.get(cache)).get("u");
        // The entry's public time field is set to midnight today by reflection; get then returns
        // null while getDataFromCache still returns the value.
        stored.getClass().getField("time").setLong(stored, Utility.getTodayStartTime().getTimeInMillis());
        assertNull(cache.get("u"));
        assertEquals("today", cache.getDataFromCache("u"));
        cache.delete("u");
        assertNull(cache.getDataFromCache("u"));
    }

    @Test
    public void adapterStartsASectionAtEachNewDateWithItsLabel() throws Exception {
        JSONArray items = new JSONArray();
        // Days back from today: today, today, 1, 2, 3, one day ahead, then today again.
        int[] daysAgo = { 0, 0, 1, 2, 3, -1, 0 };
        for (int i = 0; i < daysAgo.length; i++) {
            // Only item 0 has free shipping and editor's pick, so only row 1 shows both badges.
            items.put(item(i, daysAgo[i], i == 0 ? "1" : "0"));
        }
        ListView list = new ListView(app);
        QTItemAdapter adapter = new QTItemAdapter(app, items);
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = LaunchApp.texts(adapter.getView(i, null, list));
        }
        // 7 items plus 6 labels: sections split whenever the raw date changes, so the day-ahead
        // item and the final today item form two sections, although both are labelled today.
        assertEquals(13, rows.length);
        assertTrue(rows[0].startsWith("今天超值宝贝推荐: "));
        // An item row starts with its place within its section (1, 2), followed by name,
        // description, prices and sales; the 包邮 marker sits where its image is in the layout.
        assertEquals("1 [编辑推荐] n0 d ￥9.9 ￥19 [包邮] 5人已买 ", rows[1]);
        assertEquals("2 n1 d ￥9.9 ￥19 5人已买 ", rows[2]);
        assertTrue(rows[3].startsWith("昨天超值宝贝推荐: "));
        assertEquals("1 n2 d ￥9.9 ￥19 5人已买 ", rows[4]);
        assertTrue(rows[5].startsWith("前天超值宝贝推荐: "));
        assertTrue(rows[7].startsWith("更早超值宝贝推荐: "));
        // A date after today reads as today; a date that comes back after another starts a new section.
        assertTrue(rows[9].startsWith("今天超值宝贝推荐: "));
        assertTrue(rows[11].startsWith("今天超值宝贝推荐: "));
        // Only the label rows' view type is pinned.
        assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
        assertFalse(adapter.isItemViewTypePinned(adapter.getItemViewType(1)));

        // Adding one item that has only online_date makes the whole array give 0 rows, not just
        // that item.
        items.put(new JSONObject().put("online_date", "2026-01-01"));
        assertEquals(0, new QTItemAdapter(app, items).getCount());
    }

    private static JSONObject item(int id, int daysAgo, String flag) throws Exception {
        // online_date is the device's current date minus daysAgo, as yyyy-MM-dd; -1 gives
        // tomorrow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new JSONObject().put("id", id).put("name", "n" + id).put("description", "d").put("price", "9.9").put("ori_price", "19")
                .put("sale_amount", 5).put("link_android", "http://h5.m.taobao.com/" + id).put("is_freeshipping", flag)
                .put("is_editor_selection", flag).put("image", id + ".png").put("online_date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
    }
}
