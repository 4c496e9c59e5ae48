/*
 * Shows the FAQ page named by a string resource in a full-screen WebView with JavaScript enabled.
 * The back key walks the page history before closing the activity with a custom transition, and
 * pausing finishes the activity.
 */
package com.fenrodex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActivityFaq extends SherlockActivity {
	
	WebView web; 
	
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		this.setTheme(R.style.Theme_Sherlock);
		web = new WebView(this);
		web.loadUrl(getString(R.string.faq_url));
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		web.getSettings().setJavaScriptEnabled(true);
		setContentView(web);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the back key is acted on, but every key release returns false, so none is reported
		// as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (web.canGoBack()){
				web.goBack();
			}else{
				ActivityFaq.this.finish(); 
				ActivityFaq.this.overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
			}
		}
		return false;
	}

	public void onPause(){
		super.onPause();
		finish();
	}
	
	/**
	 * Returning true without inflating anything leaves the menu empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		return true;
	}
}
