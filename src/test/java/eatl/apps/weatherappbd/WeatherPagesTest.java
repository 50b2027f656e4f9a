/*
 * Each test opens a page through a full Robolectric lifecycle with AsyncTasks run inline, so the
 * page's request to the local weather server has been answered before the assertions read TextView
 * text and ImageView resource ids. Location is set per test through ShadowLocationManager, which
 * gives InfoPage's "current" path a chosen location or none. Expected values follow from the
 * server's table: Dhaka's first reading of 298.4 K is 25.25 °C, shown as 25°C, and its 300.6 and
 * 293.2 K show as 27°C/20°C.
 */
package eatl.apps.weatherappbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServer;

/** The pages that show the weather service's data, here the stand-in's in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {

	@BeforeClass
	public static void startWeatherServer() throws Exception {
		// start() returns at once if the server is already running in this process.
		WeatherServer.start();
	}

	@Before
	public void runRequestsInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * setup() takes the page through create, start and resume, so its views and any inline request
	 * are done when it returns.
	 */
	static <T extends Activity> T open(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	static InfoPage openInfoPage(String cityName) {
		return open(InfoPage.class, new Intent("weatherbd.INFOPAGE").putExtra("city_name", cityName));
	}

	/** The page that a tap on the row opens, started with the intent that the tap sent. */
	static <T extends Activity> T follow(Activity from, int row, Class<T> page) {
		from.findViewById(row).performClick();
		// Building the page from the tap's own intent passes on whatever extras the tap set.
		return open(page, shadowOf(from).getNextStartedActivity());
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static int drawable(Activity page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * With both providers off, GPSTracker's canGetLocation stays false. The shadow is returned so
	 * locationOn can change it.
	 */
	static ShadowLocationManager locationOff() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return shadow;
	}

	/** Only the given provider on, with the fix as its last known location. */
	static void locationOn(String provider, double latitude, double longitude) {
		// Starting from all off makes the given provider the only enabled one, so GPSTracker
		// cannot take a location from the other.
		ShadowLocationManager shadow = locationOff();
		shadow.setProviderEnabled(provider, true);
		android.location.Location fix = new android.location.Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadow.setLastKnownLocation(provider, fix);
	}

	@Test
	public void cityPageShowsItsWeather() {
		InfoPage page = openInfoPage("dhaka");

		assertEquals("Dhaka", text(page, R.id.tvCity));
		assertEquals("clear sky", text(page, R.id.tvCondition));
		assertEquals(R.drawable.sunny, drawable(page, R.id.ivInfo));
		assertEquals("25\u00B0C", text(page, R.id.tvTemperature));
		assertEquals(" Humidity : 62%", text(page, R.id.tvHumidity));
		assertEquals(" Wind : 2.6 m/s", text(page, R.id.tvWind));
		assertEquals(" Overcast : 27\u00B0C/20\u00B0C", text(page, R.id.tvOvercast));
		assertEquals("Tuesday December 15", text(page, R.id.tvTime));
		assertEquals("Daily Weather Of Dhaka", text(page, R.id.itvDaily));
	}

	@Test
	public void cityTheServerLacksShowsTheToast() {
		// comilla is not in the server's table, so the server answers 404. The page then shows the
		// toast and leaves the city empty.
		InfoPage page = openInfoPage("comilla");

		assertEquals("Cannot Connect To The Server", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(page, R.id.tvCity));
	}

	@Test
	public void currentLocationShowsTheWeatherAtTheFix() {
		// With only the network provider on, GPSTracker skips GPS. The nearest table city to
		// 24.36, 88.62 is Rajshahi (24.37, 88.60), whose first reading of 296.1 K shows as 23°C
		// with 55% humidity, labelled Current Location.
		locationOn(LocationManager.NETWORK_PROVIDER, 24.36, 88.62);

		InfoPage page = openInfoPage("current");

		assertEquals("http://api.openweathermap.org/data/2.5/weather?lat=24.36&lon=88.62", page.URL);
		assertEquals("Current Location", text(page, R.id.tvCity));
		assertEquals("few clouds", text(page, R.id.tvCondition));
		assertEquals("23\u00B0C", text(page, R.id.tvTemperature));
		assertEquals(" Humidity : 55%", text(page, R.id.tvHumidity));
	}

	@Test
	public void locationOffShowsTheSettingsDialogAndSendsNoRequest() {
		locationOff();

		InfoPage page = openInfoPage("current");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// This is the settings dialog, not a loading one, and there is no toast: no request was
		// sent, so none could fail.
		assertFalse(dialog instanceof ProgressDialog);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", text(page, R.id.tvCity));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's listener is delivered as a main-looper message, so the looper is
		// idled before the settings intent can be queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void dailyRowShowsFiveDays() {
		// Sylhet's first reading of 297.8/290.4 K is 24.65 and 17.25 °C, shown rounded as 25.0 and
		// 17.0. Its icon 09d shows the rain image, and the fifth entry's 04d shows the overcast
		// one.
		DailyPage page = follow(openInfoPage("sylhet"), R.id.rlDaily, DailyPage.class);

		assertEquals("Sylhet", text(page, R.id.dtvName));
		assertEquals("Tuesday \n 15/12", text(page, R.id.dtvTimeOne));
		assertEquals("25.0\u00B0C / \n17.0\u00B0C", text(page, R.id.dtvTempOne));
		assertEquals("shower rain", text(page, R.id.dtvDescOne));
		assertEquals(R.drawable.rain, drawable(page, R.id.divOne));
		assertEquals("Saturday \n 19/12", text(page, R.id.dtvTimeFive));
		assertEquals("broken clouds", text(page, R.id.dtvDescFive));
		assertEquals(R.drawable.overcast, drawable(page, R.id.divFive));
	}

	@Test
	public void hourlyRowAtTheFixShowsFiveEntries() {
		// With only GPS on, the location 22.80, 89.50 is nearest Khulna (22.85, 89.54). Khulna's
		// first reading of 297.3 K shows as 24.0°C, and its fifth reading's 02d shows the sunny
		// image.
		locationOn(LocationManager.GPS_PROVIDER, 22.80, 89.50);

		HourlyPage page = follow(openInfoPage("current"), R.id.rlHourly, HourlyPage.class);

		assertEquals("Current Location", text(page, R.id.htvName));
		assertEquals("Tuesday \n 12:00", text(page, R.id.htvTimeOne));
		assertEquals("24.0\u00B0C ", text(page, R.id.htvTempOne));
		assertEquals("broken clouds", text(page, R.id.htvDescOne));
		assertEquals("Saturday \n 12:00", text(page, R.id.htvTimeFive));
		assertEquals("few clouds", text(page, R.id.htvDescFive));
		assertEquals(R.drawable.sunny, drawable(page, R.id.hivFive));
	}

	/**
	 * Each page rotated while its request runs: the system closes the old screen's windows, then
	 * the old request ends. The new screen's request ends too.
	 */
	@Test
	public void rotatingWhileLoadingKeepsThePageRunning() {
		Intent city = new Intent().putExtra("city_name", "khulna");
		for (Class<? extends Activity> page : Arrays.<Class<? extends Activity>>asList(InfoPage.class, DailyPage.class,
				HourlyPage.class, MainOld.class)) {
			// Tasks are collected instead of run, so both screens' requests are still pending when
			// the old screen's windows are closed.
			List<Runnable> requests = new ArrayList<>();
			ShadowPausedAsyncTask.overrideExecutor(requests::add);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, city).setup();
			Activity old = controller.get();
			controller.recreate();
			WindowManagerGlobal.getInstance().closeAll(old.getActivityToken(), page.getName(), "Activity");

			requests.forEach(Runnable::run);
			shadowOf(Looper.getMainLooper()).idle();
			// There is one request per screen instance, the old one and the recreated one, and
			// both ran to their end after the old windows were closed.
			assertEquals(2, requests.size());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void homeShowsEachCitysIcon() {
		MainOld home = open(MainOld.class, new Intent());

		int[] views = { R.id.ivDhaka, R.id.ivChittagong, R.id.ivRajshahi, R.id.ivSylhet, R.id.ivKhulna,
				R.id.ivBarisal, R.id.ivRangpur };
		// The icons follow each city's first reading: 01d and 02d show sunny, 03d and 04d
		// overcast, 09d and 10d rain.
		int[] icons = { R.drawable.sunny, R.drawable.rain, R.drawable.sunny, R.drawable.rain, R.drawable.overcast,
				R.drawable.overcast, R.drawable.sunny };
		for (int i = 0; i < views.length; i++) {
			assertEquals(icons[i], drawable(home, views[i]));
		}
	}
}
