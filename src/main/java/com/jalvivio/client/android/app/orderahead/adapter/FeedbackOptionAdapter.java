/*
 * Lists feedback options as rows, each with a check box and a label, and lets at most one option
 * be checked at a time. checkedStates maps each row index to whether that row is checked. Tapping
 * either the box or the whole row calls updateCheckOption, which clears every entry, marks the
 * tapped one and redraws the list. getSelectedItem then reads the map back to report the chosen
 * label.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.HashMap;
import java.util.List;

public class FeedbackOptionAdapter extends ArrayAdapter<String> {

    private List<String> items;
    private Context context;
    /**
     * Keyed by position 0..size-1 and filled with false in the constructor; getView and
     * getSelectedItem unbox the value stored for each index.
     */
    private HashMap<Integer, Boolean> checkedStates;
    private int itemVerticalMargin,itemHorizontalMargin,checkBoxWidth,checkBoxHeight;

    public FeedbackOptionAdapter(Context context, int screenWidth,int screenHeight, List<String> items) {
        super(context, 0, items);

        this.context = context;
        this.items = items;
        // On a 1080x1920 screen the box is (int) 93.312 = 93 px square, and each row gets (int)
        // 42.816 = 42 px top and bottom margins.
        checkBoxWidth = (int)(screenWidth * 0.0864);
        checkBoxHeight = checkBoxWidth;
        itemVerticalMargin = (int)(screenHeight * 0.0223);
        itemHorizontalMargin = (int)(screenWidth * 0.037);
        checkedStates = new HashMap<>();

        for (int i=0;i<items.size();i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the label at the lowest checked index, or null when nothing has been picked yet, as
     * right after construction.
     */
    public String getSelectedItem(){
        for (int i=0;i<items.size();i++) {
            if(checkedStates.get(i)){
                return  items.get(i);
            }
        }

        return null;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        // A recycled view already carries its holder in its tag; a new view gets a holder built
        // once and then tagged.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_option_selection_screen,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(items.get(position));
        // The box state always comes from the map, so a recycled row shows its own position's
        // state and not the state of the row it last showed.
        holder.checkBox.setChecked(checkedStates.get(position));




        // Both the box and the row go through updateCheckOption, so tapping a box that is already
        // checked keeps it checked and does not toggle it off.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckOption(position);
            }
        });

        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckOption(position);
            }
        });


        return convertView;
    }

    /**
     * Clears all entries, then sets the chosen position: with options A, B and C and B checked,
     * tapping C leaves only C true. notifyDataSetChanged makes getView rebind every visible row
     * from the map.
     */
    public void  updateCheckOption(int position){
        for (int i=0;i<items.size();i++) {
            checkedStates.put(i, false);
        }
        checkedStates.put(position, true);

        notifyDataSetChanged();


    }

    protected class ViewHolder{
        private CheckBox checkBox;
        private TextView nameTextView;
        private LinearLayout containerLayout;

        public ViewHolder(View convertView) {



            checkBox = (CheckBox)convertView.findViewById(R.id.feedbackOptionCheckBox);
            nameTextView = (TextView)convertView.findViewById(R.id.feedbackOptionNameTextView);
            containerLayout = (LinearLayout)convertView.findViewById(R.id.feedbackOptionContainerLinearLyout);

            // Sizes are applied once per inflated view, and recycled views keep them.
            LinearLayout.LayoutParams data = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            data.width = checkBoxWidth;
            data.height = checkBoxHeight;
            checkBox.setLayoutParams(data);

            LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
            containerLayoutParams.setMargins(itemHorizontalMargin,itemVerticalMargin,itemHorizontalMargin,itemVerticalMargin);
            containerLayout.setLayoutParams(containerLayoutParams);
            LinearLayout.LayoutParams nameTextViewParams = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
            nameTextViewParams.setMargins(itemHorizontalMargin,0,0,0);
            nameTextView.setLayoutParams(nameTextViewParams);



            Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,nameTextView);
        }
    }
}
