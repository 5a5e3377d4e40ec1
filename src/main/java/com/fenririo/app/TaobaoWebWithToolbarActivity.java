/*
 * Shows a product page in a web view, loaded from the item URL in the launch intent, under a
 * toolbar with share, report-error and reload buttons. The base class calls processIntent first.
 * It stores the item fields and, when no URL is given, opens RecommendActivity and finishes, so
 * setupContentView, setupTitleBar and postCreate run only for an item with a URL. postCreate wires
 * every button and creates the share helper, whose callbacks close the share panel on success or
 * toast an error. The share panel and a dim overlay slide and fade in together, and close on
 * cancel, on a tap on the overlay, or after a completed share.
 */
package com.fenririo.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.fenririo.ui.QTActivity;
import com.fenririo.ui.QTTaobaoWebView;

public class TaobaoWebWithToolbarActivity extends QTActivity {

	private QTTaobaoWebView webView = null;
	private View overlayer = null;
	private View shareView = null;
	
	/**
	 * Copied from the intent extras in processIntent. itemUrl is non-null whenever the views
	 * exist; the others may be null and are passed on unchanged to the share calls and the error
	 * report.
	 */
	private String itemUrl = null;
	private String itemId = null;
	private String itemName = null;
	private String itemPrice = null;
	private String itemImageUrl = null;
	
	/**
	 * Set near the end of postCreate. The share buttons can only be clicked after that, so their
	 * listeners find it assigned.
	 */
	private FenriRioShare share = null;

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_taobao_web_with_toolbar);
		
		webView = (QTTaobaoWebView)findViewById(R.id.aty_taobao_web_webview);
		// The web view is prepared here, before any URL is loaded; the page load happens at the
		// end of postCreate.
		webView.initForTaobao();
		
		overlayer = findViewById(R.id.aty_web_overlayer);
		shareView = findViewById(R.id.aty_web_shareview);
	}
	
	@Override
	protected void setupTitleBar(){
		titleImage.setImageResource(R.drawable.web_title);
		leftButton.show();
	}
	
	/**
	 * Both views are made visible before animating. Over 300 ms the panel slides up from its own
	 * height below its resting place, while the overlay fades from transparent to half opacity on
	 * an accelerating curve.
	 */
	private void showShareView(){
		// getHeight is 0 if the panel has not been laid out yet, and then it appears without
		// sliding.
		int h = shareView.getHeight();
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.5f);
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, h, 0.0f);
		alphaAnimation.setDuration(300);
		translateAnimation.setDuration(300);
		AccelerateInterpolator il = new AccelerateInterpolator(1.5f);
		alphaAnimation.setInterpolator(il);

		overlayer.setVisibility(View.VISIBLE);
		shareView.setVisibility(View.VISIBLE);
		overlayer.startAnimation(alphaAnimation);
		shareView.startAnimation(translateAnimation);
	}
	
	/**
	 * With animate, runs the reverse animations. Both views are set INVISIBLE only in the slide's
	 * onAnimationEnd, so they stay drawn while sliding and fading out. Without animate, both
	 * vanish at once; the share-complete callback uses this.
	 */
	private void hideShareView(boolean animate){
		if(animate){
			int h = shareView.getHeight();
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.0f);
			TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, h);
			alphaAnimation.setDuration(300);
			translateAnimation.setDuration(300);
			DecelerateInterpolator il = new DecelerateInterpolator(1.5f);
			alphaAnimation.setInterpolator(il);
			
			translateAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation a){}

				@Override
				public void onAnimationEnd(Animation a) {
					overlayer.setVisibility(View.INVISIBLE);
					shareView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation a){}
			});
			
			overlayer.startAnimation(alphaAnimation);
			shareView.startAnimation(translateAnimation);
		}
		else {
			overlayer.setVisibility(View.INVISIBLE);
			shareView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void postCreate(){
		// One listener shared by the share and cancel buttons. It dims a button to half alpha
		// while pressed and restores full alpha on release or cancel. Returning false leaves the
		// event to the view, so its click listener still fires.
		View.OnTouchListener touchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        switch(event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            v.setAlpha(0.5f);
		            break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		            v.setAlpha(1.0f);
		            break;
		        }
				return false;
			}
		};
		
		
		View view = findViewById(R.id.aty_web_share_cancel);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideShareView(true);
			}
		});
		view.setOnTouchListener(touchListener);
		
		
		// Each share-target button passes the same name, price and image URL to the matching
		// FenriRioShare method. Results come back through the handler created at the end of this
		// method.
		view = findViewById(R.id.aty_web_share_wechatgroup);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				share.shareWXTimeline(itemName, itemPrice, itemImageUrl);
			}
		});
		view.setOnTouchListener(touchListener);

		
		view = findViewById(R.id.aty_web_share_qq);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				share.shareQQ(itemName, itemPrice, itemImageUrl);
			}
		});
		view.setOnTouchListener(touchListener);

		
		view = findViewById(R.id.aty_web_share_wechat);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				share.shareWXSession(itemName, itemPrice, itemImageUrl);
			}
		});
		view.setOnTouchListener(touchListener);

		
		view = findViewById(R.id.aty_web_share_weibo);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				share.shareWeibo(itemName, itemPrice, itemImageUrl);
			}
		});
		view.setOnTouchListener(touchListener);
		
		
		// A tap on the dimmed overlay closes the panel, just as the cancel button does.
		overlayer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideShareView(true);
			}
		});
		
		
		view = findViewById(R.id.aty_web_bar_share_button);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showShareView();
			}
		});
		
		view = findViewById(R.id.aty_web_bar_report_error_button);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens ReportErrorActivity with the item id and URL as extras, under the same
				// keys processIntent read them from.
				Intent intent = new Intent();
				intent.putExtra("itemId", itemId);
				intent.putExtra("itemUrl", itemUrl);
				intent.setClass(TaobaoWebWithToolbarActivity.this, ReportErrorActivity.class);
				startActivity(intent);
			}
		});
		
		view = findViewById(R.id.aty_web_bar_refresh_button);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		// onComplete hides the panel without animation. A cancel leaves the panel open so another
		// target can be chosen. An error shows its message in a long toast and also leaves the
		// panel open.
		share = new FenriRioShare(this, new FenriRioShare.IQTBabyShareHandler() {
			public void onComplete() {
				hideShareView(false);
			}

			public void onCancel() {
			}

			public void onError(String message) {
				Toast.makeText(TaobaoWebWithToolbarActivity.this, message, Toast.LENGTH_LONG).show();
			}
			
		});
		
		//Load Taobao
		if (itemUrl != null){
			webView.loadTaobaoUrl(itemUrl);
		}
	}
	
	/**
	 * Runs before any view exists. A missing extras bundle is replaced by an empty one, so each
	 * getString returns null instead of failing. Without itemUrl, it starts RecommendActivity,
	 * finishes with no transition animation and returns false, which makes QTActivity skip all
	 * view setup.
	 */
	@Override
	protected boolean processIntent(Intent intent){
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		itemUrl = extras.getString("itemUrl");
		itemId = extras.getString("itemId");
		itemName = extras.getString("itemName");
		itemPrice = extras.getString("itemPrice");
		itemImageUrl = extras.getString("itemImageUrl");
		if (itemUrl == null){
			startActivity(new Intent(this, RecommendActivity.class));
			finish();
			overridePendingTransition(0, 0);
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	protected void onClickLeftButton(){
		// The title bar's left button closes the page at once, unlike Back, which first walks the
		// web history.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Back steps through the web view's history; the activity finishes only when the web view
	 * reports shouldQuitOnBack.
	 */
	private void goBack(){
		if(webView.shouldQuitOnBack()){
			finish();
		}
		else {
			webView.goBack();
		}
	}
	
	@Override
	protected void onDestroy(){
		// share is only created when processIntent accepted the intent
		if (share != null){
			share.destroy();
		}
		super.onDestroy();
	}

}
