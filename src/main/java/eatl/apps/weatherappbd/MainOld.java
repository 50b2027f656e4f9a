/*
 * Shows a weather icon for seven places at once. onCreate binds seven image views in a fixed
 * order, then starts DivisionAsyncTask with one group URL. The task shows a progress dialog,
 * fetches the body through DIV_GET on a background thread, and on the UI thread passes it to
 * addItemsOnDivision. That method reads the response's "list" array by position and sets each
 * image from the first weather entry's icon code. A null body or a parse error gives a toast
 * instead of updating the images.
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
import android.widget.Toast;

import java.io.IOException;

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

public class MainOld extends ActionBarActivity {

	ProgressDialog pd;
	HttpClient client;
	/**
	 * Index order here must match the order of entries in the server's "list" response, since
	 * addItemsOnDivision pairs them by position.
	 */
	ImageView[] iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage);
		client=new DefaultHttpClient();

		init_views();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5cc5c4")));


		// The request names seven ids, matching the seven views filled in by init_views.
		new DivisionAsyncTask().execute("http://api.openweathermap.org/data/2.5/group?id=1185241,1205733,1185128,1185099,1336135,1336137,1185188");


	}

	private void init_views()

	{
		// Fixed at seven slots; addItemsOnDivision's loop bound assumes this size.
		iv=new ImageView[7];

		iv[0]=(ImageView)findViewById(R.id.ivDhaka);
		iv[1]=(ImageView)findViewById(R.id.ivChittagong);
		iv[2]=(ImageView)findViewById(R.id.ivRajshahi);
		iv[3]=(ImageView)findViewById(R.id.ivSylhet);
		iv[4]=(ImageView)findViewById(R.id.ivKhulna);
		iv[5]=(ImageView)findViewById(R.id.ivBarisal);
		iv[6]=(ImageView)findViewById(R.id.ivRangpur);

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

		return super.onOptionsItemSelected(item);
	}


	/************************************* GET request *****************************************/


	@SuppressWarnings("deprecation")
	public String DIV_GET(String url)throws ClientProtocolException, IOException,Exception{

		HttpGet get=new HttpGet(url);
		HttpResponse response=client.execute(get);

		String result=null;

		int code=response.getStatusLine().getStatusCode();
		// Non-200 responses return null, which the task reports as "Cannot Connect To The Server".
		if(code==HttpStatus.SC_OK)
		{
			HttpEntity entity=response.getEntity();
			result=EntityUtils.toString(entity);
		}
		return result;
	}

	/***********************************Division From Async Task **************************************************/



	private class DivisionAsyncTask extends AsyncTask<String, Void, String>

	{	 
		@Override
		protected void onPreExecute()

		{
			// The dialog is stored in the field so onPostExecute, or onDestroy if the screen
			// closes first, can dismiss it.
			pd=new ProgressDialog(MainOld.this);
			pd.setMessage("loading");
			pd.show();
		}

		@Override
		protected String doInBackground(String... urls) 

		{
			String s = null;

			try {
				// Any exception from the request is printed and leaves s null, so failures reach
				// onPostExecute as null.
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
			// Dismissed first so both the toast and the success path run without the dialog.
			pd.dismiss();
			if(s==null)
			{
				Toast.makeText(MainOld.this, "Cannot Connect To The Server",Toast.LENGTH_SHORT).show();
			}
			else

			{
				try {
					addItemsOnDivision(s);
				} 

				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainOld.this, "Weather Data Not Found",Toast.LENGTH_SHORT).show();
				}   		 
			}
		}
	}



	public void addItemsOnDivision(String s)throws JSONException {

		JSONObject jObj;
		jObj = new JSONObject(s);
		// A missing "list" key throws JSONException, which onPostExecute turns into the "Weather
		// Data Not Found" toast.
		JSONArray jArr = jObj.getJSONArray("list");

		// Reads exactly seven entries; a shorter list throws partway, after the earlier images
		// have already been set.
		for(int i=0;i<7;i++)
		{
			JSONObject obj=jArr.getJSONObject(i);
			JSONArray arr=obj.getJSONArray("weather");
			// Only the first weather entry per place decides its icon.
			JSONObject JSONWeather = arr.getJSONObject(0);

			String icon=getString("icon", JSONWeather);
			set_icon(iv[i],icon);

		}



	}


	private void set_icon(ImageView iv,String icon)
	{
		// Codes 01 and 02 give the sunny image and codes 03 and 04 give the overcast image, with
		// either d or n suffix.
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
			// Any other code falls back to the rain image.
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
		// The value is read as double and narrowed to float.
		return (float) jObj.getDouble(tagName);
	}

	private static int getInt(String tagName, JSONObject jObj) throws JSONException 
	{
		return jObj.getInt(tagName);
	}


}
