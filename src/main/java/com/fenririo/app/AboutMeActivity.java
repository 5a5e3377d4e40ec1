/*
 * Builds the three-entry "me" menu from index-aligned icon, name and subtitle resource arrays and
 * routes a tapped entry by its position: a non-null URL opens TaobaoWebActivity with that URL as
 * its "url" extra, and a null one opens FeedbackActivity. postCreate looks up the list view, so
 * the layout from setupContentView must already be set when it runs.
 */
package com.fenririo.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenririo.ui.QTActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "me" screen: the user's Taobao cart and favorites, and the feedback form.
 */
public class AboutMeActivity extends QTActivity {

	/**
	 * The icon, name, subtitle and URL arrays are read by the same index, so an entry added to one
	 * must go into all four at the same place; the loop takes the row count from menuNames.length.
	 */
	private final int[] menuImages = new int[] { R.drawable.me_cart, R.drawable.me_favorite, R.drawable.me_feedback };
	private final int[] menuNames = new int[] { R.string.me_cart, R.string.me_favorite, R.string.me_feedback };
	private final int[] menuDetails = new int[] { R.string.me_cart_subtitle, R.string.me_favorite_subtitle, R.string.me_feedback_subtitle };
	/**
	 * Index-aligned with the menu: the page each entry opens in TaobaoWebActivity, null for the
	 * feedback form. Both pages need login.
	 */
	private final String[] menuUrls = new String[] { "http://h5.m.taobao.com/awp/mtb/cart.htm", "http://h5.m.taobao.com/fav/index.htm", null };

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_about_me);
	}

	@Override
	protected void setupTitleBar() {
		titleImage.setImageResource(R.drawable.me_title);
		leftButton.show();
	}

	@Override
	protected void postCreate() {
		// Each row is a map whose keys "img", "name" and "detail" must match the adapter's
		// from-array, which binds them in that order to the three view ids.
		List<Map<String, Object>> menu = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuNames.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", menuImages[i]);
			item.put("name", getString(menuNames[i]));
			item.put("detail", getString(menuDetails[i]));
			menu.add(item);
		}
		ListView listview = (ListView) findViewById(R.id.aty_about_me_menulist);
		listview.setAdapter(new SimpleAdapter(this, menu, R.layout.aty_about_me_menu_item_adapter, new String[] { "img", "name", "detail" }, new int[] { R.id.menu_item_img, R.id.menu_item_name, R.id.menu_item_detail }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The tapped position indexes menuUrls directly; for example, position 2 (the
				// third entry) has a null URL and so opens FeedbackActivity.
				if (menuUrls[position] != null) {
					intent.setClass(AboutMeActivity.this, TaobaoWebActivity.class);
					intent.putExtra("url", menuUrls[position]);
				} else {
					intent.setClass(AboutMeActivity.this, FeedbackActivity.class);
				}
				startActivity(intent);
			}
		});
	}
}
