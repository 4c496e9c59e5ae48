/*
 * Stand-in for the system's tethering service, which Robolectric does not have: without it
 * TetheringManager waits forever for the service before answering the USB tethering questions
 * that the tethering toggle (id 15) asks. Here no interface is tetherable and none is tethered.
 * Robolectric loads it for every test and the start (src/test/resources/robolectric.properties).
 */
package com.fenrodex.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
public class ShadowTetheringManager {

	@Implementation
	protected String[] getTetherableUsbRegexs() {
		// A fixed empty list, where the platform gives the device's configured USB patterns.
		return new String[0];
	}

	@Implementation
	protected String[] getTetheredIfaces() {
		return new String[0];
	}
}
