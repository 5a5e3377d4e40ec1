/*
 * Shows a splash image, then opens RecommendActivity, either after a 1.5 s delay or at once when
 * the image is tapped.
 */
package com.fenririo.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenririo.ui.QTBaseActivity;

public class SplashActivity extends QTBaseActivity {

	private final int SPLASH_DISPLAY_LENGTH = 1500;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		final View contentView = findViewById(R.id.aty_splash_image);

		// The main screen opens after 1.5 s, or earlier if the image is tapped. onDestroy drops
		// the pending open when the splash is left first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				launchMainActivity();
			}
		}, SPLASH_DISPLAY_LENGTH);

		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pending delayed launch is removed first, so a tap does not open the main
				// screen twice.
				handler.removeCallbacksAndMessages(null);
				launchMainActivity();
			}
		});
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void launchMainActivity() {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
		// The splash finishes so that back from the main screen does not return to it, and the
		// switch has no animation.
		finish();
		overridePendingTransition(0, 0);
	}

}
