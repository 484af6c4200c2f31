/*
 * An ArrayAdapter that gives each closed-spinner row the primary_font asset and each drop-down row
 * the secondary_font asset. It keeps the default typeface when the name is empty or the asset
 * fails to open. Each call opens and closes the asset to check that it exists, then builds the
 * Typeface from the same path.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.io.InputStream;
import java.util.ArrayList;

public class CustomArrayAdapter extends ArrayAdapter {
    /**
     * Hold the most recent stream opened for each font; each is closed right after it opens.
     */
    InputStream primaryFontStream, secondaryFontStream;
    /**
     * The row returned by the latest getView call, overwritten each time.
     */
    TextView itemView;
    public CustomArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public CustomArrayAdapter(Context context, int resource, ArrayList<String> rawDays) {
        super(context, resource, rawDays);
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent){
        // The row resource must be a TextView layout, since the view from super.getView is cast
        // directly.
        itemView = (TextView) super.getView(position, convertView, parent);
        AssetManager am = getContext().getResources().getAssets();
        String primaryFont = getContext().getResources().getString(R.string.primary_font);

        // Validate and set Primary Font
        if (!TextUtils.isEmpty(primaryFont)) {
            try {
                primaryFontStream = am.open(primaryFont);
                if(primaryFontStream != null) {
                    primaryFontStream.close();
                    Typeface primaryTypeface = Typeface.createFromAsset(getContext().getAssets(), primaryFont);
                    itemView.setTypeface(primaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemView;
    }

    @Override
    public TextView getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
        // Drop-down rows come from super.getView rather than getDropDownView, so they use the same
        // row resource as the closed spinner and differ only in font.
        TextView view = (TextView) super.getView(position, convertView, parent);
        AssetManager am = getContext().getResources().getAssets();
        String secondaryFont = getContext().getResources().getString(R.string.secondary_font);

        // Validate and set Secondary Font
        if (!TextUtils.isEmpty(secondaryFont)) {
            try {
                secondaryFontStream = am.open(secondaryFont);
                if(secondaryFontStream != null) {
                    secondaryFontStream.close();
                    Typeface secondaryTypeface = Typeface.createFromAsset(getContext().getAssets(), secondaryFont);
                    view.setTypeface(secondaryTypeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }
}
