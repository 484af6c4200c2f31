/*
 * Shows a non-cancelable modal in one of four layouts: a one-button alert with or without a title,
 * or a two-button prompt with or without a title. The static factories put the texts and type into
 * the fragment arguments, keep the activity, listener and two-button labels in static fields, and
 * show the fragment at once under the tag "Modelpoup". onCreateView reads the arguments back,
 * chooses which blocks are visible, applies asset fonts and theme colors, and sends every button
 * to onClick, which passes the button id, dialog and label to the static listener. onStart then
 * sizes and dims the window. Because the listener and labels are static, showing another dialog
 * replaces them for any dialog still open.
 */
package com.jalvivio.client.android.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.io.InputStream;

public class CustomDialogModal extends DialogFragment implements View.OnClickListener {
    /**
     * Shared by every instance; each showing factory and setDialogClickListner overwrite it, so
     * the most recent dialog decides who receives clicks.
     */
    private static DialogClickListner dialogClickListener;
    private String title;
    private String content;
    private String buttonText;
    private String leftButtonText;
    private String rightButtonText;
    /**
     * Set only by the static factories; createCustomDialogModalObject leaves it untouched.
     */
    private static CustomDialogModal dialogInstance;
    /**
     * Read in onCreateView to load fonts, so it must be set before the fragment's view is built.
     */
    static Activity hostActivity;
    /**
     * Only the two-button factory and createCustomDialogModalObject set these labels, so after a
     * one-button dialog they still hold the last two-button dialog's values.
     */
    static String sharedRightText = "";
    static String sharedLeftText = "";
    LinearLayout defaultLayout, confirmLayout;
    private LinearLayout modalContainer;
    private View rootView;
    TextView headView, bodyView;
    Button okButton;
    Button confirmYesButton, confirmNoButton;
    private Typeface typeface;
    private InputStream fontStream;
    Activity attachedActivity;
    private DialogType dialogType;

    /**
     * Set to true once show() has been called; this class never sets it back to false.
     */
    public static boolean isDialogShown = false;

    /**
     * ALERT shows body and OK only, ALERTTITLE adds the title, ALERTCONFIRMATION shows title plus
     * Yes/No, and ALERTDELETE shows Yes/No without a title; a null type is laid out like ALERT.
     */
    public enum DialogType {
        ALERT,
        ALERTTITLE,
        ALERTCONFIRMATION,
        ALERTDELETE
    }

    /**
     * Listener for screens that only care whether the user agreed: the pressed button closes the
     * dialog, then No reports onNegativeClick and OK or Yes onPositiveClick.
     */
    public interface OnDialogClickListener extends DialogClickListner {
        void onPositiveClick();

        void onNegativeClick();

        @Override
        default void onClick(int buttonId, Dialog dialog, String text) {
            dialog.dismiss();
            if (buttonId == R.id.confirm_no_btn) {
                onNegativeClick();
            } else {
                onPositiveClick();
            }
        }
    }

    /**
     * Only records the activity and creates an empty fragment; nothing is shown, and setArguments
     * must be called before showing because onCreateView reads getArguments() without a null
     * check.
     */
    public static CustomDialogModal newInstance (Activity activity) {
        hostActivity = activity;
        dialogInstance = new CustomDialogModal();
        return dialogInstance;
    }

    /**
     * One-button form without a title, since no "head" argument is stored. If show() throws, the
     * trace is printed, isDialogShown stays unchanged, and the instance is still returned.
     */
    public static CustomDialogModal newInstance (Activity activity, String content, String buttonText, DialogType type, DialogClickListner dialogListener) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            dialogInstance = new CustomDialogModal();
            hostActivity = activity;
            dialogClickListener = dialogListener;
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("button_text", buttonText);
            bundle.putSerializable("model_type", type);
            dialogInstance.setCancelable(false);
            dialogInstance.setArguments(bundle);
            dialogInstance.show (fm, "Modelpoup");
            isDialogShown =true;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return dialogInstance;
    }

    /**
     * One-button form with a title; failures are handled as in the form above.
     */
    public static CustomDialogModal newInstance (Activity activity, String title, String content, String buttonText, DialogType type, DialogClickListner dialogListener) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            dialogInstance = new CustomDialogModal();
            hostActivity = activity;
            dialogClickListener = dialogListener;
            Bundle bundle = new Bundle();
            bundle.putString("head", title);
            bundle.putString("content", content);
            bundle.putString("button_text", buttonText);
            bundle.putSerializable("model_type", type);
            dialogInstance.setCancelable(false);
            dialogInstance.setArguments(bundle);
            dialogInstance.show (fm, "Modelpoup");
            isDialogShown =true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogInstance;
    }

    /**
     * Two-button form: leftBtn labels the Yes button and rightBtn the No button, and each label is
     * what onClick passes back for that button. Unlike the one-button forms, an exception from
     * show() reaches the caller. The argument keys must match those read in onCreateView exactly.
     */
    public static CustomDialogModal newInstance(Activity activity, String head, String content, String leftBtn, String rightBtn, DialogType type, DialogClickListner dialogListener) {
        FragmentManager fm = activity.getFragmentManager();
        dialogInstance = new CustomDialogModal();
        hostActivity = activity;
        dialogClickListener = dialogListener;
        Bundle bundle = new Bundle();
        bundle.putString("head", head);
        bundle.putString("content", content);
        bundle.putString("actionButtonLeftText", leftBtn);
        bundle.putString("actionButtonRigntText", rightBtn);
        sharedLeftText = leftBtn;
        sharedRightText = rightBtn;
        new StringBuilder("Btn2:").append(sharedRightText);
        bundle.putSerializable("model_type", type);
        dialogInstance.setCancelable(false);
        dialogInstance.setArguments(bundle);
        dialogInstance.show (fm, "Modelpoup");
        isDialogShown =true;
        return dialogInstance;
    }

    /**
     * Callback of the OnCloseListener forms: true for OK or YES, false for NO. The dialog is
     * dismissed before it is called.
     */
    public interface OnCloseListener {
        void onClick(boolean status);
    }

    /**
     * Adapts a boolean callback: the dialog is closed first, then only the No button reports
     * false, so OK and Yes both report true.
     */
    private static DialogClickListner closing(final OnCloseListener closeListener) {
        return new DialogClickListner() {
            @Override
            public void onClick(int viewId, Dialog dialog, String text) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                closeListener.onClick(viewId != R.id.confirm_no_btn);
            }
        };
    }

    /**
     * Same as the one-button titled form, with the click turned into a boolean by closing().
     */
    public static CustomDialogModal newInstance(Activity activity, String title, String content, String buttonText, DialogType type, OnCloseListener closeListener) {
        return newInstance(activity, title, content, buttonText, type, closing(closeListener));
    }

    public static CustomDialogModal newInstance(Activity activity, String head, String content, String leftBtn, String rightBtn, DialogType type, OnCloseListener closeListener) {
        return newInstance(activity, head, content, leftBtn, rightBtn, type, closing(closeListener));
    }

    /**
     * Builds and shows a new fragment rather than configuring this one, and does not update
     * dialogInstance; otherwise it matches the two-button static factory, including overwriting
     * the static listener and labels.
     */
    public CustomDialogModal createCustomDialogModalObject(Activity activity, String head, String content, String leftBtn, String rightBtn, DialogType type, DialogClickListner dialogListener) {
        FragmentManager fm = activity.getFragmentManager();
        CustomDialogModal customDialogModal = new CustomDialogModal();
        hostActivity = activity;
        dialogClickListener = dialogListener;
        Bundle bundle = new Bundle();
        bundle.putString("head", head);
        bundle.putString("content", content);
        bundle.putString("actionButtonLeftText", leftBtn);
        bundle.putString("actionButtonRigntText", rightBtn);
        sharedLeftText = leftBtn;
        sharedRightText = rightBtn;
        new StringBuilder("Btn2:").append(sharedRightText);
        bundle.putSerializable("model_type", type);
        customDialogModal.setCancelable(false);
        customDialogModal.setArguments(bundle);
        customDialogModal.show (fm, "Modelpoup");
        isDialogShown =true;
        return customDialogModal;
    }
    /**
     * Does nothing when the fragment has no dialog yet.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }
    /**
     * Requires the dialog to exist, because getDialog() is used without a null check.
     */
    public boolean isShowing() {
        return getDialog().isShowing() ? true : false;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the color lookups in onCreateView, which runs after attach.
        attachedActivity = activity;
    }
    @Override
    public void onClick(View view) {
        // OK sends a null label, Yes the left label and No the right label. With no listener the
        // click does nothing, and since the dialog cannot be cancelled it stays open; closing it
        // is the listener's job.
        if (view.getId() == R.id.okButton) {
            if (dialogClickListener == null)
                return;
            dialogClickListener.onClick(view.getId(), getDialog(),null);
        } else if (view.getId() == R.id.confirm_yes_btn) {
            if (dialogClickListener == null)
                return;
            dialogClickListener.onClick(view.getId(), getDialog(), sharedLeftText);
        } else if (view.getId() == R.id.confirm_no_btn) {
            if (dialogClickListener == null)
                return;
            dialogClickListener.onClick(view.getId(), getDialog(), sharedRightText);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialogfragment, container, false);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.default_layout);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.confirm_layout);
        okButton = (Button) rootView.findViewById(R.id.okButton);
        confirmYesButton = (Button) rootView.findViewById(R.id.confirm_yes_btn);
        confirmNoButton = (Button) rootView.findViewById(R.id.confirm_no_btn);
        modalContainer = (LinearLayout) rootView.findViewById(R.id.modal_container);
        headView = (TextView) rootView.findViewById(R.id.head);
        bodyView = (TextView) rootView.findViewById(R.id.body);
        // Missing keys give null, so the untitled one-button form leaves the title text null; it
        // is hidden in that layout anyway.
        title = getArguments().getString("head");
        content = getArguments().getString("content");
        this.buttonText = getArguments().getString("button_text");
        this.dialogType = (DialogType) getArguments().getSerializable("model_type");
        // dialogType.ALERTCONFIRMATION is a static enum access, so this comparison works even when
        // dialogType is null, which falls through to the final else.
        if (dialogType == dialogType.ALERTCONFIRMATION) {
            leftButtonText = getArguments().getString("actionButtonLeftText");
            rightButtonText = getArguments().getString("actionButtonRigntText");
            confirmLayout.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
        }else if (dialogType == dialogType.ALERTDELETE) {
            leftButtonText = getArguments().getString("actionButtonLeftText");
            rightButtonText = getArguments().getString("actionButtonRigntText");
            confirmLayout.setVisibility(View.VISIBLE);
            headView.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
        }else if (dialogType == dialogType.ALERTTITLE) {
            confirmLayout.setVisibility(View.GONE);
            headView.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.VISIBLE);
        }else {
            defaultLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
        }
        // Each font asset is opened only to confirm that it exists and then closed; if it is
        // missing, the exception is printed and the default typeface stays. The secondary font
        // goes to the body, the primary font to the title and all three buttons.
        AssetManager am = getResources().getAssets();
        String secFontValue = getResources().getString(R.string.secondary_font);
        if (!TextUtils.isEmpty(secFontValue)){
            try {
                fontStream = am.open(secFontValue);
                if (fontStream != null) {
                    fontStream.close();
                    typeface = Typeface.createFromAsset(hostActivity.getAssets(), secFontValue);
                    bodyView.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String priFontValue = getResources().getString(R.string.primary_font);
        if (!TextUtils.isEmpty(priFontValue)){
            try {
                fontStream = am.open(priFontValue);
                if (fontStream != null) {
                    fontStream.close();
                    typeface = Typeface.createFromAsset(hostActivity.getAssets(), priFontValue);
                    headView.setTypeface(typeface);
                    okButton.setTypeface(typeface);
                    confirmYesButton.setTypeface(typeface);
                    confirmNoButton.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set dialog theme colors
       int titleColor = ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_title_text_color);
        // A theme color resource set to transparent means "not themed": the title then falls back
        // to primary_color and the body to high_contrast_color, while buttons and background keep
        // their layout defaults.
        int contentColor = ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_content_text_color);
        int buttonColor = ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_button_color);
        int buttonTextColor = ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_text_color);
        int alertBgColor = ContextCompat.getColor(attachedActivity, R.color.theme_one_alert_background_color);

        // Setting theme color to used elements
        if (titleColor != ContextCompat.getColor(attachedActivity, android.R.color.transparent))
            headView.setTextColor(attachedActivity.getResources().getColor(R.color.theme_one_dialog_title_text_color));
        else
            headView.setTextColor(attachedActivity.getResources().getColor(R.color.primary_color));
        if (contentColor != ContextCompat.getColor(attachedActivity, android.R.color.transparent))
            bodyView.setTextColor(attachedActivity.getResources().getColor(R.color.theme_one_dialog_content_text_color));
        else
            bodyView.setTextColor(attachedActivity.getResources().getColor(R.color.high_contrast_color));
        if (buttonTextColor != ContextCompat.getColor(attachedActivity, android.R.color.transparent)) {
            okButton.setTextColor(attachedActivity.getResources().getColor(R.color.theme_one_dialog_text_color));
            confirmNoButton.setTextColor(attachedActivity.getResources().getColor(R.color.theme_one_dialog_text_color));
            confirmYesButton.setTextColor(attachedActivity.getResources().getColor(R.color.theme_one_dialog_text_color));
        }
        // Tints the dialog_bg drawable, whose current state must be a GradientDrawable or the cast
        // throws, then sets alpha 220 of 255, roughly 86% opaque.
        if (alertBgColor != ContextCompat.getColor(attachedActivity, android.R.color.transparent)) {
            modalContainer.setBackgroundResource(R.drawable.dialog_bg);
            ((GradientDrawable) modalContainer.getBackground().getCurrent()).setColor(ContextCompat.getColor(attachedActivity, R.color.theme_one_alert_background_color));
            modalContainer.getBackground().setAlpha(220);
        }
        // All three buttons get the curved drawable and the same fill color; like the background,
        // each cast needs a GradientDrawable.
        if (buttonColor != ContextCompat.getColor(attachedActivity, android.R.color.transparent)) {
            okButton.setBackgroundResource(R.drawable.curve_border_button);
            confirmYesButton.setBackgroundResource(R.drawable.curve_border_button);
            confirmNoButton.setBackgroundResource(R.drawable.curve_border_button);
            ((GradientDrawable) okButton.getBackground().getCurrent()).setColor(ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_button_color));
            ((GradientDrawable) confirmYesButton.getBackground().getCurrent()).setColor(ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_button_color));
            ((GradientDrawable) confirmNoButton.getBackground().getCurrent()).setColor(ContextCompat.getColor(attachedActivity, R.color.theme_one_dialog_button_color));
        }
        // Align the text and buttons according to dialog type
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both texts are set whatever the type; the visibility chosen above decides what is seen.
        headView.setText(title);
        bodyView.setText(content);
        if (dialogType == dialogType.ALERTCONFIRMATION) {
            confirmYesButton.setText(leftButtonText);
            confirmNoButton.setText(rightButtonText);
        }
        // For ALERTCONFIRMATION the else branch also runs, so the hidden OK button gets buttonText
        // as well; the Yes/No labels are already set above.
        if (dialogType == dialogType.ALERTDELETE) {
            confirmYesButton.setText(leftButtonText);
            confirmNoButton.setText(rightButtonText);
        }else {
            okButton.setText(buttonText);
        }
        // Runs for every type, so the layout's own background is also made translucent when the
        // themed one is not applied; the container must have a background here.
        modalContainer.getBackground().setAlpha(220);
        okButton.setOnClickListener(this);
        confirmYesButton.setOnClickListener(this);
        confirmNoButton.setOnClickListener(this);
        // Makes the window itself transparent so that only the rounded, translucent container is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Truncation happens before multiplying by 56: a 1080 px wide screen gives 0.0153 *
            // 1080 = 16.52, which becomes 16, so the width is 896 px, about 83% of the screen.
            int dialogWidth = (int) (0.0153 * metrics.widthPixels) * 56;
            int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Darkens the screen behind the dialog to 80%; the dim flag must be set for dimAmount
            // to take effect.
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes((android.view.WindowManager.LayoutParams) windowParams);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lets the window resize when the soft keyboard opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Replaces the listener for every instance, because the field is static.
     */
    public void setDialogClickListner (DialogClickListner listner) {
        dialogClickListener = listner;
    }
}
