/*
 * Lists a question's choice items as text rows for a picker, with smaller text for the "N/A"
 * choice, and scrolls the supplied RecyclerView to a row when its text is tapped. The constructor
 * loads the secondary font once, and every bind reuses it.
 */
package com.jalvivio.client.android.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.app.R;

import java.io.InputStream;

public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.PickerViewHolder> {

    Questions questions;
    private Context context;
    private Typeface typeface;
    private RecyclerView recyclerView;


    public PickerAdapter(Context context, Questions questions,RecyclerView recyclerView) {
        this.context = context;
        this.questions = questions;
        this.recyclerView=recyclerView;
        String fontFile = this.context.getResources().getString(R.string.secondary_font);
        AssetManager assetManager = this.context.getResources().getAssets();
        // The asset is opened and closed first only to confirm it exists. A missing file throws
        // and is caught, which leaves typeface null.
        if (!TextUtils.isEmpty(fontFile)) {
            try {
                InputStream inputStream = assetManager.open(fontFile);
                if (inputStream != null) {
                    inputStream.close();
                    typeface = Typeface.createFromAsset(this.context.getAssets(), fontFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Every entry in the items list must be a ChoiceItems, because binding casts each one.
        return questions.getItems().size();
    }


    @Override
    public void onBindViewHolder(@NonNull final PickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.itemText.setText(((ChoiceItems) questions.getItems().get(position)).getValue());
        // The match ignores case, so "n/a" also gets the smaller 20sp size, while every other
        // value gets 25sp.
        if(((ChoiceItems) questions.getItems().get(position)).getValue().equalsIgnoreCase("N/A")) {
            holder.itemText.setTextSize(20f);
        } else {
            holder.itemText.setTextSize(25f);
        }
        holder.itemText.setTypeface(typeface);
        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling to the tapped position brings that row into view. With a null
                // RecyclerView the tap does nothing.
                if(recyclerView!=null){
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.picker_item_layout, parent,
                false);
        return new PickerViewHolder(v);
    }

    final class PickerViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;

        PickerViewHolder(View itemView) {
            super(itemView);
            itemText=(itemView.findViewById(R.id.picker_item));
        }

    }
}
