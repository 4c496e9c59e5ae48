/*
 * Keeps the LED lit for as long as the activity lives, by one of two paths. From Android M the
 * torch is switched through CameraManager without opening the camera. Before that, the old Camera
 * API is opened in torch mode with a preview shown on the SurfaceView. is_active is set only once
 * the light is on, and onDestroy undoes whichever path ran.
 */
package com.fenrodex.flashlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;

import com.fenrodex.helpers.Globals;

/**
 * Lights the camera LED while it is open: the torch of the first camera (CameraManager), or on
 * older systems a camera preview in torch mode. Closes on the "closeflash" broadcast; when it
 * ends, the flashlight toggle is redrawn with the torch off.
 */
public class CamaraView extends Activity {
	public static boolean is_active = false;

	private Camera camera = null;
	private String cameraId = null;

	private BroadcastReceiver close = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		// Registered before anything can fail, so the unregister in onDestroy always has a match,
		// even after finish in the catch.
		registerReceiver(close, new IntentFilter("closeflash"));
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// The id of the first camera listed is used.
				cameraId = cm.getCameraIdList()[0];
				cm.setTorchMode(cameraId, true);
			} else {
				camera = Camera.open();
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				camera.setPreviewDisplay(preview.getHolder());
				camera.startPreview();
			}
			is_active = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(close);
		try {
			// cameraId is set only on the CameraManager path and camera only on the old path, so
			// exactly the path that ran is undone.
			if (cameraId != null)
				((CameraManager) getSystemService(Context.CAMERA_SERVICE)).setTorchMode(cameraId, false);
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before the redraw so the toggle is drawn as off.
		is_active = false;
		Globals.updateWidgets(this, 10);
		super.onDestroy();
	}
}
