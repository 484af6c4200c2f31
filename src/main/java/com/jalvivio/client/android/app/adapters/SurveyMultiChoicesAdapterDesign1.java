/*
 * Backs a list of multi-select survey answers: each row shows one ChoiceItems value from the
 * Questions object with a checkbox and a background that reflects whether that item is selected.
 * Selection state lives on the ChoiceItems themselves, so getView reads it when binding and the
 * checkbox click handler writes it. After a click the handler calls notifyDataSetChanged so rows
 * rebind, then tells the listener whether anything is selected. Fonts are resolved once in the
 * constructor, only the secondary typeface is applied to rows, and getSelectedItem collects the
 * currently selected items.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.fragments.MultiChoiceFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SurveyMultiChoicesAdapterDesign1 extends BaseAdapter {

    Context context;
    InputStream headerFontStream, primaryFontStream, secondaryFontStream;
    private MultiChoiceFragment.OnMultiSelectItemListener listener;
    private Questions questions;
    private Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    private boolean headerFontEnabled;
    private CheckBox checkBox = null;
    private RelativeLayout radioLayout = null;

    public SurveyMultiChoicesAdapterDesign1(Context context, Questions questions, MultiChoiceFragment.OnMultiSelectItemListener listener) {
        super();
        this.context = context;
        this.questions = questions;
        this.listener = listener;
        String header_font = this.context.getResources().getString(R.string.header_font);
        String primary_font = this.context.getResources().getString(R.string.primary_font);
        String secondary_font = this.context.getResources().getString(R.string.secondary_font);
        AssetManager assetManager = this.context.getResources().getAssets();
        // Each font asset is opened and closed before Typeface.createFromAsset, so a missing or
        // unreadable asset throws into the catch and leaves that typeface null instead of stopping
        // construction; the fonts are tried in separate blocks, so one failure does not block the
        // others.
        try {
            if (!TextUtils.isEmpty(primary_font)) {
                primaryFontStream = assetManager.open(primary_font);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), primary_font);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(secondary_font)) {
                secondaryFontStream = assetManager.open(secondary_font);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), secondary_font);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // headerFontEnabled is read here before anything in this class assigns it, so it holds
            // its default false at this point.
            if (headerFontEnabled && !TextUtils.isEmpty(header_font)) {
                headerFontStream = assetManager.open(header_font);
                if (headerFontStream != null) {
                    headerFontStream.close();
                    headerTypeface = Typeface.createFromAsset(this.context.getAssets(), header_font);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    @Override
    public int getCount() {
        return questions.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return questions.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, whatever its position.
        return 0L;
    }


    /**
     * Returns a new list of the items whose isItemSelected flag is set, in the order of
     * questions.getItems(); it is empty when nothing is selected.
     */
    public List<ChoiceItems> getSelectedItem() {
        List<ChoiceItems> choiceItems = new ArrayList<>();
        for (ChoiceItems item : questions.getItems()) {
            if (item.isItemSelected()) {
                choiceItems.add(item);
            }
        }
        return choiceItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SurveyChoiceViewHolder viewHolder;
        final ChoiceItems item = questions.getItems().get(position);
        // A new row is inflated and its child views cached in a SurveyChoiceViewHolder tag only
        // when no old row is passed in; otherwise the cached views are reused and rebound below.
        if (convertView == null) {
            viewHolder = new SurveyChoiceViewHolder();
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            convertView = inflater.inflate(R.layout.survey_question_list_item_multi_choice_design1, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.multiChoiceCheck);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvChoice);
            viewHolder.radioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_radio_button);
            convertView.setTag(viewHolder);
        } else viewHolder = (SurveyChoiceViewHolder) convertView.getTag();

        viewHolder.textView.setText(item.getValue());
        viewHolder.textView.setTypeface(secondaryTypeface);

        // Both branches set the checkbox and background explicitly because a recycled row may
        // still show the state of the item it displayed before.
        if (item.isItemSelected()) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.radioLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.radioLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
        }

        // A new listener is attached on every bind, replacing the one from the row's previous item
        // so the closure refers to the current item.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // By the time onClick runs the CheckBox has already flipped its own checked state,
                // so this stores the opposite of what the box now shows; the assignment after
                // notifyDataSetChanged then overwrites the flag with the box's checked state, and
                // that is the value the item keeps.
                if (viewHolder.checkBox.isChecked()) {
                    item.setItemSelected(false);
                } else {
                    item.setItemSelected(true);
                }

                // Asks the list to rebind its rows so backgrounds and checkboxes follow the
                // selection flags.
                notifyDataSetChanged();

                ArrayList<String> Sselect_item_value = new ArrayList<>();
                item.setItemSelected(viewHolder.checkBox.isChecked());

                if (listener != null) {
                    // Builds one "true" or "false" string per item so the check below can tell
                    // whether at least one item is selected; for example flags false, true, false
                    // give a list containing "true", and the listener gets onSelectItem(true).
                    for (int i = 0; i < questions.getItems().size(); i++) {
                        Sselect_item_value.add("" + questions.getItems().get(i).isItemSelected());
                    }
                }

                if (Sselect_item_value.contains("true")) {
                    listener.onSelectItem(true);
                } else {
                    listener.onSelectItem(false);

                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so getView does not repeat findViewById on
     * recycled rows.
     */
    private final class SurveyChoiceViewHolder {
        TextView textView;
        CheckBox checkBox;
        RelativeLayout radioLayout;
    }

}
