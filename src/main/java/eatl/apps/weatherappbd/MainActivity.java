package eatl.apps.weatherappbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class MainActivity extends Activity {


	/**
	 * Splash delay in milliseconds before the info page opens.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000;


	@Override

	public void onCreate(Bundle icicle) 
	{   
		super.onCreate(icicle);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable(){
			public void run() {

				/* Create an intent that will start the info page for the current location. */
				Intent mainIntent = new Intent("weatherbd.INFOPAGE");

				Bundle b=new Bundle();

				b.putString("city_name","current");
				mainIntent.putExtras(b);

				MainActivity.this.startActivity(mainIntent);

				/* Finish splash activity so user cant go back to it. */
				MainActivity.this.finish();

			}
		}, SPLASH_DISPLAY_LENGTH);
	}

}
