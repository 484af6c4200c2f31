/*
 * Builds a bottom-sheet dialog that shows a list of strings in a RecyclerView. The caller-supplied
 * listener both renders each row's text and receives clicks, so the listener must be set before
 * the sheet's rows bind.
 */
package com.jalvivio.client.android.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.util.ArrayList;

public class BottomSheetComponent {

    private Activity activity;
    private ArrayList<String> items;
    private OnItemClickListener itemClickListener;

    public BottomSheetComponent(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Inflates the sheet layout, attaches a vertical list backed by the items given at
     * construction, and returns the dialog unshown.
     */
    public BottomSheetDialog createListBottomSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);

        this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View rowView = View.inflate(activity, R.layout.list_bottomsheet, null);

        RecyclerView recyclerView = rowView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        RecycleListAdapter adapter = new RecycleListAdapter();
        recyclerView.setAdapter(adapter);

        dialog.setContentView(rowView);
        return dialog;
    }

    /**
     * The adapter calls this listener on every bind and click without a null check, so set it
     * before showing the dialog.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Interface for managing item click event.
     */
    public interface OnItemClickListener {
        void onItemClick(String value, int position);

        /**
         * The adapter never sets row text itself. The implementer receives a span of the item
         * string and decides what the TextView shows.
         */
        void onSetTextValue(TextView textView, int position, SpannableString span);
    }

    public class RecycleListAdapter extends RecyclerView.Adapter<RecycleListAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            SpannableString span = new SpannableString(items.get(position));
            itemClickListener.onSetTextValue(holder.mTextView, position, span);
            // The click handler captures the bound position and looks the item up again on click,
            // reporting both the string and its index.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  itemClickListener.onItemClick(items.get(position), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public View mView;
            public TextView mTextView;

            public MyViewHolder(View view) {
                super(view);
                mView = view;
                mTextView = (TextView) mView.findViewById(R.id.item);
            }
        }
    }
}
