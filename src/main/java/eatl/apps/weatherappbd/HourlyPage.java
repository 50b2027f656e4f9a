/*
 * Shows five forecast entries from the OpenWeatherMap timed forecast endpoint, each with a single
 * temperature and a weekday plus clock time, for either intent-supplied coordinates or a named
 * city in bd. onCreate binds the five-slot view arrays, reads the extras and starts
 * DivisionAsyncTask. That task fetches the body off the UI thread through DIV_GET, then parses it
 * on the UI thread with addItemsOnDivision. The task and onDestroy share the pd dialog field, and
 * the view arrays must be bound before the task's result is handled.
 */
package eatl.apps.weatherappbd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourlyPage extends ActionBarActivity {
	TextView tvMessage, name;
	HttpClient client;
	String city_name, tmp = "";
	ProgressDialog pd;
	/**
	 * The four arrays are parallel: slot i of each shows the i-th list entry, and their length of
	 * 5 matches the parse loop.
	 */
	ImageView iv[];
	TextView tvTime[], tvTemp[], tvDesc[];
	double lat, lon;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourlypage);
		client = new DefaultHttpClient();

		tvMessage = (TextView) findViewById(R.id.tvMsgDaily);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#5cc5c4")));
		init_views();

		// Requires extras with city_name; a missing lat or lon reads as 0.0, which affects only
		// the coordinate query.
		Bundle b = getIntent().getExtras();
		city_name = b.getString("city_name");
		lat = b.getDouble("lat");
		lon = b.getDouble("lon");

		// No cnt is sent, so the list length is whatever the service returns; the parser takes the
		// first five entries.
		if (city_name.equals("current")) {
			new DivisionAsyncTask()
					.execute("http://api.openweathermap.org/data/2.5/forecast?lat="
							+ lat + "&lon=" + lon);
		} else {
			new DivisionAsyncTask()
					.execute("http://api.openweathermap.org/data/2.5/forecast?q="
							+ city_name + ",bd");
		}
	}

	@Override
	protected void onDestroy() {
		// A request may outlive this screen; its dialog must not outlive the window.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_current:
			// The info screen receives city_name current but no coordinates.
			Intent intent = new Intent("weatherbd.INFOPAGE");
			Bundle b = new Bundle();
			b.putString("city_name", "current");
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.action_location:
			Intent intent2 = new Intent("weatherbd.LOCATION");
			startActivity(intent2);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void init_views() {
		iv = new ImageView[5];
		tvTime = new TextView[5];
		tvTemp = new TextView[5];
		tvDesc = new TextView[5];

		name = (TextView) findViewById(R.id.htvName);

		iv[0] = (ImageView) findViewById(R.id.hivOne);
		iv[1] = (ImageView) findViewById(R.id.hivTwo);
		iv[2] = (ImageView) findViewById(R.id.hivThree);
		iv[3] = (ImageView) findViewById(R.id.hivFour);
		iv[4] = (ImageView) findViewById(R.id.hivFive);

		tvTime[0] = (TextView) findViewById(R.id.htvTimeOne);
		tvTime[1] = (TextView) findViewById(R.id.htvTimeTwo);
		tvTime[2] = (TextView) findViewById(R.id.htvTimeThree);
		tvTime[3] = (TextView) findViewById(R.id.htvTimeFour);
		tvTime[4] = (TextView) findViewById(R.id.htvTimeFive);

		tvTemp[0] = (TextView) findViewById(R.id.htvTempOne);
		tvTemp[1] = (TextView) findViewById(R.id.htvTempTwo);
		tvTemp[2] = (TextView) findViewById(R.id.htvTempThree);
		tvTemp[3] = (TextView) findViewById(R.id.htvTempFour);
		tvTemp[4] = (TextView) findViewById(R.id.htvTempFive);

		tvDesc[0] = (TextView) findViewById(R.id.htvDescOne);
		tvDesc[1] = (TextView) findViewById(R.id.htvDescTwo);
		tvDesc[2] = (TextView) findViewById(R.id.htvDescThree);
		tvDesc[3] = (TextView) findViewById(R.id.htvDescFour);
		tvDesc[4] = (TextView) findViewById(R.id.htvDescFive);
	}

	/**
	 * Returns the body only for status 200; any other status returns null, and the caller turns
	 * both that and a thrown exception into the connection toast.
	 */
	public String DIV_GET(String url) throws ClientProtocolException,
			IOException, Exception {
		String responseText = null;
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity e = response.getEntity();
			responseText = EntityUtils.toString(e);

		}

		return responseText;
	}

	public void addItemsOnDivision(String result) throws JSONException {
		JSONObject JSONcity, tempObj, weatherObj, j2Obj;
		JSONArray jArr, weatherArr;

		// Any missing key throws JSONException, which onPostExecute catches to show the
		// data-not-found toast.
		JSONObject jObj = new JSONObject(result);
		JSONcity = getObject("city", jObj);
		tmp += getString("name", JSONcity) + "\n";
		name.setText(getString("name", JSONcity));

		if (city_name.equals("current")) {
			name.setText("Current Location");
		}

		jArr = jObj.getJSONArray("list");
		// Exactly five entries are read, so a shorter list throws at the first missing index after
		// the earlier slots are filled.
		for (int i = 0; i < 5; i++) {
			j2Obj = jArr.getJSONObject(i);
			// Here the temperature lives under main.temp, a single value, instead of a min/max
			// pair.
			tempObj = getObject("main", j2Obj);

			weatherArr = j2Obj.getJSONArray("weather");
			weatherObj = weatherArr.getJSONObject(0);

			tmp += getString("description", weatherObj) + "\n";
			tvDesc[i].setText(getString("description", weatherObj));
			String icon = getString("icon", weatherObj);

			set_icon(iv[i], icon);
			// Kelvin minus 273.15 gives Celsius, rounded to a whole number: 298.6 gives 25.45,
			// which rounds to 25 and displays as 25.0°C.
			double mx = Math.round(getFloat("temp", tempObj) - 273.15);
			tmp += mx + "°C " + "\n";
			tvTemp[i].setText(mx + "°C ");
			long unixSeconds = Long.valueOf(getString("dt", j2Obj));
			// Seconds are scaled to milliseconds for Date.
			Date date = new Date(unixSeconds * 1000L);
			// Shows the weekday, a line break, then 24-hour time, always in GMT+6.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE \n HH:mm");

			sdf.setTimeZone(TimeZone.getTimeZone("GMT+6"));
			String formattedDate = sdf.format(date);
			tmp += formattedDate + "\n";
			tvTime[i].setText(formattedDate);

		}

	}

	/**
	 * The first four codes map to sunny and the next four to overcast; anything else, including an
	 * unexpected code, shows rain.
	 */
	private void set_icon(ImageView imageView, String icon) {

		if (icon.equals("01d") || icon.equals("01n") || icon.equals("02d")
				|| icon.equals("02n")) {
			imageView.setImageResource(R.drawable.sunny);
		} else if (icon.equals("03d") || icon.equals("03n")
				|| icon.equals("04d") || icon.equals("04n")) {
			imageView.setImageResource(R.drawable.overcast);
		} else {
			imageView.setImageResource(R.drawable.rain);
		}

	}

	private static JSONObject getObject(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getJSONObject(tagName);
	}

	private static String getString(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getString(tagName);
	}

	private static float getFloat(String tagName, JSONObject jObj)
			throws JSONException {
		return (float) jObj.getDouble(tagName);
	}

	private static int getInt(String tagName, JSONObject jObj)
			throws JSONException {
		return jObj.getInt(tagName);
	}

	private class DivisionAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs on the UI thread before the request. pd is dismissed in onPostExecute, or in
		 * onDestroy if the screen goes first.
		 */
		protected void onPreExecute() {
			pd = new ProgressDialog(HourlyPage.this);
			pd.setMessage("loading");
			pd.show();
		}

		/**
		 * Catches every exception and returns null, so a null result cannot tell a failed request
		 * from a non-200 reply.
		 */
		protected String doInBackground(String... urls) {

			String result = null;
			try {
				result = DIV_GET(urls[0]);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return result;

		}

		/**
		 * Runs on the UI thread. A parse failure is printed and shown in a toast; views set before it
		 * keep their new values.
		 */
		protected void onPostExecute(String result) {

			pd.dismiss();
			if (result == null) {
				Toast.makeText(HourlyPage.this,
						"Cannot Connect To The Server", Toast.LENGTH_SHORT)
						.show();
			}

			else {
				try {
					addItemsOnDivision(result);
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(HourlyPage.this, "Weather Data Not Found",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}
}
