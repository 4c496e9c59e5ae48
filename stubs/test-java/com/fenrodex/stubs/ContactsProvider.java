/*
 * Stand-in for the contacts provider (content://com.android.contacts), which Robolectric does not
 * have. In-memory SQLite tables with the columns the contact picker's result handlers and
 * ActivityContacts query: contacts (_id, display_name, has_phone_number), and the phones and
 * e-mails (contact_id, data1 = number or address, data2 = type). It holds one contact, id 1, with
 * two numbers and one e-mail, and has no photos. Registered by the tests and the start through
 * register(), not by the app's manifest.
 */
package com.fenrodex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

public class ContactsProvider extends ContentProvider {

	public static final long CONTACT_ID = 1;

	private SQLiteDatabase db;

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 TEXT)");
		db.execSQL("INSERT INTO contacts VALUES (1, 'Ada Lovelace', '1')");
		db.execSQL("INSERT INTO phones (contact_id, data1, data2) VALUES (1, '555-0101', '2')");
		db.execSQL("INSERT INTO phones (contact_id, data1, data2) VALUES (1, '555-0102', '1')");
		db.execSQL("INSERT INTO emails (contact_id, data1, data2) VALUES (1, 'ada@example.org', '1')");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// contacts, contacts/<id>, data/phones, data/emails; anything else (photos) has no rows
		if (path.size() == 1 && path.get(0).equals("contacts"))
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		// The caller's selection and arguments are dropped for contacts/<id>; the platform
		// provider adds them to the id match.
		if (path.size() == 2 && path.get(0).equals("contacts"))
			return db.query("contacts", projection, "_id = ?", new String[] { path.get(1) }, null, null, sortOrder);
		if (path.size() == 2 && path.get(0).equals("data") && (path.get(1).equals("phones") || path.get(1).equals("emails")))
			return db.query(path.get(1), projection, selection, selectionArgs, null, null, sortOrder);
		// Null rather than the cursor the platform provider gives for a photo or other path.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes change nothing and report nothing changed, unlike the platform provider.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
