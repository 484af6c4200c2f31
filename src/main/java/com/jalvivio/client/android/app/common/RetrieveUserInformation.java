/*
 * An AsyncTask runs the lookup in three steps. onPreExecute may show a progress dialog,
 * doInBackground asks AppUtil.sPxAPI for the information of the username in the current token, and
 * onPostExecute dismisses the dialog and routes the outcome. The single-argument constructor shows
 * the dialog.
 */
package com.jalvivio.client.android.app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jalvivio.client.android.api.UserInformation;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Loads the signed-in user's information in the background and hands it to the callback. A
 * failure is shown as a toast and the callback is not called.
 */
public class RetrieveUserInformation extends AsyncTask<Void, Void, Object> {

    public interface UserInfoCallback {
        void onUserInfo(UserInformation userInformation);
    }

    private final Activity activity;
    private final UserInfoCallback callback;
    private final boolean showProgress;
    /**
     * Set only when showProgress is true, and cleared once dismissed so that onPostExecute and
     * onCancelled do not dismiss it twice.
     */
    private ProgressDialog progressDialog;

    public RetrieveUserInformation(Activity activity, UserInfoCallback callback) {
        this(activity, callback, true);
    }

    public RetrieveUserInformation(Activity activity, UserInfoCallback callback, boolean showProgress) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = AppUtil.showProgressDialog(activity, R.string.loading_title_label,
                    R.string.loading_title_label, this);
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return AppUtil.sPxAPI.getUserInformation(activity, AppUtil.sPxAPI.getTokenInfo().getUsername());
        } catch (Exception e) {
            // The exception is returned rather than thrown so that it reaches onPostExecute on the
            // UI thread, where the toast can be shown.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (result instanceof Exception) {
            AppUtil.showToast(activity, ((Exception) result).getMessage(), true);
        } else if (result != null) {
            callback.onUserInfo((UserInformation) result);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute for a cancelled task, so the dialog has to be dismissed
        // here.
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
