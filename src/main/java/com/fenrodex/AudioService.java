/*
 * Records microphone audio into a new 3GP file under Widgetsoid/sounds on external storage.
 * onCreate registers the stop receiver through init, then configures and starts the recorder. The
 * receiver stops and releases the recorder, reports the file name and stops the service.
 * Globals.updateWidgets(this, 57) runs after starting and again in onDestroy.
 */
package com.fenrodex;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.fenrodex.helpers.Globals;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recording starts in onCreate and stops on the "widgetsoidstopaudio" broadcast, or when the service
 * is destroyed; is_active mirrors that.
 */
public class AudioService extends Service {
    /**
     * Static, so other code can read it without a service instance. It is true from onCreate even
     * if starting the recorder then fails, and stays true until the stop broadcast or onDestroy
     * clears it.
     */
    public static boolean is_active=false;
	String filename="";
	MediaRecorder recorder = new MediaRecorder();
	private BroadcastReceiver broadcastReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		is_active=true;
		init();

		// MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
		// Any failure shows a toast and calls stopSelf, whose onDestroy releases the recorder.
		try {

			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			File soundsDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/sounds/");
			soundsDirectory.mkdirs();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); 
			String currentDateandTime = sdf.format(new Date()); 
			File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/sounds/"+currentDateandTime+".3gp");
			filename=f.getAbsolutePath();
			// If the timestamped name is taken, a counter is appended to it. The names tried are
			// "<stamp>.3gp", then "<stamp>1.3gp", then "<stamp>2.3gp", until a free name is found.
			int i=1;
			while(f.exists())
			{
				f=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/sounds/"+currentDateandTime+""+i+".3gp");
				filename=f.getAbsolutePath();
				i++;
			}
			
             if (f.exists()==false)
             f.createNewFile();

			recorder.setOutputFile(filename);

			recorder.prepare();
			recorder.start();

		} catch (IOException | RuntimeException e) {

			e.printStackTrace();
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
			stopSelf();
		}
		
		Globals.updateWidgets(this, 57);
	}

	private void init() {
		// Unregistering any earlier receiver first keeps at most one registered.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);

			broadcastReceiver = null;
		}

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("widgetsoidstopaudio")) {
					recorder.stop();
					recorder.release();
					is_active=false;
					
					// Deleting the .nomedia marker in the Widgetsoid folder lets the media scanner
					// include files below it.
					File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/" + ".nomedia");
					f.delete();
					Toast.makeText(AudioService.this, getString(R.string.soundsave,filename), Toast.LENGTH_LONG).show();
					// Asks the media scanner to add the recorded file once it is complete.
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename))));
					stopSelf();

				}
			};

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("widgetsoidstopaudio");

		// Only senders holding the com.fenrodex.permission.BROADCAST permission can deliver the
		// stop action.
		registerReceiver(broadcastReceiver, filter, "com.fenrodex.permission.BROADCAST", null);
	}
	
	@Override
	public void onDestroy() {
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		recorder.release();
		is_active=false;
		Globals.updateWidgets(this, 57);

	}
}
