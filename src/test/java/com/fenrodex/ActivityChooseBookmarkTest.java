/*
 * Registers a stub bookmarks provider and opens the bookmark chooser with an id extra. It then
 * waits for the rows loaded off the UI thread, taps the second row, and checks the returned title,
 * URL and saved icon file.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.stubs.BrowserBookmarksProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityChooseBookmarkTest {

	@Test
	public void listsTheBookmarksAndReturnsTheOneTapped() throws Exception {
		BrowserBookmarksProvider.register();
		// The id extra 7 and the tapped position 1 together form the expected icon file name,
		// b7_1.png.
		Activity a = Robolectric.buildActivity(ActivityChooseBookmark.class, new Intent().putExtra("id", "7")).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// the bookmarks are read on a worker thread, then handed to the UI thread
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("News", ((Choose_app_row_bean) list.getAdapter().getItem(0)).getName());

		// Position 1 selects the second row, Weather, whose title, URL and icon the result intent
		// must carry.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("Weather", result.getStringExtra(ActivityChooseBookmark.BOOKMARK_TITLE));
		assertEquals("http://weather.example.org/", result.getStringExtra(ActivityChooseBookmark.BOOKMARK_URL));
		File icon = new File(Uri.parse(result.getStringExtra(ActivityChooseBookmark.BOOKMARK_ICON)).getPath());
		assertTrue(icon.getName(), icon.getName().equals("b7_1.png") && icon.exists());
	}
}
