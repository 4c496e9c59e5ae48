/*
 * Reaches a flashlight switch through reflection. It takes the private mService object from the
 * vibrator service and looks up setFlashlightEnabled and getFlashlightEnabled on it. The
 * constructor throws if any step fails, so callers can use construction as the support test.
 */
package com.fenrodex.flashlight;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Droid2LedFlashing implements Flashlight {
	
	private Object svc = null;
	private Method setFlashlightEnabled = null;
	private Method getFlashlightEnabled = null;
	
	public Droid2LedFlashing(Context ctx) throws Exception {
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		Class<?> vibVendor = Class.forName(v.getClass().getName());
		Field mService = vibVendor.getDeclaredField("mService");
		mService.setAccessible(true);
		svc = mService.get(v);
		setFlashlightEnabled = svc.getClass().getMethod("setFlashlightEnabled", boolean.class);
		getFlashlightEnabled = svc.getClass().getMethod("getFlashlightEnabled");
		// A trial read makes the constructor fail when the getter exists but cannot be called.
		getFlashlightEnabled.invoke(svc);
	}
	
	@Override
	public boolean isSupported(Context ctx) 
	{
		return true;
	}
	
	@Override
	public boolean isOn(Context ctx)
	{
		boolean isOn = false;
		try {
			// Any invocation failure, or a non-true result, reports the light as off.
			isOn = getFlashlightEnabled.invoke(svc).equals(true);
		} catch (Exception e) { }
		return isOn;
	}
	
	@Override
	public void setOn(boolean value, Context ctx)
	{
		try {
			// Failures are swallowed, so a caller learns the outcome only by calling isOn.
			setFlashlightEnabled.invoke(svc, value);
		} catch (Exception e) { }
	}

	@Override
	public int getType() {
		return Flashlight.TYPE_DROID2;
	}
}
