package com.fenririo.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Desktop shortcut of the launcher activity, named app_name.
 */
public class ShortcutHelper {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String[] launcherFavorites = { "content://com.android.launcher2.settings/favorites?notify=true", "content://com.android.launcher3.settings/favorites?notify=true" };

	/**
	 * Asks the launchers' favorites for a shortcut titled app_name; false where no launcher answers.
	 */
	public static boolean hasShortcut(Context context) {
		String[] title = new String[] { context.getString(R.string.app_name) };
		for (String favorites : launcherFavorites) {
			try {
				Cursor cursor = context.getContentResolver().query(Uri.parse(favorites), new String[] { "title" }, "title=?", title, null);
				if (cursor != null) {
					boolean found = cursor.getCount() > 0;
					cursor.close();
					if (found) {
						return true;
					}
				}
			} catch (SecurityException e) {
				// This launcher does not let other apps read its favorites.
			}
		}
		return false;
	}

	/**
	 * MIUI's launcher puts every installed app on the desktop by itself.
	 */
	public static boolean needShortcut() {
		return !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void addShortcut(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		intent.putExtra("duplicate", false);
		context.sendBroadcast(intent);
	}
}
