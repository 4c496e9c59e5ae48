/*
 * Shows a dialog without a window title, built from the tootltip layout: a header holding a title,
 * a left icon and a right close image, a content area that callers fill through addView, and a
 * yes/no button bar that stays hidden until showButtons. Both the close image and the cancel
 * button dismiss the dialog until setOnClickListenersButtons replaces the cancel handler.
 * setLayout swaps the whole content view, and the other setters then work only if the new layout
 * uses the same view ids.
 */
package com.fenrodex.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;

public class CustomizeDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Set to this instance at the end of the constructor; setLayout's close listener dismisses
	 * through it.
	 */
	public CustomizeDialog shared = null;

	public CustomizeDialog(Context context) {
		super(context);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		this.setContentView(R.layout.tootltip);
        ((ImageView)this.findViewById(R.id.title_image_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        ((Button)this.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        shared = this;
	}
	
	public void showButtons(){
		this.findViewById(R.id.buttons_content).setVisibility(View.VISIBLE);
	}
	
	public void setTextButtons(int idResourceYES, int idResourceNO){
		((Button) this.findViewById(R.id.button_ok)).setText(idResourceYES);
		((Button) this.findViewById(R.id.button_cancel)).setText(idResourceNO);
	}
	
	/**
	 * A null argument keeps the current listener, so passing null for onClickNO keeps the default
	 * dismiss on cancel.
	 */
	public void setOnClickListenersButtons(View.OnClickListener onClickYES, View.OnClickListener onClickNO){
		if (onClickYES != null)
			((Button) this.findViewById(R.id.button_ok)).setOnClickListener(onClickYES);
		if (onClickNO != null)	
			((Button) this.findViewById(R.id.button_cancel)).setOnClickListener(onClickNO);
	}
	
	Button okButton;

	@Override
	public void onClick(View v) {
		if (v == okButton) { 
			CustomizeDialog.this.dismiss();
		}
	}
	
	public void addView(View v){
		((LinearLayout) this.findViewById(R.id.dialog_content)).addView(v);
	}
	
	/**
	 * Writes into the layout's own title view, because the window title is turned off by
	 * FEATURE_NO_TITLE.
	 */
	public void setTitle(String title) {
		((TextView) this.findViewById(R.id.title_tooltip)).setText(title);
	}
	
	@Override
	public void setTitle(int title) {
		((TextView) this.findViewById(R.id.title_tooltip)).setText(title);
	}
	
	public void setIcon(int id){
		((ImageView) this.findViewById(R.id.title_image_left)).setImageResource(id);
	}
	
	public void setIconBitmap(Bitmap bitmap){
		((ImageView) this.findViewById(R.id.title_image_left)).setImageBitmap(bitmap);
	}

	public void setIconUri(Uri bitmap){
		((ImageView) this.findViewById(R.id.title_image_left)).setImageURI(bitmap);
	}
	
	public void setIconRight(int id){
		((ImageView) this.findViewById(R.id.title_image_right)).setImageResource(id);
	}
	
	public void removeAllView(){
		((LinearLayout) this.findViewById(R.id.dialog_content)).removeAllViews();
	}
	
	public void removeView(View v){
		((LinearLayout) this.findViewById(R.id.dialog_content)).removeView(v);
	}
	
	/**
	 * The new content view drops the listeners the constructor set up: only the close image is
	 * wired again, and only if the new layout has one; button_cancel is not wired again.
	 */
	public void setLayout(int idResource){
		this.setContentView(idResource);
		if (this.findViewById(R.id.title_image_right) != null)
			((ImageView)this.findViewById(R.id.title_image_right)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shared.dismiss();
				}
			});
	}
}
