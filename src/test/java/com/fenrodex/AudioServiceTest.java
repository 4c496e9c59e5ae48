package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	@Test
	public void recorderRecordsToSoundsUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		AudioService s = Robolectric.buildService(AudioService.class).create().get();

		assertTrue(AudioService.is_active);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(s.recorder).getState());
		File f = new File(shadowOf(s.recorder).getOutputPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Widgetsoid/sounds"), f.getParentFile());
		assertTrue(f.exists());

		app.sendBroadcast(new Intent("widgetsoidstopaudio"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(s.recorder).getState());
		assertFalse(AudioService.is_active);
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
