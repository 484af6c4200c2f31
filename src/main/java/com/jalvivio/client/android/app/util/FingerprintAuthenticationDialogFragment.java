/*
 * Shows a cancelable alert dialog and, only while the fragment is resumed, asks the fingerprint
 * sensor to authenticate with the crypto object given through setCryptoObject. setCryptoObject and
 * setStage must be called before the dialog resumes, because onResume and both sensor callbacks
 * read the crypto object, stage, type and callback fields. A match dismisses the dialog and
 * reports success; a failed scan only changes the message; the Cancel button or a dialog cancel
 * stops the scan and reports onCancel. Listening starts in onResume and stops in onPause through a
 * CancellationSignal, so a dialog that is reshown after a pause gets a fresh request.
 */
package com.jalvivio.client.android.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * Fingerprint scan dialog: listens to the sensor with the given crypto object while it is shown,
 * and reports a good scan or the user's cancel to the screen that opened it.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage {
        FINGERPRINT
    }

    /**
     * Both methods get back the crypto object and type held by the dialog, so the caller can tell
     * which request ended.
     */
    public interface FingerPrintSuccess {
        void onFingerPrintSuccess(FingerprintManager.CryptoObject cryptoObject, String type);

        void onCancel(FingerprintManager.CryptoObject cryptoObject, String type);
    }

    private FingerprintManager.CryptoObject cryptoObject;
    private Stage stage = Stage.FINGERPRINT;
    private String type;
    private FingerPrintSuccess callback;
    /**
     * Non-null only while a scan is running; the success path and stopListening reset it, so a
     * later cancel never acts on a finished request.
     */
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setStage(Stage stage, String type, FingerPrintSuccess callback) {
        this.stage = stage;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field so onAuthenticationFailed can change the message of the dialog already
        // on screen.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Fingerprint")
                .setMessage("Touch the fingerprint sensor")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The Cancel button dismisses rather than cancels, so the listener stops
                        // the sensor and reports the cancel itself.
                        stopListening();
                        if (callback != null) {
                            callback.onCancel(cryptoObject, type);
                        }
                    }
                })
                .create();
        return dialog;
    }

    /**
     * Runs on back press or a touch outside; the Cancel button goes through its own listener
     * above, so each path reports once.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        stopListening();
        if (callback != null) {
            callback.onCancel(cryptoObject, type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        // Without hardware or a manager no scan starts, and the dialog stays open until the user
        // cancels it.
        if (stage == Stage.FINGERPRINT && fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // Cleared before dismissing so the onPause that follows does not cancel an
                    // authentication that already succeeded.
                    cancellationSignal = null;
                    // Allowing state loss lets the result close the dialog even when it arrives
                    // after the activity saved its state.
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onFingerPrintSuccess(cryptoObject, type);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // The sensor keeps listening after a failed scan; only the message changes so
                    // the user can try again.
                    if (dialog != null) {
                        dialog.setMessage("Fingerprint not recognized. Try again");
                    }
                }
            }, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /**
     * Safe to call twice: the second call finds no signal and does nothing.
     */
    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
