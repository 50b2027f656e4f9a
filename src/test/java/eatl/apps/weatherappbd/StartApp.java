/*
 * Order matters here. The weather server and the location are set before any activity is built,
 * and the launcher intent is resolved through the manifest. Two seconds of looper time then let
 * the splash's delayed start fire, and the screen the splash asked for is built and its views
 * printed.
 */
package eatl.apps.weatherappbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.WeatherServer;

/**
 * Starts the app from its launcher, with Robolectric as the phone, and prints the first screen
 * it opens. Run by the README's start command only: it is no test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WeatherServer.start();
		// AsyncTasks run inline, so anything the screen fetches has finished before its views are
		// printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// The phone's part: location on, with a fix in Dhaka.
		WeatherPagesTest.locationOn(LocationManager.GPS_PROVIDER, 23.78, 90.40);
		System.out.println("Location fix: 23.78, 90.40");

		Context phone = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(phone.getPackageName());
		Activity splash = startResolved(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Robolectric only records the splash's intent, so the screen it names is resolved and
		// built here.
		Activity screen = startResolved(shadowOf(splash).getNextStartedActivity());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.findViewById(android.R.id.content));
	}

	/** Starts the activity that the manifest registers for the intent, as the phone would. */
	static Activity startResolved(Intent intent) throws ClassNotFoundException {
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	static void print(View view) {
		// A view without an id gets an empty label; other views print by entry name, e.g. tvCity.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			System.out.println(id + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			// An image prints as the resource it was created from, e.g. [sunny].
			int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(id + ": [" + view.getResources().getResourceEntryName(drawable) + "]");
		} else if (view instanceof ViewGroup) {
			// Children print depth first in layout order. A view that is neither text, image nor
			// group prints nothing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
