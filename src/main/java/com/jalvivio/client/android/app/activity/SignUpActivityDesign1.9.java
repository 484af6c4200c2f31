package com.jalvivio.client.android.app.activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignUpActivityDesign1 extends DrawerActivity implements View.OnClickListener {
	boolean isSkippable;
	private ArrayList<Store> stores = null;

	AsyncTask<?, ?, ?> currentTask;
	List<String> stateList;
	TextView cardLabel,alertLabel,favoriteStoreView2;
	InputStream inputStream;
	boolean gifAvailable, design1Enabled;
	int horizontalSpacing;
	Bundle savedState;
	Dialog dialog;

	/**
	 * An async task that loads the stores of the chosen group code.
	 */
	final class StoresTask extends AsyncTask<Void, Void, Object> {

		private String groupCode;

		private StoresTask() {
		}

		/**
		 * Loads the stores of the chosen group code.
		 */
		private Object loadStoresByGroup() {
			try {
				return AppUtil.sPxAPI.getStoresByStoreGroup(SignUpActivityDesign1.this, groupCode);
			} catch (Exception e) {
				// The exception is returned rather than thrown, so onPostExecute can tell a
				// failure from a store list with instanceof.
				return e;
			}
		}

		@Override
		protected final Object doInBackground(Void... params) {
			return loadStoresByGroup();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;

			syncCancelNextButton();
		}

		@Override
		protected final void onPostExecute(java.lang.Object result) {
			super.onPostExecute(result);

			// Check to see if there's an error.
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivityDesign1.this,
						result.toString(), true);
			} else {
				// If there's not an error, check to see if it's a list (of
				// Favorite Stores).
				if (result != null && result instanceof List<?>) {
					stores = (ArrayList<Store>) result;
					// Names compare case-insensitively, so "apple" and "Banana" sort as a, b.
					Collections.sort(stores, new Comparator<Store>() {
						public int compare(Store a, Store b) {
							return a.getName().compareToIgnoreCase(b.getName());
						}
					});
					Store temp = new Store();
					// A blank Store goes in at index 0 only after sorting, so it stays first as an
					// empty entry ahead of the alphabetical names.
					stores.add(0, temp);
				} else {
					stores = null;
				}
				setupFavoriteStoreListView();
			}

			// currentTask is cleared before the button sync so the buttons reflect that no task is
			// running.
			currentTask = null;

			syncCancelNextButton();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			// Check to see if the device is connect before the task is
			// performed.
			if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

				AppUtil.showToast(SignUpActivityDesign1.this,
						getResources().getString(R.string.not_connected), true);
				// Cancelling in onPreExecute means onCancelled runs instead of onPostExecute,
				// which still resets currentTask.
				cancel(true);
			} else {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(SignUpActivityDesign1.this);
				String preferenceKey = prefs
						.getString("server_key",
								getString(R.string.server_selection_default));

				String[] availableGroupCodes = getResources().getStringArray(
						R.array.favorite_store_group_code);

				String[] availableServerUrls = getResources().getStringArray(
						R.array.server_url);

				if (availableGroupCodes.length == 1) {

					// A lone "999" entry cancels the load. A lone entry of any other value leaves
					// groupCode null.
					if (availableGroupCodes[0].equals("999")) {
						cancel(true);
					}
				} else {
					// Server URLs and group codes are paired by index, so both arrays need at
					// least three entries here. If the saved key matches none of them, groupCode
					// stays null.
					if (preferenceKey.equals(availableServerUrls[0])) {
						groupCode = availableGroupCodes[0];
					} else if (preferenceKey.equals(availableServerUrls[1])) {
						groupCode = availableGroupCodes[1];
					} else if (preferenceKey.equals(availableServerUrls[2])) {
						groupCode = availableGroupCodes[2];
					}
				}
			}
		}
	}

	/**
	 * An async task that loads the favorite stores by state.
	 */
	private final class FavoriteStoreByStateTask extends
			AsyncTask<Void, Void, Object> {
		String state;
		List<Store> results;
		private String storeGroupCode;

		public FavoriteStoreByStateTask(String state) {
			this.state = state;
		}

		/**
		 * Loads the favorite stores by state.
		 */
		private Object loadLocations() {
			int maxLocationCode = getResources().getInteger(
					R.integer.favorite_store_max_locations);
			try {
				results = AppUtil.sPxAPI.locationsForStateProvince(
						getApplicationContext(), (long) maxLocationCode, state,
						null);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PxException e) {
				e.printStackTrace();
			}
			// IO and API failures are only printed, so the result is whatever results already
			// held, which is null if no call succeeded.
			return results;
		}

		@Override
		protected final Object doInBackground(Void... params) {
			return loadLocations();
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
			currentTask = null;

			syncCancelNextButton();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(java.lang.Object result) {
			super.onPostExecute(result);
			if (result instanceof Exception) {
				AppUtil.showToast(SignUpActivityDesign1.this,
						result.toString(), true);
			} else {
				dialog.dismiss();
				if (result != null && result instanceof List<?>) {
					stores = (ArrayList<Store>) result;
				} else if (stores != null) {
					// With no list returned, an earlier store list is emptied rather than dropped,
					// so the size check below still sees zero.
					stores.clear();
				}

				// Creates an ArrayList to hold the name of the locations.
				ArrayList<String> storeNames = new ArrayList<String>();
				favoriteStoreView2.setText("");
				if (stores != null && stores.size() > 0) {
					for (int i = 0; i < stores.size(); i++) {
						storeNames.add(stores.get(i).getName());
					}

					// Removes any duplicate store names.
					Set<String> set = new HashSet<String>();
					// The HashSet drops duplicate names but loses their order, which is why the
					// list is sorted afterwards.
					set.addAll(storeNames);
					stateList = new ArrayList<String>(set);

					// Sorts the list in ascending order.
					Collections.sort(stateList);
				} else {
					stateList = new ArrayList<String>();
				}
				// Adds a placeholder just like a hint in an edit text.
				stateList.add(0, "");

				setupFavoriteStoreListView();
			}
			currentTask = null;

			syncCancelNextButton();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

			// Check to see if the device is connect before the task is
			// performed.
			if (!AppUtil.isConnected(SignUpActivityDesign1.this)) {

				AppUtil.showToast(SignUpActivityDesign1.this,
						getResources().getString(R.string.not_connected), true);
				cancel(true);
			} else {

				// If GIF is enabled, show it.
				if (design1Enabled && gifAvailable) {
					dialog.show();
				}
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(SignUpActivityDesign1.this);
				String preferenceKey = prefs
						.getString("server_key",
								getString(R.string.server_selection_default));

				String[] availableGroupCodes = getResources().getStringArray(
						R.array.favorite_store_group_code);

				String[] availableServerUrls = getResources().getStringArray(
						R.array.server_url);

				if (availableGroupCodes.length == 1) {
					if (availableGroupCodes[0].equals("999")) {
						cancel(true);
					}
				} else {
					if (preferenceKey.equals(availableServerUrls[0])) {
						storeGroupCode = availableGroupCodes[0];
					} else if (preferenceKey.equals(availableServerUrls[1])) {
						storeGroupCode = availableGroupCodes[1];
					} else if (preferenceKey.equals(availableServerUrls[2])) {
						storeGroupCode = availableGroupCodes[2];
					}
				}
				// This flag is read only on the connected path, after the group code is chosen.
				isSkippable = getResources().getBoolean(R.bool.issort);
			}
		}
	}
}
