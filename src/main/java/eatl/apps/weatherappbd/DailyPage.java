/*
 * Shows a five-entry daily forecast from the OpenWeatherMap daily endpoint, either for the
 * coordinates passed in the launching intent or for a named city with the country code bd.
 * onCreate binds the views, reads the extras and starts DivisionAsyncTask. The task's background
 * step fetches the body through DIV_GET, and its UI-thread step hands that text to
 * addItemsOnDivision, which fills four parallel view arrays with one index per day. The progress
 * dialog field pd is shared by the task and onDestroy, and init_views must run before any result
 * arrives because the parser writes straight into those arrays.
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

public class DailyPage extends ActionBarActivity {
	TextView tvMessage, name;
	HttpClient client;
	String city_name, tmp = "";
	ProgressDialog pd;
	/**
	 * iv, tvTime, tvTemp and tvDesc are parallel: index i in each holds the views for the i-th
	 * forecast entry, and all four have length 5 to match the parse loop.
	 */
	ImageView iv[];
	TextView tvTime[], tvTemp[], tvDesc[];
	double lat, lon;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailypage);
		client = new DefaultHttpClient();

		tvMessage = (TextView) findViewById(R.id.tvMsgDaily);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#5cc5c4")));
		init_views();

		// The launching intent must carry extras with city_name; lat and lon read as 0.0 when
		// absent, which matters only for the current-location request.
		Bundle b = getIntent().getExtras();
		city_name = b.getString("city_name");
		lat = b.getDouble("lat");
		lon = b.getDouble("lon");

		// The value current selects a coordinate query, and any other city_name is sent as a city
		// query; cnt=6 asks for six days, of which the parser shows five.
		if (city_name.equals("current")) {
			new DivisionAsyncTask()
					.execute("http://api.openweathermap.org/data/2.5/forecast/daily?lat="
							+ lat + "&lon=" + lon + "&cnt=6&mode=json");
		} else {
			new DivisionAsyncTask()
					.execute("http://api.openweathermap.org/data/2.5/forecast/daily?q="
							+ city_name + ",bd&cnt=6&mode=json");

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
			// Passes only city_name current, with no coordinates, to the info screen.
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

		name = (TextView) findViewById(R.id.dtvName);

		iv[0] = (ImageView) findViewById(R.id.divOne);
		iv[1] = (ImageView) findViewById(R.id.divTwo);
		iv[2] = (ImageView) findViewById(R.id.divThree);
		iv[3] = (ImageView) findViewById(R.id.divFour);
		iv[4] = (ImageView) findViewById(R.id.divFive);

		tvTime[0] = (TextView) findViewById(R.id.dtvTimeOne);
		tvTime[1] = (TextView) findViewById(R.id.dtvTimeTwo);
		tvTime[2] = (TextView) findViewById(R.id.dtvTimeThree);
		tvTime[3] = (TextView) findViewById(R.id.dtvTimeFour);
		tvTime[4] = (TextView) findViewById(R.id.dtvTimeFive);

		tvTemp[0] = (TextView) findViewById(R.id.dtvTempOne);
		tvTemp[1] = (TextView) findViewById(R.id.dtvTempTwo);
		tvTemp[2] = (TextView) findViewById(R.id.dtvTempThree);
		tvTemp[3] = (TextView) findViewById(R.id.dtvTempFour);
		tvTemp[4] = (TextView) findViewById(R.id.dtvTempFive);

		tvDesc[0] = (TextView) findViewById(R.id.dtvDescOne);
		tvDesc[1] = (TextView) findViewById(R.id.dtvDescTwo);
		tvDesc[2] = (TextView) findViewById(R.id.dtvDescThree);
		tvDesc[3] = (TextView) findViewById(R.id.dtvDescFour);
		tvDesc[4] = (TextView) findViewById(R.id.dtvDescFive);
	}

	/**
	 * Runs on the background thread and returns the body as text only for status 200; any other
	 * status yields null, which onPostExecute reports as a connection failure, and exceptions
	 * propagate to doInBackground.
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

		JSONObject jObj = new JSONObject(result);
		// A missing city object or name throws JSONException before any view changes.
		JSONcity = getObject("city", jObj);
		tmp += getString("name", JSONcity) + "\n";
		name.setText(getString("name", JSONcity));

		if (city_name.equals("current")) {
			name.setText("Current Location");
		}

		jArr = jObj.getJSONArray("list");
		// Reads exactly five list entries; if the list holds fewer, getJSONObject throws on the
		// missing index and the entries already filled stay on screen.
		for (int i = 0; i < 5; i++) {
			j2Obj = jArr.getJSONObject(i);
			tempObj = getObject("temp", j2Obj);

			weatherArr = j2Obj.getJSONArray("weather");
			// Only the first weather condition of each day is shown.
			weatherObj = weatherArr.getJSONObject(0);

			tmp += getString("description", weatherObj) + "\n";
			tvDesc[i].setText(getString("description", weatherObj));
			String icon = getString("icon", weatherObj);

			set_icon(iv[i], icon);
			// Subtracting 273.15 turns Kelvin into Celsius, and Math.round gives a whole number
			// kept as a double: a max of 300.4 gives 27.25, rounds to 27 and prints as 27.0°C.
			double mx = Math.round(getFloat("max", tempObj) - 273.15);
			double mn = Math.round(getFloat("min", tempObj) - 273.15);
			tmp += mx + "°C / " + mn + "°C" + "\n";
			tvTemp[i].setText(mx + "°C / " + "\n" + mn + "°C");
			// dt is in Unix seconds, so multiplying by 1000 gives the milliseconds Date expects.
			long unixSeconds = Long.valueOf(getString("dt", j2Obj));
			Date date = new Date(unixSeconds * 1000L);
			// Prints the weekday, a line break, then day/month, in a fixed GMT+6 zone rather than
			// the device zone.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE \n dd/MM");

			sdf.setTimeZone(TimeZone.getTimeZone("GMT+6"));
			String formattedDate = sdf.format(date);
			tmp += formattedDate + "\n";
			tvTime[i].setText(formattedDate);

		}

	}

	/**
	 * Codes in the first group get the sunny image and the second group the overcast image; every
	 * other code, including unknown ones, falls through to rain.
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
		 * Runs on the UI thread before the request. pd is dismissed again in onPostExecute,
		 * or in onDestroy if the screen goes first.
		 */
		protected void onPreExecute() {
			pd = new ProgressDialog(DailyPage.this);
			pd.setMessage("loading");
			pd.show();
		}

		/**
		 * Every failure is printed and swallowed, so the result is null after an exception as well
		 * as after a non-200 status.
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
		 * Back on the UI thread, so views may be touched here. A JSON parse failure is printed and
		 * shown in a toast; views set before it keep their new values.
		 */
		protected void onPostExecute(String result) {

			pd.dismiss();
			if (result == null) {
				Toast.makeText(DailyPage.this, "Cannot Connect To The Server",
						Toast.LENGTH_SHORT).show();
			}

			else {
				try {
					addItemsOnDivision(result);
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(DailyPage.this, "Weather Data Not Found",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

}
