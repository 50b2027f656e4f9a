/*
 * Lists seven cities as tappable text views. Each tap calls go_next, which starts the info screen
 * with that city's lowercase name as the "city_name" extra. The info screen builds its query from
 * that name. The action-bar menu handles the same two items as the other screens: the
 * current-location info page and this list.
 */
package eatl.apps.weatherappbd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Location extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Each view maps to exactly one city string in onClick; a view added here also needs a
	 * listener and a case there.
	 */
	TextView Dhaka,Chittagong,Rajshahi,Khulna,Sylhet,Barisal,Rangpur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationpage);
		Dhaka=(TextView)findViewById(R.id.tvbDhaka);
		Chittagong=(TextView)findViewById(R.id.tvbChittagong);
		Rajshahi=(TextView)findViewById(R.id.tvbRajshashi);
		Khulna=(TextView)findViewById(R.id.tvbKhulna);
		Sylhet=(TextView)findViewById(R.id.tvbSylhet);
		Barisal=(TextView)findViewById(R.id.tvbBarisal);
		Rangpur=(TextView)findViewById(R.id.tvbRangpur);

		Dhaka.setOnClickListener(this);
		Chittagong.setOnClickListener(this);
		Rajshahi.setOnClickListener(this);
		Khulna.setOnClickListener(this);
		Sylhet.setOnClickListener(this);
		Barisal.setOnClickListener(this);
		Rangpur.setOnClickListener(this);
		
		
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5cc5c4")));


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
	
	
	
	@Override
	public void onClick(View v) {
		// The strings sent here are used verbatim in the info screen's query URL, so their
		// spelling decides what the server matches.
		switch(v.getId()){

		case R.id.tvbDhaka:
			go_next("weatherbd.INFOPAGE","dhaka");
			break;

		case R.id.tvbChittagong:
			go_next("weatherbd.INFOPAGE","chittagong");
			break;

		case R.id.tvbRajshashi:
			go_next("weatherbd.INFOPAGE","rajshahi");
			break;
			
		case R.id.tvbRangpur:
			go_next("weatherbd.INFOPAGE","rangpur");
			break;
			
		case R.id.tvbKhulna:
			go_next("weatherbd.INFOPAGE","khulna");
			break;
			
		case R.id.tvbSylhet:
			go_next("weatherbd.INFOPAGE","sylhet");
			break;
			
		case R.id.tvbBarisal:
			go_next("weatherbd.INFOPAGE","barisal");
			break;

		}


	}

	/**
	 * Wraps the city in a fresh Bundle under "city_name", the key the info screen reads; the
	 * action string picks the target screen.
	 */
	public void go_next(String action,String city_name)
	{
		Intent intent=new Intent(action);
		Bundle b=new Bundle();
		b.putString("city_name", city_name);
		intent.putExtras(b);
		startActivity(intent);

	}

}
