/*
 * A device-information screen built as a SherlockFragment with four tabs: phone, battery, network
 * and memory. onCreate fetches the sensor manager that showPhoneInfo needs through
 * isSensorPresent, so it must run before onCreateView. onCreateView inflates the layout into
 * rootView, builds the tabs, and fills the phone, memory and network tabs once from system
 * services and Build values. The battery tab is filled by broadcastReceiver, which onCreateView
 * registers and onDestroy unregisters. Every show method and the receiver look their views up in
 * rootView, so none of them may run before onCreateView has assigned it.
 */
package com.fenrodex.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;

import java.io.File;
import java.util.List;

/**
 * Lint's NewApi check is suppressed for the whole class. Newer APIs are guarded by SDK_INT tests
 * or read by reflection inside the methods.
 */
@SuppressLint("NewApi")
public class InfoFragment extends SherlockFragment {

	/**
	 * Fills the battery tab from ACTION_BATTERY_CHANGED. It reads rootView, so onCreateView
	 * registers it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Each extra has a fallback in case the intent lacks it. A missing technology
				// stays null, and the formatted string then shows the text "null".
				int rawlevel = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int temp = intent.getIntExtra("temperature", -1);
				int volt = intent.getIntExtra("voltage", -1);
				int status = intent.getIntExtra("status", -1);
				String techno = intent.getStringExtra("technology");

				// Rounded to the nearest point: level 7 and scale 9 give 77.8, shown as 78.
				int battery_level = Math.round(rawlevel * 100f / scale);

				TextView technol = (TextView) rootView.findViewById(R.id.batterie_techno);
				technol.setText(getString(R.string.batery_techno, techno));
				TextView batterie_state = (TextView) rootView
						.findViewById(R.id.batterie_state);
				// Integer division truncates: 287 gives 28, and a missing temperature (-1) gives
				// 0, so it shows as 0°C.
				TextView batterie_temp = (TextView) rootView.findViewById(R.id.batterie_temp);
				// temperature is reported in tenths of a degree Celsius
				batterie_temp.setText(getString(R.string.batery_temp, (temp / 10)
						+ "\u00b0C"));
				TextView batterie_volt = (TextView) rootView.findViewById(R.id.batterie_volt);
				// The voltage is shown exactly as reported and labelled mV, with no conversion.
				batterie_volt.setText(getString(R.string.batery_volt, volt + "mV"));
				// Every branch appends the same rounded percentage, so only the status word
				// differs. Unlisted status codes use the unknown text.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					batterie_state.setText(getString(R.string.batery_state_discharging) + " (" + battery_level + "%)");
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					batterie_state.setText(getString(R.string.batery_state_discharging) + " (" + battery_level + "%)");
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					batterie_state.setText(getString(R.string.batery_state_full) + " (" + battery_level + "%)");
					break;

				case BatteryManager.BATTERY_STATUS_CHARGING:
					batterie_state.setText(getString(R.string.batery_state_charging) + " (" + battery_level + "%)");
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					batterie_state.setText(getString(R.string.batery_state_unknow) + " (" + battery_level + "%)");
					break;
				default:
					batterie_state.setText(getString(R.string.batery_state_unknow) + " (" + battery_level + "%)");
				}
			}
		}
	};

	/**
	 * Assigned in onCreate from the location service.
	 */
	LocationManager man;
	View rootView;
	/**
	 * Set in onCreate and read only by isSensorPresent.
	 */
	SensorManager sensors;
	TabHost tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_layout, container, false);

		tabs = (TabHost) rootView.findViewById(R.id.tabhost);
		// A TabHost found by id rather than hosted by a TabActivity needs setup() before addTab,
		// or adding tabs fails.
		tabs.setup();
		// Each tab gets a distinct tag and points its content at a view id inside the inflated
		// layout. The order of addTab calls is the order the tabs appear in, with the phone tab
		// first.
		TabHost.TabSpec tab1 = tabs.newTabSpec("tag1");
		tab1.setIndicator(getString(R.string.phone_info_title), getResources().getDrawable(R.drawable.ic_launcher));
		tab1.setContent(R.id.phone);
		tabs.addTab(tab1);

		TabHost.TabSpec spec21 = tabs.newTabSpec("tag2");
		spec21.setContent(R.id.battery);
		spec21.setIndicator(getString(R.string.battery_info_title), getResources().getDrawable(R.drawable.ic_launcher));

		tabs.addTab(spec21);

		TabHost.TabSpec spec31 = tabs.newTabSpec("tag3");
		spec31.setContent(R.id.reseau);
		spec31.setIndicator(getString(R.string.network_info_title), getResources().getDrawable(R.drawable.ic_launcher));
		
		tabs.addTab(spec31);

		TabHost.TabSpec spec41 = tabs.newTabSpec("tag4");
		spec41.setContent(R.id.memoire);
		spec41.setIndicator(getString(R.string.memory_info_title), getResources().getDrawable(R.drawable.ic_launcher));
		
		tabs.addTab(spec41);


		// These three read rootView and its child views, so they must run after the inflate and
		// the tab setup above.
		showPhoneInfo();
		showMemoryInfo();
		showNetworkInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering hands back the last battery state at
		// once. The battery tab gets values without waiting for a change. The receiver reads
		// rootView, so it is registered once the view exists; onDestroy unregisters it.
		getActivity().registerReceiver(broadcastReceiver, filter);
		return rootView;
	}

	/**
	 * Turns a byte count into a short human-readable string, choosing the unit from the size and
	 * using the activity's context for formatting.
	 */
	private String formatSize(long size) {
		return Formatter.formatFileSize(getActivity(), size);
	}

	/**
	 * Fills the memory tab with total and free external storage, total and free internal data
	 * storage, and free RAM. It runs once, from onCreateView.
	 */
	public void showMemoryInfo() {

		TextView sd = (TextView) rootView.findViewById(R.id.sd_state);
		TextView sd_mem = (TextView) rootView.findViewById(R.id.sd_mem);
		TextView sd_avail_mem = (TextView) rootView.findViewById(R.id.sd_avail_mem);

		TextView internal_mem = (TextView) rootView.findViewById(R.id.internal_mem);
		TextView internal_avail_mem = (TextView) rootView.findViewById(R.id.internal_avail_mem);

		// SD
		String status = Environment.getExternalStorageState();

		// A read-only card is still readable, so it is treated as mounted and its sizes are shown.
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			status = Environment.MEDIA_MOUNTED;
		}

		// Both SD lines start at "0". They stay that way if the card is not mounted or cannot be
		// read.
		sd_avail_mem.setText(getString(R.string.sd_free_memory, "0"));
		sd_mem.setText(getString(R.string.sd_total_memory, "0"));

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				// The block values are kept as long, so the products below are computed in 64
				// bits. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
				// which is past the int range.
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				// Available blocks are the ones free to ordinary applications, so the free figure
				// can be lower than total minus used.
				long availableBlocks = stat.getAvailableBlocks();
				sd.setText(R.string.sd_mounted);
				sd_avail_mem.setText(getString(R.string.sd_free_memory, formatSize(availableBlocks * blockSize)));
				sd_mem.setText(getString(R.string.sd_total_memory, formatSize(totalBlocks * blockSize)));
			} catch (IllegalArgumentException e) {
				sd.setText((R.string.sd_unmounted));
			}
		} else {
			sd.setText(R.string.sd_unmounted);
		}
		// internal
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long totalBlocks = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		internal_mem.setText(getString(R.string.phone_total_memory, formatSize(totalBlocks * blockSize)));
		internal_avail_mem.setText(getString(R.string.phone_free_memory, formatSize(availableBlocks * blockSize)));
		// RAM

		ActivityManager actvityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryInfo fills the passed object in place. Only availMem is shown; total RAM is
		// not.
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		actvityManager.getMemoryInfo(mInfo);
		TextView availMem = (TextView) rootView.findViewById(R.id.availMem);
		availMem.setText(getString(R.string.ram_free_memory, formatSize(mInfo.availMem)));
	}

	/**
	 * Fills the network tab from TelephonyManager with three independent lookups: data state,
	 * network type and phone type.
	 */
	public void showNetworkInfo() {

		TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		int data_state = telManager.getDataState();
		int network_type = telManager.getNetworkType();
		int phone_type = telManager.getPhoneType();

		TextView network_text = (TextView) rootView.findViewById(R.id.network_type);
		TextView phone_text = (TextView) rootView.findViewById(R.id.phone_type);
		TextView data_text = (TextView) rootView.findViewById(R.id.data_state);

		// There is no default here, so a data state not listed leaves the text the layout gave it.
		switch (data_state) {
		case TelephonyManager.DATA_CONNECTED:
			data_text.setText(R.string.data_connected);
			break;
		case TelephonyManager.DATA_CONNECTING:
			data_text.setText(R.string.data_connected);
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			data_text.setText(R.string.data_disconnected);
			break;
		case TelephonyManager.DATA_SUSPENDED:
			data_text.setText(R.string.data_suspended);

			break;
		}

		// Only the listed radio technologies get their own label. Any other code, including newer
		// types, falls to the unknown text.
		switch (network_type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			network_text.setText(R.string.network_type_1xRTT);
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			network_text.setText(R.string.network_type_CMDA);
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			network_text.setText(R.string.network_type_EDGE);
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			network_text.setText(R.string.network_type_GPRS);
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			network_text.setText(R.string.network_type_HSPA);
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			network_text.setText(R.string.network_type_HSDPA);
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			network_text.setText(R.string.network_type_HSUPA);
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			network_text.setText(R.string.network_type_EVDO_0);
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			network_text.setText(R.string.network_type_EVDO_A);
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			network_text.setText(R.string.network_type_UMTS);
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			network_text.setText(R.string.network_type_unknow);
			break;
		default:
			network_text.setText(R.string.network_type_unknow);
		}

		// GSM, none and CDMA have labels, and any other phone type is shown as unknown.
		switch (phone_type) {
		case TelephonyManager.PHONE_TYPE_GSM:
			phone_text.setText(R.string.phone_type_GSM);
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			phone_text.setText(R.string.phone_type_NONE);
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			phone_text.setText(R.string.phone_type_CDMA);
			break;
		default:
			phone_text.setText(R.string.phone_type_unknow);
		}

	}

	/**
	 * Fills the phone tab: OS release, model, radio version, keyboard, screen size, eight sensors,
	 * and a set of hardware features read from PackageManager. It relies on sensors being set by
	 * onCreate.
	 */
	public void showPhoneInfo() {

		// OS
		TextView os_version = (TextView) rootView.findViewById(R.id.os_version);
		os_version.setText(getString(R.string.os_version, android.os.Build.VERSION.RELEASE));
		TextView nom_model = (TextView) rootView.findViewById(R.id.nom_model);
		nom_model.setText(getString(R.string.phone_model, android.os.Build.MODEL));
		// RADIO
		try {
			TextView radio = (TextView) rootView.findViewById(R.id.radio_version);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Build.RADIO is read by reflection, so the field is not referenced directly. Any
				// failure is swallowed by the empty catch and leaves the radio text as inflated.
				radio.setText(getString(R.string.radio_version, (String) android.os.Build.class.getField(
						"RADIO").get(null)));
			} else {
				radio.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		int keyboard = getResources().getConfiguration().keyboard;
		TextView clavier = (TextView) rootView.findViewById(R.id.clavier);
		// With no default branch, a keyboard value not listed leaves the view as the layout set
		// it.
		switch (keyboard) {
		case Configuration.KEYBOARD_12KEY:
			clavier.setText(R.string.keybord_numerique);
			break;
		case Configuration.KEYBOARD_NOKEYS:
			clavier.setText(R.string.keybord_none);
			break;
		case Configuration.KEYBOARD_QWERTY:
			clavier.setText(R.string.keybord_qwerty);

			break;
		case Configuration.KEYBOARD_UNDEFINED:
			clavier.setText(R.string.keybord_undefined);
			break;
		}

		TextView density = (TextView) rootView.findViewById(R.id.screen_density);
		// Shows width*height in pixels followed by densityDpi, for example "480*800 (240 dip)".
		density.setText(getString(R.string.screen, getResources()
				.getDisplayMetrics().widthPixels
				+ "*" + getResources().getDisplayMetrics().heightPixels + " (" + getResources().getDisplayMetrics().densityDpi + " dip)"));
		// SENSORS

		TextView accelerometer = (TextView) rootView.findViewById(R.id.sensor_accelerometer);
		// Each sensor block follows the same pattern. The first sensor of the type gives its name;
		// if there is none, the "no" string is used in the same format.
		Sensor sens = (Sensor) isSensorPresent(Sensor.TYPE_ACCELEROMETER);
		if (sens != null) {
			accelerometer.setText(getString(R.string.sensor_accelerometer,
					sens.getName()));
		} else {
			accelerometer.setText(getString(R.string.sensor_accelerometer,
					getString(R.string.no)));
		}

		TextView gyroscope = (TextView) rootView.findViewById(R.id.sensor_gyroscope);
		Sensor sens1 = (Sensor) isSensorPresent(Sensor.TYPE_GYROSCOPE);
		if (sens1 != null) {
			gyroscope.setText(getString(R.string.sensor_gyroscope,
					sens1.getName()));
		} else {
			gyroscope.setText(getString(R.string.sensor_gyroscope,
					getString(R.string.no)));
		}

		TextView light = (TextView) rootView.findViewById(R.id.sensor_light);
		Sensor sens2 = (Sensor) isSensorPresent(Sensor.TYPE_LIGHT);
		if (sens2 != null) {
			light.setText(getString(R.string.sensor_light, sens2.getName()));
		} else {
			light.setText(getString(R.string.sensor_light,
					getString(R.string.no)));
		}

		TextView magnetic = (TextView) rootView.findViewById(R.id.sensor_magnetic);
		Sensor sens3 = (Sensor) isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD);
		if (sens3 != null) {
			magnetic.setText(getString(R.string.sensor_magnetic,
					sens3.getName()));
		} else {
			magnetic.setText(getString(R.string.sensor_magnetic,
					getString(R.string.no)));
		}

		TextView orientation = (TextView) rootView.findViewById(R.id.sensor_orientation);
		Sensor sens4 = (Sensor) isSensorPresent(Sensor.TYPE_ORIENTATION);
		if (sens4 != null) {
			orientation.setText(getString(R.string.sensor_orientation,
					sens4.getName()));
		} else {
			orientation.setText(getString(R.string.sensor_orientation,
					getString(R.string.no)));
		}

		TextView pressure = (TextView) rootView.findViewById(R.id.sensor_pressure);
		Sensor sens5 = (Sensor) isSensorPresent(Sensor.TYPE_PRESSURE);
		if (sens5 != null) {
			pressure.setText(getString(R.string.sensor_pression,
					sens5.getName()));
		} else {
			pressure.setText(getString(R.string.sensor_pression,
					getString(R.string.no)));
		}

		TextView proximity = (TextView) rootView.findViewById(R.id.sensor_proximity);
		Sensor sens6 = (Sensor) isSensorPresent(Sensor.TYPE_PROXIMITY);
		if (sens6 != null) {
			proximity.setText(getString(R.string.sensor_proximity,
					sens6.getName()));
		} else {
			proximity.setText(getString(R.string.sensor_proximity,
					getString(R.string.no)));
		}

		TextView temp = (TextView) rootView.findViewById(R.id.sensor_temperature);
		Sensor sens7 = (Sensor) isSensorPresent(Sensor.TYPE_TEMPERATURE);
		if (sens7 != null) {
			temp.setText(getString(R.string.sensor_temperature, sens7.getName()));
		} else {
			temp.setText(getString(R.string.sensor_temperature,
					getString(R.string.no)));
		}
		
		
		PackageManager managerP = getActivity().getPackageManager();
		TextView camera = (TextView) rootView.findViewById(R.id.camera);
		// The label starts at "no" and is overwritten only when the feature is present. The
		// feature checks below follow the same pattern.
		camera.setText(getString(R.string.camera, getString(R.string.no)));
		if (managerP.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			camera.setText(getString(R.string.camera, getString(R.string.yes)));
		}
		// From FROYO up, the extra features are checked. Several constants are fetched by
		// reflection, and getField throws if one is missing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// One catch covers the whole block. If an exception is thrown, the labels after that
			// point keep their inflated text, while the current one keeps "no".
			try {
				TextView bluetooth = (TextView) rootView.findViewById(R.id.bluetooth);
				bluetooth.setText(getString(R.string.bluetooth, getString(R.string.no)));
				if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_BLUETOOTH").get(null))){
					bluetooth.setText(getString(R.string.bluetooth, getString(R.string.yes)));
				}
				
				
				
				
				TextView autofocus = (TextView) rootView.findViewById(R.id.camera_autofocus);
				autofocus.setText(getString(R.string.camera_autofocus, getString(R.string.no)));
				if (managerP.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
					autofocus.setText(getString(R.string.camera_autofocus, getString(R.string.yes)));
				}
				TextView flash = (TextView) rootView.findViewById(R.id.camera_flash);
				flash.setText(getString(R.string.camera_flash, getString(R.string.no)));
				if (managerP.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
					flash.setText(getString(R.string.camera_flash, getString(R.string.yes)));
				}
				TextView live_w = (TextView) rootView.findViewById(R.id.live_wallpaper);
				live_w.setText(getString(R.string.live_wallpaper, getString(R.string.no)));
				if (managerP.hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER)){
					live_w.setText(getString(R.string.live_wallpaper, getString(R.string.yes)));
				}
				
				
				
				TextView loc = (TextView) rootView.findViewById(R.id.localisation);
				loc.setText(getString(R.string.localisation, getString(R.string.no)));
				if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_LOCATION").get(null))){
					// The yes text grows with each location source found. With both GPS and
					// network present it becomes yes + " (GPS) " + the network string.
					String localisation = getString(R.string.yes);
					if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_LOCATION_GPS").get(null))){
						localisation +=" (GPS) ";
					}
					if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_LOCATION_NETWORK").get(null))){
						localisation += getString(R.string.network);
					}
					loc.setText(getString(R.string.localisation, localisation));
				}
				
				
				TextView multitouch = (TextView) rootView.findViewById(R.id.multitouch);
				multitouch.setText(getString(R.string.multitouch, getString(R.string.no)));
				if (managerP.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)){
					String multi = getString(R.string.yes);
					if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT").get(null))){
						// Distinct multitouch is checked only when basic multitouch is present, so
						// " (Distinct)" never appears on its own.
						multi += " (Distinct)";
					}
					multitouch.setText(getString(R.string.multitouch, multi));
				
				}
				
				
				
				TextView wifi = (TextView) rootView.findViewById(R.id.wifi);
				wifi.setText(getString(R.string.wifi,getString(R.string.no)));
				if (managerP.hasSystemFeature((String)android.content.pm.PackageManager.class.getField("FEATURE_WIFI").get(null))){
					wifi.setText(getString(R.string.wifi,getString(R.string.yes)));
				}
				
				
			} catch (Exception e){
				
			}
		}else {
			TextView wifi = (TextView) rootView.findViewById(R.id.wifi);
			wifi.setVisibility(View.GONE);
			TextView muitouch = (TextView) rootView.findViewById(R.id.multitouch);
			muitouch.setVisibility(View.GONE);
			TextView localisation = (TextView) rootView.findViewById(R.id.localisation);
			localisation.setVisibility(View.GONE);
			TextView camera_flash = (TextView) rootView.findViewById(R.id.camera_flash);
			camera_flash.setVisibility(View.GONE);
			TextView live_wallpaper = (TextView) rootView.findViewById(R.id.live_wallpaper);
			live_wallpaper.setVisibility(View.GONE);
			TextView camera_autofocus = (TextView) rootView.findViewById(R.id.camera_autofocus);
			camera_autofocus.setVisibility(View.GONE);
			TextView bluetooth = (TextView) rootView.findViewById(R.id.bluetooth);
			bluetooth.setVisibility(View.GONE);

		}
	}

	/**
	 * Returns the first sensor of the given type, or null when the list is empty. Callers cast the
	 * result to Sensor and treat null as absent.
	 */
	private Object isSensorPresent(int type) {
		Object result = null;
		// Uses the SensorManager set in onCreate, so calling this before onCreate throws a
		// NullPointerException.
		List<Sensor> sensor = sensors.getSensorList(type);
		if (sensor.size() > 0) {
			result = sensor.get(0);
		}
		return result;
	}

	/**
	 * Unregisters from the same activity that registered in onCreateView. Nulling the field
	 * afterwards makes a second pass skip the unregister call.
	 */
	@Override
	public void onDestroy() {
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		broadcastReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is available in onCreate, and these services are fetched before
		// onCreateView needs them.
		man = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		sensors = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

}
