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

import java.util.List;

/**
 * Dropdown rows for the "Month" and "Year" fields, highlighting the selected index unless its
 * reset flag is set. Other fieldType values get default colors.
 */
final class CardSettingActivityDesign1DateAdapter extends ArrayAdapter<String> {
  private final String fieldType;
  private final CardSettingActivityDesign1 design;

  CardSettingActivityDesign1DateAdapter(CardSettingActivityDesign1 activity, Context context,
                                        int textViewResourceId, List<String> rawDays,
                                        String str) {
    super(context, textViewResourceId, rawDays);
    this.design = activity;
    this.fieldType = str;
  }

  @NonNull
  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    // A null convertView forces a new row per call, so highlight colors cannot leak between
    // positions.
    View view = super.getView(position, null, parent);

    // Get the Item from ListView
    TextView view1 = (TextView) view;
    // Set a background color for ListView regular row/item
    if(fieldType.equalsIgnoreCase("Month")) {
      // The Month row at index h gets the highlight.
      if(position == design.h) {
        // When the given dropdown item is selected, show its background
        view.setBackgroundColor(design.getResources().getColor(R.color.primary_color));
        // Set the text color of dropdown items
        view1.setTextColor(design.getResources().getColor(R.color.high_contrast_color));
      } else {
        // Set the background color for non-selected dropdown items
        view.setBackgroundColor(Color.WHITE);
        // Set the text color of dropdown items
        view1.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
      // Runs after the highlight, so while o is true all Month rows are white.
      if(design.o) {
        view.setBackgroundColor(Color.WHITE);
        view1.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
    }
    if(fieldType.equalsIgnoreCase("Year")) {
      // The Year row at index i gets the highlight, and p clears it the same way o does for Month.
      if(position == design.i) {
        // When the given dropdown item is selected, show its background
        view.setBackgroundColor(design.getResources().getColor(R.color.primary_color));
        // Set the text color of dropdown items
        view1.setTextColor(design.getResources().getColor(R.color.high_contrast_color));
      } else {
        // Set the background color for non-selected dropdown items
        view.setBackgroundColor(Color.WHITE);
        // Set the text color of dropdown items
        view1.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
      if(design.p) {
        view.setBackgroundColor(Color.WHITE);
        view1.setTextColor(design.getResources().getColor(R.color.secondary_color));
      }
    }

    AssetManager am = getContext().getResources().getAssets();
    String secondaryFont =
        getContext().getResources().getString(R.string.secondary_font);

    // Validate and set Secondary Font
    if(!TextUtils.isEmpty(secondaryFont)) {
      try {
        // A font that fails to open is logged, and the row keeps its default typeface.
        design.j = am.open(secondaryFont);
        if(design.j != null) {
          design.j.close();
          Typeface secondaryTypeface =
              Typeface.createFromAsset(getContext().getAssets(), secondaryFont);
          view1.setTypeface(secondaryTypeface);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    // Return the view
    return view;
  }
}
