/*
 * Adapts a list of ListItem entries to rows that each show the item's title in one TextView, using
 * the app's secondary font when that asset can be opened.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.ListItem;

import java.io.InputStream;
import java.util.ArrayList;

public class ViewRecepitionList extends BaseAdapter {
    private Context context;
    private ArrayList<ListItem> items;
    /**
     * Holds the text view of whichever row was bound most recently; getView reassigns it on every
     * call.
     */
    TextView emailTextView;


    public ViewRecepitionList(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is simply its position in items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a missing row is inflated; a recycled row is reused, and its TextView is looked up
        // again on every bind because no holder caches it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_mail_list_item, null);
        }
        emailTextView = (TextView) convertView.findViewById(R.id.tv_email);
        emailTextView.setText(items.get(position).getTitle());

        String font = this.context.getResources().getString(R.string.secondary_font);
        AssetManager assetManager = this.context.getResources().getAssets();
        // The asset is opened and closed before Typeface.createFromAsset, and this happens on
        // every bind; a missing font throws into the catch, which prints it and leaves the row's
        // font unchanged.
        try {
            if (!TextUtils.isEmpty(font)) {
                InputStream primaryFontStream = assetManager.open(font);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    Typeface typeFace = Typeface.createFromAsset(this.context.getAssets(),font);
                    emailTextView.setTypeface(typeFace);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return convertView;

    }
}
