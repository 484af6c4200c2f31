/*
 * Serves as an abstract base for activities: it removes the window title, records the screen size,
 * hides the soft keyboard when a touch ends outside a focused text field, and keeps the side-menu
 * title clear of the action icons. It also saves and restores the selected Store as Base64-encoded
 * Java serialization in preferences, and the restaurant and order service type as JSON text
 * through Utils. preferencesManager is created in onCreate, so the store accessors work only after
 * super.onCreate has run.
 */
package com.jalvivio.client.android.app.orderahead.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.json.RestaurantJSON;
import com.jalvivio.client.android.app.orderahead.api.model.OrderServiceTypeObj;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.helper.PreferenceHelper;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.EllipsisTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {


    /**
     * Preference key under which saveStoreObject writes the encoded Store and getStoreObject reads
     * it back.
     */
    protected static final String SELECTED_STORE_OBJECT = "SelectedStoreObject";

    private EllipsisTextView titleTextView;
    private LinearLayout slideMenuActionIconContainer;
    private boolean sideDrawerMenuLocationActionFeatureEnabled;

    /**
     * Screen size in pixels, filled in onCreate from getDisplaySize; both stay 0 before that.
     */
    int width, height;
    public static final float LETTER_SPACING = 1.2f;
    PreferencesManager preferencesManager;

    /**
     * Tries Display.getSize, added in API 13, and on a platform that lacks it catches
     * NoSuchMethodError and falls back to the older getWidth and getHeight.
     */
    @TargetApi(13)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }


    /**
     * Focus is read before super dispatches the event, because the dispatch can move focus; the
     * check runs only when an EditText was focused beforehand.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null)
                return ret;
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the view's parent coordinates; for example, a
            // view at screen x 100 with left 20 and a touch at raw x 50 gives x = 50 + 20 - 100 =
            // -30, which is outside, so the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when a touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    protected PreferenceHelper prefHelper;

    public boolean doesSideDrawerMenuLocationActionFeatureEnabled() {
        return this.sideDrawerMenuLocationActionFeatureEnabled;
    }


    public int getHeight() {
        return height;
    }

    public OrderServiceTypeObj getOrderServiceTypeObject() {
        return Utils.getOrderServiceTypeObject(this);
    }

    /**
     * Returns null when no restaurant JSON is stored or it fails to parse; if the JSON holds a
     * non-empty restaurants array, only its first element is parsed, otherwise the whole object
     * is.
     */
    public Restaurant getRestaurantObject() {
        if (!Utils.isRestaurantObjectAvailable()) {
            return null;
        } else {
            String restaurantJSONObjectString = Utils.getRestaurantObject();
            try {
                JSONObject jsonObject = new JSONObject(restaurantJSONObjectString);
                JSONArray jsonArray = jsonObject.optJSONArray("restaurants");
                if (jsonArray != null && jsonArray.length() > 0) {
                    jsonObject = jsonArray.optJSONObject(0);
                }
                return RestaurantJSON.fromJSON(ApiProvider.getApiCurrentProvider().toString(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Reverses saveStoreObject: reads the preference string, Base64-decodes it through a stream,
     * then reads one Java object and casts it to Store; an empty value, an I/O error or an unknown
     * class gives null.
     */
    public Store getStoreObject() {
        if (TextUtils.isEmpty(preferencesManager.getStringValue(SELECTED_STORE_OBJECT)))
            return null;

        // Base64 text is ASCII, so the default charset yields the same bytes that saveStoreObject
        // wrote.
        byte[] ary = preferencesManager.getStringValue(SELECTED_STORE_OBJECT).getBytes();

        if (ary.length == 0)
            return null;

        ByteArrayInputStream bais = new ByteArrayInputStream(ary);
        Base64InputStream bis = new Base64InputStream(bais, Base64.DEFAULT);
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (Store) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getWidth() {
        return width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager(this);
        // Android requires requestWindowFeature before content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The flag is read from a boolean resource on each create and returned by
        // doesSideDrawerMenuLocationActionFeatureEnabled.
        sideDrawerMenuLocationActionFeatureEnabled = getResources().getBoolean(
                R.bool.olo_side_drawer_menu_location_action_feature_enabled);
        Point size = getDisplaySize(getWindowManager().getDefaultDisplay());
        width = size.x;
        height = size.y;
        preferencesManager.setIntValue("ScreenWidth", width);
        preferencesManager.setIntValue("ScreenHeight", height);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title view is looked up on every resume, but a listener is added only when the view
        // found differs from the last one, so resuming the same layout does not stack listeners.
        EllipsisTextView previous = titleTextView;
        titleTextView = (EllipsisTextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuActionIconContainer = (LinearLayout) findViewById(R.id.slideMenuActionIconContainerLinearLayout);
        if (titleTextView != previous)
            titleTextView
                .addEllipsesListener(new EllipsisTextView.EllipsisListener() {
                    @Override
                    public final void ellipsisStateChanged(boolean ellipsized) {
                        RelativeLayout.LayoutParams params;

                        // A title that is ellipsized or longer than 20 characters is placed left
                        // of the action icons; a 25-character title gets the rule, while a short
                        // title that is not ellipsized has it cleared with anchor 0.
                        if (ellipsized
                                || titleTextView.getText().length() > 20) {
                            params = (RelativeLayout.LayoutParams) titleTextView
                                    .getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF,
                                    R.id.slideMenuActionIconContainerLinearLayout);
                        } else {
                            params = (RelativeLayout.LayoutParams) titleTextView
                                    .getLayoutParams();
                            params.addRule(RelativeLayout.LEFT_OF, 0);
                        }

                        titleTextView.setLayoutParams(params);
                    }
                });
    }

    public void saveOrderServiceTypeObject(String value) {
        Utils.saveOrderServiceTypeObject(this, value);
    }

    /**
     * Writes the Store with Java serialization, Base64-encodes those bytes, and saves the text
     * under SELECTED_STORE_OBJECT; on IOException nothing is saved and any earlier value stays.
     */
    public void saveStoreObject(Store store) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(store);
            byte[] byteArray = baos.toByteArray();
            oos.close();
            baos.close();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            Base64OutputStream bos = new Base64OutputStream(baos2, Base64.DEFAULT);
            bos.write(byteArray);
            // Closing the Base64 stream flushes its last encoded block, so baos2 must be read only
            // after this close.
            bos.close();
            baos2.close();
            preferencesManager.setStringValue(SELECTED_STORE_OBJECT, new String(baos2.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOrderServiceTypeObject(JSONObject orderServiceTypeJSONObject) {
        String value = null;
        if (orderServiceTypeJSONObject != null)
            value = orderServiceTypeJSONObject.toString();
        saveOrderServiceTypeObject(value);
    }

    /**
     * Stores the restaurant JSON as text through Utils, where getRestaurantObject later reads it;
     * a null object stores null.
     */
    public void setRestaurantObject(JSONObject restaurantJSONObject) {
        String value = null;
        if (restaurantJSONObject != null)
            value = restaurantJSONObject.toString();
        Utils.saveRestaurantObject(value);
    }
}
