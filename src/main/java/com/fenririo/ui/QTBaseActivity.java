package com.fenririo.ui;

import android.app.Activity;

/**
 * Common base of the app's screens.
 */
public class QTBaseActivity extends Activity {
}
