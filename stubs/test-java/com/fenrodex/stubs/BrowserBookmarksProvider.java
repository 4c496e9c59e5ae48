/*
 * Stand-in for the browser's bookmarks provider (content://browser/bookmarks), which Robolectric
 * does not have. An in-memory SQLite table with the columns ActivityChooseBookmark queries (title,
 * url, favicon, bookmark), holding two bookmarks. Registered by the tests and the start through
 * register(), not by the app's manifest.
 */
package com.fenrodex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

public class BrowserBookmarksProvider extends ContentProvider {

	public static final String AUTHORITY = "browser";

	private SQLiteDatabase db;

	public static void register() {
		Robolectric.setupContentProvider(BrowserBookmarksProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, favicon BLOB, bookmark INTEGER)");
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		db.execSQL("INSERT INTO bookmarks (title, url, favicon, bookmark) VALUES (?, ?, ?, 1)", new Object[] { "Weather", "http://weather.example.org/", icon.toByteArray() });
		db.execSQL("INSERT INTO bookmarks (title, url, favicon, bookmark) VALUES (?, ?, NULL, 1)", new Object[] { "News", "http://news.example.org/" });
		// a history entry, not a bookmark
		db.execSQL("INSERT INTO bookmarks (title, url, favicon, bookmark) VALUES (?, ?, NULL, 0)", new Object[] { "Visited", "http://visited.example.org/" });
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any URI under the authority reads this one table, whereas the platform provider maps
		// other paths, such as searches, to other tables.
		return db.query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes change nothing and report nothing changed, where the platform provider stores them.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
