/*
 * Runs a settings screen with a location checkbox that turns geofencing on or off and a
 * notifications checkbox, keeping their states as strings in preferences through AppUtil. Clicks
 * write the "location_geofence" and "location_service" keys, onResume and setupUI read them back,
 * and a one-second timer watches GPS while geofencing is off. onResume asks for location
 * permission and, once permission is held, loads region definitions in GetRegions to show or hide
 * the geofence rows. The "stopPopup" flag decides whether onResume asks: onPause clears it and a
 * permission answer sets it.
 */
package com.jalvivio.client.android.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvivio.client.android.api.GeoRegions;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationSettings extends DrawerActivity {
	private CheckBox locationCheckBox,gcmCheckBox;

	private LinearLayout geofenceTextLayout,geofenceLayout;

	/**
	 * Non-null only while polling runs; startTimerTask and stopTimerTask use null to tell whether
	 * a timer exists.
	 */
	private Timer timer;

	private LocationManager locationManager;

	/**
	 * Last GPS provider state read by onCreate, onResume or the timer.
	 */
	private boolean gpsEnabled = false;

	private String gcmCheckboxMode;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;

	/**
	 * Coarse comes first, so grantResults[0] in the permission result refers to coarse location.
	 */
	String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

	/**
	 * startTimerTask calls its run once a second on the Timer's thread. With GPS off and the box
	 * unchecked, it records "location_service" as "true". Once GPS is back on with the box still
	 * unchecked and that mark present, it sets "location_geofence" to "true", which the next
	 * checkSettings or onResume reads.
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsEnabled && !locationCheckBox.isChecked()) {
				AppUtil.saveStringToPrefs(LocationSettings.this, "location_service", "true");
			} else if (gpsEnabled && !locationCheckBox.isChecked() && (AppUtil.getStringToPrefs(LocationSettings.this, "location_service") != null)
					&& AppUtil.getStringToPrefs(LocationSettings.this, "location_service").trim().equals("true")) {
				AppUtil.saveStringToPrefs(LocationSettings.this, "location_geofence", "true");
			}

		}

	};

	/**
	 * Only the exact text "false" unchecks the box; a missing key or any other value checks it.
	 */
	private void updateGeofenceCheckbox() {
		if ((AppUtil.getStringToPrefs(LocationSettings.this, "location_geofence") != null)
				&& AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
			locationCheckBox.setChecked(false);
		} else {
			locationCheckBox.setChecked(true);
		}
	}

	/**
	 * A "location_service" of "true" is set only by the timer, when GPS was off with the box
	 * unchecked. In that case the box mirrors gpsEnabled; otherwise the stored geofence choice
	 * decides.
	 */
	public void checkSettings() {

		CheckBox gpsCheckBox = (CheckBox) findViewById(R.id.location_setting_checkbox);

		if (AppUtil.getStringToPrefs(this, "location_service") != null) {
			if (AppUtil.getStringToPrefs(this, "location_service").equals("true")) {
				gpsCheckBox.setChecked(gpsEnabled);
				return;
			} else {
				updateGeofenceCheckbox();
				return;
			}

		} else {

			updateGeofenceCheckbox();
		}

	}

	@Override
	public void onBackPressed() {
		currentPosition = -1;
		super.onBackPressed();

	}

	/**
	 * Checking with GPS off shows a warning, stops geofencing at once and saves nothing. Checking
	 * with GPS on starts geofencing and saves "true". Unchecking saves "false", clears
	 * "location_service", stops geofencing and starts polling so a later GPS change is noticed.
	 */
	public void onCheckboxClicked(View v) {
		
		// Keeps the clicked view so the dialog callbacks below can uncheck it.
		locationCheckBox = (CheckBox) v;

		if (locationCheckBox.isChecked()){

			if (!gpsEnabled) {
				// A boolean resource picks the custom modal or a plain AlertDialog; both uncheck
				// the box when OK is tapped.
				if (getResources().getBoolean(R.bool.is_Signin_refresh_enabled)) {
					CustomDialogModal.newInstance(this,getResources().getString(R.string.location_settings_alert_title), getResources().getString(R.string.location_settings_alert_message), "OK",
							CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
						@Override
						public void onClick(int id, Dialog dialog, String message) {
							switch(id) {
								case R.id.okButton:
									locationCheckBox.setChecked(false);
									dialog.dismiss();
									break;
							}
						}
					});
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					// Setting Dialog Title
					builder.setTitle(R.string.location_settings_alert_title);

					// Setting Dialog Message
					builder.setMessage(R.string.location_settings_alert_message);



					// On pressing OK button
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							locationCheckBox.setChecked(false);
						}
					});


					builder.show();
				}

				// Runs before the user answers the dialog, so geofencing is off even while the box
				// still shows checked.
				startGeofence(false);

			} else {
				startGeofence(true);
			AppUtil.saveStringToPrefs(this, "location_geofence", String.valueOf(locationCheckBox.isChecked()));


			}
		} else {
			AppUtil.saveStringToPrefs(this, "location_geofence", String.valueOf(locationCheckBox.isChecked()));
			AppUtil.saveStringToPrefs(this, "location_service", null);
			startGeofence(false);
			if (timer == null) {
				startTimerTask();
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// gpsEnabled is read before setupUI so the checkSettings call there sees the current GPS
		// state.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		AppUtil.PREF = 3;
		AppUtil.saveIntegerToPrefs(getApplicationContext(),
				"location_settings", 3);
		// Restores the API instance saved by onSaveInstanceState, so GetRegions has one after the
		// activity is recreated.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
			AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
		}
		setupUI();

	}



	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag lets the next onResume ask for permission again. Stopping the timer
		// keeps it from polling while the screen is hidden.
		AppUtil.saveBoolToPrefs(getApplicationContext(),
				"stopPopup", false);
		stopTimerTask();
	}



	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Only grantResults[0], the coarse permission, is checked. When it is granted, regions
			// load and geofencing follows the GPS state.
			case MULTIPLE_PERMISSIONS: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new GetRegions().execute();
					if(gpsEnabled) {
						locationCheckBox.setChecked(true);
						startGeofence(true);
					} else{
						locationCheckBox.setChecked(false);
						startGeofence(false);
					}

				}
				// Set whether or not permission was granted, so the onResume that follows the
				// permission dialog does not ask again.
				AppUtil.saveBoolToPrefs(getApplicationContext(),
						"stopPopup", true);
				return;
			}
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Asks only when both fine and coarse are denied; if either is granted, it loads regions
		// and syncs geofencing. This block uses gpsEnabled as last read, before the refresh below.
		if (!AppUtil.getBoolToPrefs(getApplicationContext(), "stopPopup")) {
			List<String> permissionsList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(LocationSettings.this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(LocationSettings.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
				permissionsList.addAll(Arrays.asList(permissions));
			} else {
				new GetRegions().execute();
				if (gpsEnabled) {
					locationCheckBox.setChecked(true);
					startGeofence(true);
				} else {
					locationCheckBox.setChecked(false);
					startGeofence(false);
				}
			}
			if (!permissionsList.isEmpty()) {
				ActivityCompat.requestPermissions(LocationSettings.this,
						permissionsList.toArray(new String[permissionsList.size()]),
						MULTIPLE_PERMISSIONS);
			}
		}
		// Re-reads GPS so a change made outside the app shows here. With no stored geofence
		// choice, the box simply mirrors GPS.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		locationCheckBox.setChecked(gpsEnabled);

		// A stored "false" keeps polling running and any other stored value stops it; in both
		// cases checkSettings may then override the box.
		if (AppUtil.getStringToPrefs(this, "location_geofence") != null) {
			if (AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
				if (timer == null) {
					startTimerTask();
				}

				checkSettings();

			} else {

				stopTimerTask();

				locationCheckBox.setChecked(gpsEnabled);

				checkSettings();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keep the API instance across recreation
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(outState);
	}

	public void ongcmCheckboxClicked(View v) {

		gcmCheckBox = (CheckBox) v;

		// Stored as text; setupUI reads it back, and only "true" or "false" change the box.
		AppUtil.saveStringToPrefs(this, "gcm_checkbox_mode", gcmCheckBox.isChecked() ? "true" : "false");
	}

	public void setupUI() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.location_settings, null, false);

		RelativeLayout header = (RelativeLayout) v.findViewById(R.id.location_set_header);
		header.setVisibility(View.GONE);
		Intent i = getIntent();
		titleTextView.setText(i.getStringExtra("title"));
		LinearLayout bottombar = (LinearLayout) v.findViewById(R.id.bottombar);
		bottombar.setVisibility(View.GONE);
		// The view must be added before the findViewById calls below, which search the activity's
		// attached views. It goes in at position 0, ahead of any existing children.
		frameLayout.addView(v, 0);

		// GPS Service status
		locationCheckBox = (CheckBox) findViewById(R.id.location_setting_checkbox);
		geofenceTextLayout  =  (LinearLayout) findViewById(R.id.layout_geofencetext);
		geofenceLayout  =  (LinearLayout) findViewById(R.id.layout_geofence);

		// gcm noification status
		gcmCheckBox = (CheckBox) findViewById(R.id.gcm_notification_checkbox);

		if (AppUtil.getStringToPrefs(this, "gcm_checkbox_mode") != null) {
			gcmCheckboxMode = AppUtil.getStringToPrefs(this, "gcm_checkbox_mode");

			if (gcmCheckboxMode.equals("true")) {
				gcmCheckBox.setChecked(true);
			}
			if (gcmCheckboxMode.equals("false")) {
				gcmCheckBox.setChecked(false);
			}
		}

		// A stored "false" starts polling and lets checkSettings set the box, and any other stored
		// value checks it. With no key, the layout default stays.
		if (AppUtil.getStringToPrefs(this, "location_geofence") != null) {
			if (AppUtil.getStringToPrefs(this, "location_geofence").equals("false")) {
				startTimerTask();
				checkSettings();

			} else {
				stopTimerTask();
				locationCheckBox.setChecked(true);
			}
		}

	}

	public void startGeofence(boolean b) {
		// Builds a new Geofencing with the given flag on each call and starts it; no reference is
		// kept.
		final Geofencing geofencing = new Geofencing(LocationSettings.this, b);
		geofencing.startGeofence();
	}

	/**
	 * A TimerTask can be scheduled only once, so timerTask is wrapped in a fresh task for each new
	 * Timer, which lets polling restart after stopTimerTask. The first run is immediate, then one
	 * every 1000 ms.
	 */
	public void startTimerTask() {
		if ( timer!= null ) return;
		this.timer = new Timer();
		try {
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					timerTask.run();
				}
			}, 0, 1000);
		} catch (Exception e) {

		}
	}

	public void stopTimerTask()

	{
		// Nulling the field lets startTimerTask create a new Timer, since a cancelled Timer cannot
		// schedule again.
		if (this.timer != null) {
			this.timer.cancel();
			timer = null;
		}
	}

	/**
	 * Loads the region definitions in the background and shows the geofence
	 * options only when geo regions exist.
	 */
	public class GetRegions extends AsyncTask<Void, Void, Object> {
		public RegionDefinitions regionDefinitions;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... args) {
			try {
				regionDefinitions = AppUtil.sPxAPI.getRegionDefinitions(LocationSettings.this);

			} catch (IOException e) {
				// regions stay unset
			} catch (PxException e) {
				// regions stay unset
			} catch (PxInvalidTokenException e) {
				// regions stay unset
			}
			// Stays null when any of the three exceptions is caught.
			return regionDefinitions;
		}

		@Override
		protected void onPostExecute(Object regionDefinitions) {
			super.onPostExecute(regionDefinitions);
			// A null result leaves both geofence rows with the visibility they already had.
			if (regionDefinitions != null) {
				RegionDefinitions regions= (RegionDefinitions) regionDefinitions;
				List<GeoRegions> geoRegions=regions.getGeoRegions();
				if(geoRegions != null && geoRegions.size()>0){
					geofenceTextLayout.setVisibility(View.VISIBLE);
					geofenceLayout.setVisibility(View.VISIBLE);
				} else{
					geofenceTextLayout.setVisibility(View.GONE);
					geofenceLayout.setVisibility(View.GONE);
				}

			}

		}
	}
}
