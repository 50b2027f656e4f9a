/*
 * All work happens once, in the constructor: the loop fills the fields and the getters only read
 * them, so a later location needs a new instance. showSettingsAlert does not depend on the lookup
 * and only uses the stored context.
 */
package eatl.apps.weatherappbd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Takes one fix from the phone's location providers for InfoPage: the GPS provider first, then
 * the network provider. Only an enabled provider is asked for its last known location.
 */
public class GPSTracker {

	Context context;
	/**
	 * This is set by the first enabled provider even when that provider has no location, so it can
	 * be true while the coordinates stay 0.0.
	 */
	boolean canGetLocation = false;
	double latitude = 0.0, longitude = 0.0;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			// When both providers are off, the loop never sets canGetLocation, so it stays false.
			if (!locationManager.isProviderEnabled(provider)) {
				continue;
			}
			canGetLocation = true;
			android.location.Location location = locationManager.getLastKnownLocation(provider);
			// Null means the provider has no cached location. GPS on with none falls through to
			// the network provider, and if that has none either, 0.0, 0.0 is kept.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Stopping here keeps a GPS location from being replaced by the network one.
				break;
			}
		}
	}

	/**
	 * True when the GPS or the network provider is on.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Tells the user that location is off, with a button that opens the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Location is off");
		builder.setMessage("GPS and network location are not enabled. Open the location settings?");
		builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
