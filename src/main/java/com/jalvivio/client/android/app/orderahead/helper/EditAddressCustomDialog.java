/*
 * Shows a non-cancelable dialog for editing a delivery address, prefilled with address, second
 * line, zip code and special instructions passed to newInstance. Those values travel through the
 * fragment arguments and are read back in onCreateView, which also binds the views, applies
 * optional asset fonts and hides each field's error label once that field is touched or changes
 * focus. On confirm, the required fields named in string-array resources are checked; only if all
 * are non-blank is an ODAddress built from the field text and handed to the callback. The
 * callback, activity and instance are static fields, so every instance shares them and the latest
 * newInstance call overwrites them. onStart sizes the window to a fraction of the screen width and
 * dims what lies behind it.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;

import java.io.InputStream;

public class EditAddressCustomDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Read by onClick; when null, neither button does anything, not even validation.
     */
    private static onEditDialogCall dialogCallback;
    /**
     * Written by both newInstance and onAttach; used for font assets and for the resource arrays
     * in validateRequiredFields.
     */
    private static Activity activity;
    private static EditAddressCustomDialog instance;
    TextView headText;
    EditText addressField, addressLine2Field, zipcodeField, specialInstructionsField;
    Button yesButton, noButton;
    TextView addressError, addressLineError, zipcodeError, specialInstructionsError;
    /**
     * Copied from the arguments in onCreateView; addressId is never edited and is passed back
     * unchanged to the callback.
     */
    String address, addressId, addressLine, zipcode, specialInstructions;
    private LinearLayout modalContainer;
    private View rootView;
    private Typeface typeface;
    private InputStream fontStream;

    /**
     * Shows the dialog right away. The argument keys written here must match the ones onCreateView
     * reads. Any exception is printed and swallowed, and the static instance field is returned
     * either way.
     */
    static public EditAddressCustomDialog newInstance(Activity parentActivity, String addressId, String address, String addressLine, String zipcode, String specialInstructions, onEditDialogCall dialogCallbackInterface) {
        try {
            FragmentManager fm = parentActivity.getFragmentManager();
            instance = new EditAddressCustomDialog();
            dialogCallback = dialogCallbackInterface;
            activity = parentActivity;
            Bundle bundle = new Bundle();
            bundle.putString("id", addressId);
            bundle.putString("address", address);
            bundle.putString("addressLine", addressLine);
            bundle.putString("zipcode", zipcode);
            bundle.putString("specialInc", specialInstructions);
            // Back presses and outside taps do not dismiss the dialog; the callback receives the
            // Dialog and decides when to close it.
            instance.setCancelable(false);
            instance.setArguments(bundle);
            instance.show(fm, "Modelpoup");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Although written through this, the field is static, so it replaces the activity stored
        // by newInstance.
        this.activity = activity;

    }


    /**
     * Confirm validates first, and a failure returns without calling back, leaving the error
     * labels visible. Cancel sends an empty ODAddress, and clicks on any other view are ignored.
     * The callback is told which button it was through the view id.
     */
    @Override
    public void onClick(View view) {
        ODAddress addressData = null;
        if (view.getId() == R.id.confirm_yes_btn) {

            if (dialogCallback != null) {
                if (validateRequiredFields()) {
                    addressData = new ODAddress();
                    addressData.setAddress(addressField.getText().toString());
                    addressData.setAddress_line_2(addressLine2Field.getText().toString());
                    addressData.setZip(zipcodeField.getText().toString());
                    addressData.setSpecial_instructions(specialInstructionsField.getText().toString());
                } else {
                    return;
                }
            }

        } else if (view.getId() == R.id.confirm_no_btn) {
            if (dialogCallback != null) {
                addressData = new ODAddress();
            }
        } else {
            return;
        }

        if (dialogCallback != null) {
            dialogCallback.onClick(view.getId(),getDialog(),addressId,addressData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_address_custom_dialog, container, false);

        yesButton = (Button) rootView.findViewById(R.id.confirm_yes_btn);
        noButton = (Button) rootView.findViewById(R.id.confirm_no_btn);
        headText = (TextView) rootView.findViewById(R.id.head);
        addressField = (EditText) rootView.findViewById(R.id.editaddress);
        addressLine2Field = (EditText) rootView.findViewById(R.id.editaddressLine);
        zipcodeField = (EditText) rootView.findViewById(R.id.editzipcode);
        specialInstructionsField = (EditText) rootView.findViewById(R.id.editspecialIns);
        modalContainer = (LinearLayout) rootView.findViewById(R.id.modal_container);
        addressError = (TextView) rootView.findViewById(R.id.tveditAddressError);
        addressLineError = (TextView) rootView.findViewById(R.id.tveditAddressLineError);
        zipcodeError = (TextView) rootView.findViewById(R.id.tveditZipcodeError);
        specialInstructionsError = (TextView) rootView.findViewById(R.id.tveditSpecialError);
        // These keys must stay identical to those put into the Bundle in newInstance, or the
        // fields start empty.
        address = getArguments().getString("address");
        addressId = getArguments().getString("id");
        addressLine = getArguments().getString("addressLine");
        zipcode = getArguments().getString("zipcode");
        specialInstructions = getArguments().getString("specialInc");


        //secondary font
        AssetManager am = getResources().getAssets();
        String secondaryFont = getResources().getString(com.jalvivio.client.android.app.R.string.secondary_font);
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                // Opening and closing the stream only checks that the asset exists. A missing file
                // throws, is caught, and the views keep their default typeface. The secondary font
                // goes to the input fields and the primary font to the header and buttons.
                fontStream = am.open(secondaryFont);
                if (fontStream != null) {
                    fontStream.close();
                    typeface = Typeface.createFromAsset(activity.getAssets(), secondaryFont);
                    addressField.setTypeface(typeface);
                    addressLine2Field.setTypeface(typeface);
                    zipcodeField.setTypeface(typeface);
                    specialInstructionsField.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //primary font
        String primaryFont = getResources().getString(com.jalvivio.client.android.app.R.string.primary_font);
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                fontStream = am.open(primaryFont);
                if (fontStream != null) {
                    fontStream.close();
                    typeface = Typeface.createFromAsset(activity.getAssets(), primaryFont);
                    headText.setTypeface(typeface);
                    yesButton.setTypeface(typeface);
                    noButton.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // requestFeature has to run before the dialog's content is set. Calling it here, during
        // view creation, meets that rule.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        addressField.setText(address);
        addressLine2Field.setText(addressLine);
        zipcodeField.setText(zipcode);
        specialInstructionsField.setText(specialInstructions);

        // Places the cursor after the prefilled address text.
        addressField.setSelection(addressField.getText().toString().length());
        // An alpha of 220 out of 255 leaves the container background slightly see-through.
        modalContainer.getBackground().setAlpha(220);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Returning false lets the touch still reach the EditText, so focus and cursor placement
        // work as usual.
        addressField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addressError.getVisibility() == View.VISIBLE)
                    addressError.setVisibility(View.GONE);
                return false;
            }
        });

        addressLine2Field.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addressLineError.getVisibility() == View.VISIBLE)
                    addressLineError.setVisibility(View.GONE);
                return false;
            }
        });

        zipcodeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (zipcodeError.getVisibility() == View.VISIBLE)
                    zipcodeError.setVisibility(View.GONE);
                return false;
            }
        });

        specialInstructionsField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (specialInstructionsError.getVisibility() == View.VISIBLE)
                    specialInstructionsError.setVisibility(View.GONE);
                return false;
            }
        });

        // Runs on both gaining and losing focus, so a visible error label is hidden either way.
        addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressError.getVisibility() == View.VISIBLE)
                    addressError.setVisibility(View.GONE);
            }
        });

        addressLine2Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressLineError.getVisibility() == View.VISIBLE)
                    addressLineError.setVisibility(View.GONE);
            }
        });

        zipcodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (zipcodeError.getVisibility() == View.VISIBLE)
                    zipcodeError.setVisibility(View.GONE);
            }
        });

        specialInstructionsField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (specialInstructionsError.getVisibility() == View.VISIBLE)
                    specialInstructionsError.setVisibility(View.GONE);
            }
        });
        // A transparent window background means only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return rootView;
    }

    /**
     * The three arrays are parallel by index: field view names, error label view names, and error
     * messages. Any exception during validation counts as invalid, so the callback is not called.
     */
    private boolean validateRequiredFields() {
        String[] editAddressField = activity.getResources().getStringArray(
                R.array.od_edit_address_field_required);

        String[] editAddressError = activity.getResources().getStringArray(
                R.array.od_address_edit_error_field_required);

        String[] addressErrorText = activity.getResources().getStringArray(
                R.array.od_address_error_field_text_required);

        try {
            return inputFieldRequiredValidation(rootView, activity,
                    editAddressField, editAddressError, addressErrorText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Each name is resolved to a view id with getIdentifier. A field that is blank after trimming
     * gets its label shown with the matching message; if the second field holds only spaces, label
     * errorFields[1] shows errorTextData[1]. The loop does not stop at the first failure, so every
     * blank field is marked. Labels of fields that are now valid are not hidden here.
     */
    public static boolean inputFieldRequiredValidation(View rootView, Activity currentActivity, String[] fields,
                                                       String[] errorFields, String[] errorTextData) throws Exception {
        boolean allFieldsAreValid = true;
        try {
            int index = 0;
            for (String field : fields) {
                EditText inputField = (EditText) rootView
                        .findViewById(currentActivity.getResources()
                                .getIdentifier(field, "id",
                                        currentActivity.getPackageName()));
                String fieldValue = inputField.getText().toString().trim();
                if (fieldValue.length() == 0) {
                    TextView errorTextView = (TextView) rootView
                            .findViewById(currentActivity.getResources()
                                    .getIdentifier(errorFields[index], "id",
                                            currentActivity.getPackageName()));

                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(errorTextData[index]);
                    allFieldsAreValid = false;
                }

                // index keeps errorFields and errorTextData aligned with fields, so both arrays
                // must be at least as long as fields.
                index++;
            }
        } catch (Exception ex) {
            // Wraps any failure, such as a name that resolves to no view or a short array, in a
            // checked Exception for the caller.
            throw new Exception(ex);
        }
        return allFieldsAreValid;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;

            // The width is first cut down to 1.53% of the screen, truncated to an int, then
            // multiplied by 56. For a 1080 px screen this gives 16.524, truncated to 16, so the
            // window is 896 px wide, about 83%.
            double offSelected = 0.0153;
            width = (int) (width * offSelected);

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(56 * width, height);


            Window window = this.getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 0.8 darkens the activity behind the dialog strongly. FLAG_DIM_BEHIND is needed for
            // dimAmount to apply.
            layoutParams.dimAmount = 0.8f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens, even though the address field has
        // a selection set.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onViewCreated(view, savedInstanceState);
    }
}
