/*
 * Shows the current weather for one place. onCreate reads the "city_name" extra. When it is
 * "current" it asks GPSTracker for coordinates; otherwise it builds a city query. Either way it
 * starts DivisionAsyncTask with the URL. The task shows a progress dialog, fetches the body off
 * the UI thread through DIV_GET and the shared HttpClient, then on the UI thread passes it to
 * addItemsOnDivision, which parses the JSON and fills the views. A null body or a JSON error ends
 * in a toast instead. Taps on the daily and hourly panels forward city_name, lat and lon to other
 * screens.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class InfoPage extends ActionBarActivity implements View.OnClickListener  {

	/**
	 * Reassigned by each DivisionAsyncTask run; the last dialog created is the one onDestroy
	 * dismisses.
	 */
	ProgressDialog pd;
	HttpClient client;
	TextView tvTemperature,tvCondition,tvCity,tvHumidity,tvWind,tvOvercast,tvTime;
	TextView bDaily,bHourly;
	String city_name;
	RelativeLayout rlDaily,rlHourly;
	ImageView iv;
	TextView message;
	/**
	 * Stay at 0.0 unless the GPS branch of onCreate sets them, so a named city forwards 0.0/0.0 to
	 * the daily and hourly screens.
	 */
	double lat=0.0,lon=0.0;
	String URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.infopage);
		// One client is created per screen and reused by every DIV_GET call made from it.
		client=new DefaultHttpClient();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5cc5c4")));

		message=(TextView)findViewById(R.id.tvMessage);
		tvCity=(TextView)findViewById(R.id.tvCity);
		tvCondition=(TextView)findViewById(R.id.tvCondition);
		tvTemperature=(TextView)findViewById(R.id.tvTemperature);
		tvWind=(TextView)findViewById(R.id.tvWind);
		tvHumidity=(TextView)findViewById(R.id.tvHumidity);
		tvOvercast=(TextView)findViewById(R.id.tvOvercast);
		tvTime=(TextView)findViewById(R.id.tvTime);

		bDaily=(TextView)findViewById(R.id.itvDaily);
		bHourly=(TextView)findViewById(R.id.itvHourly);
		rlDaily=(RelativeLayout)findViewById(R.id.rlDaily);
		rlHourly=(RelativeLayout)findViewById(R.id.rlHourly);

		iv=(ImageView)findViewById(R.id.ivInfo);

		
		rlDaily.setOnClickListener(this);
		rlHourly.setOnClickListener(this);

		// A missing extras bundle or "city_name" key makes the next line throw, so every launcher
		// of this screen must supply it.
		Bundle b=getIntent().getExtras();
		city_name = b.getString("city_name");

		if(city_name.equals("current"))
		{
			GPSTracker gps = new GPSTracker(InfoPage.this);

			// check if GPS enabled		
			if(gps.canGetLocation()){

				lat = gps.getLatitude();
				lon = gps.getLongitude();
				URL="http://api.openweathermap.org/data/2.5/weather?lat="+lat+"&lon="+lon;
				// If no location is available, no request is started and the views keep their
				// layout defaults.
				new DivisionAsyncTask().execute(URL);
			}else{
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps.showSettingsAlert();
			}

		}
		else
		{
			// The city name is appended as typed, followed by ",bd"; for example "dhaka" gives
			// q=dhaka,bd.
			URL="http://api.openweathermap.org/data/2.5/weather?q="+city_name+",bd";	
			new DivisionAsyncTask().execute(URL);
		}


	}

	@Override
	protected void onDestroy() {
		// A request may outlive this screen; its dialog must not outlive the window.
		if(pd!=null) pd.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_current:
			Intent intent0=new Intent("weatherbd.INFOPAGE");
			Bundle b0=new Bundle();
			b0.putString("city_name", "current");
			intent0.putExtras(b0);
			startActivity(intent0);
			break;

		case R.id.action_location:
			Intent intent1=new Intent("weatherbd.LOCATION");		
			startActivity(intent1);
			break;


		}

		// The two handled items start their screen and then still fall through to the superclass
		// result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Both panels send the same three extras and differ only in the action string.
		switch(v.getId())
		{
		case R.id.rlDaily:
			Intent intent1=new Intent("weatherbd.DAILYPAGE");
			Bundle b1=new Bundle();
			b1.putString("city_name", city_name);
			b1.putDouble("lat", lat);
			b1.putDouble("lon", lon);

			intent1.putExtras(b1);
			startActivity(intent1);
			break;

		case R.id.rlHourly:
			Intent intent2=new Intent("weatherbd.HOURLYPAGE");
			Bundle b2=new Bundle();
			b2.putString("city_name", city_name);
			b2.putDouble("lat", lat);
			b2.putDouble("lon", lon);
			
			intent2.putExtras(b2);
			startActivity(intent2);
			break;

		}

	}



	/************************************* GET request *****************************************/


	@SuppressWarnings("deprecation")
	public String DIV_GET(String url)throws ClientProtocolException, IOException,Exception{

		HttpGet get=new HttpGet(url);
		HttpResponse response=client.execute(get);

		String result=null;

		// Any status other than 200 leaves result null, which onPostExecute reports the same way
		// as a failed connection.
		int code=response.getStatusLine().getStatusCode();
		if(code==HttpStatus.SC_OK)
		{
			HttpEntity entity=response.getEntity();
			result=EntityUtils.toString(entity);
		}
		return result;
	}

	/************************************* Division ****************************************/



	private class DivisionAsyncTask extends AsyncTask<String, Void, String>

	{	 
		@Override
		protected void onPreExecute()

		{
			// A new dialog is created for each run and stored in the shared field that
			// onPostExecute dismisses, or onDestroy if the screen goes first.
			pd=new ProgressDialog(InfoPage.this);
			pd.setMessage("loading");
			pd.show();
		}

		@Override
		protected String doInBackground(String... urls) 

		{
			// Stays null when DIV_GET throws or returns null, so every failure reaches
			// onPostExecute as null.
			String s = null;

			try {
				s = DIV_GET(urls[0]);
			}

			catch (ClientProtocolException e) {
				e.printStackTrace();
			}

			catch (IOException e) {
				e.printStackTrace();
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (Exception e) {

				e.printStackTrace();
			}

			return s;
		}

		@Override
		protected void onPostExecute(String s) 

		{
			// Dismissed before the null check so the dialog closes on both the success and the
			// failure path.
			pd.dismiss();
			if(s==null)
			{
				Toast.makeText(InfoPage.this, "Cannot Connect To The Server",Toast.LENGTH_SHORT).show();
			}
			else

			{
				try {
					addItemsOnDivision(s);
				} 

				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(InfoPage.this, "Weather Data Not Found",Toast.LENGTH_SHORT).show();
				}   		 
			}
		}
	}



	/**
	 * Throws JSONException on any missing key or wrong type; onPostExecute turns that into the
	 * "Weather Data Not Found" toast.
	 */
	public void addItemsOnDivision(String s)throws JSONException {

		String city,weather,temp,atm_humidity,atm_speed,time;

		JSONObject jObj;
		jObj = new JSONObject(s);

		city=getString("name", jObj);


		// The GPS case shows a fixed label rather than the name the server returns for the
		// coordinates.
		if(city_name.equals("current"))
		{
			tvCity.setText("Current Location");
			bDaily.setText("Daily Weather");
			bHourly.setText("Hourly Weather");
		}
		else
		{
			tvCity.setText(city);
			bDaily.setText("Daily Weather Of "+city);
			bHourly.setText("Hourly Weather of "+city);
		}
		
		JSONArray jArr = jObj.getJSONArray("weather");
		// Only the first entry of "weather" is used; an empty array throws and ends in the
		// not-found toast.
		JSONObject JSONWeather = jArr.getJSONObject(0);

		weather=getString("description", JSONWeather);
		tvCondition.setText(weather);

		String icon=getString("icon", JSONWeather);
		set_icon(iv,icon);



		JSONObject mainObj=getObject("main", jObj);

		atm_humidity=String.valueOf(getInt("humidity", mainObj));
		tvHumidity.setText(" Humidity : "+atm_humidity+"%");

		Float max=getFloat("temp_max", mainObj);
		Float min=getFloat("temp_min", mainObj);

		// temperatures arrive in Kelvin
		temp=String.valueOf(Math.round(getFloat("temp", mainObj)-273.15))+"\u00B0"+"C";
		tvTemperature.setText(temp);

		// max 303.15 and min 298.15 give 30 and 25 after subtracting 273.15 and rounding, so the
		// line reads " Overcast : 30°C/25°C".
		String over=" Overcast : "+String.valueOf(Math.round(max-273.15))+"\u00B0C/"+String.valueOf(Math.round(min-273.15))+"\u00B0C";
		tvOvercast.setText(over);


		JSONObject wObj=getObject("wind", jObj);
		// Shown as the float's string form with no rounding, e.g. 3.6 becomes " Wind : 3.6 m/s".
		atm_speed=String.valueOf(getFloat("speed", wObj));
		tvWind.setText(" Wind : "+atm_speed+" m/s");

		time=getString("dt", jObj);


		// "dt" is read as a string and parsed as epoch seconds; it is multiplied by 1000 because
		// Date takes milliseconds.
		long unixSeconds=Long.valueOf(time);
		Date date = new Date(unixSeconds*1000L); 
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMMM dd"); 
		// The zone is fixed at GMT+6 whatever the device zone is. For example, dt 0 formats as
		// "Thursday January 01" in an English locale.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+6")); 
		String formattedDate = sdf.format(date);
		tvTime.setText(formattedDate);


	}

	private void set_icon(ImageView iv,String icon)
	{
		// Icon codes 01 and 02 map to sunny and 03 and 04 map to overcast, for both d and n
		// suffixes.
		if(icon.equals("01d")||icon.equals("01n")||icon.equals("02d")||icon.equals("02n"))
		{
			iv.setImageResource(R.drawable.sunny);
		}

		else if(icon.equals("03d")||icon.equals("03n")||icon.equals("04d")||icon.equals("04n"))
		{
			iv.setImageResource(R.drawable.overcast);

		}

		else 
		{
			// Every other code, including unexpected ones, shows the rain image.
			iv.setImageResource(R.drawable.rain);
		}
	}

	/******************************************** JSON Function ************************************************************/

	private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException 
	{
		return jObj.getJSONObject(tagName);
	}

	private static String getString(String tagName, JSONObject jObj) throws JSONException 
	{
		return jObj.getString(tagName);
	}
	private static float  getFloat(String tagName, JSONObject jObj) throws JSONException 
	{
		// JSON numbers come in as double and are narrowed to float, so callers see float
		// precision.
		return (float) jObj.getDouble(tagName);
	}

	private static int getInt(String tagName, JSONObject jObj) throws JSONException 
	{
		return jObj.getInt(tagName);
	}

}
