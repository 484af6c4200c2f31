/*
 * Shows the confirmation screen after a mobile payment and lets the user ask for a receipt by
 * email. onCreate inflates the layout into the inherited drawer frame, makes sure the shared
 * AppUtil.sPxAPI client exists, and sizes views from units derived from the inherited width and
 * height fields. The floating button opens a dialog that checks the typed address. It then starts
 * EmailReceiptTask, which calls requestEmailReceipt off the main thread with the stored
 * mobilePaymentCode and reports the outcome in a toast.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.constants.IntentExtraKeys;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on DrawerActivity, whose frameLayout, titleTextView, homeButton, typefaces and
 * width/height fields this class reads and changes.
 */
public class PBMSuccessActivity extends DrawerActivity {
    private ImageView tickImage;
    private TextView thankYouTextView, descriptionTextView, emailReceiptTextView;
    private TextView emailInfoTextView;
    private FloatingActionButton fab;
    /**
     * Stays empty when the launching intent has no extras, but becomes null if extras exist
     * without the "mobilePaymentCode" key, because Bundle.getString returns null for a missing
     * key.
     */
    String mobilePaymentCode = "";
    private LinearLayout thanksContentLayout;
    /**
     * Created once in onCreate and shown or dismissed only by EmailReceiptTask, so a request must
     * not start before onCreate has run.
     */
    private Dialog validSelectionDialog;
    private boolean gifAvailable;
    private boolean design1Enabled;
    /**
     * Screen-relative spacing units set in onCreate and reused by showDialog for the dialog's
     * width, margins and padding.
     */
    private int horizontalUnit, verticalUnit;


    @Override
    public void onBackPressed() {
        // super is not called, so back does not close this screen; it only starts the home
        // activity through an implicit action built from the package name, with a flag asking home
        // to clear its adapter data.
        Intent homeIntent = new Intent(this.getPackageName() + ".HomeActivity");
        homeIntent.putExtra("IsNeedToClearAdapterObject", true);
        startActivity(homeIntent);
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the API client from saved state when present, so a recreated activity reuses
        // the saved object instead of building a new one.
        if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtraKeys.PXCONTEXT_EXTRA)) {
            AppUtil.sPxAPI = (JalvivioAPI) savedInstanceState
                    .getSerializable(IntentExtraKeys.PXCONTEXT_EXTRA);

        }
        // Falls back to a fresh client when neither the static field nor the saved state supplied
        // one.
        if (AppUtil.sPxAPI == null) {
            AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        }
        btn_drawerIcon.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View mainLayout = inflater.inflate(R.layout.pbm_success_screen, null, false);
        // Index 0 places the screen at the bottom of the frame's children, under anything
        // DrawerActivity already added.
        frameLayout.addView(mainLayout, 0);

        if (getActionBar() != null) {
            getActionBar().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.transparent_color)));
        }
        if (getIntent().getExtras() != null) {
            mobilePaymentCode = getIntent().getExtras().getString("mobilePaymentCode");
        }

        titleTextView.setText(getResources().getString(R.string.pbm_success_page_title));
        // lock the drawer closed
        mDrawerLayout.setDrawerLockMode(1);
        gifAvailable = AppUtil.isGifAvaialble(this);
        homeButton.setVisibility(View.VISIBLE);

        design1Enabled = getResources().getBoolean(
                R.bool.is_design1_enabled);
        // Kept in a field so EmailReceiptTask can show it before the request and dismiss it after.
        validSelectionDialog = AppUtil.showValidSelectionDialog(PBMSuccessActivity.this);
        // Compute measurements
        horizontalUnit = (int) (width * 0.0153);
        // With the line above, a 1080 by 1920 size gives horizontalUnit (int) 16.524 = 16 and
        // verticalUnit (int) 17.088 = 17; the casts drop the fractions.
        verticalUnit = (int) (height * 0.0089);
        // The tick is square and its side follows the width only; 1080 gives (int) 167.4 = 167.
        int tickWidth = (int) (width * 0.155);
        int tickHeight = tickWidth;

        // init variables
        thanksContentLayout = (LinearLayout) findViewById(R.id.thanksContentLayout);
        tickImage = (ImageView) findViewById(R.id.tickImg);
        thankYouTextView = (TextView) findViewById(R.id.thankyouTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        emailInfoTextView = (TextView) findViewById(R.id.getEmailInfoTextView);
        emailReceiptTextView = (TextView) findViewById(R.id.emailReceiptTextView);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The margins are multiples of verticalUnit, so gaps between the tick, texts and receipt
        // label grow with the height; at verticalUnit 17 the tick gets a 51 pixel bottom margin.
        LayoutParams tickImageLayoutParams = (LayoutParams) tickImage.getLayoutParams();
        tickImageLayoutParams.setMargins(0, 0, 0, verticalUnit * 3);
        tickImageLayoutParams.width = tickWidth;
        tickImageLayoutParams.height = tickHeight;
        tickImage.setLayoutParams(tickImageLayoutParams);
        LayoutParams descriptionTextViewLayoutParams = (LayoutParams) descriptionTextView.getLayoutParams();
        descriptionTextViewLayoutParams.setMargins(0, verticalUnit, 0, 0);
        descriptionTextView.setLayoutParams(descriptionTextViewLayoutParams);
        LayoutParams emailInfoTextViewLayoutParams = (LayoutParams) emailInfoTextView.getLayoutParams();
        emailInfoTextViewLayoutParams.setMargins(0, 0, 0, verticalUnit * 2);
        emailInfoTextView.setLayoutParams(emailInfoTextViewLayoutParams);
        LayoutParams emailReceiptTextViewLayoutParams = (LayoutParams) emailReceiptTextView.getLayoutParams();
        emailReceiptTextViewLayoutParams.setMargins(0, 0, 0, verticalUnit * 3);
        emailReceiptTextView.setLayoutParams(emailReceiptTextViewLayoutParams);

        // ellipsize long texts
        AppUtil.ellipsizeTextWatcher(thankYouTextView, null, null, 26);
        AppUtil.ellipsizeTextWatcher(descriptionTextView, null, null, 34);
        AppUtil.ellipsizeTextWatcher(emailReceiptTextView, null, null, 27);

        if (primaryTypeface != null) {
            thankYouTextView.setTypeface(primaryTypeface);
            descriptionTextView.setTypeface(primaryTypeface);
            emailReceiptTextView.setTypeface(primaryTypeface);
            titleTextView.setTypeface(primaryTypeface);
        }
        if (secondaryTypeface!= null) {
            emailInfoTextView.setTypeface(secondaryTypeface);
        }


        // The floating button is the only entry to the email dialog.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();

            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the drawer's selected position before leaving, so no drawer entry stays
                // marked as current.
                currentPosition = -1;
                AppUtil.navigateHomeScreen(PBMSuccessActivity.this);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a new dialog on each call, asks for an email address and starts one EmailReceiptTask
     * when the address passes the checks.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so back and outside taps do not close it; only Cancel, or OK with an
        // accepted address, dismisses it.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.pbm_email_input_dialog);
        // The width is 56 horizontal units; with horizontalUnit 16 that is 896 pixels, and the
        // height wraps its content.
        dialog.getWindow().setLayout(horizontalUnit * 56, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // find the dialog's views
        TextView title = (TextView) dialog.findViewById(R.id.head);
        final EditText editText = (EditText) dialog.findViewById(R.id.emailEditText);
        dialog.findViewById(R.id.confirm_layout);
        Button okButton = (Button) dialog.findViewById(R.id.confirm_yes_btn);
        Button cancelButton = (Button) dialog.findViewById(R.id.confirm_no_btn);

        final TextView emailErrorTextView = (TextView) dialog.findViewById(R.id.emailErrorTextView);

        AppUtil.ellipsizeTextWatcher(title, null, null, 50);
        AppUtil.ellipsizeTextWatcher(null, null, okButton, 11);
        AppUtil.ellipsizeTextWatcher(null, null, cancelButton, 11);

        if (primaryTypeface != null) {

            title.setTypeface(primaryTypeface);
            okButton.setTypeface(primaryTypeface);
            cancelButton.setTypeface(primaryTypeface);
        }
        if (secondaryTypeface!= null) {

            editText.setTypeface(secondaryTypeface);
            emailErrorTextView.setTypeface(secondaryTypeface);
        }
        LayoutParams titleParams = (LayoutParams) title.getLayoutParams();
        titleParams.setMargins(horizontalUnit, verticalUnit * 2, horizontalUnit, verticalUnit);
        title.setLayoutParams(titleParams);
        LayoutParams emailParams = (LayoutParams) editText.getLayoutParams();
        emailParams.setMargins(horizontalUnit, verticalUnit * 2, horizontalUnit, verticalUnit * 2);
        editText.setLayoutParams(emailParams);
        LayoutParams emailNotifyParams = (LayoutParams) emailErrorTextView.getLayoutParams();
        emailNotifyParams.setMargins(horizontalUnit, 0, horizontalUnit, 0);
        emailErrorTextView.setLayoutParams(emailNotifyParams);
        LayoutParams okButtonParams = (LayoutParams) okButton.getLayoutParams();
        okButtonParams.setMargins(horizontalUnit * 3, verticalUnit, horizontalUnit * 2, verticalUnit);
        okButton.setLayoutParams(okButtonParams);
        okButton.setPadding(0, verticalUnit, 0, verticalUnit);
        LayoutParams cancelButtonParams = (LayoutParams) cancelButton.getLayoutParams();
        cancelButtonParams.setMargins(horizontalUnit * 2, verticalUnit, horizontalUnit * 3, verticalUnit);
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setPadding(0, verticalUnit, 0, verticalUnit);
        String emailID = AppUtil.getStringToPrefs(PBMSuccessActivity.this, "EmailId");
        // Prefills the field only when the saved value contains '@'; otherwise the field starts
        // empty.
        if (emailID != null && !TextUtils.isEmpty(emailID) && emailID.contains("@")) {
            editText.setText(emailID);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String emailText = editText.getText().toString();
                // An empty or badly formed address shows an error and returns before dismiss, so
                // the dialog stays open for correction.
                if (TextUtils.isEmpty(emailText)) {

                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(
                            R.string.email_empty_alert));

                    return;

                } else if (!AppUtil.isEmailValid(emailText)) {

                    emailErrorTextView.setVisibility(View.VISIBLE);
                    emailErrorTextView.setText(getResources().getString(
                            R.string.email_format_alert));

                    return;

                } else {
                      // Each accepted OK press starts its own task, which holds the address it was
                      // built with.
                      new  EmailReceiptTask(emailText).execute();

                }
                // Reached only after the request has been started; both error branches return
                // earlier.
                dialog.dismiss();
            }
        });

        // hide the email error label when the edit text is touched
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                emailErrorTextView.setVisibility(View.GONE);
                // Returning false lets the EditText still handle the touch as usual, so focus and
                // the cursor still work.
                return false;
            }
        });

        dialog.show();
    }


    /**
     * Its callbacks run in the usual AsyncTask order: onPreExecute checks connectivity,
     * doInBackground makes the network call, and onPostExecute or onCancelled closes the dialog
     * shown in onPreExecute.
     */
    private final class EmailReceiptTask extends AsyncTask<Void, Void, Object> {
        JSONObject response = null;
        String email;

        EmailReceiptTask(String email) {
            this.email = email;
        }

        /**
         * Every exception is caught here and leaves response null. onPostExecute then shows the
         * API error message.
         */
        private Object requestReceipt() {
            try {
                // Sends the payment code from onCreate and the typed address, with "EMAIL" as the
                // last argument; the result is kept in the field and also returned.
                response = AppUtil.sPxAPI.requestEmailReceipt(PBMSuccessActivity.this, mobilePaymentCode, email, "EMAIL");
            } catch (IOException e) {
                e.printStackTrace();

            } catch (PxException e) {
                e.printStackTrace();

            } catch (PxInvalidTokenException e) {
                e.printStackTrace();

            } catch (Exception e) {
                new StringBuilder().append("exception").append(e);
            }

            return response;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return requestReceipt();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            validSelectionDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before any outcome check, so the dialog closes on success, failure and
            // JSON errors alike.
            validSelectionDialog.dismiss();
            if (result != null) {
                try {
                    // Only a "result" value of exactly "success" counts; if the key is missing,
                    // getString throws JSONException, which is caught and printed, and no toast is
                    // shown.
                    if (response.getString("result").toString().equals("success")) {
                        Toast.makeText(PBMSuccessActivity.this, getResources().getString(R.string.email_send_message), Toast.LENGTH_SHORT)
                                .show();

                    } else {

                        // A non-success reply is reported as a connectivity problem when the
                        // device is offline, or as a generic API error otherwise.
                        if (!AppUtil.isConnected(getApplicationContext())) {
                            AppUtil.notConnectedToast(getApplicationContext());

                        } else {
                            Toast.makeText(PBMSuccessActivity.this, getResources().getString(R.string.email_api_error_message), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null result means requestEmailReceipt returned null or threw, so a generic
                // error is shown.
                Toast.makeText(PBMSuccessActivity.this, getResources().getString(R.string.email_api_error_message), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the task is cancelled before any request is sent; AsyncTask then skips
            // onPostExecute and calls onCancelled, which still dismisses the dialog even though it
            // was never shown.
            if (!AppUtil.isConnected(getApplicationContext())) {
                AppUtil.notConnectedToast(getApplicationContext());
                cancel(true);
            } else {
                validSelectionDialog.show();
            }
        }
    }


}
