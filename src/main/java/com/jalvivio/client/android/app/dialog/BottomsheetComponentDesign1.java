/*
 * Builds a non-cancelable list bottom sheet whose sizes come from screen width and height in
 * preferences. Each row reports clicks to a listener, which also sets the row text.
 * createListBottomSheet computes the margin and size fields and sets sheetType before creating the
 * adapter, so view holders read those values when they are built. A style of "long" gives a taller
 * peek height and hides row arrows.
 */
package com.jalvivio.client.android.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BottomsheetComponentDesign1 {

    private Activity activity;
    private ArrayList<String> items;
    private OnItemClickListener itemClickListener;
    private int buttonSize, topMargin,sideMargin;
    private InputStream fontStream;
    private String sheetType;

    public BottomsheetComponentDesign1(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * For a width of 1080 and height of 1920: topMargin is 16, buttonSize 86 and sideMargin 43
     * (truncated from 16.5, 86.4 and 43.2), and verticalMargin is 17. The peek height is then 2380
     * for "long" or 1360 otherwise. listStyle must be non-null, since equals is called on it.
     */
    public BottomSheetDialog createListBottomSheet(String listStyle) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        this.sheetType = listStyle ;

            @SuppressLint("InflateParams") View rowView =  View.inflate(activity,R.layout.activity_list_bottomsheet_design1,null);


        RecyclerView recyclerView = rowView.findViewById(R.id.recyclerView);
        ImageView imgCross = rowView.findViewById(R.id.img_cross);
        int width = AppUtil.getIntegerToPrefs(this.activity, "width");
        int height = AppUtil.getIntegerToPrefs(this.activity, "height");

        topMargin = (int) (width * 0.0153);
        int verticalMargin = (int) (height * 0.0089);
        buttonSize = (int) (width * 0.08);
        sideMargin = (int) (width * 0.04);

        // Assumes the close icon sits in a RelativeLayout and the list sits in a LinearLayout;
        // with 16 and 17 it gets a right margin of 16 and a bottom margin of 34.
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) imgCross.getLayoutParams();
        params.width = buttonSize ;
        params.height = buttonSize ;
        params.setMargins(0,0,topMargin,verticalMargin*2);

        imgCross.setLayoutParams(params);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMargins(0,0,0,verticalMargin*3);
        recyclerView.setLayoutParams(layoutParams);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        RecycleListAdapter adapter = new RecycleListAdapter();
        recyclerView.setAdapter(adapter);

        dialog.setContentView(rowView);
        if(this.sheetType.equals("long")) {
            // The sheet container is only the row view's parent after setContentView, so the
            // behavior lookup has to come after that call.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) rowView.getParent());
            mBehavior.setPeekHeight(verticalMargin * 140);
        }else{
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) rowView.getParent());
            mBehavior.setPeekHeight(verticalMargin * 80);
        }
        // The back key and outside taps are both disabled, so the close icon's dismiss is the way
        // out of the sheet.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Interface for managing item click event.
     */
    public interface OnItemClickListener {
        void onItemClick(String value, int position);

        void onSetTextValue(TextView textView, int position, SpannableString span);
    }

    public class RecycleListAdapter extends RecyclerView.Adapter<RecycleListAdapter.MyViewHolder> {
        RecycleListAdapter() {
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            // Rows use their own item layout, which must contain the item text, right arrow,
            // constraint layout and inner relative layout ids that the holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refer_friend_bottomsheet_list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            SpannableString span = new SpannableString(items.get(position));
            itemClickListener.onSetTextValue(holder.textView, position, span);
            holder.rowView.setOnClickListener(new View.OnClickListener() {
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

            View rowView;
            TextView textView;
            ImageView arrowImage;
            ConstraintLayout constraintLayout ;
            RelativeLayout relativeLayout;

            /**
             * Sizes each row from values computed in createListBottomSheet. With topMargin 16, the
             * arrow gets a right margin of 48, and the inner layout gets 48 on both sides.
             */
            public MyViewHolder(View view) {
                super(view);
                rowView = view;
                textView = rowView.findViewById(R.id.item);
                arrowImage = rowView.findViewById(R.id.rightarrow);
                constraintLayout = rowView.findViewById(R.id.constraintlayout);
                relativeLayout = rowView.findViewById(R.id.rlrelative);

                RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
                params.width = sideMargin ;
                params.height = buttonSize ;
                params.setMargins(0,0,topMargin*3,0);

                arrowImage.setLayoutParams(params);

                ConstraintLayout.LayoutParams  relativeLayoutParams = (ConstraintLayout.LayoutParams) relativeLayout.getLayoutParams();
                relativeLayoutParams.setMargins(topMargin*3,0,topMargin*3,0);

                relativeLayout.setLayoutParams(relativeLayoutParams);

                // In the "long" style rows show no arrow, only text.
                if(sheetType.equals("long")){
                    arrowImage.setVisibility(View.GONE);
                }

                // The font is loaded for every holder. The stream is opened to confirm the asset
                // exists, and the finally block closes it whether the typeface loads or not.
                String fontNormal = activity.getResources().getString(R.string.primary_font);
                AssetManager am = activity.getResources().getAssets();

                if (!TextUtils.isEmpty(fontNormal)) {
                    //Get text typeface from assets folder
                    try {
                        fontStream = am.open(fontNormal);
                        Typeface tf;
                        tf = Typeface.createFromAsset(activity.getAssets(), fontNormal);
                        textView.setTypeface(tf);


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fontStream != null) {
                                fontStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }}
        }
    }
}
