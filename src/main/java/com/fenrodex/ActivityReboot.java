/*
 * Offers power actions in a dialog (power off, normal reboot, hot reboot, recovery and bootloader)
 * and runs the chosen one as a shell command through su in a background task. The list position
 * selects the command, and the dialog is hidden while the command runs. The activity finishes when
 * the dialog is dismissed, when the command returns or throws, or when the activity is paused. A
 * failure to start the process, or an exit status of 127 or 255, shows a toast saying root is
 * required.
 */
package com.fenrodex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.CustomizeDialog;

import java.util.ArrayList;

public class ActivityReboot extends Activity {

	public void onPause(){
		super.onPause();
		finish();
	}

	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setTheme(R.style.Theme_NoTitle);

		final CustomizeDialog dialog = new CustomizeDialog( ActivityReboot.this);
		dialog.setTitle(R.string.toggleReboot);
		dialog.setIcon(R.drawable.reboot_on);

		ListView mAppsList= new ListView(ActivityReboot.this);
		mAppsList.setSelector(R.drawable.list_view_style);
		ArrayList<Choose_app_row_bean> listRow = new ArrayList<Choose_app_row_bean>();
		listRow.add(new Choose_app_row_bean(null,getString(R.string.eteindre), null, ""));
		listRow.add(new Choose_app_row_bean(null,"Normal", null, ""));
		listRow.add(new Choose_app_row_bean(null,"Hot reboot", null, ""));
		listRow.add(new Choose_app_row_bean(null,"Recovery", null, ""));
		listRow.add(new Choose_app_row_bean(null,"Bootloader", null, ""));
		mAppsList.setAdapter(new ArrayAdapterApps(getApplicationContext(),R.layout.list_apps_row,listRow,false));
		dialog.addView(mAppsList);
		dialog.findViewById(R.id.button_ok).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				ActivityReboot.this.finish();
			}
		});
		mAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0-4 match the order of the rows added above; each one builds "su -c"
				// followed by its command text.
				String[] command = new String[3];
				if(position ==0){
					command[0] = "su";
					command[1] = "-c";
					command[2] = "reboot -p";
				}
				if(position ==1){

					command[0] = "su";
					command[1] = "-c";
					command[2] = "reboot now";
				}
				if(position ==2){

					command[0] = "su";
					command[1] = "-c";
					// Hot reboot kills system_server, which restarts the Android framework without
					// rebooting the kernel.
					command[2] = "killall system_server";
				}
				if(position ==3){

					command[0] = "su";
					command[1] = "-c";
					command[2] = "reboot recovery";
				}

				if(position ==4){

					command[0] = "su";
					command[1] = "-c";
					command[2] = "reboot bootloader";
				}

				String mess =getString(R.string.onlyforroot);
				final Toast message = Toast.makeText(ActivityReboot.this.getBaseContext(), mess, Toast.LENGTH_SHORT);

				// Hidden rather than dismissed, so the dismiss listener does not finish the
				// activity before the task runs.
				dialog.hide();
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground( Void... params ) {
						try {

							Process  process = Runtime.getRuntime().exec(command);
							boolean toast = false;
							// 127 is the shell's command-not-found status; it and 255 both lead to
							// the root-required toast.
							if(process.waitFor() == 127){
								toast = true;
							}
							
							if(process.waitFor() == 255){
								toast = true;
							}
							if(toast){
								message.show();
							}
							dialog.dismiss();
							ActivityReboot.this.finish();
						} catch (Exception e) {
							message.show();
							e.printStackTrace();
							dialog.dismiss();
							ActivityReboot.this.finish();
						}
						return null;
					}
				}.execute();
			}
		});
		dialog.show();
	}

}
