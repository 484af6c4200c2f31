/*
 * Wraps a checkbox found in an activity, applying the app's primary font and reporting a tri-state
 * value. getValue is null until the user has changed the box, and after that it is the current
 * checked state.
 */
package com.jalvivio.client.android.app.dialog;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.InputStream;

import com.jalvivio.client.android.app.R;

public class CheckBoxHelper {
    CheckBox checkBox;
    private Activity activity;
    private int checkBoxId;
    private boolean checked;
    public CheckBoxHelper(Activity activity, int checkBoxId) {
        this.activity = activity;
        this.checkBoxId = checkBoxId;
        checkBox=activity.findViewById(checkBoxId);
        // The flag records that any change happened, not the new state. It is never reset, so once
        // set it stays true.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = true;
            }
        });
        String font = this.activity.getString(R.string.primary_font);
        AssetManager am = this.activity.getAssets();
        if (!TextUtils.isEmpty(font)) {
            //Get text typeface from assets folder
            try {
                // Opening the asset confirms the font file exists before the typeface is created;
                // a missing file lands in the catch and the default font stays.
                InputStream in = am.open(font);
                if (in != null) {
                    in.close();
                    Typeface tf;
                    tf = Typeface.createFromAsset(this.activity.getAssets(), font);
                    checkBox.setTypeface(tf);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the checkbox up again by id rather than using the cached field, so it needs the same
     * activity layout to still be present.
     */
    public Boolean getValue(){
        if(!checked){
            return null;
        }else {
            return   ((CheckBox) activity.findViewById(checkBoxId)).isChecked();
        }
    }

}
