/*
 * Shows a screen with two SSO buttons, each opening MultiSSOBrowser with the index "1" or "2",
 * plus a bottom bar whose buttons depend on boolean resources. onCreate restores the shared API
 * object from saved state and computes isSignedIn. It then calls initialUISetup to inflate the
 * layout and wire the listeners, and finally applies optional button backgrounds. When the user is
 * signed in, a button click first runs SignInTask, which calls signInSSO off the main thread with
 * that button's client credentials and then opens the browser. The dialog fields and the design
 * flags are shared between initialUISetup and the task's callbacks, so setup must finish before
 * any click.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jalvivio.client.android.api.GuestAuthenticationFields;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Each SSO click is checked with validateUrl before anything opens, so a button with a missing or
 * placeholder-free URL only shows a toast.
 */
public class MultiSSO extends DrawerActivity {
	/**
	 * Assigned only when Olo configuration is off and the embedded browser is enabled, and then
	 * used only as a pressed, non-clickable indicator.
	 */
	private ToggleButton embeddedBrowserToggle;
    /**
     * Recomputed from AppUtil.sPxAPI in onCreate and again in tabUI on every resume, so clicks use
     * the latest sign-in state.
     */
    boolean isSignedIn;
    /**
     * Together with isDesign1Enabled, this picks the loading indicator: validSelectionDialog only
     * when both are true, otherwise progressDialog.
     */
    boolean isGifAvailable;
    /**
     * Null whenever no spinner is showing, because onPreExecute only creates one when it is null
     * and both completion paths reset it to null.
     */
    private ProgressDialog progressDialog;
    private AsyncTask<?, ?, ?> currentTask;
    /**
     * Created at the end of initialUISetup and shown or dismissed by SignInTask on the
     * design1-with-gif path.
     */
    Dialog validSelectionDialog;
    boolean isDesign1Enabled;
    Drawable logoDrawable = null;
    
    /**
     * Runs the SSO sign-in for one button, then always opens MultiSSOBrowser with that button's
     * index, even if signIn swallowed an exception. When the device is offline, onPreExecute
     * cancels the task, so onCancelled runs instead of onPostExecute and no browser opens.
     */
    private final class SignInTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled in onPreExecute from the current token info before doInBackground reads it
         * through signIn.
         */
        public GuestAuthenticationFields mFields;
        
        /**
         * Stays null if the stored server key matches none of the first three server_url entries.
         */
        private String cardTemplateCode;
        private String clientId;
        private String clientSecret;
        private String ssoIndex;
        
        /**
         * Instantiates a new sign in task.
         *
         * @param clientId the client id
         * @param clientSecret the client secret
         * @param ssoIndex the index of the SSO button passed on to the browser
         */
        public SignInTask(String clientId, String clientSecret, String ssoIndex) {
            super();
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.ssoIndex = ssoIndex;
           
        }
        
        /**
         * Requests the fixed scope string "account_read user_read" and always returns null,
         * because callers only need completion, not a value.
         */
        private Void signIn(){
            try {
                AppUtil.sPxAPI.signInSSO(MultiSSO.this, cardTemplateCode, mFields, clientId,
                        clientSecret,"account_read user_read");
            } catch (Exception e) {
                // A failed sign-in is ignored; the browser screen opens regardless.
            }
            return null;
        }
        
        @Override
        protected final Void doInBackground(Void... params) {
            return signIn();
        }
        
     
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Connectivity is checked before any dialog appears, so the offline path shows only a
            // toast.
            if (AppUtil.isConnected(MultiSSO.this)) {
                // The same condition is repeated in onPostExecute and onCancelled, so whichever
                // dialog is shown here is the one dismissed later.
                if (!isDesign1Enabled || !isGifAvailable) {
                    if (progressDialog == null) {
    
                        progressDialog = AppUtil.showProgressDialog(MultiSSO.this, R.string.loading_title_label,
                                R.string.loading_title_label, this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                } else {
                    validSelectionDialog.show();
                }
                // The template code is taken at the same index as the matching server URL. For
                // example, if the key equals server_url[1], cardTemplateCode becomes
                // card_template_code[1]. Both arrays need at least three entries.
                String card_code = PreferenceManager.getDefaultSharedPreferences(MultiSSO.this)
                        .getString("server_key", getString(R.string.server_selection_default));
                String[] ct_code = getResources().getStringArray(R.array.card_template_code);
                String[] server_url_array = getResources().getStringArray(R.array.server_url);
               
                if (card_code.equals(server_url_array[0])) {
                    cardTemplateCode = ct_code[0];
                } else if (card_code.equals(server_url_array[1])) {
                    
                    cardTemplateCode = ct_code[1];
                } else if (card_code.equals(server_url_array[2])) {
                   
                    cardTemplateCode = ct_code[2];
                }
                // Reads getTokenInfo without a null check; the task is only started from click
                // paths where isSignedIn was true.
                mFields = new GuestAuthenticationFields();
                mFields.setUsername(AppUtil.sPxAPI.getTokenInfo().getUsername()
                    .toString());
                mFields.setPrintedCardNumber(
                    AppUtil.sPxAPI.getTokenInfo()
                    .getPrintedCardNumber().toString());

            } else {
                AppUtil.showToast(MultiSSO.this, getResources().getString(R.string.not_connected), true);
                this.cancel(true);
            }
        }
        
        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Dismisses whichever loading indicator onPreExecute chose before navigating away.
            if (!isDesign1Enabled || !isGifAvailable) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                validSelectionDialog.dismiss();
            }
            currentTask = null;
            // The browser receives the same index string the click handler passed in, so it can
            // pick the matching URL.
            Intent intent = new Intent(MultiSSO.this, MultiSSOBrowser.class);
            intent.putExtra("multi_sso", ssoIndex);
            startActivity(intent);
        }
        
        @Override
        protected final void onCancelled() {
            // Only cleans up the indicator; unlike onPostExecute, it starts no activity.
            super.onCancelled();
            if (!isDesign1Enabled || !isGifAvailable) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                validSelectionDialog.dismiss();
            }
            currentTask = null;
        }
    }
    /**
     * Inflates multi_sso into frameLayout at index 0 and sets up all click handlers. onCreate
     * calls it before looking up the button backgrounds, because those lookups need the inflated
     * views.
     */
    public void initialUISetup() {
    	LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View contentView = inflater.inflate( R.layout.multi_sso, null, false);
		frameLayout.addView(contentView, 0);
		if(getResources().getBoolean(R.bool.is_bottombar_button_enabled))
		{
			LinearLayout bottomBarMainLayout = (LinearLayout) findViewById(R.id.bottombar);
			bottomBarMainLayout.setVisibility(View.VISIBLE); 
		}
		// The two SSO targets: button_layout maps to index "1" and the catering button maps to
		// index "2".
		LinearLayout ll = (LinearLayout)findViewById(R.id.button_layout);
		Button btn = (Button) findViewById(R.id.catering);
		
		
	    Resources resources = getResources();
        try {
            // The logo is looked up by name. If home_logo does not exist, getIdentifier returns 0,
            // getDrawable throws NotFoundException, and the catch leaves the layout's default
            // image in place.
            logoDrawable = resources.getDrawable(resources.getIdentifier("home_logo", "drawable", customTitleView.getContext().getPackageName()));
            ImageView logo=(ImageView)findViewById(R.id.multisso_logo);
            logo.setImageDrawable(logoDrawable);
        } catch (Resources.NotFoundException ex) {

        } 
        
		ImageView logo=(ImageView)findViewById(R.id.multisso_logo);
		
		titleTextView.setText(R.string.multi_sso_title);
		if(isSignedIn) {
			// When signed in, adds 30 pixels of top padding to the logo.
			logo.setPadding(0, 30, 0, 0);
		}
		
		ll.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(final View v) {
		        // A failed URL check stops here after its toast, and neither sign-in nor
		        // navigation happens.
		        if(validateUrl("1")) {
		            if(isSignedIn) {
                        // Signed-in users go through SignInTask first, so the browser opens after
                        // the SSO call with client_id_1 and client_secret_1.
                        new SignInTask(getString(R.string.multi_sso_client_id_1), getString(R.string.multi_sso_client_secret_1), "1").execute();
                    } else {
                        // Signed-out users skip sign-in and open the browser directly with index
                        // "1".
                        Intent intent = new Intent(MultiSSO.this, MultiSSOBrowser.class);
                        intent.putExtra("multi_sso", "1");
                        startActivity(intent);
                    }
		        }
		    }
		});
	    
		btn.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(final View v) {
		        // Same flow as the first button, but with index "2" and the _2 client credentials.
		        if(validateUrl("2")) {
		            if(isSignedIn) {
		                new SignInTask(getString(R.string.multi_sso_client_id_2), getString(R.string.multi_sso_client_secret_2), "2").execute();
		            } else {
		                Intent intent = new Intent(MultiSSO.this, MultiSSOBrowser.class);
	                    intent.putExtra("multi_sso", "2");
	                    startActivity(intent);
		            }
		        }
		    }
		});
		
		  // When third-party SSO is enabled, this branch replaces the rewards, Olo and
		  // embedded-browser options entirely.
		  boolean multiThirdPartySso = new Boolean(getResources().getBoolean(R.bool.is_third_party_sso_enabled));
	        if (multiThirdPartySso)
	        {
	            Button btnThirdPartySso = (Button) findViewById(R.id.btnThirdPartySso);
	            btnThirdPartySso.setVisibility(View.VISIBLE);

	        // Add listener to bottom bar navigation
	        
	              btnThirdPartySso.setOnClickListener(new OnClickListener()
	              {
	                @Override
	                public void onClick(final View v)
	                {
	                  // The model position comes from a string resource parsed with
	                  // AppUtil.parseInt. The model is looked up at click time, so it reflects
	                  // whatever MultiThirdPartApiDataHandler holds then.
	                  final int htmlIndex  = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));
	                  final MultiThirdPartySSOModel multiSSO3ScreenModel  = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(htmlIndex);
	                  // The redirect argument is passed as the literal text "null", not a null
	                  // reference.
	                  if(AppUtil.validateOloUrl(MultiSSO.this, true, getResources().getBoolean(R.bool.is_third_party_sso_enabled), multiSSO3ScreenModel.getLoggedUrl(), multiSSO3ScreenModel.getNonLoggedUrl(), "null", multiSSO3ScreenModel.getClientId())){
	                      final Intent intent = new Intent(MultiSSO.this, OloSSO.class);
	                      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	                      intent.putExtra("MultiThiredParySsoApiPositionArg", htmlIndex);
	                      startActivity(intent);
	                  }
	                }
	              });
	         }
		else
		{   
			 Button rewards = (Button) findViewById(R.id.tgRewardYourself);
			 // Show rewards button in the bottom bar
		
			 if((getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled))&&(isSignedIn))
			 {
				 rewards.setVisibility(View.VISIBLE);
				 rewards.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							startActivity(new Intent(MultiSSO.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						}
				 });
			 }
			 else
			 {
				 final Button toggleButton  = (Button) findViewById(R.id.embeddedbrowserbtn); 
			     final Button btnOloLinkButton  = (Button)findViewById(R.id.olossobtn);
				 final Boolean embeddedBrowserEnabled = getResources().getBoolean(R.bool.embedded_browser_enabled);
				// Enable Olo navigation button in bottom bar
				 Boolean isOloConfigurationEnabled =   getResources().getBoolean(R.bool.is_olo_configuration_enabled);
				 // With Olo off, the embedded-browser button becomes a visible, pressed,
				 // non-clickable status indicator when embedded_browser_enabled is set.
				 if(!isOloConfigurationEnabled)
				 {
				     // Enable embedded browser toggle button
					 if(embeddedBrowserEnabled)
					 {
					      toggleButton.setVisibility(View.VISIBLE); 
						  embeddedBrowserToggle = (ToggleButton) findViewById(R.id.embeddedbrowserbtn);
						  embeddedBrowserToggle.setPressed(true); 
						  embeddedBrowserToggle.setClickable(false);
					  }
				 }
				 else
				 {
					  btnOloLinkButton.setVisibility(View.VISIBLE);
					  /**
					   *  Goes to OLO screen.
					   */
					  btnOloLinkButton.setOnClickListener(new OnClickListener()
					  {
					    @Override
					    public void onClick(final View v)
					    {
					      // Reads the Olo URLs and client id at click time and opens OloSSO only
					      // if validateOloUrl accepts them.
					      final boolean oloConfigurationEnabled  = getResources().getBoolean(R.bool.is_olo_configuration_enabled);
					      final String loggedInUrl     		= getResources().getString(R.string.olo_loggedin_url);
					      final String loggedOutUrl            	= getResources().getString(R.string.olo_non_loggedin_url);
					      final String redirectUrl          	= getResources().getString(R.string.olo_redirect_uri);
					      final String oloSsoCLientId   		= getResources().getString(R.string.olo_sso_client_id); 
					      if(AppUtil.validateOloUrl(MultiSSO.this, true, oloConfigurationEnabled, loggedInUrl, loggedOutUrl, redirectUrl, oloSsoCLientId)){
					          final Intent intent      		   = (new Intent(MultiSSO.this, OloSSO.class)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					          startActivity(intent);
					      }
					    }
					  });
				 }
			 }
		}
		  
		Button locationbutton = (Button) findViewById(R.id.locationbtn);
		locationbutton.setOnClickListener(new OnClickListener() 
		{
				public void onClick(View v) 
				{
					final Intent i;
					// A stored mode of "2" opens the map, "3" opens details, and any other value,
					// including a missing one, opens the list.
					final String locationTabMode = AppUtil.getStringToPrefs(MultiSSO.this, "locations_tab");
					if("2".equals(locationTabMode))
					{
						i = new Intent(MultiSSO.this, LocationsMap.class);
					}
					else if("3".equals(locationTabMode))
					{
						i = new Intent(MultiSSO.this, LocationsDetails.class);						
					}
					else
					{
						i = new Intent(MultiSSO.this, LocationsList.class);
					}
					i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(i);
				}
			});
		// These values are set last in setup; SignInTask reads them only in callbacks that follow
		// a click, which comes after setup.
		isGifAvailable = AppUtil.isGifAvaialble(this);
		isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
		validSelectionDialog = AppUtil.showValidSelectionDialog(this);
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Keep the screen in portrait orientation.
	  
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPosition = -1;		
		// Restores the API object from the bundle before isSignedIn is computed, so a recreated
		// activity keeps its sign-in state.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
				AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
			}
		}
		// Must be set before initialUISetup, which reads it for logo padding and the rewards
		// button.
		isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
		initialUISetup();
		Resources resources = getResources();
        /*
         * All the fields of the image with suffix _1 corresponds to the 1st button and with suffix _2 corresponds to second button
        */
        Drawable bg1 = null, bg2 = null;
        boolean bgflag1 = false, bgflag2 = false;
        // Both prefixes are the same, so the names resolve to multi_sso_button_image_1 for
        // button_layout and multi_sso_button_image_2 for the catering button.
        final String IMAGE_RESOURCE_OUTLET1 = "multi_sso_button_image";
        final String IMAGE_RESOURCE_OUTLET2 = "multi_sso_button_image";
        final String IMAGE_RESOURCE_SUFFIX_1 = "_1";
        final String IMAGE_RESOURCE_SUFFIX_2 = "_2";
        final String DRAWABLE = "drawable";
        Button btn = (Button) findViewById(R.id.catering);
        LinearLayout ll = (LinearLayout)findViewById(R.id.button_layout);
        
        try 
        {
            // A missing drawable makes getIdentifier return 0 and getDrawable throw, so the flag
            // stays false and the layout's background is kept.
            bg1 = resources.getDrawable(resources.getIdentifier(IMAGE_RESOURCE_OUTLET1 + IMAGE_RESOURCE_SUFFIX_1, DRAWABLE,getPackageName()));
            bgflag1 = true;
        } catch (Resources.NotFoundException ex) 
        {
            bgflag1 = false;
        }
        if(bgflag1)
        {
            ll.setBackgroundDrawable(bg1);
        }
        
        try 
        {
            bg2 = resources.getDrawable(resources.getIdentifier(IMAGE_RESOURCE_OUTLET2 + IMAGE_RESOURCE_SUFFIX_2, DRAWABLE,getPackageName()));
            bgflag2 = true;
        } catch (Resources.NotFoundException ex) 
        {
            bgflag2 = false;
        }
        
        if(bgflag2)
        {
            btn.setBackgroundDrawable(bg2);
        }
	}

	@Override
	public void onResume() {
		// tabUI runs on every resume, so the account button follows sign-in changes made on other
		// screens.
		currentPosition = -1;		
		super.onResume();
		tabUI();
		loadMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the shared API object under the same key onCreate reads, so it survives
		// recreation.
		outState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA, AppUtil.sPxAPI);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Shows the account and home buttons with their handlers when signed in; otherwise it hides
	 * the account button and applies AppUtil.tab_Preferences.
	 */
	public void tabUI() {
		
		isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
		if (isSignedIn) {
			Button account= (Button) findViewById(R.id.accountbtn);
			account.setVisibility(View.VISIBLE);
			account.setOnClickListener(new OnClickListener() 
			{
					public void onClick(View v) 
					{
						Intent intent = new Intent(MultiSSO.this ,Balance.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});
				Button homebtn = (Button) findViewById(R.id.homebtn);
				homebtn.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) 
					{
						Intent intent = new Intent(MultiSSO.this ,Home.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});
		} else {
			AppUtil.tab_Preferences(this,true);
			Button account= (Button) findViewById(R.id.accountbtn);
			account.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the resource name from the position, so "1" reads multi_sso_browser_url_1. That
	 * string resource must exist, because a missing one throws Resources.NotFoundException, which
	 * is not caught here.
	 */
	public Boolean validateUrl(String position) {
	    
      String IMAGE_RESOURCE_OUTLET = "multi_sso_browser_url_";
      String URL = IMAGE_RESOURCE_OUTLET + position;
      Resources resources = getResources();
      String urlString = resources.getString(resources.getIdentifier(URL, "string", getPackageName()));
      // Passes for any non-empty string. An empty URL falls to the "Button URL is Missing" toast.
      if ( !(urlString.length() == 0 && urlString!=null) ) {
          if (urlString.indexOf("$OAUTH") == -1 && urlString.indexOf("$PCN") == -1) {
              AppUtil.showToast(this, "Button is enabled for SSO configuration but Arguments are missing in URL", true);
              return false;
          } else {
              return true;
          }
      } else {
          AppUtil.showToast(this, "Button URL is Missing", true);
          return false;
      }
	}
	
	
}
