/*
 * Opens the FAQ activity, checks that its WebView loaded the bundled asset page, then reads that
 * asset directly to count its question and answer pairs.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFaqTest {

	@Test
	public void faqPageLoadsFromTheShippedAsset() throws Exception {
		Activity a = Robolectric.buildActivity(ActivityFaq.class).setup().get();
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/faq.html", url);
		// Removing the asset URL prefix leaves the asset path, here faq.html.
		InputStream page = a.getAssets().open(url.substring("file:///android_asset/".length()));
		// The \A delimiter makes Scanner return the whole stream as one token, so splitting it on
		// a question mark that closes an h2 and is followed by a paragraph gives one more piece
		// than there are questions.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		page.close();
		// five questions, each followed by its answer
		assertEquals(6, html.split("\\?</h2>\\s*<p>").length);
	}
}
