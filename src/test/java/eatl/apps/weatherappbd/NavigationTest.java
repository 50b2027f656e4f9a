/*
 * Navigation is checked only through the intents the screens send. Each test builds an activity
 * and fires the splash timer, a click or a menu item. It then takes the next started intent from
 * the activity's Robolectric shadow and compares its action and city_name extra. No activity is
 * built from those intents, and the main looper is advanced by hand where a delay matters.
 */
package eatl.apps.weatherappbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs that need no weather data: the splash, the city list and the menu. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void runRequestsInline() {
		// Tasks given to the AsyncTask executor run at once on the test thread, so any task a
		// screen starts has finished inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void assertStarted(Activity from, String action, String cityName) {
		// Each call takes the next intent off the queue, so every assertStarted consumes one. With
		// none queued the result is null, and getAction then throws NullPointerException.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(cityName, started.getStringExtra("city_name"));
	}

	@Test
	public void splashOpensCurrentLocationAfterTwoSeconds() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();

		// Advancing 1999 ms and then 1 ms pins the delay at exactly 2000 ms: nothing is started
		// just before it, and the InfoPage intent is started right at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertStarted(splash, "weatherbd.INFOPAGE", "current");
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tapOnCityOpensItsInfoPage() {
		Location list = Robolectric.buildActivity(Location.class).setup().get();
		int[] ids = { R.id.tvbDhaka, R.id.tvbChittagong, R.id.tvbRajshashi, R.id.tvbSylhet, R.id.tvbKhulna,
				R.id.tvbBarisal, R.id.tvbRangpur };
		String[] names = { "dhaka", "chittagong", "rajshahi", "sylhet", "khulna", "barisal", "rangpur" };

		// ids[i] must open names[i]. Each click's intent is taken off the queue before the next
		// click.
		for (int i = 0; i < ids.length; i++) {
			list.findViewById(ids[i]).performClick();
			assertStarted(list, "weatherbd.INFOPAGE", names[i]);
		}
	}

	@Test
	public void menuOnEveryScreenOpensCurrentLocationAndCityList() {
		Class<?>[] screens = { InfoPage.class, Location.class, DailyPage.class, HourlyPage.class, MainOld.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent().putExtra("city_name", "dhaka");
			ActionBarActivity activity = Robolectric
					.buildActivity(screen.asSubclass(ActionBarActivity.class), intent).setup().get();
			ShadowActivity shadow = shadowOf(activity);

			RoboMenu menu = new RoboMenu(activity);
			// The RoboMenu only shows which title onCreateOptionsMenu gives the item.
			activity.onCreateOptionsMenu(menu);
			assertEquals("Cities", menu.findItem(R.id.action_location).getTitle());
			shadow.clickMenuItem(R.id.action_location);
			// The screen's class name is the failure message, so a failure names the screen whose
			// menu broke.
			assertEquals(screen.getName(), "weatherbd.LOCATION", shadow.getNextStartedActivity().getAction());
			shadow.clickMenuItem(R.id.action_current);
			assertStarted(activity, "weatherbd.INFOPAGE", "current");
		}
	}
}
