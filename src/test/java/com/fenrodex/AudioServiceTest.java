/*
 * Checks the recorder toggle. A broadcast to MyBroadCastReceiver with data 57 starts AudioService,
 * whose MediaRecorder must be recording into Widgetsoid/sounds on external storage, with its stop
 * receiver guarded by a permission. A second identical tap must release the recorder, stop the
 * service, and send a media scan request for the file.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenrodex.helpers.MyBroadCastReceiver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** what a tap on the recorder toggle (57) sends */
	private void tapRecorder() {
		// The random suffix gives each tap a distinct action, the explicit class routes the intent
		// to the receiver, and the toggle number travels in the data together with the ALTERNATIVE
		// category.
		app.sendBroadcast(new Intent("57" + Math.random()).setClass(app, MyBroadCastReceiver.class)
				.addCategory(Intent.CATEGORY_ALTERNATIVE).setData(Uri.parse("57")));
		// Idling delivers the broadcast before the caller inspects the started services.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recorderToggleRecordsToSoundsUntilTappedAgain() {
		tapRecorder();
		Intent start;
		// Started services other than AudioService are skipped; if it never starts,
		// getNextStartedService returns null and the loop throws a NullPointerException.
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!start.getComponent().getClassName().equals(AudioService.class.getName()));
		// Building the service from the captured intent runs its create step, after which it must
		// already be recording.
		AudioService s = Robolectric.buildService(AudioService.class, start).create().get();

		assertTrue(AudioService.is_active);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(s.recorder).getState());
		File f = new File(shadowOf(s.recorder).getOutputPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Widgetsoid/sounds"), f.getParentFile());
		assertTrue(f.exists());
		// Only receivers whose filter holds widgetsoidstopaudio are checked for the permission.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.intentFilter.hasAction("widgetsoidstopaudio"))
				assertEquals("com.fenrodex.permission.BROADCAST", w.broadcastPermission);

		// The second tap takes the same path while the service is active, so this time it stops
		// the recording.
		tapRecorder();

		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(s.recorder).getState());
		assertFalse(AudioService.is_active);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// The most recent broadcast must be the media scan request for the recorded file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(f), scan.getData());
	}
}
