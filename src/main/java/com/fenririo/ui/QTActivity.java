/*
 * Base activity that builds a custom window title bar and calls subclass hooks from onCreate in a
 * fixed order. processIntent runs first; if it returns false, nothing else is set up. Otherwise it
 * sets the content and then the title layout, finds the title views and wires their clicks to
 * overridable hooks, then runs setupTitleBar and postCreate.
 */
package com.fenririo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenririo.app.R;

public class QTActivity extends QTBaseActivity{

	protected QTButton leftButton = null;
	protected QTButton rightButton = null;
	protected ImageView titleImage = null;
	protected TextView titleText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (processIntent(getIntent())){
			// The title feature has to be requested before setupContentView adds content. The
			// title layout, and so the title views, are available only after that call.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setupContentView();
			
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
			leftButton = QTButton.find(this, R.id.activity_title_left_button, R.id.activity_title_left_button_image);
			rightButton = QTButton.find(this, R.id.activity_title_right_button, R.id.activity_title_right_button_image);
			titleImage = (ImageView) findViewById(R.id.activity_title_image);
			titleText = (TextView) findViewById(R.id.activity_title_text);
			View titleView = findViewById(R.id.activity_title_button);
			
			titleView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickTitle();
				}
			});
			
			leftButton.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickLeftButton();
				}	
			});
			
			rightButton.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickRightButton();
				}	
			});
			
			setupTitleBar();
			postCreate();
		}
	}
	
	//return true to show the activity
	protected boolean processIntent(Intent intent){
		// By default every intent is accepted.
		return true;
	}
	
	//should not call this function if processIntent return false
	protected void setupContentView(){
	}
	//should not call this function if processIntent return false
	protected void setupTitleBar(){
	}
	//should not call this function if processIntent return false
	protected void postCreate(){
	}
	protected void onClickLeftButton(){
		// By default the left button closes the activity.
		finish();
	}
	protected void onClickRightButton(){
	}
	protected void onClickTitle(){
	}
}
