/*
 * Flashlight back end that hands the light over to the CamaraView activity. Turning on starts it
 * in a new task, and turning off broadcasts "closeflash". The on/off state is the static
 * CamaraView.is_active, which setOn writes even if starting the activity fails.
 */
package com.fenrodex.flashlight;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;

public class DefaultLedFlashlight implements Flashlight {

	@Override
	public boolean isOn(Context ctx) {
		return CamaraView.is_active;		
	}

	@Override
	public boolean isSupported(Context ctx) {
		int version = Build.VERSION.SDK_INT;			
		Camera c = null;
		try {
			c = Camera.open();
			// TODO détecter s'il y a un flash ou pas
		}
		catch (Exception e) {}
		finally {
			if (c != null)
				c.release();
		}
		// Only the API level decides support (ECLAIR_MR1 or later); opening the camera does not
		// change the result.
		return (version >= Build.VERSION_CODES.ECLAIR_MR1);
	}

	@Override
	public void setOn(boolean value, Context ctx) {
		if (value) {
			Intent next = new Intent();
			next.setClass(ctx, CamaraView.class);
			next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(next);
		} else {
			ctx.sendBroadcast(new Intent("closeflash"));
		}
		CamaraView.is_active = value;
	}

	@Override
	public int getType() {
		return TYPE_DEFAULT;
	}
}
