/*
 * Shows a dialog of actions for one contact, whose id is the scheme-specific part of the launching
 * intent's data URI. onCreate reads the display name, the phone numbers with their type labels and
 * the email addresses from the contacts provider. It lays these out as call rows, messaging rows
 * and email rows, and the click handler maps a position back to its block by counting numbers.
 * Dismissing the dialog or pausing the activity finishes it, and a contact with nothing to show
 * ends with a toast instead.
 */
package com.fenrodex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.CustomizeDialog;

import java.io.InputStream;
import java.util.ArrayList;

public class ActivityContacts extends Activity {

	/**
	 * Parallel lists in which numeros_type.get(i) labels numeros.get(i). The click listener reads
	 * them after onCreate returns to turn a position into a number or an address.
	 */
	private ArrayList<String> numeros = new ArrayList<String>();
	private ArrayList<String> numeros_type = new ArrayList<String>();
	private ArrayList<String> emails = new ArrayList<String>();

	@Override
	public void onPause(){
		super.onPause();
		finish();
	}

	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setTheme(R.style.Theme_NoTitle);
		Uri uri = getIntent().getData();
		String name ="";

		ArrayList<Choose_app_row_bean> listRow = new ArrayList<Choose_app_row_bean>();

		// For a URI such as x:42 this is "42". The same string is later parsed as a long to load
		// the photo.
		String id = uri.getSchemeSpecificPart();
		Cursor people = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,ContactsContract.Contacts._ID + " = ?", new String[] { id }, null);
		if(people.moveToFirst()){
			name =people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		}
		people.close();

		Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		while (phones.moveToNext()){
			numeros.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			// Platform phone-type labels, indexed by the stored TYPE code minus one, so type 2
			// reads the second label. A code outside the array or a non-numeric value falls back
			// to the "other" string.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ActivityContacts.this, android.R.array.phoneTypes ,android.R.layout.simple_spinner_item);
			String item;
			try{
				item = (String) adapter.getItem(Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) - 1);
			}catch (Exception e) {
				item = getString(R.string.other_menu_title);
			}
			numeros_type.add( item);
		}
		phones.close();

		Cursor contactRelated = getContentResolver().query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
		while (contactRelated.moveToNext()) {
			emails.add(contactRelated.getString(contactRelated.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
		}
		contactRelated.close();

		// Rows are built in three blocks in a fixed order: n call rows, then the same n numbers
		// again for messaging, then the emails. onItemClick depends on this order.
		for (int i = 0; i < numeros.size(); i++) {
			listRow.add(new Choose_app_row_bean(getResources().getDrawable(R.drawable.appels_1),numeros.get(i), null, numeros_type.get(i)));
		}

		for (int i = 0; i < numeros.size(); i++) {
			listRow.add(new Choose_app_row_bean(getResources().getDrawable(R.drawable.email),numeros.get(i), null, numeros_type.get(i)));
		}

		for (int i = 0; i < emails.size(); i++) {
			listRow.add(new Choose_app_row_bean(getResources().getDrawable(R.drawable.email),emails.get(i), null, null));
		}
		// Reached only when the contact has no numbers and no emails.
		if(listRow.size() == 0){
			Toast.makeText(ActivityContacts.this, getString(R.string.no_num,name), Toast.LENGTH_LONG).show();
			ActivityContacts.this.finish();
			return;
		}
		
		final CustomizeDialog dialog = new CustomizeDialog( ActivityContacts.this);
		dialog.setTitle(name);
		// The two trailing arguments are not read by loadContactPhoto. A null bitmap reaches
		// setIconBitmap when the contact has no photo.
		dialog.setIconBitmap(loadContactPhoto(ActivityContacts.this, Long.parseLong(id) ,0,0));

		ListView mAppsList= new ListView(ActivityContacts.this);
		mAppsList.setSelector(R.drawable.list_view_style);
		mAppsList.setAdapter(new ArrayAdapterApps(getApplicationContext(),R.layout.list_apps_row,listRow,false));
		dialog.addView(mAppsList);

		mAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, with 2 numbers and 1 email, positions 0-1 call, positions 2-3 open
				// messaging for the number at position minus 2, and position 4 emails
				// emails.get(0).
				if(position < numeros.size()){
					Uri uri = Uri.fromParts("tel", numeros.get(position), null);
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_CALL, uri),"");            
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);   
				}else if(position < numeros.size() * 2){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("address", numeros.get(position - numeros.size()));
					i.setType("vnd.android-dir/mms-sms");
					startActivity(i);
				}else if(numeros.size() * 2 <= position){
				    Intent i = new Intent(Intent.ACTION_SEND);
				    i.setType("text/html");
				    i.putExtra(Intent.EXTRA_EMAIL, new String[]{emails.get(position - numeros.size() * 2)});
				    i.putExtra(Intent.EXTRA_SUBJECT, "");
				    i.putExtra(Intent.EXTRA_TEXT, "");
				    startActivity(Intent.createChooser(i,getString(R.string.email_menu)));
				}
				// Dismissing also finishes the activity through the dismiss listener registered
				// below.
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				ActivityContacts.this.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Returns the contact's photo scaled to 80% of the launcher icon size, or null when the
	 * contact has no photo or it cannot be decoded.
	 */
	public static Bitmap loadContactPhoto( Context context, Long id,int icone_color,int icone_color_value) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		ContentResolver cr = context.getContentResolver();
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		Bitmap b = BitmapFactory.decodeStream(input);
		Bitmap bfinal = null;
		if(b != null){
			int sc = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			bfinal  = Bitmap.createScaledBitmap(b, (int)(sc * 0.8), (int)(sc * 0.8), false);
		}
		return bfinal;
	}
}
