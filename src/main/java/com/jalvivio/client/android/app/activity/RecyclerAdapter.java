/*
 * Feeds a RecyclerView with location rows built from a list of string maps. For each row, keys[j]
 * names the map entry shown in the view with id viewIds[j], where index 0 is the name and index 1
 * is the distance. Whether the distance appears is decided on every bind from two stored
 * preferences, the fine-location permission and the gpsEnabled flag, which setisGpsEnabled updates
 * before rebinding all rows. Row taps go through ViewHolder to a static listener, so it is shared
 * by every adapter instance and the last one set wins.
 */
package com.jalvivio.client.android.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.List;
import java.util.Map;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private static ClickListener itemClickListener;
    public int activity;
    private int count;
    private Context context;
    List<Map<String, String>> items;
    private String[] keys;
    private LayoutInflater inflater;
    private int[] viewIds;
    private int initialCount;
    boolean showDistance, showDistanceState;
    private List<Store> stores;

    public interface ClickListener {
        void onItemClick(int paramInt, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView_name;
        public TextView mTextView_distance;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mTextView_name = (TextView) itemView.findViewById(R.id.location_name);
            this.mTextView_distance = (TextView) itemView.findViewById(R.id.location_distance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's position at tap time; setOnItemClickListener must
            // have run before any tap, because the static listener is called with no null check.
            RecyclerAdapter.itemClickListener.onItemClick(getPosition(), v);
        }
    }

    boolean gpsEnabled;

    public RecyclerAdapter(Context context, List<Map<String, String>> items, int count, String[] keys, int[] viewIds, List<Store> stores, boolean gpsEnable) {
        this.context = context;
        this.items = items;
        this.keys = keys;
        this.viewIds = viewIds;
        this.initialCount = count;
        this.count = initialCount;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stores = stores;
        this.gpsEnabled = gpsEnable;
    }

    @Override
    public int getItemCount() {
        // The row count comes from items alone; the count passed to the constructor does not
        // affect it.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so a holder is
        // only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder, int i) {
        Map<String, String> data = items.get(i);
        if (data == null) {
            return;
        }
        // keys must be at least as long as viewIds, since keys[j] is read for every j below
        // ids.length.
        String[] keys = this.keys;
        int[] ids = this.viewIds;
        int iLength = ids.length;
        // Both flags are read from preferences on every bind, so a change in them shows on the
        // next rebind.
        showDistance = AppUtil.getBoolToPrefs(context, "showdistance");
        showDistanceState = AppUtil.getBoolToPrefs(context, "showdistancestate");
        for (int j = 0; j < iLength; j++) {
            // An id missing from the row layout skips its entry entirely.
            if (viewHolder.itemView.findViewById(ids[j]) != null) {
                Object object = data.get(keys[j]);
                if (j == 0) {
                    viewHolder.mTextView_name.setText(object.toString());
                }
                if (j == 1) {
                    // A missing or empty distance goes straight to hiding the view below.
                    if (object != null && object.toString().length() > 0) {
                        // Parsed as showDistance || (showDistanceState && permission granted &&
                        // gpsEnabled); for example, showDistance false with the state flag on,
                        // permission granted and GPS off fails the test and falls to the next
                        // check.
                        if (this.showDistance || this.showDistanceState
                                && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && this.gpsEnabled) {
                            viewHolder.mTextView_distance.setVisibility(View.VISIBLE);
                            viewHolder.mTextView_distance.setText(object.toString());
                            continue;
                        }
                        // Leave the distance view untouched unless the state flag is on without GPS
                        // or permission, or it would show a zero distance
                        if (this.showDistance || !this.showDistanceState && !object.toString().equals("0.00")) {
                            continue;
                        }
                        // Reached when the state flag is on without GPS or permission, or when both
                        // flags are off and the distance is "0.00". The text is cleared before the
                        // view is hidden.
                        viewHolder.mTextView_distance.setText("");
                    }
                    viewHolder.mTextView_distance.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.location_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    public void setOnItemClickListener(ClickListener itemClickListener) {
        RecyclerAdapter.itemClickListener = itemClickListener;
    }
    public void setisGpsEnabled(boolean enabled){
        this.gpsEnabled = enabled;
        // notifyDataSetChanged rebinds every row, so each one re-evaluates distance visibility
        // with the new flag.
        notifyDataSetChanged();
    }

}
