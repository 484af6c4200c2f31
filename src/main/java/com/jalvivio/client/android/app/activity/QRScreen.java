/*
 * Shows the user's card identifier as a QR code or CODE_128 barcode at full screen brightness,
 * with a bottom bar of navigation buttons. onCreate restores the shared API object from saved
 * state and reads feature flags from resources to decide which action bar and buttons appear. It
 * then builds the code text from a prefix, the printed card number or a saved mobile number, and a
 * suffix. The code size comes from a dimension resource or from the smaller screen side, and
 * QRCodeEncoder turns the text into a bitmap for the image view. onSaveInstanceState writes the
 * API object back under the key that onCreate reads.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

@SuppressLint("NewApi")
public class QRScreen extends Activity{

	private ToggleButton homeToggleButton;
	private final String tag = QRScreen.class.getSimpleName();
	boolean navigationDrawerEnabled;
	public boolean doesOloTheme1Enabled = false;
	private RelativeLayout actionBarLayout;
	int width;
	int height;
	ImageView qrImage;
	QRCodeEncoder encoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_code_layout);

		// Brings back AppUtil.sPxAPI after the activity is recreated; onSaveInstanceState stores
		// it under the same key.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
				AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
						.getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);
			}
		}

		// Copies the remembered current item into "dash_index"; the account, location and
		// embedded-browser buttons set it back to null before leaving.
		if(AppUtil.getStringToPrefs(this,"curr_item")!=null){
			AppUtil.saveStringToPrefs(QRScreen.this, "dash_index", 
					AppUtil.getStringToPrefs(this,"curr_item"));
		}

		// Changing the brightness of the device
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Forces maximum brightness for this window only, while the code is on screen.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);

		actionBarLayout = ((RelativeLayout) findViewById(R.id.qrCodeActionBarRelativeLayout));
		navigationDrawerEnabled = getResources().getBoolean(
				R.bool.order_takeout_navigation_drawer_enable);
		doesOloTheme1Enabled = getResources().getBoolean(
				R.bool.is_design1_enabled);
		TextView cardNumber = (TextView) findViewById(R.id.card_number);
		Button back = (Button) findViewById(R.id.back_button);
		qrImage = (ImageView) findViewById(R.id.img_qrcode);
		// The custom action bar appears only when both the navigation drawer and the design-1
		// theme are off; the back and home buttons use the same test to choose their navigation.
		if (!navigationDrawerEnabled && !doesOloTheme1Enabled) {
			actionBarLayout.setVisibility(View.VISIBLE);
		} else {
			cardNumber.setTextColor(ContextCompat.getColor(this, R.color.qr_code_card_number_text_color));
			actionBarLayout.setVisibility(View.GONE);
		}

		String qrCodePrefix = getResources().getString(R.string.qrcode_prefix);
		String qrCodeSuffix = getResources().getString(R.string.qrcode_suffix);

		String printedCardNum = "";

		// printedCardNum stays empty when there is no API object or no token info; the label is
		// set again below, depending on the mobile-number flag.
		if (AppUtil.sPxAPI != null) {
			if (AppUtil.sPxAPI.getTokenInfo() != null) {
				printedCardNum = AppUtil.sPxAPI.getTokenInfo()
						.getPrintedCardNumber().toString();
			}
			cardNumber.setText(printedCardNum);
		}
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With both flags off, Home is started directly; otherwise
				// AppUtil.navigateHomeScreen chooses the home screen.
				if (!navigationDrawerEnabled && !doesOloTheme1Enabled) {
					Intent intnt = new Intent(QRScreen.this, Home.class);
					startActivity(intnt);
				} else {
					AppUtil.navigateHomeScreen(QRScreen.this);
				}
			}

		});

		Button accountBtn = (Button) findViewById(R.id.accountbtn);

		accountBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtil.saveStringToPrefs(QRScreen.this, "dash_index", null);
				// AppUtil.PREF picks the account screen. Values 1 to 3 open their screen once and
				// reset to 0, so the next tap goes to Balance; any other value does nothing.
				if(AppUtil.PREF == 0){
					Intent intent = new Intent(QRScreen.this, Balance.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
				else if(AppUtil.PREF == 1) {
					Intent intent = new Intent(QRScreen.this, EditAccount.class);
					startActivity(intent);
					AppUtil.PREF = 0;
				}
				else if(AppUtil.PREF == 2) {
					Intent intent = new Intent(QRScreen.this, RechargeActivity.class);
					startActivity(intent);
					AppUtil.PREF = 0;
				}
				else if(AppUtil.PREF == 3) {
					Intent intent = new Intent(QRScreen.this, LocationSettings.class);
					startActivity(intent);
					AppUtil.PREF = 0;
				}
			}
		});

		Button homeBtn = (Button) findViewById(R.id.homebtn);

		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!navigationDrawerEnabled && !doesOloTheme1Enabled) {
					Intent intent = new Intent(QRScreen.this, Home.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else {
					AppUtil.navigateHomeScreen(QRScreen.this);
				}
			}
		});
		Button locationBtn = (Button) findViewById(R.id.locationbtn);

		locationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtil.saveStringToPrefs(QRScreen.this, "dash_index", null);
				String selectedFrgNew = AppUtil.getStringToPrefs(
						QRScreen.this, "locations_tab");
				// A stored "2" opens the map and "3" opens details; anything else, including no
				// stored value, opens the list. Calling equals on the literal keeps a null
				// preference from throwing.
				if ("2".equals(selectedFrgNew)) {
					Intent intent = new Intent(QRScreen.this, LocationsMap.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
				} else
					if ("3".equals(selectedFrgNew)) {
						Intent intent = new Intent(QRScreen.this,
								LocationsDetails.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else {
						Intent intent = new Intent(QRScreen.this,
								LocationsList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
			}
		});

		// This is the same view as homeBtn. It is shown pressed to mark the current tab, and
		// making it unclickable stops taps from reaching the listener set above.
		homeToggleButton = (ToggleButton) findViewById(R.id.homebtn);
		homeToggleButton.setPressed(true);
		homeToggleButton.setClickable(false);

		// MultiThirdPartySSO button code start here 
		Boolean isThirdPartyEnabled = new Boolean(
				getResources().getBoolean(R.bool.is_third_party_sso_enabled));

		// Only one button group is set up. Third-party SSO comes first, then the rewards button,
		// then Olo SSO, and the embedded browser comes last.
		if(isThirdPartyEnabled){

			Button mThirdPartySSOApiBtn =(Button)findViewById(R.id.btnThirdPartySso);
			mThirdPartySSOApiBtn.setVisibility(View.VISIBLE);
			mThirdPartySSOApiBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The index comes from a string resource. It selects the SSO model and is
					// passed to OloSSO as an extra, so that screen can look up the same entry.
					int MultiThirdPartySSOApiPosition = AppUtil.parseInt(getResources().getString(R.string.bottom_bar_third_party_sso_index_position));

					MultiThirdPartySSOModel model = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(MultiThirdPartySSOApiPosition);
					boolean urlValidated=false;
					// OloSSO starts only when validateOloUrl accepts the model's logged-in URL,
					// non-logged URL and client ID.
					urlValidated=AppUtil	.validateOloUrl(QRScreen.this, true,
							getResources().getBoolean(R.bool.is_third_party_sso_enabled), model.getLoggedUrl(), model.getNonLoggedUrl(), "null", model.getClientId());
					if (urlValidated) {
						Intent intent = new Intent(QRScreen.this, OloSSO.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

						intent.putExtra("MultiThiredParySsoApiPositionArg", MultiThirdPartySSOApiPosition);
						startActivity(intent);
					}

				}
			});


		}else{

			/** The rewards button is shown when it is enabled for the bottom bar **/
			Button rewardYourself = (Button) findViewById(R.id.tgRewardYourself);
			if (getResources().getBoolean(R.bool.is_bottombar_rewards_button_enabled)) {
				rewardYourself.setVisibility(View.VISIBLE);
				rewardYourself.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(QRScreen.this, RewardYourself.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});
			} else {

				/**
				 * This Button opens the embedded browser
				 * **/
				Button btnEmbeddedbrowser = (Button) findViewById(R.id.embeddedbrowserbtn);
				/**
				 * when embedded_browser_enabled is true then this Button becomes visible
				 * **/
				Boolean isEmbeddedBrowserEnabled = new Boolean(
						getResources().getBoolean(R.bool.embedded_browser_enabled));
				/**
				 * when is_olo_configuration_enabled is true then the Olo SSO Button becomes visible
				 * **/
				Boolean isOloConfigurationEnabled = new Boolean(
						getResources().getBoolean(R.bool.is_olo_configuration_enabled));
				/**
				 * This Button opens the Olo SSO screen
				 * **/
				Button olobtn = (Button) findViewById(R.id.olossobtn);
				// Olo configuration takes priority over the embedded browser; when neither flag is
				// set, both buttons keep the visibility given in the layout.
				if (isOloConfigurationEnabled) {
					olobtn.setVisibility(View.VISIBLE);
					olobtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean validateUrl=AppUtil.validateOloUrl(QRScreen.this,true,
									getResources().getBoolean(R.bool.is_olo_configuration_enabled),getResources().getString(R.string.olo_loggedin_url),getResources().getString(R.string.olo_non_loggedin_url),
									getResources().getString(R.string.olo_redirect_uri),getResources().getString(R.string.olo_sso_client_id));

							if(validateUrl)
							{
								Intent intent = new Intent(QRScreen.this, OloSSO.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}
						}
					});
				}
				else if (isEmbeddedBrowserEnabled) {
					btnEmbeddedbrowser.setVisibility(View.VISIBLE);
					btnEmbeddedbrowser.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtil.saveStringToPrefs(QRScreen.this, "dash_index", null);

							URLValidation validator = new URLValidation(
									QRScreen.this);
							Boolean IsMultisso = getResources().getBoolean(
									R.bool.is_multisso_configured);
							// With multi-SSO configured, the MultiSSO screen opens without URL
							// validation; otherwise the embedded browser opens only if
							// URLValidation accepts the URL.
							if (IsMultisso) {
								Intent intent = new Intent(QRScreen.this, MultiSSO.class)
								.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);

							} else if (validator.validateUrl()) {
								Intent intentEmbedded = new Intent(QRScreen.this,
										EmbeddedBrowser.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intentEmbedded);
							}
						}
					});
				}
			}
		}
		
		// MultiThirdPartySSO button code end here

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The smaller side is used so the code fits in either orientation; for example, a 1080 x
		// 1920 screen gives 1080.
		int smallerDimension = size.x < size.y ? size.x : size.y;

		String qrCodeData = "";

		Boolean isMobileNumberEnable = getResources().getBoolean(
				R.bool.is_mobile_number_enabled);

		// In mobile-number mode with no saved number, qrCodeData stays empty; the encoder then
		// reports nothing to encode, and encodeAsBitmap returns null.
		if (isMobileNumberEnable) {
			if (AppUtil.getStringToPrefs(QRScreen.this, "mobile_number") != null) {
				qrCodeData = qrCodePrefix
						+ AppUtil.getStringToPrefs(QRScreen.this, "mobile_number")
						+ qrCodeSuffix;

				cardNumber.setText(AppUtil.getStringToPrefs(QRScreen.this,
						"mobile_number"));
			}
		} else {
			qrCodeData = qrCodePrefix + printedCardNum + qrCodeSuffix;
			cardNumber.setText(printedCardNum);
		}

		String qrCodeOrBarCode = getResources().getString(
				R.string.homescreen_button_feature);
		// The resource string picks the format, compared ignoring case; with neither value,
		// encoder keeps whatever it held before.
		if (qrCodeOrBarCode.equalsIgnoreCase("qrcode")) {

			// A nonzero dimension gives a fixed square; otherwise both sides are three quarters of
			// the smaller screen side, for example 1080 * 3 / 4 = 810 px.
			if (getResources().getDimension(R.dimen.qr_or_barcode_image_width) != 0) {
				width = getResources().getDimensionPixelSize(
						R.dimen.qr_or_barcode_image_width);
				height = getResources().getDimensionPixelSize(
						R.dimen.qr_or_barcode_image_width);
			} else {
				height = smallerDimension * 3 / 4;
				width = smallerDimension * 3 / 4;
			}
			encoder = new QRCodeEncoder(qrCodeData, null,
					BarcodeFormat.QR_CODE.toString(), width, height);
		} else if (qrCodeOrBarCode.equalsIgnoreCase("barcode")) {

			// A fixed width gives a barcode one third as tall, for example 900 wide and 300 high.
			// Otherwise the height is AppUtil.dpToPixel of 80, and the width is the smaller side
			// minus that height, for example 1080 - 240 = 840 when the height is 240 px.
			if (getResources().getDimension(R.dimen.qr_or_barcode_image_width) != 0) {
				width = getResources().getDimensionPixelSize(
						R.dimen.qr_or_barcode_image_width);
				height = width / 3;
			} else {
				height = AppUtil.dpToPixel(this, 80);
				width = smallerDimension - height;
			}
			encoder = new QRCodeEncoder(qrCodeData, null,
					BarcodeFormat.CODE_128.toString(), width, height);
		}
		try {
			// A null bitmap clears the image. A WriterException from the zxing writer is only
			// logged, so the image view keeps its layout content.
			Bitmap bitmap = encoder.encodeAsBitmap();
			qrImage.setImageBitmap(bitmap);
			qrImage.setVisibility(1);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Serializes the shared API object so that onCreate can restore it when this activity is
		// recreated.
		savedInstanceState.putSerializable(IntentExtraKeys.PXCONTEXT_EXTRA,
				AppUtil.sPxAPI);
		super.onSaveInstanceState(savedInstanceState);
	}

}
