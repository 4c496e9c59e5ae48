/*
 * Lets the user pick one browser bookmark and returns its title, its URL and, when the bookmark
 * has a favicon, a file URI of a saved PNG copy of that icon as the activity result. onCreate
 * shows a progress dialog and starts a background thread. That thread reads bookmarks from the
 * browser provider, sorts them by name and hands them to the UI thread, which fills both the
 * master list glistRow and the displayed list listRow before dismissing the dialog. Typing in the
 * EditText (before Honeycomb) or in the action-bar SearchView (Honeycomb and later) rebuilds
 * listRow from glistRow with a case-insensitive prefix match. Pausing finishes the activity, so a
 * pick has to happen in one visit.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ActivityChooseBookmark extends SherlockActivity{

	/**
	 * Rows the adapter displays. The adapter holds this exact list, so each filter pass must clear
	 * and refill it in place rather than replace it.
	 */
	ArrayList<Choose_app_row_bean> listRow =new ArrayList<Choose_app_row_bean>();
	ProgressDialog dialog;
	ArrayAdapterApps adapter;
	/**
	 * Full sorted bookmark list, filled once on the UI thread after loading; the filters only read
	 * it.
	 */
	ArrayList<Choose_app_row_bean> glistRow = new ArrayList<Choose_app_row_bean>();
	SearchView searchView;
	/**
	 * Value of the "id" extra from the launching intent; it becomes part of each saved icon file
	 * name.
	 */
	String myAppWidgetId ;
	/**
	 * Extra keys of the result intent that onItemClick sends back.
	 */
	public final static String BOOKMARK_TITLE = "book_title";
	public final static String  BOOKMARK_URL = "book_url";
	public final static String  BOOKMARK_ICON = "book_icon";
	/**
	 * Options menu captured in onCreateOptionsMenu so that the search key can open the search item
	 * later.
	 */
	Menu menu; 
	

	@SuppressLint("NewApi")
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
				menu.performIdentifierAction(R.id.search, 0);
	            searchView.requestFocus();
			}else{
				// Before Honeycomb there is no SearchView, so the plain EditText from the layout
				// is revealed instead.
				findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchtext)).requestFocus();
			}
			
			  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			return false;
		}else{      
		return super.onKeyUp(keyCode, event);
		}
}
	    
	
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		this.setTheme(R.style.Theme_Sherlock);
		setContentView(R.layout.activity_choose_app_layout);	
		// getExtras() is dereferenced directly, so the caller must supply an "id" string extra.
		myAppWidgetId = getIntent().getExtras().getString("id");

		// Dismissed in setBookmarksListe once the background load has posted its results back.
		dialog =ProgressDialog.show(ActivityChooseBookmark.this, getString(R.string.wait),getString(R.string.wait));
		((EditText) findViewById(R.id.searchtext)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Each keystroke rebuilds listRow from glistRow. For example, with the names
				// "Maps", "mail" and "News", typing "ma" keeps the first two, because both sides
				// are lowercased before the prefix test. An empty query keeps every row.
				listRow.clear();
				adapter.notifyDataSetChanged();
				String shortname = String.valueOf(s);
				for(int i = 0; i < glistRow.size();i++){
					if(glistRow.get(i).getName().toLowerCase().startsWith(shortname.toLowerCase())){
						listRow.add(glistRow.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		ListView mBookmarksList = (ListView) findViewById(android.R.id.list);
		// The adapter wraps the listRow field itself, which is why the filters mutate that same
		// list and then notify.
		adapter = new ArrayAdapterApps(getApplicationContext(),R.layout.list_apps_row,listRow,true);
		mBookmarksList.setAdapter(adapter);
		mBookmarksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row is read from the adapter rather than by index, so the position lines up
				// with the currently filtered rows.
				Choose_app_row_bean bean = (Choose_app_row_bean) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra(BOOKMARK_TITLE, bean.getName());
				// The bean's description holds the URL, as the loading thread builds each row.
				intent.putExtra(BOOKMARK_URL, bean.getDescription());
				Bitmap icon = bean.getIconBitmap();
				if(icon != null){
					try {
						int sc = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
						// The icon is scaled to 80% of the platform launcher icon size. For
						// example, a 48 px size gives a 38 px square.
						Bitmap bfinal  = Bitmap.createScaledBitmap(icon, (int)(sc * 0.8), (int)(sc * 0.8), true);

						File aFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid//images/");
						aFile.mkdirs();

						// A .nomedia file in the folder keeps media scanners from indexing the
						// saved icons.
						File dFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/" + ".nomedia");
						dFile.createNewFile();

						// Picks the first unused name b<id>_<n>.png, starting at n = 1 and
						// counting up, so existing files are not overwritten. With _1 and _2
						// already present, the loop ends on _3.
						String fName = aFile.getAbsolutePath() + "/b" + myAppWidgetId + "_" + 1 + ".png";
						File f = new File(fName);
						int inc = 2;
						while(f.exists()){
							fName = aFile.getAbsolutePath() + "/b" + myAppWidgetId + "_" + inc + ".png";
							f = new File(fName);
							inc++;
						}
						FileOutputStream out = new FileOutputStream(fName);
						bfinal.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						// Any failure while saving skips this extra, so the result may carry only
						// the title and URL.
						intent.putExtra(BOOKMARK_ICON,Uri.fromFile(f).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The result is set even when no icon file was written.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Thread actualiserListe = new Thread() { 
			public void run() { 
				// A local list that shadows the field, so the worker thread never touches the
				// adapter's list. It is handed over only on the UI thread.
				final ArrayList<Choose_app_row_bean> listRow = new ArrayList<Choose_app_row_bean>();

				final String[] projection = new String[] {
						Browser.BookmarkColumns.TITLE,
						Browser.BookmarkColumns.URL,
						Browser.BookmarkColumns.FAVICON,
				};
				// The selection is the BOOKMARK column on its own, which keeps rows whose bookmark
				// flag is set and leaves out plain history entries.
				Cursor mCur = getContentResolver().query(Browser.BOOKMARKS_URI, projection, Browser.BookmarkColumns.BOOKMARK , null, null); 
				if (mCur != null) { 
					if (mCur.moveToFirst()){
						int colTitle = mCur.getColumnIndex(Browser.BookmarkColumns.TITLE); 
						int colUrl = mCur.getColumnIndex(Browser.BookmarkColumns.URL); 
						int colIcon = mCur.getColumnIndex(Browser.BookmarkColumns.FAVICON); 
						while (!mCur.isAfterLast()) { 
							byte[] data = mCur.getBlob(colIcon);
							// Rows without a stored favicon get the app's start drawable instead.
							if(data != null){
								Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								listRow.add(new Choose_app_row_bean(mBitmap,mCur.getString(colTitle), null ,mCur.getString(colUrl)));
							}else{
								listRow.add(new Choose_app_row_bean(getResources().getDrawable(R.drawable.start),mCur.getString(colTitle), null ,mCur.getString(colUrl)));
							}
							mCur.moveToNext(); 

						} 
						// Sorting runs off the UI thread, and only when the cursor had at least
						// one row.
						TriAlphabetique(listRow);
					}
					mCur.close(); 
				}
				// Adapter-backed lists are changed only on the UI thread. A null cursor posts an
				// empty list here, which still dismisses the dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						glistRow.addAll(listRow);
						ActivityChooseBookmark.this.listRow.addAll(listRow);
						setBookmarksListe(listRow);
					}
				});
			} 
		}; 

		actualiserListe.start(); 
	}

	public void onPause(){
		super.onPause();
		finish();
	}
	
	/**
	 * The parameter is not read; the adapter already sees the filled field list, so this only
	 * refreshes the view and closes the progress dialog.
	 */
	public void setBookmarksListe(ArrayList<Choose_app_row_bean> listRow){
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	
	/**
	 * Sorts in place by lowercase name using selection sort, which is O(n²). Each pass finds the
	 * smallest remaining name from i onward and swaps it into slot i. For "b", "A", "c", the first
	 * pass picks "A" and swaps it to the front. Equal names keep the earlier candidate, because
	 * only a strictly greater current minimum is replaced.
	 */
	public static void TriAlphabetique(ArrayList<Choose_app_row_bean> pListe) {
		  Integer i, j;
		   Choose_app_row_bean tempo;
		   Integer min;
		    for (i = 0; i < pListe.size(); i++) {
		        min = i;
		        for (j = i; j < pListe.size(); j++) {
		            if (pListe.get(min).getName().toLowerCase().compareTo(pListe.get(j).getName().toLowerCase()) > 0) {
		                min = j;
		            }
		        }
		        tempo = pListe.get(i);
		        pListe.set(i, pListe.get(min));
		        pListe.set(min, tempo);
		    }
		}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		if(android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			getSherlock().getMenuInflater().inflate(R.menu.menu, menu);
			searchView =(SearchView)menu.findItem(R.id.search).getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					query.replace("\"", "'");;
					return false;
				}
				public boolean onQueryTextChange(String newText) {
					// Double quotes in the query are swapped for single quotes before the same
					// prefix filter used by the EditText runs.
					String newText2 = newText.replace("\"", "'");;
					listRow.clear();
					adapter.notifyDataSetChanged();
					for(int i = 0; i < glistRow.size();i++){
						if(glistRow.get(i).getName().toLowerCase().startsWith(newText2.toLowerCase())){
							listRow.add(glistRow.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					return false;
				}
			});
		}else{
			menu.add(R.string.search).setIcon(android.R.drawable.ic_menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title because the pre-Honeycomb item is added without an id; it toggles the
		// EditText between visible and gone. Every selection reports itself handled.
		if(item.getTitle().equals(getString(R.string.search))){
			if(findViewById(R.id.searchtext).getVisibility() == View.GONE){
				findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.searchtext).setVisibility(View.GONE);
			}
		}
		return true;
	}
}
