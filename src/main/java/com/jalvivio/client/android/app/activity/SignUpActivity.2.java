package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalvivio.client.android.api.AccountFields;
import com.jalvivio.client.android.api.ExternalAccount;
import com.jalvivio.client.android.api.Perk;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivity extends DrawerActivity 
		implements View.OnClickListener {

	Bundle savedState;
	TextView answerLabelH;
	TextView answerLabelI;
	TextView answerLabelJ;
	// field names shown on the first / second sign-up page
	String firstPageFields;
	WebView webView;
	private RelativeLayout finalPageLayout;
	private RelativeLayout existingCardParentLayout;
	private LinearLayout contentLayout;
	TextView nextButton;
	private TextView nextButton2;
	private LinearLayout optionsLayout;
	private TextView pageTitle;
	private AsyncTask<?, ?, ?> storesTask;
	ListView perksListView;
	GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	Location currentLocation;
	private TextView backButton;
	String hiddenFieldsPrimary;
	String hiddenFieldsSecondary;
	private Typeface inputTypeface;
	boolean firstPageActive;
	boolean isFirstRun;
	Spinner firstSpinner;
	Spinner secondSpinner;
	Spinner thirdSpinner;
	Spinner fourthSpinner;
	Spinner fifthSpinner;
	ImageView imageView;
	TextView nextButtonAlt;
	InputStream inputStream;
	private List<Store> stores = null;
	private List<PerksItem> perksItems = new ArrayList<PerksItem>();
	int currentPage = 0;
	private boolean formComplete = false;
	private boolean hasPassword = false;
	private boolean isAlternateFlow = false;
	boolean webViewLoaded = false;
	List<String> missingFields = new ArrayList<String>();
	/**
	 * Stays -1 until showPage runs for the first time.
	 */
	private int currentPage2 = -1;

	Map<String,String> fieldErrors = new HashMap<String, String>();
	boolean hasFieldErrors = false;
	boolean hasDuplicateError = false;
	String secondPageFields = "";

	private boolean isReverseEnrolling = false;

	/**
	 * Builds the account fields sent on sign-up: customer number, checked perks,
	 * favorite store and the linked external account, if any.
	 */
	static AccountFields buildAccountFields( SignUpActivity activity ) {
		AccountFields fields = new AccountFields();
		ArrayList<ExternalAccount> externalAccounts = new ArrayList<ExternalAccount>();
		ExternalAccount account = new ExternalAccount();
		fields.setCustomerNumber(AppUtil.getEditTextValue(activity, R.id.customerNumber));

		// Collect the perks the user checked
		int count = activity.perksListView.getCount();
		SparseBooleanArray checkedPositions = activity.perksListView.getCheckedItemPositions();
		List<Perk> perks = new ArrayList<Perk>();
		for( int i = 0; i < count; i++ ) {
			if( checkedPositions.get(i) ) {
				Perk perk = new Perk();
				// Perk codes must be numeric text; Long.parseLong throws NumberFormatException
				// otherwise. List position i must match perksItems index i.
				perk.setCode(Long.parseLong(activity.perksItems.get(i).getCode().trim()));
				perk.setLabel(activity.perksItems.get(i).getLabel().trim());
				perks.add(perk);
			}
		}
		fields.setPerks(perks);

		// Match the selected store name against the loaded stores
		fields.setFavoriteStore(null);
		Spinner storeSpinner = (Spinner) activity.findViewById(R.id.favoriteStore);
		if( storeSpinner != null ) {
			TextView selectedView = (TextView) storeSpinner.getSelectedView();
			if( selectedView != null ) {
				String storeName = selectedView.getText().toString();
				if( !TextUtils.isEmpty(storeName) ) {
					for( Store store : activity.stores ) {
						String name = store.getName();
						if( name != null && name.equalsIgnoreCase(storeName) ) {
							fields.setFavoriteStore(store.getCode());
							break;
						}
					}
				}
			}
		}

		if( AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID") != null ) {
			account.setAccessToken(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_AccessToken"));
			account.setAccountCode(AppUtil.getStringToPrefs(activity.getApplicationContext(), "user_ID"));
			account.setIntegration(activity.getResources().getString(R.string.external_identifier));
			externalAccounts.add(account);
		}
		// Always set, even when empty: an external account is added only when a "user_ID"
		// preference exists.
		fields.setExternalAccounts(externalAccounts);
		return fields;
	}

	static List getUniqueFields( SignUpActivity activity ) {
		return AppUtil.uniqueFields(activity, R.string.unique_fields, activity.getDatePickerHelpers(),
				activity.getCheckBoxHelpers(), getSpinnerFieldNames(), getCustomFieldNames(), false);
	}

	static void setUpWebView( final SignUpActivity activity ) {
		activity.webView = new WebView(activity.getApplicationContext());
		activity.webView.getSettings().setJavaScriptEnabled(true);
		activity.webView.getSettings().setDomStorageEnabled(true);
		// Reset before any page loads; onPageFinished sets it back to true.
		activity.webViewLoaded = false;
		activity.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished( WebView view, String url ) {
				super.onPageFinished(view, url);
				activity.webViewLoaded = true;
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void showPage( int page ) {
		int contentVisibility = View.VISIBLE;
		int existingCardVisibility = View.GONE;
		int finalPageVisibility;
		int nextButtonVisibility;

		// Cleared first so that only the branch for the shown page sets them again.
		firstPageActive = false;
		isFirstRun = false;

		if( page == 1 ) {
			currentPage = 1;

			// Display required fields
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_required_fields_firstpage, true );
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_optional_fields_firstpage, false );

			// If there has been errors from the server on the fields when the user provided answers
			if( hasFieldErrors ) {
				showFieldErrors();
			}

			// hide fields
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_required_fields_secondpage, false );
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_optional_fields_secondpage, false );


			nextButton.setText(getString(R.string.next_button) );

			firstPageActive = true;
			currentPage2=1;
			// alternate flow with a password and reverse enrolling: keep "Next" and hide the hint label
			if( isAlternateFlow && !formComplete && hasPassword && isReverseEnrolling ) {

				nextButton.setText(getString(R.string.next_button));
				nextButtonAlt.setText(getString(R.string.next_button));

				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					answerLabelI.setVisibility(View.GONE);
				}
				else
				{
					answerLabelH.setVisibility(View.GONE);
				}
			}

			// With exactly one missing field left, the first page already offers registering.
			if( missingFields.size() == 1 ) {
				nextButton.setText(getString(R.string.register_button));
				nextButtonAlt.setText(getString(R.string.register_button));
				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					answerLabelI.setVisibility(View.VISIBLE);
				}
				else
				{
					answerLabelH.setVisibility(View.VISIBLE);
				}
			}
			finalPageVisibility = View.GONE;
			nextButtonVisibility = View.VISIBLE;
		}

		else if( page == 2 ) {
			currentPage = 2;

			nextButton.setText(getString(R.string.next_button) );
			nextButtonAlt.setText(getString(R.string.next_button));

			// Display required fields
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_required_fields_secondpage, true );
			AppUtil.signUpDisplayFields(SignUpActivity.this, R.string.signup_optional_fields_secondpage, false );


			// If there has been errors from the server on the fields when the user provided answers
			if( hasDuplicateError ) {
				showFieldErrors();
			}

			// hide fields
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_required_fields_firstpage, false );
			AppUtil.hideFieldsInSignUp(SignUpActivity.this, R.string.signup_optional_fields_firstpage, false );

			isFirstRun=true;
			currentPage2=2;
			if( isAlternateFlow && !formComplete && hasPassword && isReverseEnrolling ) {


				nextButton.setText(getString(R.string.register_button));
				nextButtonAlt.setText(getString(R.string.register_button));

				if(AppUtil.getBoolToPrefs(getApplicationContext(),"scroll"))
				{
					answerLabelI.setVisibility(View.VISIBLE);
				}
				else
				{
					answerLabelH.setVisibility(View.VISIBLE);
				}
			}
			finalPageVisibility = View.GONE;
			nextButtonVisibility = View.VISIBLE;
		}

		else if( page == 3 ) {
			currentPage = 3;
			nextButton.setVisibility(View.GONE);
			nextButtonAlt.setVisibility(View.GONE);
			answerLabelH.setVisibility(View.GONE);
			answerLabelI.setVisibility(View.GONE);

			currentPage2=3;

			// alternate flow: disable the back button and offer registering
			if( isAlternateFlow ) {
				backButton.setEnabled( false );
				backButton.setClickable(false );
				backButton.setBackgroundResource( R.drawable.button_low_contrast_color_bg );
				nextButton2.setBackgroundResource( R.drawable.button_primary_color_bg );
				nextButton2.setText(getString(R.string.register_button));

				answerLabelJ.setVisibility(View.VISIBLE);
				// Without a password, registering stays disabled on this page.
				if( !hasPassword ) {
					nextButton2.setBackgroundResource( R.drawable.button_low_contrast_color_bg );
					nextButton2.setEnabled( false );
				}
			}
			finalPageVisibility = View.GONE;
			contentVisibility = View.GONE;
			nextButtonVisibility = View.GONE;
			existingCardVisibility = View.VISIBLE;
		}

		else if( page == 4 ) {
			currentPage = 4;
			nextButtonAlt.setVisibility(View.GONE);
			pageTitle.setText(getString(R.string.page_title_4));

			currentPage2=4;
			finalPageVisibility = View.VISIBLE;
			contentVisibility = View.GONE;
			nextButtonVisibility = View.GONE;
		}

		else {
			// Any other page number shows the content, final and existing-card layouts together.
			finalPageVisibility = View.VISIBLE;
			nextButtonVisibility = View.VISIBLE;
			existingCardVisibility = View.VISIBLE;
		}

		// Visibilities are applied after the branch so each page sets all layouts in one place.
		contentLayout.setVisibility(contentVisibility);
		existingCardParentLayout.setVisibility(existingCardVisibility);
		finalPageLayout.setVisibility(finalPageVisibility);

		nextButton.setVisibility(nextButtonVisibility);

	}

	/**
	 * Starts loading stores: near the last known location when it is usable,
	 * otherwise without a location.
	 */
	static void requestStores( final SignUpActivity activity ) {
		AllStoresTask task;
		if( activity.googleApiClient.isConnected() ) {
			// A result of 0 is PackageManager.PERMISSION_GRANTED; both fine and coarse location
			// must be granted to use a location.
			if( ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0
					&& ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0 ) {
				// This listener only refreshes currentLocation for later use; the store request
				// below uses the last known location at this moment.
				LocationServices.FusedLocationApi.requestLocationUpdates(activity.googleApiClient, activity.locationRequest,
						new LocationListener() {
							@Override
							public void onLocationChanged( Location location ) {
								activity.currentLocation = location;
							}
						});
				try {
					activity.currentLocation = LocationServices.FusedLocationApi.getLastLocation(activity.googleApiClient);
					// Any latitude or longitude at or below 0.1, including every negative value,
					// counts as unusable and falls back to loading all stores.
					if( activity.currentLocation != null && !(activity.currentLocation.getLatitude() <= 0.1)
							&& !(activity.currentLocation.getLongitude() <= 0.1) ) {
						activity.storesTask = activity.new NearbyStoresTask(activity.currentLocation).execute(new Location[0]);
						return;
					}
					activity.storesTask = activity.new AllStoresTask().execute(new Void[0]);
					return;
				} catch( SecurityException e ) {
					e.printStackTrace();
					return;
				}
			}
			task = activity.new AllStoresTask();
		} else {
			task = activity.new AllStoresTask();
		}
		activity.storesTask = task.execute(new Void[0]);
	}

	/**
	 * Hides the error label of the given input and restores its normal look.
	 */
	static void clearFieldError( SignUpActivity activity, View view ) {
		int viewId = view.getId();
		String entryName = activity.getResources().getResourceEntryName(viewId);
		if( !TextUtils.isEmpty(entryName) ) {
			// Each input's error label is named "tv_" plus the input's entry name, e.g. "email"
			// has "tv_email"; getIdentifier returns 0 when there is none, and then nothing is
			// reset.
			int labelId = activity.getResources().getIdentifier("tv_" + entryName, "id", activity.getPackageName());
			if( labelId > 0 ) {
				((TextView) activity.findViewById(labelId)).setVisibility(View.GONE);
				activity.fieldErrors.remove(entryName);
				if( view instanceof EditText ) {
					EditText editText = (EditText) view;
					editText.setTextColor(activity.getResources().getColor(R.color.text_select_color));
					editText.setTypeface(activity.inputTypeface);
				}
				view.setBackgroundResource(R.drawable.input_field_bg);
				// padding in dp converted to pixels
				int padding = (int) ((view instanceof Spinner ? 3 : 10) * activity.getResources().getDisplayMetrics().density
						+ 0.5F);
				view.setPadding(padding, padding, padding, padding);
			}
		}
	}

	/**
	 * Stores the server's field errors and goes to the page holding the first faulty field.
	 */
	static void applyFieldErrors( SignUpActivity activity, Map<String, List<String>> errors ) {
		boolean hasSecondPageError = false;
		for( Map.Entry<String, List<String>> entry : errors.entrySet() ) {
			// Keys are split on "/" and the second segment is the field name, so "a/email" gives
			// "email"; a key without "/" throws ArrayIndexOutOfBoundsException.
			String field = entry.getKey().split("/")[1];
			// Each put overwrites the previous one, so with several errors for one field the last
			// error in the list is kept.
			for( String error : entry.getValue() ) {
				if( field.equalsIgnoreCase("username") ) {
					if( error.equalsIgnoreCase("username_exists") )
						activity.fieldErrors.put(field, "username_exists");
					else
						activity.fieldErrors.put(field, "user_name_too_short");
				}
				else if( field.equalsIgnoreCase("password") ) {
					activity.fieldErrors.put(field, "password_too_short");
				}
				else {
					activity.fieldErrors.put(field, error);
				}
			}
			// contains() is a substring test on the comma-separated field list, not an exact match
			// on a list entry.
			if( activity.firstPageFields.contains(field) ) {
				activity.hasFieldErrors = true;
			}
			// Password errors never send the user back to the second page; other second-page
			// errors set hasDuplicateError, which makes showPage(2) show them.
			if( activity.secondPageFields.contains(field) && !field.equalsIgnoreCase("password") ) {
				activity.hasDuplicateError = true;
				hasSecondPageError = true;
			}
		}
		// First-page errors take precedence, so the user lands on the earliest page with a faulty
		// field.
		if( activity.hasFieldErrors ) {
			activity.showPageWithErrors("1");
		}
		else if( hasSecondPageError ) {
			activity.showPageWithErrors("2");
		}
		else {
			activity.showFieldErrors();
		}
	}

	/**
	 * Updates page indicator bubble to show which page the user is on.
	 * @param currentPage Page number that is currently being shown.
	 */
	private void updatePageIndicator( String currentPage ) {
		int pageIndex = Integer.parseInt( currentPage );
		int totalChildCount = optionsLayout.getChildCount();

		for( int i = 0; i < totalChildCount; i++ ) {
			TextView bubble = (TextView) optionsLayout.getChildAt( i );
			// Page "0" highlights the first bubble; a non-numeric page throws
			// NumberFormatException.
			if( pageIndex == i )
				bubble.setBackgroundResource( R.drawable.circle_bg_with_secondary_color );
			else
				bubble.setBackgroundResource( R.drawable.circle_bg_with_low_contrast_color );
		}
	}

	/**
	 * Checks if a "favoriteStore" option is displayed on the screen but not selected by the user
	 * @param errors
	 */
	private void addMissingFavoriteStore( List<String> errors ) {
		String hiddenFields = hiddenFieldsPrimary + ","	+ hiddenFieldsSecondary;
		if( hiddenFields != null && hiddenFields.trim().length() > 0 ) {
			String[] splittedHiddenFields = hiddenFields.split(",");
			List<String> modifiedHiddenFields = new ArrayList<String>();

			// Just make a new array list trimming white spaces.
			for (String value : splittedHiddenFields)
				modifiedHiddenFields.add(value.trim());

			View favstoreOptionView = (View) findViewById( R.id.favoriteStore );
			if( favstoreOptionView != null ) {
				// A hidden favorite-store spinner is never reported as missing.
				if( favstoreOptionView.getVisibility() != View.VISIBLE )
					return;
				if( favstoreOptionView instanceof Spinner ) {
					int position = ((Spinner) favstoreOptionView).getSelectedItemPosition();
					// Position 0 counts as unselected, the same as -1, where nothing is selected
					// at all.
					if( (position == -1 || position == 0) && modifiedHiddenFields.contains("favoriteStore") )
						errors.add(getString(R.string.favorite_store));
				}
			}
		}
	}

	/**
	 * Order matters: index i holds question i + 1, and the "customN" names elsewhere map to index
	 * N - 1.
	 */
	public static final int[] CUSTOM_QUESTION_IDS = {R.id.Custom_Question_1, R.id.Custom_Question_2, R.id.Custom_Question_3,
		R.id.Custom_Question_4, R.id.Custom_Question_5, R.id.Custom_Question_6 };

	private static String truncate( String text ) {
		if( text != null ) {
			int length = text.length();
			// Text under 150 characters is returned as is. Longer text is cut to 150 plus "...",
			// so 200 characters give 153. Exactly 150 characters keeps all the text and still gets
			// "...".
			if( length < 150 )
				return text;
			return text.substring(0,150) + "...";
		}
		return text;
	}

	/**
	 * Enables the "Next" buttons only when every field listed in the given string resource has a value.
	 */
	static void updateNextButtonState( SignUpActivity activity, int fieldsResId ) {
		String fieldList = activity.getString(fieldsResId);
		// An empty or blank field list falls through and enables the buttons.
		if( !TextUtils.isEmpty(fieldList) && fieldList.trim().length() > 0 ) {
			String[] fieldNames = fieldList.split(",");
			for( int i = 0; i < fieldNames.length; i++ ) {
				// With birth month enabled, the "dateOfBirth" entry is checked against the
				// "birthmonth" view.
				if( fieldNames[i].equals("dateOfBirth") && activity.getResources().getBoolean(R.bool.is_birthmonth_enabled) ) {
					fieldNames[i] = fieldNames[i].replaceAll("dateOfBirth", "birthmonth");
				}
			}
			int answeredCount = 0;
			for( String value : fieldNames ) {
				String fieldName = value.trim();
				int viewId = activity.getResources().getIdentifier(fieldName, "id", activity.getPackageName());
				// Every listed field must resolve to a view with a value. A name without a view id
				// counts only when it is a "customN" question, and a missing view is never
				// counted.
				if( viewId != 0 ) {
					View view = activity.findViewById(viewId);
					if( view == null )
						continue;
					if( view instanceof EditText ) {
						if( TextUtils.isEmpty(((EditText) view).getText().toString().trim()) )
							continue;
					}
					else if( view instanceof Spinner ) {
						if( ((Spinner) view).getSelectedItemPosition() <= 0 )
							continue;
					}
					else if( view instanceof CheckBox ) {
						if( !((CheckBox) view).isChecked() )
							continue;
					}
					else if( !(view instanceof RewardsListView) || activity.perksListView.getCheckedItemPositions().size() <= 0 ) {
						continue;
					}
				}
				else {
					if( !fieldName.contains("custom") )
						continue;
					// custom question number is the last character of the field name
					int index = Integer.parseInt(String.valueOf(fieldName.charAt(fieldName.length() - 1))) - 1;
					if( index < 0 )
						continue;
					View view = activity.findViewById(CUSTOM_QUESTION_IDS[index]);
					if( view instanceof EditText ) {
						// Unlike the EditText check above, this text is not trimmed, so whitespace
						// alone counts as an answer.
						if( TextUtils.isEmpty(((EditText) view).getText().toString()) )
							continue;
					}
					else if( !(view instanceof Spinner) || ((Spinner) view).getSelectedItemPosition() <= 0 ) {
						continue;
					}
				}
				answeredCount++;
			}
			// Comparing against the total keeps the buttons disabled while any field is
			// unanswered.
			if( answeredCount != fieldNames.length ) {
				activity.nextButton.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
				activity.nextButtonAlt.setBackgroundResource(R.drawable.button_low_contrast_color_bg);
				activity.nextButton.setClickable(false);
				activity.nextButtonAlt.setClickable(false);
				return;
			}
		}
		activity.nextButton.setBackgroundResource(R.drawable.button_primary_color_bg);
		activity.nextButtonAlt.setBackgroundResource(R.drawable.button_primary_color_bg);
		activity.nextButton.setClickable(true);
		activity.nextButtonAlt.setClickable(true);
	}

	private void addMissingCustomQuestions( List<String> errors ) {
		String hiddenFields = hiddenFieldsPrimary + ","	+ hiddenFieldsSecondary;

		if( hiddenFields != null && hiddenFields.trim().length() > 0 ) {
			String[] splittedHiddenFields = hiddenFields.split(",");
			List<String> modifiedHiddenFields = new ArrayList<String>();

			// Just make a new array list trimming white spaces.
			for (String value : splittedHiddenFields)
				modifiedHiddenFields.add(value.trim());

			for( int i = 0; i < CUSTOM_QUESTION_IDS.length; i++ ) {
				boolean isValueSelected = false;
				View favstoreOptionView = (View) findViewById( CUSTOM_QUESTION_IDS[i] );
				if( favstoreOptionView != null ) {
					String paramKey = "custom" + (i+1);

					if( favstoreOptionView instanceof EditText ) {
						isValueSelected = AppUtil.getEditTextValue(SignUpActivity.this, CUSTOM_QUESTION_IDS[i]) != null && !AppUtil.getEditTextValue(SignUpActivity.this, CUSTOM_QUESTION_IDS[i]).trim().equals("");
					}
					else if( favstoreOptionView instanceof Spinner ) {
						int position = ((Spinner) favstoreOptionView).getSelectedItemPosition();
						if( (position == -1 || position == 0) )
							isValueSelected = false;
						else
							isValueSelected = true;
					}

					// Only questions listed in the hidden fields that have no answer are reported,
					// as "Custom1" to "Custom6".
					if( ( modifiedHiddenFields.contains( paramKey ) && !isValueSelected ) )
						errors.add( "Custom" + ( i + 1 ) );
				}
			}
		}
	}
}
