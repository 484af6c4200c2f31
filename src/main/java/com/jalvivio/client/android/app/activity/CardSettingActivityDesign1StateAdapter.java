/*
 * Draws rows of the state or country popup list. It tints the row whose position matches the
 * activity's stored index and applies the secondary font. For "State" it compares with h and
 * forces a plain look while m is true. For "Country" it uses i and n. The state item listener
 * writes these fields on each click, so the highlight follows the last pick.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.io.InputStream;
import java.util.List;

final class CardSettingActivityDesign1StateAdapter extends ArrayAdapter<String> {
  private final String fieldType;
  private final CardSettingActivityDesign1 design;

  CardSettingActivityDesign1StateAdapter(CardSettingActivityDesign1 activity, Context context,
                                         int textViewResourceId, List<String> objects, String str) {
    super(context, textViewResourceId, objects);
    this.design = activity;
    this.fieldType = str;
  }

  @NonNull
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Passing null instead of convertView makes ArrayAdapter inflate a fresh row each time, so
    // every row is styled from scratch with no leftover colours.
    View view = super.getView(position, null, parent);
    TextView text = (TextView) view;
    // The type check ignores case; any other field type leaves the default colours and only sets
    // the font.
    if(fieldType.equalsIgnoreCase("State")) {
      if(position == design.h) {
        view.setBackgroundColor(design.getResources().getColor(R.color.primary_color));
        text.setTextColor(design.getResources().getColor(R.color.high_contrast_color));
      } else {
        view.setBackgroundColor(Color.WHITE);
        text.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
      // Runs after the highlight branch so it wins: while m is true, even the row at h shows white
      // with secondary text.
      if(design.m) {
        view.setBackgroundColor(Color.WHITE);
        text.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
    }
    if(fieldType.equalsIgnoreCase("Country")) {
      if(position == design.i) {
        view.setBackgroundColor(design.getResources().getColor(R.color.primary_color));
        text.setTextColor(design.getResources().getColor(R.color.high_contrast_color));
      } else {
        view.setBackgroundColor(Color.WHITE);
        text.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
      if(design.n) {
        view.setBackgroundColor(Color.WHITE);
        text.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
    }

    // The font path comes from the secondary_font string resource; an empty value skips the font
    // step.
    AssetManager am = getContext().getResources().getAssets();
    String secondaryFont =
        getContext().getResources().getString(R.string.secondary_font);

    // Validate and set Secondary Font
    if(!TextUtils.isEmpty(secondaryFont)) {
      try {
        // The asset is opened only to confirm it exists. A missing asset throws, which the catch
        // turns into a printed stack trace and the default typeface. The stream is also stored in
        // the activity's j field.
        InputStream fontStream = am.open(secondaryFont);
        design.j = fontStream;
        if(design.j != null) {
          fontStream.close();
          Typeface secondaryTypeface =
              Typeface.createFromAsset(getContext().getAssets(), secondaryFont);
          // Applied after the colours, so the font is set whatever the field type.
          text.setTypeface(secondaryTypeface);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return view;
  }
}
