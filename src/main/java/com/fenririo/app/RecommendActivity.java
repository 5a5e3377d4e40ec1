/*
 * Shows a pull-to-refresh list of recommended items under three tabs, and also starts the app's
 * statistics, push, update and shortcut setup. Selecting a tab or pulling the list calls
 * loadItems, which fetches that tab's JSON, fills the list and stores the load time in the
 * activity's preferences under the tab's key. setupTabButtons reads those times to hide a tab's
 * red dot once it has loaded today, and setRefreshTime reads them for the pull header label.
 * currentTabIndex is the shared state: it picks the URL and the arrays' entries, and it is used to
 * drop late answers.
 */
package com.fenririo.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fenririo.ui.QTActivity;
import com.fenririo.ui.QTItemAdapter;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.HttpCallBack;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJRefreshListener;

/**
 * The five int arrays are parallel and indexed by tab (0 to 2), and so is refresh_date_keys.
 */
public class RecommendActivity extends QTActivity {
	private CachedHttp http = null;
	private int currentTabIndex = -1;
	private int[] tabImageViewIds = new int[] { R.id.aty_recommend_image_style1, R.id.aty_recommend_image_style2, R.id.aty_recommend_image_style3 };
	private int[] tabViewIds = new int[] { R.id.aty_recommend_button_style1, R.id.aty_recommend_button_style2, R.id.aty_recommend_button_style3 };
	private int[] tabImages = new int[] { R.drawable.qtbb_tabicon1, R.drawable.qtbb_tabicon2, R.drawable.qtbb_tabicon3 };
	private int[] tabSelectedImages = new int[] { R.drawable.qtbb_tabicon1_selected, R.drawable.qtbb_tabicon2_selected, R.drawable.qtbb_tabicon3_selected };
	private int[] tabDotIds = new int[] { R.id.aty_recommend_dot_style1, R.id.aty_recommend_dot_style2, R.id.aty_recommend_dot_style3 };

	private SharedPreferences sharedPreferences = null;
	private final String[] refresh_date_keys = new String[] { "STYLE1_REFRESH_DATE", "STYLE2_REFRESH_DATE", "STYLE3_REFRESH_DATE" };

	private final int[] weekday_str_ids = new int[] { R.string.date_weekday_0, R.string.date_weekday_1, R.string.date_weekday_2, R.string.date_weekday_3, R.string.date_weekday_4, R.string.date_weekday_5, R.string.date_weekday_6 };

	@Override
	protected void setupTitleBar() {
		titleImage.setImageResource(R.drawable.qtbb_title);
		rightButton.image.setImageResource(R.drawable.me_button);
		rightButton.show();
	}

	@Override
	protected void postCreate() {
		// The preferences belong to this activity, and they must be loaded before setupTabButtons
		// and createShortcut read them. The list is set up before selectTabIndex(0), and the tab
		// is selected before loadItems, because currentTabIndex starts at -1 and loadItems builds
		// its URL and indexes arrays from it.
		sharedPreferences = getPreferences(MODE_PRIVATE);
		http = new CachedHttp();
		setupTabButtons();
		setupListview();
		selectTabIndex(0);
		loadItems(true);

		clearNotifications();
		// 友盟统计
		MobclickAgent.updateOnlineConfig(this);
		// 创建快捷方式
		createShortcut();
		// 信鸽推送
		XGPushManager.registerPush(this);
		// 友盟自动更新检测
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		Utility.getBitmapLoader();
	}

	@Override
	public void onResume() {
		super.onResume();
		clearNotifications();
	}

	private void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	protected void onClickTitle() {
		// A second, shorter scroll to the top runs once the first scroll's 300 ms have passed.
		listview.smoothScrollToPositionFromTop(0, 0, 300);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.smoothScrollToPositionFromTop(0, 0, 100);
			}
		}, 300);
	}

	@Override
	protected void onClickRightButton() {
		Intent intent = new Intent();
		intent.setClass(this, AboutMeActivity.class);
		startActivity(intent);
	}

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_recommend);
	}

	private void setupListview() {
		ImageView footview = new ImageView(this);
		footview.setScaleType(ScaleType.FIT_CENTER);
		footview.setImageResource(R.drawable.qtbb_tablefooter);
		// Pull-to-load-more is turned off, so only the pull-down refresh in the listener below
		// triggers a load.
		listview = (KJListView) findViewById(R.id.aty_recommend_itemlist);
		listview.addFooterView(footview);
		listview.setPullLoadEnable(false);

		listview.setNormalText(getString(R.string.pull_refresh_message));
		listview.setReady(getString(R.string.pull_refresh_ready_message));
		listview.setRefreshingText(getString(R.string.pull_refreshing_message));

		listview.setOnRefreshListener(new KJRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull keeps the current rows visible and passes clean=false, which clears the
				// cached answer for the URL before fetching.
				loadItems(false);
			}

			@Override
			public void onLoadMore() {
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The "last refreshed" label is recomputed whenever the user starts dragging
					// or flinging, so it is current before the header shows.
					setRefreshTime();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void setupTabButtons() {
		long lastRefreshDate = 0;
		Calendar today = Utility.getTodayStartTime();
		long elapsed = 0;
		for (int i = 0; i < 3; i++) {
			lastRefreshDate = sharedPreferences.getLong(refresh_date_keys[i], 0);
			// elapsed is today's midnight minus the last load time, so it is negative only if the
			// tab loaded after midnight. For example, with midnight at 1000 and a load at 1500,
			// elapsed is -500 and the dot is hidden. A tab that never loaded reads 0, so its dot
			// stays.
			elapsed = today.getTimeInMillis() - lastRefreshDate;
			if (elapsed < 0) {
				// 今天已经刷新过，不显示红点
				ImageView view = (ImageView) findViewById(tabDotIds[i]);
				view.setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < 3; i++) {
			View view = findViewById(tabViewIds[i]);
			// The tab index is kept in the view's tag so one listener shape serves all three
			// buttons.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTabIndex((Integer) v.getTag());
					loadItems(true);
				}
			});
		}
	}

	private void createShortcut() {
		// 询问是否创建桌面快捷方式
		final String icon_created_key = "IS_ICON_NEED_CREATED";
		boolean isIconCreated = sharedPreferences.getBoolean(icon_created_key, false);
		// The flag is written after the first check whatever the outcome: whether a shortcut
		// already exists, no dialog is needed, or the user cancels. The question is therefore
		// asked at most once per install of these preferences.
		if (!isIconCreated) {
			if (!ShortcutHelper.hasShortcut(RecommendActivity.this)) {
				if (ShortcutHelper.needShortcut()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(R.string.desktop_icon_ask_installation);
					builder.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ShortcutHelper.addShortcut(RecommendActivity.this);
						}
					});
					builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.create().show();
				}
			}
			Editor editor = sharedPreferences.edit();
			editor.putBoolean(icon_created_key, true);
			editor.commit();
		}
	}

	/**
	 * Restores the previous tab's plain icon before marking the new one. On the first call
	 * currentTabIndex is -1, so there is nothing to restore. index must be 0 to 2.
	 */
	private void selectTabIndex(int index) {
		if (currentTabIndex >= 0) {
			ImageView view = (ImageView) findViewById(tabImageViewIds[currentTabIndex]);
			view.setImageResource(tabImages[currentTabIndex]);
		}

		currentTabIndex = index;

		ImageView view = (ImageView) findViewById(tabImageViewIds[currentTabIndex]);
		view.setImageResource(tabSelectedImages[currentTabIndex]);
	}

	/**
	 * Assigned in setupListview and used by every load and scroll call, so setupListview must run
	 * first.
	 */
	private KJListView listview = null;

	// 加载当前标签页的推荐列表
	private void loadItems(boolean clean) {
		// The tab index is sent 1-based, so tab 0 requests sale_type=1.
		String urlString = "http://qtbb-api.example/index.php/Api/today2/?sale_type=" + String.valueOf(currentTabIndex + 1);

		if (clean) {
			// A clean load swaps in an empty adapter and starts the refresh header, so the old
			// tab's rows are not shown while the new ones load.
			QTItemAdapter adapter = new QTItemAdapter(this, null);
			listview.setAdapter(adapter);
			listview.doRefresh();
		} else {
			http.clearCache(urlString);
		}
		// An answer that comes after another tab was selected is dropped.
		final int tabIndex = currentTabIndex;
		http.get(urlString, new HttpCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (tabIndex == currentTabIndex) {
					listview.stopPullRefresh();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object obj) {
				if (tabIndex != currentTabIndex) {
					return;
				}
				// A null response or JSON without a "data" array only stops the refresh spinner.
				// The previous rows, the red dot and the stored time all stay unchanged.
				boolean isException = true;
				JSONArray array = null;
				if (obj != null) {
					try {
						JSONObject json = new JSONObject(obj.toString());
						array = json.getJSONArray("data");
						isException = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (isException) {
					listview.stopPullRefresh();
				} else {
					ImageView view = (ImageView) findViewById(tabDotIds[currentTabIndex]);
					view.setVisibility(View.INVISIBLE);

					listview.stopPullRefresh();
					QTItemAdapter adapter = new QTItemAdapter(RecommendActivity.this, array);
					listview.setAdapter(adapter);

					// 记录刷新时间
					Calendar now = Calendar.getInstance();
					Editor editor = sharedPreferences.edit();
					// The stored time is what later hides this tab's dot on the next start and
					// feeds setRefreshTime.
					editor.putLong(refresh_date_keys[currentTabIndex], now.getTimeInMillis());
					editor.commit();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitDialogActivity.class);
		// Back does not close the screen directly. ExitDialogActivity answers with request code 1,
		// and onActivityResult finishes only on RESULT_OK.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// 退出
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setRefreshTime() {
		long lastRefreshDate = sharedPreferences.getLong(refresh_date_keys[currentTabIndex], 0);
		Calendar today = Utility.getTodayStartTime();

		// Up to 0 means the tab refreshed today. Up to one day before today's start
		// means yesterday. Anything older shows the full date, and a tab that never loaded shows
		// the date of epoch 0.
		long elapsed = today.getTimeInMillis() - lastRefreshDate;

		String fmt = "yyyy年MM月dd日 HH:mm";
		// elapsed exactly 0 (a load at the very start of today) still counts as today. A load
		// yesterday at 23:00 gives elapsed of one hour, which is at most DAY_IN_MILLIS, so it uses
		// the 昨天 form.
		if (elapsed <= 0) {
			fmt = "今天 HH:mm";
		} else if (elapsed <= DateUtils.DAY_IN_MILLIS) {
			fmt = "昨天 HH:mm";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		String refreshTime = sdf.format(new Date(lastRefreshDate));

		String timeFmt = getString(R.string.pull_refreshing_date_format);
		// The chosen date text fills the placeholder in the pull_refreshing_date_format string.
		listview.setRefreshTime(String.format(timeFmt, refreshTime));
	}
}
