/*
 * Backs a ListView of single-choice survey answers shown as radio buttons, keeping the selection
 * on the ChoiceItems themselves rather than in the views. getView fills or reuses a row through a
 * tagged view holder and draws its checked state and background from isItemSelected. Tapping a
 * radio button clears every other selection, marks the tapped choice, redraws the list and reports
 * the change to the listener, and getSelectedItem reads the same flags back. The constructor loads
 * the primary and secondary fonts from assets, and loads the header font only under the
 * takeout-navigation flag.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.fragments.SingleChoiceFragment;

import java.io.InputStream;
import java.util.List;

public class SurveyChoicesAdapterDesign1 extends BaseAdapter {
    Context context;
    /**
     * These streams only probe that each font asset exists, and each is closed right after
     * opening.
     */
    InputStream primaryFontStream, secondaryFontStream, headerFontStream;
    private List<ChoiceItems> choices;
    private SparseBooleanArray checkedItems;
    private Typeface primaryTypeface, secondaryTypeface, headerTypeface;
    private boolean takeoutNavigationEnabled;
    private RadioButton selectedRB = null;
    private RelativeLayout selectedRL = null;
    private SingleChoiceFragment.OnSingleSelectionItemListener mListener;

    public SurveyChoicesAdapterDesign1(Context context, List<ChoiceItems> choiceItemses, SingleChoiceFragment.OnSingleSelectionItemListener listener) {
        this.context = context;
        this.choices = choiceItemses;
        this.mListener = listener;

        String headerFontFile = this.context.getResources().getString(R.string.header_font);
        String primaryFontFile = this.context.getResources().getString(R.string.primary_font);
        String secondaryFontFile = this.context.getResources().getString(R.string.secondary_font);
        AssetManager assetManager = this.context.getResources().getAssets();
        // Opening the asset first checks that it exists. A missing or unreadable file throws, is
        // caught, and leaves the typeface null.
        if (!TextUtils.isEmpty(primaryFontFile)) {
            try {
                primaryFontStream = assetManager.open(primaryFontFile);
                if (primaryFontStream != null) {
                    primaryFontStream.close();
                    primaryTypeface = Typeface.createFromAsset(this.context.getAssets(), primaryFontFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(secondaryFontFile)) {
            try {
                secondaryFontStream = assetManager.open(secondaryFontFile);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    secondaryTypeface = Typeface.createFromAsset(this.context.getAssets(), secondaryFontFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is assigned only in the radio click handler, so at construction it still holds
        // its default false.
        if (takeoutNavigationEnabled) {
            if (!TextUtils.isEmpty(headerFontFile)) {
                try {
                    headerFontStream = assetManager.open(headerFontFile);
                    if (headerFontStream != null) {
                        headerFontStream.close();
                        headerTypeface = Typeface.createFromAsset(this.context.getAssets(), headerFontFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Returns the first choice flagged as selected, or null when none is. After a tap, the click
     * handler leaves exactly one choice flagged.
     */
    public ChoiceItems getSelectedItem() {
        for (int index = 0; index < choices.size(); index++) {
            ChoiceItems choiceItems = (ChoiceItems) choices.get(index);
            if (choiceItems.isItemSelected()) {
                return choiceItems;
            }
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SurveyChoicesAdapterDesign1.ChoiceViewHolder holder;
        final ChoiceItems choiceItems = choices.get(position);
        // A null convertView means a fresh row, which is inflated and has its child views cached
        // in a holder stored as the tag. A recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new SurveyChoicesAdapterDesign1.ChoiceViewHolder();
            LayoutInflater vi =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert vi != null;
            // Inflating with a null parent means the layout's root layout params are not applied.
            convertView = vi.inflate(R.layout.survey_question_list_item_single_choice_design1, null);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.singleChoiceRadio);
            holder.choiceText = (TextView) convertView.findViewById(R.id.tvChoice);
            holder.radioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_radio_button);
            convertView.setTag(holder);
        } else {
            holder = (SurveyChoicesAdapterDesign1.ChoiceViewHolder) convertView.getTag();
        }

        holder.choiceText.setText(choiceItems.getValue());
        holder.choiceText.setTypeface(secondaryTypeface);

        // The checked state is set from the model on every bind, so a recycled row never shows the
        // previous choice's state.
        if (choiceItems.isItemSelected()) {
            holder.radioButton.setChecked(true);
            holder.radioLayout.setBackgroundResource(R.drawable.enable_background_finger_print);
        } else {
            holder.radioButton.setChecked(false);
            holder.radioLayout.setBackgroundResource(R.drawable.disable_background_finger_print);
        }

        // Each bind replaces the old listener with a new one, so a recycled row always acts on the
        // position it currently shows.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A RadioButton is already checked when its click listener runs, so this test
                // passes on every tap. Tapping an already checked button changes nothing visible
                // but still notifies the listener.
                if (holder.radioButton.isChecked()) {
                    for (int index = 0; index < choices.size(); index++) {
                        ChoiceItems currentChoiceItem = choices.get(index);
                        if (currentChoiceItem.isItemSelected()) {
                            currentChoiceItem.setItemSelected(false);
                        }
                    }
                    final ChoiceItems choice = choices.get(position);
                    choice.setItemSelected(true);
                    // The redraw unchecks the previously selected row's radio button and swaps the
                    // backgrounds.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onSingleSelection(true);
                    }
                }
                // Refreshes the flag from resources on each tap, whether or not anything was
                // selected.
                takeoutNavigationEnabled = context.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
            }
        });
        return convertView;
    }


    /**
     * Stores the array and redraws, but getView reads the selection from the choices, not from
     * this array.
     */
    public void setChecked(SparseBooleanArray checkedItems) {
        this.checkedItems = checkedItems;
        notifyDataSetChanged();
    }

    private final class ChoiceViewHolder {
        RadioButton radioButton;
        TextView choiceText;
        RelativeLayout radioLayout;
    }
}
