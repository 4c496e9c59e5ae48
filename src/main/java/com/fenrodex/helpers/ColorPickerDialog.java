package com.fenrodex.helpers;

import android.app.Dialog;
import android.content.Context;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
	}

	public void setAlphaSliderVisible(boolean visible) {
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
	}
}
