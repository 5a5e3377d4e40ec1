package com.fenririo.app;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.kymjs.aframe.bitmap.KJBitmap;

public class Utility {

	private static final int[] weekdayStringIds = new int[] { R.string.date_weekday_0, R.string.date_weekday_1, R.string.date_weekday_2, R.string.date_weekday_3, R.string.date_weekday_4, R.string.date_weekday_5, R.string.date_weekday_6 };

	private static KJBitmap bitmapLoader = null;

	/**
	 * Today at 00:00:00.000, local time.
	 */
	public static Calendar getTodayStartTime() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/**
	 * The app's one picture loader, made on first use.
	 */
	public static synchronized KJBitmap getBitmapLoader() {
		if (bitmapLoader == null) {
			bitmapLoader = new KJBitmap();
		}
		return bitmapLoader;
	}

	/**
	 * The weekday of the date, from date_weekday_0 (Sunday) to date_weekday_6 (Saturday).
	 */
	public static String getWeekDayString(Context context, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return context.getString(weekdayStringIds[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
	}
}
