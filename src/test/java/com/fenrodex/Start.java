/*
 * Runs one activity of the app under Robolectric with native graphics, as a preview run by hand.
 * It resolves the activity class from system properties and registers content providers for the
 * pickers. It starts a local weather server and writes its URL to the main preferences, then
 * builds and sets up the activity and idles the main looper. It then clears animations across the
 * view tree and prints every visible, non-empty text of the window and of any showing dialog.
 * Finally it renders the decor view into a PNG. The weather server is stopped only after the
 * picture is saved.
 */
package com.fenrodex;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrodex.helpers.Globals;
import com.fenrodex.stubs.WeatherStandIn;

/**
 * The start: runs the app in its host, Robolectric. Starts the launcher (or the activity named by
 * -Dactivity=..., with an optional -Daction=...), prints the texts on screen and saves a picture
 * of the screen to target/screen.png. Not one of the tests: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// A name starting with a dot is taken relative to the app package, so .SettingListActivity
		// and the full name load the same class. The cast below is unchecked, so a class that is
		// not an Activity is not caught here.
		String name = System.getProperty("activity", SettingListActivity.class.getName());
		Intent intent = new Intent();
		if (System.getProperty("action") != null)
			intent.setAction(System.getProperty("action"));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name.startsWith(".") ? "com.fenrodex" + name : name);
		// the providers Robolectric has not, for the pickers
		com.fenrodex.stubs.BrowserBookmarksProvider.register();
		com.fenrodex.stubs.ContactsProvider.register();
		// the weather service the weather toggle asks, as the tests start it
		WeatherStandIn weather = new WeatherStandIn();
		weather.start();
		// The URL goes into the main preferences before the activity is built, so a screen that
		// reads it on create finds the running server.
		Globals.getMainPreferences(RuntimeEnvironment.getApplication()).edit().putString("weather_url", weather.url()).commit();
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Three seconds of main-looper time let posted and delayed work from setup run before the
		// screen is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		View root = activity.getWindow().getDecorView();
		// the host draws no frames, so animations would never end: the picture shows the screen
		// as they leave it
		settle(root);
		System.out.println("== " + cls.getName() + " shows:");
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== its dialog shows:");
			printTexts(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap rejects a zero
		// width or height, so the window must have been laid out by setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + file.getAbsolutePath());
		weather.stop();
	}

	/**
	 * Walks the whole tree depth-first: each view's own animation is cleared, and groups also drop
	 * their layout animation before their children are visited.
	 */
	private static void settle(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			((ViewGroup) v).setLayoutAnimation(null);
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				settle(((ViewGroup) v).getChildAt(i));
		}
	}

	private static void printTexts(View v) {
		// A hidden or gone view ends the walk for its whole subtree, so texts inside an invisible
		// container are never printed, even if the children themselves are visible.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
