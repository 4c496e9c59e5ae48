/*
 * Builds the catalogue of available toggles as an ordered ArrayList of Toggle objects. The
 * catalogue is either a short fixed set or a full set trimmed to what the device and install
 * support. The static text and summary arrays hold label and description string resources in the
 * same order, so one index picks both. Each getButtons call constructs a new instance and rebuilds
 * the list from scratch, so the result reflects the device checks at call time.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrodex.R;

import java.util.ArrayList;

public class MyButtons {
	
		 /**
		  * Positions run from 0 to 66, and the inline markers confirm that addShortcut sits at 23
		  * and addBookmark at 30. The numbers passed to Toggle below fall in this range, and the
		  * conditional ones line up with their guards. For example, 49 sits at toggleNfc and is
		  * added only on NFC hardware.
		  */
		 public static int[] text = {R.string.toggleWifi, R.string.toggleBrightness,R.string.toggleSync,R.string.toggleGPS,R.string.toggleBluetooth,R.string.toggleData,R.string.toggleSound,R.string.toggle2g3g,R.string.toggleScreenTimeout,R.string.toggleAutoRotate,R.string.toggleFlashlight,R.string.toggleAirplane,R.string.toggleAutoLock,
		 R.string.toggleWifiAp,R.string.toggleScanner,R.string.toggleTetherUSB,R.string.toggleSD,
		 R.string.toggleUSBStorage,R.string.togglePrevious,R.string.togglePlayPause,R.string.toggleNext,R.string.toggleReboot,R.string.toggleVolumeManager
		 ,R.string.addShortcut,// 23 
		 R.string.toggleStayAwake,R.string.toggle4G,R.string.toggleAlwaysOn,R.string.toggleBattery,R.string.toggleLockScreen,R.string.addContact,R.string.addBookmark,//30
		 R.string.toggleForceSync,R.string.toggleTemp,R.string.toggleMem,R.string.toggleMemSd,R.string.toggleRam,R.string.toggleSpeaker,R.string.toggleLockPattern,R.string.toggleLocale,R.string.toggleSilent,R.string.toggleVibrate,R.string.toggleLockButton,
		 R.string.toggleImageArchos,R.string.toggleVideoArchos,R.string.toggleMusicArchos,R.string.toggleRadioArchos,R.string.toggleFmArchos, R.string.addTask,
		 R.string.toggleUSBDebug,R.string.toggleNfc,R.string.toggleSignal,R.string.toggleCPUsage,R.string.toggleCPUFreq,R.string.toggleClock,R.string.toggleMeteo,R.string.toggleSwipe,R.string.toggleCommand,R.string.togglerecorder,R.string.togglehapic,R.string.togglefile,R.string.togglecache,R.string.togglecustom,R.string.empty,R.string.toggleTwitter,R.string.toggleFb,R.string.toggleWifiNetwork,R.string.toggleShortcuts};
		 /**
		  * Must keep exactly the same order and length as text. Adding an entry to one array
		  * without the other shifts every later description against its label.
		  */
		 public static int[] summary = {R.string.toggleWifiDescription,R.string.toggleBrightnessDescription,R.string.toggleSyncDescription,R.string.toggleGPSDescription,R.string.toggleBluetoothDescription,R.string.toggleDataDescription,R.string.toggleSoundDescription,R.string.toggle2g3gDescription,R.string.toggleScreenTimeoutDescription,R.string.toggleAutoRotateDescription,R.string.toggleFlashlightDescription,
			 R.string.toggleAirplaneDescription,R.string.toggleAutoLockDescription,R.string.toggleWifiApDescription,R.string.toggleScannerDescription,R.string.toggleTetherUSBDescription,R.string.toggleSDDescription,R.string.toggleUSBStorageDescription,R.string.togglePreviousDescription,R.string.togglePlayPauseDescription,R.string.toggleNextDescription,R.string.toggleRebootDescription,
			 R.string.toggleVolumeManagerDescription,R.string.addShortcutDescription,// 23 
  R.string.toggleStayAwakeDescription,R.string.toggle4GDescription,R.string.toggleAlwaysOnDescription,R.string.toggleBatteryDesc,R.string.toggleLockScreenDescription,R.string.addContactDesc,R.string.addBookmarkDesc,R.string.toggleForceSyncDescription,R.string.toggleTempDesc,R.string.toggleMemDesc,R.string.toggleMemSdDesc,R.string.toggleRamDesc,R.string.toggleSpeakerDesc,R.string.toggleLockPatternDesc,R.string.toggleLocaleDesc,
  R.string.toggleSilentDesc,R.string.toggleVibrateDesc,R.string.toggleLockButtonDesc,R.string.toggleImageArchosDesc,R.string.toggleVideoArchosDesc,R.string.toggleMusicArchosDesc,R.string.toggleRadioArchosDesc,R.string.toggleFmArchosDesc, R.string.addTaskDesc,
  R.string.toggleUSBDebugDesc,
  R.string.toggleNfcDesc,R.string.toggleSignalDesc,R.string.toggleCPUsageDesc, R.string.toggleCPUFreqDesc,R.string.toggleClockDesc,R.string.toggleMeteoDesc
  ,R.string.toggleSwipeDesc,R.string.toggleCommandDesc,R.string.togglerecorderDesc,R.string.togglehapicDesc,R.string.togglefileDesc
  ,R.string.togglecacheDesc,R.string.togglecustomDesc,R.string.emptyDesc,R.string.toggleTwitterDesc,R.string.toggleFbDesc,R.string.toggleWifiNetworkDesc,R.string.toggleShortcutsDesc};
	 
	
	/**
	 * Filled only by the constructor, and getButtons hands this same list to the caller.
	 */
	public ArrayList<Toggle> buttons;
	
	 
	 public MyButtons(Context c, boolean isMixed) {
		 
		 this.buttons=new ArrayList<Toggle>();
		 
		 // Mixed mode gets five fixed entries and none of the device, version or install checks
		 // below.
		 if (isMixed) {
	    	buttons.add(new Toggle(0, c));
	    	buttons.add(new Toggle(50, c));
	    	buttons.add(new Toggle(54, c));
	    	buttons.add(new Toggle(27, c));
	    	buttons.add(new Toggle(65, c));
		 }
	 	else {
	 		// Entries are appended in this order, so the returned list keeps it. 50 and 54 also
	 		// appear in the mixed set.
	 		buttons.add(new Toggle(66, c));
	 		buttons.add(new Toggle(65, c));
	 		buttons.add(new Toggle(0, c));
	 		buttons.add(new Toggle(13, c));
	 		buttons.add(new Toggle(7, c));
	 		buttons.add(new Toggle(11, c));
	 		buttons.add(new Toggle(26, c));
	 		buttons.add(new Toggle(12, c));
	 		buttons.add(new Toggle(9, c));
	 		buttons.add(new Toggle(27, c));
	 		buttons.add(new Toggle(4, c));
	 		buttons.add(new Toggle(30, c));
	 		buttons.add(new Toggle(1, c));
	 		buttons.add(new Toggle(29, c));
	 		buttons.add(new Toggle(52, c));
	 		buttons.add(new Toggle(51, c));
	 		buttons.add(new Toggle(5, c));
	 		buttons.add(new Toggle(10, c));
	 		buttons.add(new Toggle(31, c));
	 		buttons.add(new Toggle(3, c));
	 		buttons.add(new Toggle(38, c));
	 		buttons.add(new Toggle(41, c));
	 		buttons.add(new Toggle(37, c));
	 		buttons.add(new Toggle(33, c));
	 		buttons.add(new Toggle(34, c));
	 		buttons.add(new Toggle(16, c));
	 		buttons.add(new Toggle(20, c));
	 		buttons.add(new Toggle(19, c));
	 		buttons.add(new Toggle(18, c));
	 		buttons.add(new Toggle(35, c));
	 		buttons.add(new Toggle(21, c));
	 		buttons.add(new Toggle(14, c));
	 		buttons.add(new Toggle(8, c));
	 		buttons.add(new Toggle(23, c));
	 		buttons.add(new Toggle(50, c));
	 		buttons.add(new Toggle(39, c));
	 		buttons.add(new Toggle(6, c));
	 		buttons.add(new Toggle(36, c));
	 		buttons.add(new Toggle(24, c));
	 		buttons.add(new Toggle(2, c));
	 		buttons.add(new Toggle(32, c));
	 		buttons.add(new Toggle(15, c));
	 		buttons.add(new Toggle(17, c));
	 		buttons.add(new Toggle(48, c));
	 		buttons.add(new Toggle(40, c));
	 		buttons.add(new Toggle(22, c));
	 		buttons.add(new Toggle(53, c));
	 		buttons.add(new Toggle(54, c));
	 		buttons.add(new Toggle(56, c));
	 		buttons.add(new Toggle(57, c));
	 		buttons.add(new Toggle(59, c));
	 		buttons.add(new Toggle(60, c));
	 		buttons.add(new Toggle(62, c));
	 		buttons.add(new Toggle(63, c));
	 		buttons.add(new Toggle(64, c));
	 		// Strictly greater than HONEYCOMB, so API 11 itself is excluded, whereas the FROYO and
	 		// GINGERBREAD checks below are inclusive.
	 		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)buttons.add(new Toggle(61, c));
	 		// Added only when Globals.isDonate reports true for this context.
	 		if(Globals.isDonate(c, false))buttons.add(new Toggle(55, c)); //ajouter que les donnateurs
	 		buttons.add(new Toggle(25, c));
	 		
		// These feature, version, model and install checks all sit inside the else branch, so they
		// only ever extend the full list.
		if(c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) buttons.add(new Toggle(49, c));
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)buttons.add(new Toggle(28, c));
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) buttons.add(new Toggle(58, c));
		
		// Requires an exact match on the model string. On that model, positions 42 to 46, the five
		// Archos entries in text, are added in descending order.
		if (android.os.Build.MODEL.equals("Archos5")) {
			buttons.add(new Toggle(46, c));
	 		buttons.add(new Toggle(45, c));
	 		buttons.add(new Toggle(44, c));
	 		buttons.add(new Toggle(43, c));
	 		buttons.add(new Toggle(42, c));
	 		}
		
		// 47, the addTask position, is included only when TaskerIntent.taskerInstalled returns
		// true.
		if(TaskerIntent.taskerInstalled(c)) buttons.add(new Toggle(47, c));

		
		}
	 }
	 /**
	  * Defaults to the full list rather than the mixed one.
	  */
	 public MyButtons(Context c) {
		 this(c, false);
	 }
	 
	 /**
	  * Returns a freshly built list on every call, so callers may modify it without affecting one
	  * another.
	  */
	 public static ArrayList<Toggle> getButtons(Context c, boolean isMixed) {
		 
		    MyButtons b=new MyButtons(c, isMixed);
		    return b.buttons;
	 }
	 public static ArrayList<Toggle> getButtons(Context c) {
		 
		    MyButtons b=new MyButtons(c);
		    return b.buttons;
	 }
}
