/*
 * Builds a reset-password screen inside the drawer activity's frame. It has a username field, two
 * email fields and a printed card number field, and exactly one of them must be filled before
 * submitting. onCreate inflates the layout, scales margins and padding from the screen size,
 * applies optional asset fonts and prefills from intent extras; when email-as-username is
 * configured, it hides every field but the first. A submit tap reads the fields into username,
 * printedCardNumber and email, counts the filled ones with countFilledFields, and starts a
 * ResetPasswordTask only when the count is one and resetTask is null. The task shows a loading
 * indicator, calls the reset API off the main thread and reports the result by toast; a
 * PxException message without a colon opens a hint dialog whose answer starts a second task with
 * the same identifiers.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.ResetPasswordReply;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * ForgotPasswordActivityDesign1 lets the user reset the password.
 */
public class ForgotPasswordActivityDesign1 extends DrawerActivity {

    private TextView usernameAndEmailLabel, usernameAndEmailOrLabel, emailAndPcnLabel, emailAndPcnOrLabel;
    EditText usernameEditText, emailResetPasswordEditText, emailAddressEditText, printedCardNumberEditText,
            dialogHintAnswerEditText;
    private TextView submitForgotPasswordTextView;
    LinearLayout forgotPasswordLayout;
    LinearLayout usernameAndEmailLayout;
    private LinearLayout emailAndPcnLayout;
    /**
     * Holds the running reset task; a non-null value makes submit taps do nothing, and
     * onPostExecute and onCancelled set it back to null.
     */
    AsyncTask<?,?,?> resetTask;
    private TextView dialogHintTitle;
    private TextView dialogHintQuestion;
    private TextView submitHintTextView;
    /**
     * Both are read in onCreate; when both are true the task uses validSelectionDialog as its
     * loading indicator instead of a ProgressDialog.
     */
    boolean isGifAvailable,isDesign1Enabled;
    Dialog validSelectionDialog;
    private Typeface primaryTypeface, secondaryTypeface;
    InputStream primaryFontStream, secondaryFontStream;
    String primaryFont, secondaryFont;
    /**
     * Values taken at the last submit tap; the hint dialog's retry sends these, not whatever the
     * fields hold when the answer is submitted.
     */
    String username = null, printedCardNumber = null, email = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getting screen height and width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        // The metrics fill the inherited width and height fields, which the spacing factors below
        // scale from.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        /** Removing the drawer view **/
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.forgot_password_activity_design1, null, false);

        // Index 0 puts the inflated view first in the frame's child order, so it is drawn beneath
        // any children already there.
        frameLayout.addView(view, 0);

        // Setting the transparent action bar color.
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        // Hiding the navigational drawer icon.
        btn_drawerIcon.setVisibility(View.GONE);

        // Setting the reset password title.
        titleTextView.setText(getResources().getString(R.string.reset_password_title));

        forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgotPasswordLinearLayout);
        usernameAndEmailLayout = (LinearLayout) findViewById(R.id.usernameAndEmailLinearLayout);
        usernameAndEmailLabel = (TextView) findViewById(R.id.usernameAndEmailLabelTextView);
        usernameEditText = (EditText) findViewById(R.id.usernameResetPasswordEditText);
        usernameAndEmailOrLabel = (TextView) findViewById(R.id.usernameAndEmailOrTextView);
        emailResetPasswordEditText = (EditText) findViewById(R.id.emailResetPasswdEditText);
        emailAndPcnLayout = (LinearLayout) findViewById(R.id.emailAndPcnLinearLayout);
        emailAndPcnLabel = (TextView) findViewById(R.id.emailAndPcnLabelTextView);
        emailAddressEditText = (EditText) findViewById(R.id.emailAddressEditText);
        emailAndPcnOrLabel = (TextView) findViewById(R.id.emailAndPcnOrTextView);
        printedCardNumberEditText = (EditText) findViewById(R.id.printedCardNumberEditText);

        submitForgotPasswordTextView = (TextView) findViewById(R.id.submitForgotPasswordTextView);


        isGifAvailable=AppUtil.isGifAvaialble(ForgotPasswordActivityDesign1.this);
        isDesign1Enabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Created once here and reused by every task, which shows it in onPreExecute and dismisses
        // it when the task ends.
        validSelectionDialog= AppUtil.showValidSelectionDialog(ForgotPasswordActivityDesign1.this);


        // Spacing units come from the screen size: on a 1080 x 1920 display, 0.0153 * 1080 = 16.52
        // truncates to 16 px and 0.0089 * 1920 = 17.09 truncates to 17 px; every margin, padding
        // and height set below is a multiple of these two.
        int widthToPadding = (int) (0.0153 * width);
        int heightToPadding = (int) (0.0089 * height);


        LinearLayout.LayoutParams usernameAndEmailParams = (LinearLayout.LayoutParams) usernameAndEmailLayout.getLayoutParams();
        // With 16 and 17 px units, this gives 64 px side margins and a 238 px top margin above the
        // first section.
        usernameAndEmailParams.setMargins((widthToPadding * 4), (heightToPadding * 14), (widthToPadding * 4), 0);
        usernameAndEmailLayout.setLayoutParams(usernameAndEmailParams);

        LinearLayout.LayoutParams usernameParams = (LinearLayout.LayoutParams) usernameEditText.getLayoutParams();
        usernameEditText.setPadding((widthToPadding * 2), (heightToPadding * 2), 0, (heightToPadding * 2));
        usernameParams.setMargins(0, heightToPadding, 0, heightToPadding);
        usernameEditText.setLayoutParams(usernameParams);

        LinearLayout.LayoutParams usernameAndEmailOrParams = (LinearLayout.LayoutParams) usernameAndEmailOrLabel.getLayoutParams();
        usernameAndEmailOrParams.setMargins(0, heightToPadding, 0, heightToPadding);
        usernameAndEmailOrLabel.setLayoutParams(usernameAndEmailOrParams);

        LinearLayout.LayoutParams emailResetPasswordParams = (LinearLayout.LayoutParams) emailResetPasswordEditText.getLayoutParams();
        emailResetPasswordEditText.setPadding((widthToPadding * 2), (heightToPadding * 2), 0, (heightToPadding * 2));
        emailResetPasswordParams.setMargins(0, heightToPadding, 0, heightToPadding);
        emailResetPasswordEditText.setLayoutParams(emailResetPasswordParams);

        LinearLayout.LayoutParams emailAndPcnParams = (LinearLayout.LayoutParams) emailAndPcnLayout.getLayoutParams();
        emailAndPcnParams.setMargins((widthToPadding * 4), heightToPadding, (widthToPadding * 4), 0);
        emailAndPcnLayout.setLayoutParams(emailAndPcnParams);

        LinearLayout.LayoutParams emailAddressParams = (LinearLayout.LayoutParams) emailAddressEditText.getLayoutParams();
        emailAddressEditText.setPadding((widthToPadding * 2), (heightToPadding * 2), 0, (heightToPadding * 2));
        emailAddressParams.setMargins(0, heightToPadding, 0, heightToPadding);
        emailAddressEditText.setLayoutParams(emailAddressParams);

        LinearLayout.LayoutParams emailAndPcnOrParams = (LinearLayout.LayoutParams) emailAndPcnOrLabel.getLayoutParams();
        emailAndPcnOrParams.setMargins(0, heightToPadding, 0, heightToPadding);
        emailAndPcnOrLabel.setLayoutParams(emailAndPcnOrParams);

        LinearLayout.LayoutParams printedCardNumberParams = (LinearLayout.LayoutParams) printedCardNumberEditText.getLayoutParams();
        printedCardNumberEditText.setPadding((widthToPadding * 2), (heightToPadding * 2), 0, (heightToPadding * 2));
        printedCardNumberParams.setMargins(0, heightToPadding, 0, heightToPadding);
        printedCardNumberEditText.setLayoutParams(printedCardNumberParams);

        // The cast requires the button's parent to be a RelativeLayout; the other views are cast
        // to LinearLayout params for the same reason.
        RelativeLayout.LayoutParams stfp = (RelativeLayout.LayoutParams) submitForgotPasswordTextView.getLayoutParams();
        stfp.setMargins((widthToPadding * 4), (heightToPadding * 10), (widthToPadding * 4), (heightToPadding * 3));
        // Fixed height of eight height units, for example 8 * 17 = 136 px on a 1920 px tall
        // screen.
        stfp.height = heightToPadding * 8;
        submitForgotPasswordTextView.setPadding(widthToPadding, heightToPadding, widthToPadding, heightToPadding);
        submitForgotPasswordTextView.setLayoutParams(stfp);


        //Getting the font from string strings.
        primaryFont=getResources().getString(R.string.primary_font);
        secondaryFont=getResources().getString(R.string.secondary_font);

        // Getting the assset manager for getting the font from assets.
        AssetManager assetManager = getResources().getAssets();

        //Setting primary font for the corresponding views
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                // The stream is opened and closed only to confirm the asset exists; a missing
                // asset throws, is caught below, and leaves primaryTypeface null and these views
                // on their default font.
                primaryFontStream = assetManager.open(primaryFont);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(getAssets(), primaryFont);
                    submitForgotPasswordTextView.setTypeface(primaryTypeface);
                    titleTextView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Setting secondary font for the corresponding views
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                // Same existence check as the primary font; on failure secondaryTypeface stays
                // null and the eight label and input views keep their default font.
                secondaryFontStream = assetManager.open(secondaryFont);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(getAssets(), secondaryFont);

                    usernameAndEmailLabel.setTypeface(secondaryTypeface);
                    usernameEditText.setTypeface(secondaryTypeface);
                    usernameAndEmailOrLabel.setTypeface(secondaryTypeface);
                    emailResetPasswordEditText.setTypeface(secondaryTypeface);
                    emailAndPcnLabel.setTypeface(secondaryTypeface);
                    emailAddressEditText.setTypeface(secondaryTypeface);
                    emailAndPcnOrLabel.setTypeface(secondaryTypeface);
                    printedCardNumberEditText.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // A prefilled card number counts as a filled field at submit time, so when both extras are
        // present the user must clear one before submitting, unless the card section is hidden
        // below.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("username")) {
                usernameEditText.setText(bundle.getString("username"));
            }

            if (bundle.containsKey("cardnumber")) {
                printedCardNumberEditText.setText(bundle.getString("cardnumber"));
            }

        }

        // Email-as-username mode hides the whole email-and-card section and the second email
        // field, leaving usernameEditText as the only input, whose text is then sent as the
        // username.
        if (getResources().getBoolean(R.bool.is_email_as_username_enabled)) {
            emailAndPcnLayout.setVisibility(View.GONE);
            usernameAndEmailLabel.setText(getResources().getString(R.string.email_as_username_title_reset_password_label));
            usernameEditText.setHint("Email Address");
            usernameAndEmailOrLabel.setVisibility(View.GONE);
            emailResetPasswordEditText.setVisibility(View.GONE);
        }



        submitForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking if only one view is set & filled out

                username = usernameEditText.getText().toString().trim();
                // A hidden card section yields an empty card number even if the field was
                // prefilled, in step with countFilledFields, which skips hidden sections.
                printedCardNumber = emailAndPcnLayout.getVisibility() == View.VISIBLE
                        ? printedCardNumberEditText.getText().toString().trim() : "";

                // When both email fields hold text, emailResetPasswordEditText is used; when
                // neither does, email is null rather than empty.
                if (emailResetPasswordEditText.getText().toString().trim().length() > 0) {
                    email = emailResetPasswordEditText.getText().toString().trim();
                } else if (emailAddressEditText.getText().toString().trim().length() > 0) {
                    email = emailAddressEditText.getText().toString().trim();
                } else {
                    email = null;
                }

                // For example, a username plus a card number gives 2 and is rejected with a toast,
                // while a lone email gives 1 and proceeds.
                int fieldCounter = countFilledFields(ForgotPasswordActivityDesign1.this);


                if (fieldCounter > 1) {
                    AppUtil.showToast(ForgotPasswordActivityDesign1.this, "Unable to submit your information. Please do not fill in more than one field on this page.", true);
                } else if (fieldCounter == 1) {
                    // While a task is in flight the tap does nothing, so repeated taps cannot send
                    // duplicate reset requests.
                    if (resetTask == null) {
                        // hintAnswer is null on the first attempt; only the hint dialog's retry
                        // supplies one.
                        resetTask = new ResetPasswordTask(printedCardNumber, username, email, null).execute();
                    }
                } else

                {
                    // Reached when the count is 0, that is, every visible field is blank.
                    AppUtil.showToast(ForgotPasswordActivityDesign1.this, "Unable to submit your information. Please fill in a maximum of one field on this page.", true);
                }
            }

        });

    }

    @Override
    protected void onResume() {
        // Assigned before super.onResume() so the superclass's resume code already sees -1.
        currentPosition = -1;
        super.onResume();
    }

    /**
     * Task calling the API for resetting the password of the user.
     */
    @SuppressLint("StaticFieldLeak")
    final class ResetPasswordTask extends AsyncTask<Void, Void, Object> {
        /**
         * Created in onPreExecute only on the ProgressDialog path; it stays null on the
         * validSelectionDialog path, which is why both completion callbacks null-check it.
         */
        private ProgressDialog progressDialog;
        private final String cardNumber, username, email,hintAnswer;

        private ResetPasswordTask(String cardNumber, String username, String email,String hintAnswer) {
            this.cardNumber = cardNumber;
            this.username = username;
            this.hintAnswer=hintAnswer;
            this.email = email;

        }

        /**
         * Returns the API reply on success, null when the task was already cancelled, and the
         * caught exception object on an I/O, PxException or invalid-input failure, so
         * onPostExecute can tell the cases apart by type.
         */
        private Object requestReset() {

            Object obj = null;

            try {
                if (!isCancelled())
                    return AppUtil.sPxAPI.resetPassword(ForgotPasswordActivityDesign1.this, cardNumber, username, email,hintAnswer);
            } catch (IOException e) {
                ResetPasswordTask.this.toString();
                e.getMessage();
                obj = e;
            } catch (PxException e) {
                ResetPasswordTask.this.toString();
                e.getMessage();
                obj = e;
            } catch (PxInvalidInputsException e) {
                ResetPasswordTask.this.toString();
                e.getMessage();
                obj = e;
            }

            return obj;
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return requestReset();
        }

        /**
         * AsyncTask runs this instead of onPostExecute once cancel() has been called, including
         * the not-connected case in onPreExecute; clearing resetTask lets the user tap submit
         * again.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if(isDesign1Enabled&&isGifAvailable){
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            resetTask = null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // Whichever loading indicator onPreExecute showed is dismissed before the result is
            // handled.
            if(isDesign1Enabled&&isGifAvailable){
                validSelectionDialog.dismiss();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            if (obj == null) {
                return; // the task was cancelled before the request ran
            }

            // An I/O failure is toasted with its message, or with the exception's toString() when
            // the message is null.
            if (obj instanceof IOException) {
                String exception = ((IOException) obj).getMessage();
                AppUtil.showToast(ForgotPasswordActivityDesign1.this,exception != null ? exception : obj.toString(),true);
            } else if (obj instanceof PxException) {
                String exception = ((PxException) obj).getMessage().toString();
                // A message containing a colon is toasted, showing only the text before the first
                // colon: for example "Reset failed:details" toasts "Reset failed".
                if (exception.contains(":")) {
                    StringTokenizer hintTokenizer = new StringTokenizer(exception, ":");
                    String token = hintTokenizer.nextToken();
                    AppUtil.showToast(ForgotPasswordActivityDesign1.this, token, true);

                } else {
                    // A message without ":" is the password hint question.
                    final Dialog dialog = new Dialog(ForgotPasswordActivityDesign1.this);
                    // The no-title feature must be requested before setContentView, otherwise
                    // Android throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.reset_password_hint_dialog_design1);

                    dialogHintTitle = (TextView) dialog.findViewById(R.id.dialog_password_hint_title);
                    dialogHintQuestion = (TextView) dialog.findViewById(R.id.dialog_password_hint_question);
                    dialogHintAnswerEditText = (EditText) dialog.findViewById(R.id.dialog_password_hint_answer);
                    dialogHintQuestion.setText(exception);

                    submitHintTextView = (TextView) dialog.findViewById(R.id.submitForgotPasswordHintTextView);
                    // The dialog reuses the typefaces loaded in onCreate, which are null when the
                    // matching font asset could not be opened.
                    submitHintTextView.setTypeface(primaryTypeface);
                    dialogHintTitle.setTypeface(primaryTypeface);
                    dialogHintQuestion.setTypeface(secondaryTypeface);
                    dialogHintAnswerEditText.setTypeface(secondaryTypeface);

                    dialog.show();
                    submitHintTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String answer = dialogHintAnswerEditText.getText().toString().trim();
                            // The retry reuses the identifiers read at the last submit tap, adding
                            // the typed answer as hintAnswer. This new task is stored in
                            // resetTask.
                            resetTask = new ResetPasswordTask(ForgotPasswordActivityDesign1.this.printedCardNumber,
                                    ForgotPasswordActivityDesign1.this.username,
                                    ForgotPasswordActivityDesign1.this.email, answer).execute();

                        }
                    });
                }

            } else if (obj instanceof PxInvalidInputsException) {
                // Invalid-input failures are toasted with their full message, without the colon
                // split used for PxException.
                String exception = ((PxInvalidInputsException) obj).getMessage();
                AppUtil.showToast(ForgotPasswordActivityDesign1.this,exception.toString(),true);

            }

            else {
                // Any other non-null result counts as success; when it is a ResetPasswordReply
                // with a non-null email, the toast appends that address to the reset message,
                // otherwise the generic success string is shown.
                final String defaultMessage = getString(R.string.successful_password_reset);
                String message = defaultMessage;
                if (obj instanceof ResetPasswordReply) {
                    final String email = ((ResetPasswordReply) obj).getEmail();
                    if (email != null) {
                        message = getResources().getString(R.string.toastmessageresetpassword)+" "+email;
                    }
                }
                AppUtil.showToast(ForgotPasswordActivityDesign1.this, message, true);
            }

            // Cleared after every handled outcome, including the hint case, where the dialog's
            // retry later assigns a new task.
            resetTask = null;

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Without a connection the task cancels itself before doInBackground; requestReset
            // then skips the API call because isCancelled() is true, and onCancelled runs instead
            // of onPostExecute.
            if (!AppUtil.isConnected(ForgotPasswordActivityDesign1.this)) {
                AppUtil.showToast(ForgotPasswordActivityDesign1.this, getResources().getString(R.string.not_connected), true);
                cancel(true);
            } else {
                if(isDesign1Enabled&&isGifAvailable){
                    validSelectionDialog.show();
                } else {
                    progressDialog = AppUtil.showProgressDialog(ForgotPasswordActivityDesign1.this, R.string.loading_title_label, R.string.loading_title_label, this);
                    progressDialog.show();
                }

            }
        }
    }

    /**
     * Counts the filled out fields, since not more than one field is allowed to be filled out
     * while entering information.
     */
    static int countFilledFields(final ForgotPasswordActivityDesign1 act) {
        int fieldCounter = 0;
        // The root is looked up by id on the given activity, so this works only after onCreate has
        // set the content view.
        ViewGroup forgotPasswordLinearLayout = (ViewGroup) act.findViewById(R.id.forgotPasswordLinearLayout);
        final int parentNumOfChildren = forgotPasswordLinearLayout.getChildCount();
        for (int i = 0; i < parentNumOfChildren; i++) {
            View view = forgotPasswordLinearLayout.getChildAt(i);
            // Only direct LinearLayout children of the root that are VISIBLE are searched, and
            // only their direct EditText children; each EditText's own visibility is not checked.
            if (view instanceof LinearLayout) {
                if (view.getVisibility() == View.VISIBLE) {
                    final ViewGroup viewGroup = (ViewGroup) view;
                    final int childrenNumOfChildren = viewGroup.getChildCount();
                    for (int j = 0; j < childrenNumOfChildren; j++) {
                        View child = viewGroup.getChildAt(j);
                        if (child instanceof EditText) {
                            // Whitespace-only text counts as empty, matching the trim() used when
                            // the values are read on submit.
                            if (((EditText) child).getText().toString().trim().length() > 0)
                                fieldCounter++;

                        }
                    }
                }
            }
        }

        return fieldCounter;
    }

}
