/*
 * Pairs a clickable view with its image, both found by id in an activity's current layout. Callers
 * can show or hide the button and size the image in dp.
 */
package com.fenririo.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.kymjs.aframe.utils.DensityUtils;

public class QTButton {
	
	public View button = null;
	public ImageView image = null;
	private Activity context = null;
	
	public static QTButton find(Activity aty, int btId, int imgId){
		return new QTButton(aty, btId, imgId);
	}
	
	private QTButton(Activity aty, int btId, int imgId){
		context = aty;
		button = aty.findViewById(btId);
		image = (ImageView) aty.findViewById(imgId);
	}
	
	/**
	 * Converts the dp sizes to pixels and replaces the image's layout params with new vertically
	 * centred RelativeLayout params. Any earlier layout rules on the image are dropped.
	 */
	public void setImageSize(int w, int h){
		int w_px = DensityUtils.dip2px(context, w);
		int h_px = DensityUtils.dip2px(context, h);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w_px, h_px);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		image.setLayoutParams(params);
	}
	
	public void show(){
		button.setVisibility(View.VISIBLE);
	}
	public void hide(){
		// INVISIBLE keeps the button's space in the layout.
		button.setVisibility(View.INVISIBLE);
	}

}
