/*
 * Builds its layout in code: a colour preview strip, one SeekBar per channel in alpha, red, green,
 * blue order, and an OK button. Any slider move rebuilds color from all four bars, repaints the
 * preview and shows the hex value as the title. OK passes the current color to the listener, if
 * one is set, and dismisses the dialog.
 */
package com.fenrodex.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with red, green and blue sliders, plus an alpha slider when asked. OK hands the
 * colour to the listener and closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	private int color;
	private View preview;
	/**
	 * Index 0 is alpha, then red, green and blue, matching the argument order of Color.argb in
	 * updateColor.
	 */
	private SeekBar[] bars = new SeekBar[4];
	private View alphaRow;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		color = initialColor;
		setTitle("#");
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// 10 dp converted to pixels; the preview strip is four times that high.
		int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		preview = new View(context);
		content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 4));
		// alpha, red, green, blue
		String[] names = { "A", "R", "G", "B" };
		int[] values = { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 4; i++) {
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(names[i]);
			label.setPadding(0, 0, pad, 0);
			row.addView(label);
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			// Progress is set before the listener is attached, so no update runs while later bars
			// are still null.
			bars[i].setProgress(values[i]);
			bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					updateColor();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			row.addView(bars[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			content.addView(row);
			if (i == 0)
				alphaRow = row;
		}
		// Hidden by default. Its bar still holds the initial alpha, which updateColor keeps using.
		alphaRow.setVisibility(View.GONE);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onColorChanged(color);
				dismiss();
			}
		});
		content.addView(ok);
		setContentView(content);
		// Sets the preview and the title from the initial colour, replacing the "#" placeholder
		// title.
		updateColor();
	}

	private void updateColor() {
		color = Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
		preview.setBackgroundColor(color);
		// Eight hex digits, alpha first: argb(128, 255, 0, 0) is shown as #80FF0000.
		setTitle(String.format("#%08X", color));
	}

	/**
	 * Hidden, the colour keeps the alpha it started with.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}
}
