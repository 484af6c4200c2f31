/*
 * Drives an expandable list of selection groups (headers) and their sub items (rows), drawing each
 * row as a radio button, a checkbox or a discrete seek bar, picked by the group's input type
 * string. Checkbox and radio taps write the sub items' quantity strings and the group's current
 * quantity in place, then call notifyDataSetChanged so every row is redrawn from that data. Seek
 * bar drags are not written here; they are passed to the hosting activity's AddItemCountToAdapter.
 * All sizes are fractions of the screen size, computed once in the constructor. A multiplier read
 * from preferences scales each group's maximum quantity in both rows and headers.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.CateringModifiersExtrasActivity;
import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.SubItems;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CateringModifiersExtrasAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<SelectionGroup> selectionGroups;
    private Store store;

    /**
     * Pixel sizes derived in the constructor from the screen dimensions; every row built by
     * getChildView applies them.
     */
    private int buttonHeight;
    private int buttonWidth;
    private int sideMargin;
    private int seekBarHeight;
    private int seekBarWidth;
    private int textMargin;

    private LayoutInflater inflater;
    private int screenWidth;
    private int screenHeight;
    private boolean selectionChanged;

    /**
     * These start at 0 and are overwritten in the constructor; the headers use them as well as the
     * row dividers.
     */
    int horizontalMargin = 0;
    int verticalMargin = 0;
    int dividerSpacing = 0;
    /**
     * Shared by every seek bar this adapter creates: set from fromUser on each progress change and
     * cleared after a handled release.
     */
    private boolean isUserChangingProgress = false;
    /**
     * Progress at the moment a drag starts; the release handler compares against it to choose
     * between "add" and "minus" and to compute the delta.
     */
    private int startProgress;

    /**
     * Loaded from the "quantity" preference by getItemQuantity. It stays 0 when that preference is
     * missing or empty, which makes every scaled maximum 0.
     */
    private int quantityMultiplier;
    private int textTopMargin;
    /**
     * Index of the last group; it is -1 when the list is empty.
     */
    int lastGroupIndex;
    PreferencesManager preferencesManager;

    /**
     * Example with a 1080-pixel-wide screen: horizontalMargin (int) 39.96 = 39, buttonWidth (int)
     * 93.312 = 93, sideMargin (int) 53.352 = 53, seekBarWidth (int) 117.72 = 117, seekBarHeight
     * 81, textMargin (int) 10.8 = 10.
     */
    public CateringModifiersExtrasAdapter(Activity activity, List<SelectionGroup> selectionGroups, int screenWidth, int screenHeight, Store store) {
        selectionChanged = false;
        this.activity = activity;
        this.selectionGroups = selectionGroups;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lastGroupIndex = this.selectionGroups.size() - 1;
        this.store = store;
        horizontalMargin = (int) (screenWidth * 0.037);
        verticalMargin = (int) (screenHeight * 0.0224);
        dividerSpacing = (int) (screenHeight * 0.0075);
        buttonWidth = (int) (screenWidth * 0.0864);
        // Buttons are square, so the height reuses the width, which is taken from screen width
        // rather than height.
        buttonHeight = buttonWidth;
        sideMargin = (int) (screenWidth * 0.0494);
        seekBarWidth = (int) (screenWidth * 0.109);
        seekBarHeight = (int) (screenWidth * 0.075);
        textMargin = (int) (screenWidth * 0.01);
        textTopMargin = (int) (screenHeight * 0.003);
        // Must be created before getItemQuantity runs on the next line, since that method reads
        // from it.
        preferencesManager = new PreferencesManager(this.activity.getApplicationContext());
        getItemQuantity();
    }

    @Override
    public SubItems getChild(int groupPosition, int childPosition) {
        // Throws if either position is outside the group list or that group's sub item list.
        return selectionGroups.get(groupPosition).getSubItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Holds every widget of one row layout. The layout contains all three input kinds, and
     * getChildView shows one kind by setting visibility.
     */
    final static class ViewHolder {
        RelativeLayout radioButtonLayout;
        TextView radioTypeNameTextView;
        RadioButton radioButton;
        RelativeLayout checkboxLayout;
        TextView checkBoxTypeNameTextView;
        CheckBox checkBox;


        RelativeLayout progressBarLayout;


        RelativeLayout quantityUpdateLayout;
        TextView progressBarTextView;
        LinearLayout progressBarValueLayout;
        TextView progressBarQuantityTextView;


        DiscreteSeekBar valueProgressBar;
        RelativeLayout progressMinMaxLayout;
        TextView seekBarMinimumQuantityTextView;
        TextView seekBarMaximumQuantityTextView;
        View itemDividerView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        SubItems responseObject = getChild(groupPosition, childPosition);
        final String inputType = selectionGroups.get(groupPosition).getInputType();
        final ViewHolder holder;
        // A fresh row is inflated on every call and the recycled view is ignored, so checked
        // states and listeners from an earlier binding never carry into this one.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catering_modifiers_extras_items, parent, false);
        holder = new ViewHolder();
        holder.radioButtonLayout = (RelativeLayout) view.findViewById(R.id.radioButtonLayout);
        holder.radioTypeNameTextView = (TextView) view.findViewById(R.id.radioTypeNameTextView);
        holder.radioButton = (RadioButton) view.findViewById(R.id.itemRadioButton);
        holder.checkboxLayout = (RelativeLayout) view.findViewById(R.id.checkboxLayout);
        holder.checkBoxTypeNameTextView = (TextView) view.findViewById(R.id.checkBoxTypeNameTextView);
        holder.checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
        holder.progressBarLayout = (RelativeLayout) view.findViewById(R.id.progressBarLayout);
        holder.quantityUpdateLayout = (RelativeLayout) view.findViewById(R.id.quantityUpdateLayout);
        holder.progressBarTextView = (TextView) view.findViewById(R.id.progressBarTextView);
        holder.progressBarValueLayout = (LinearLayout) view.findViewById(R.id.progressBarValueLayout);
        holder.progressBarQuantityTextView = (TextView) view.findViewById(R.id.progressBarQuantityTextView);
        holder.valueProgressBar = (DiscreteSeekBar) view.findViewById(R.id.valueProgressBar);
        holder.progressMinMaxLayout = (RelativeLayout) view.findViewById(R.id.progressMinMaxLayout);
        holder.seekBarMinimumQuantityTextView = (TextView) view.findViewById(R.id.seekBarMinimumQuantityTextView);
        holder.seekBarMaximumQuantityTextView = (TextView) view.findViewById(R.id.seekBarMaximumQuantityTextView);
        holder.itemDividerView = view.findViewById(R.id.itemDividerView);

        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, holder.progressBarQuantityTextView);

        view.setTag(holder);

        // Each block below reads the layout params the inflater produced, changes size or margins,
        // and sets them back so the change takes effect.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.radioButtonLayout.getLayoutParams();
        linearLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        holder.radioButtonLayout.setLayoutParams(linearLayoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) holder.radioButton.getLayoutParams();
        relativeLayoutParams.width = buttonWidth;
        relativeLayoutParams.height = buttonHeight;
        holder.radioButton.setLayoutParams(relativeLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) holder.checkboxLayout.getLayoutParams();
        linearLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        holder.checkboxLayout.setLayoutParams(linearLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
        relativeLayoutParams.width = buttonWidth;
        relativeLayoutParams.height = buttonHeight;
        holder.checkBox.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) holder.valueProgressBar.getLayoutParams();
        relativeLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        holder.valueProgressBar.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) holder.progressMinMaxLayout.getLayoutParams();
        relativeLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        holder.progressMinMaxLayout.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) holder.quantityUpdateLayout.getLayoutParams();
        relativeLayoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        holder.quantityUpdateLayout.setLayoutParams(relativeLayoutParams);

        // The divider takes the wider horizontal margins and a vertical gap above and below it.
        linearLayoutParams = (LinearLayout.LayoutParams) holder.itemDividerView.getLayoutParams();
        linearLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        holder.itemDividerView.setLayoutParams(linearLayoutParams);

        relativeLayoutParams = (RelativeLayout.LayoutParams) holder.progressBarValueLayout.getLayoutParams();
        relativeLayoutParams.width = seekBarWidth;
        relativeLayoutParams.height = seekBarHeight;
        holder.progressBarValueLayout.setLayoutParams(relativeLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) holder.progressBarQuantityTextView.getLayoutParams();
        linearLayoutParams.setMargins(textMargin, textTopMargin, textMargin, 0);
        holder.progressBarQuantityTextView.setLayoutParams(linearLayoutParams);

        // Quantities arrive as decimal strings: they are parsed as floats and rounded, so "2.5"
        // becomes 3. A non-numeric string throws here and stops the whole row from binding.
        int maxQuantity = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMaxQuanity()));
        int minQuantity = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMinQuanity()));
        int selectedQuantity = Math.round(Float.parseFloat(responseObject.getQuantity()));


        holder.progressBarQuantityTextView.setText(String.valueOf(selectedQuantity));
        // The lower bound label always reads 0, whatever the group's minimum quantity.
        holder.seekBarMinimumQuantityTextView.setText("0");

        // Example: max quantity "4" with multiplier 3 gives an upper label of 12.
        int maxSelectedQuantity = maxQuantity * quantityMultiplier;

        holder.seekBarMaximumQuantityTextView.setText(String.valueOf(maxSelectedQuantity));

        // Input type is matched without regard to case: "dropdown" gives a radio row, "group
        // quantity" a seek bar, "checkbox" a checkbox, and any other value the radio layout with
        // no name set.
        if (inputType.equalsIgnoreCase("dropdown")) {
            holder.radioButtonLayout.setVisibility(View.VISIBLE);
            holder.progressBarLayout.setVisibility(View.GONE);
            holder.checkboxLayout.setVisibility(View.GONE);
            holder.radioTypeNameTextView.setText(responseObject.getName());

            // The radio state is set only for a single-selection group that currently holds one
            // choice; otherwise the freshly inflated button keeps its layout default.
            if (selectionGroups.get(groupPosition).getMaxSelections().equals("1") && selectionGroups.get(groupPosition).getCurrentQuantity() == 1) {
                String isSelected = selectionGroups.get(groupPosition).getSubItems().get(childPosition).getQuantity();
                if (isSelected.equals("1")) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }


        } else if (inputType.equalsIgnoreCase("group quantity")) {
            holder.radioButtonLayout.setVisibility(View.GONE);
            holder.progressBarLayout.setVisibility(View.VISIBLE);
            holder.checkboxLayout.setVisibility(View.GONE);

            holder.progressBarTextView.setText(responseObject.getName());

            // The tag records which child this bar belongs to.
            holder.valueProgressBar.setTag(childPosition);
            // The float is rounded before multiplying. Example: max "2.9" with multiplier
            // 3 gives 3 * 3 = 9.
            int maxQuantityValue = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMaxQuanity())) * quantityMultiplier;
            holder.valueProgressBar.setMax(maxQuantityValue);
            // The bar starts at the sub item's stored rounded quantity, so after a redraw it
            // reflects whatever the activity wrote back.
            holder.valueProgressBar.setProgress(Math.round(Float.parseFloat(responseObject.getQuantity())));

            System.out.println("the progress vlaue is " + quantityMultiplier + " " + Math.round(Float.parseFloat(responseObject.getQuantity())));

        } else if (inputType.equalsIgnoreCase("checkbox")) {
            holder.radioButtonLayout.setVisibility(View.GONE);
            holder.progressBarLayout.setVisibility(View.GONE);
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            holder.checkBoxTypeNameTextView.setText(responseObject.getName());
            // In a single-choice group holding one pick, the box mirrors whether its quantity is
            // exactly "1". In other groups it is only ever turned on here, from the default state.
            if (selectionGroups.get(groupPosition).getMaxSelections().equals("1") && selectionGroups.get(groupPosition).getCurrentQuantity() == 1) {

                String isSelected = selectionGroups.get(groupPosition).getSubItems().get(childPosition).getQuantity();


                if (!isSelected.equals("1")) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
            } else {
                String isSelected = selectionGroups.get(groupPosition).getSubItems().get(childPosition).getQuantity();


                if (isSelected.equals("1")) {
                    holder.checkBox.setChecked(true);
                }
            }
            // The listener is attached after the initial setChecked calls, so drawing the stored
            // state does not itself fire a change.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Single-selection groups behave like radio buttons: every "1" is cleared,
                    // this child becomes "1" and the group count is fixed at 1, whichever way the
                    // box was toggled.
                    if (selectionGroups.get(groupPosition).getMaxSelections().equals("1")) {

                        for (int i = 0; i < selectionGroups.get(groupPosition).getSubItems().size(); i++) {
                            String isSubItemSelected = selectionGroups.get(groupPosition).getSubItems().get(i).getQuantity();
                            if (isSubItemSelected.equals("1")) {
                                selectionGroups.get(groupPosition).getSubItems().get(i).setQuantity("0");
                            }
                        }
                        selectionGroups.get(groupPosition).setCurrentQuantity(1);

                        selectionGroups.get(groupPosition).getSubItems().get(childPosition).setQuantity("1");
                        // Unchecking fires this listener once more, and that nested call repeats
                        // the same writes. The redraw that follows then shows the box as checked
                        // from its stored "1".
                        holder.checkBox.setChecked(false);
                    } else {
                        // Multi-selection groups keep a running count: +1 with "1" when checked,
                        // -1 with "0" when unchecked. No minimum or maximum is enforced in this
                        // listener.
                        if (isChecked) {
                            selectionGroups.get(groupPosition).setCurrentQuantity(selectionGroups.get(groupPosition).getCurrentQuantity() + 1);
                            selectionGroups.get(groupPosition).getSubItems().get(childPosition).setQuantity("1");
                            // Setting the state it already has does not fire the listener again.
                            holder.checkBox.setChecked(true);


                        } else {
                            selectionGroups.get(groupPosition).setCurrentQuantity(selectionGroups.get(groupPosition).getCurrentQuantity() - 1);
                            selectionGroups.get(groupPosition).getSubItems().get(childPosition).setQuantity("0");
                            holder.checkBox.setChecked(false);
                        }
                    }
                    // Rebuilds all rows and headers, so other children in the group pick up the
                    // cleared quantities.
                    notifyDataSetChanged();
                }
            });
        } else {
            // Unknown input types still show the radio layout, but with no text and no stored
            // state applied.
            holder.radioButtonLayout.setVisibility(View.VISIBLE);
            holder.progressBarLayout.setVisibility(View.GONE);
            holder.checkboxLayout.setVisibility(View.GONE);
        }


        // Every row gets this listener, even rows whose bar is hidden. The isShown check on
        // release keeps hidden bars from acting.
        holder.valueProgressBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Programmatic setProgress calls report fromUser false, so a snap-back below
                // resets this flag.
                isUserChangingProgress = fromUser;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                startProgress = seekBar.getProgress();


            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // The value the user released on; it is passed to the activity as the new absolute
                // quantity.
                int updateValue = seekBar.getProgress();
                // Acts only on a visible bar whose last change came from the user.
                if (seekBar.isShown() && isUserChangingProgress) {

                    // An unchanged release also takes the "add" path, with a delta of 0.
                    if (seekBar.getProgress() >= startProgress) {

                        // Max selections "0" puts no limit on how many items hold quantity; only
                        // the group total is checked against the scaled maximum.
                        if (selectionGroups.get(groupPosition).getMaxSelections().equalsIgnoreCase("0")) {
                            System.out.println("the max qty " + Float.parseFloat(selectionGroups.get(groupPosition).getMaxQuanity()) + " " + selectionGroups.get(groupPosition).getCurrentQuantity());
                            // Example: max "5" with multiplier 2 gives 10. A group already at 10
                            // snaps the bar back. The comparison uses the group total as stored
                            // before this drag.
                            int maxQuantity = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMaxQuanity())) * quantityMultiplier;

                            if (selectionGroups.get(groupPosition).getCurrentQuantity() < maxQuantity) {

                                // The host activity receives group, child, new value, direction,
                                // multiplier and positive delta. A host of any other activity type
                                // gets no call, and the bar stays where it was released.
                                if (activity instanceof CateringModifiersExtrasActivity) {

                                    ((CateringModifiersExtrasActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                } else if (activity instanceof AddItemQuantityActivity) {
                                    ((AddItemQuantityActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                }
                            } else {

                                // Returns the bar to where the drag began; the data was never
                                // changed.
                                holder.valueProgressBar.setProgress(startProgress);
                            }

                        } else {
                            // With a selection limit, once the group holds any quantity, an item
                            // may grow if its own quantity is already above zero or fewer items
                            // than the limit hold quantity. Any other bar snaps back. An empty
                            // group accepts any item.
                            if (selectionGroups.get(groupPosition).getCurrentQuantity() > 0) {
                                // The child's own rounded quantity. Example: max selections "2",
                                // two other items already above zero, this one at 0: the count of
                                // 2 is not below 2, so the bar snaps back.
                                int minQuantity = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getSubItems().get(childPosition).getQuantity()));
                                if (minQuantity > 0 || countSelectedItems(groupPosition) < Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMaxSelections()))) {
                                    if (activity instanceof CateringModifiersExtrasActivity) {

                                        ((CateringModifiersExtrasActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                    } else if (activity instanceof AddItemQuantityActivity) {
                                        ((AddItemQuantityActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                    }
                                } else {
                                    holder.valueProgressBar.setProgress(startProgress);
                                }
                            } else {
                                // A group with a total of 0 accepts any item's increase with no
                                // selection check.
                                if (activity instanceof CateringModifiersExtrasActivity) {

                                    ((CateringModifiersExtrasActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                } else if (activity instanceof AddItemQuantityActivity) {
                                    ((AddItemQuantityActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "add", quantityMultiplier, updateValue - startProgress);
                                }
                            }
                        }


                    } else {
                        // Decreases are always forwarded, with the delta as start minus end; for
                        // example, start 5 and release at 2 gives "minus" with 3.
                        if (activity instanceof CateringModifiersExtrasActivity) {

                            ((CateringModifiersExtrasActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "minus", quantityMultiplier, startProgress - updateValue);
                        } else if (activity instanceof AddItemQuantityActivity) {
                            ((AddItemQuantityActivity) activity).AddItemCountToAdapter(groupPosition, childPosition, updateValue, "minus", quantityMultiplier, startProgress - updateValue);
                        }
                    }
                    // Cleared only after a handled release, so the next drag must move the bar
                    // before its release is acted on.
                    isUserChangingProgress = false;
                }
            }
        });


        // Max selections is parsed as a strict integer here, so a value such as "1.0" throws when
        // the button is tapped.
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                int maxSelections = Integer.parseInt(selectionGroups.get(groupPosition).getMaxSelections());

                // Only single-selection groups are handled; for other values the button toggles on
                // screen and no data changes.
                if (maxSelections == 1) {


                    for (int i = 0; i < selectionGroups.get(groupPosition).getSubItems().size(); i++) {
                        String isSelected = selectionGroups.get(groupPosition).getSubItems().get(i).getQuantity();
                        if (isSelected.equals("1")) {
                            selectionGroups.get(groupPosition).getSubItems().get(i).setQuantity("0");
                        }
                    }
                    // The group total is fixed at 1, since exactly one sub item now holds "1".
                    selectionGroups.get(groupPosition).setCurrentQuantity(1);

                    selectionGroups.get(groupPosition).getSubItems().get(childPosition).setQuantity("1");
                    // The button is reset and the redraw checks the right one from data.
                    // Unchecking fires the listener again, and that nested call repeats the same
                    // writes.
                    holder.radioButton.setChecked(false);
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Row count equals the group's sub item list size; nothing is filtered.
        return selectionGroups.get(groupPosition).getSubItems().size();
    }

    @Override
    public SelectionGroup getGroup(int groupPosition) {
        return selectionGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return selectionGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // The header is inflated fresh each time, like the rows, so no state carries over from
        // recycled views.
        SelectionGroup responseObject = getGroup(groupPosition);
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mm_sub_category_header_screen, parent, false);

        TextView subCategoryNameTextView = (TextView) view.findViewById(R.id.subCategoryNameTextView);
        RelativeLayout headerContentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        TextView groupTextView = (TextView) view.findViewById(R.id.subCategoryChooseTextView);
        TextView groupNumberTextView = (TextView) view.findViewById(R.id.subCategoryChooseNumberTextView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerContentLayout.getLayoutParams();
        // The bottom margin is half the top one; for example, a vertical margin of 43 gives 21
        // below.
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin / 2);
        headerContentLayout.setLayoutParams(params);

        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, subCategoryNameTextView);
        Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, groupNumberTextView);

        // The hint text below is chosen by the same input type strings the rows use. Other types
        // leave the hint view as the layout defines it.
        String inputType = selectionGroups.get(groupPosition).getInputType();

        subCategoryNameTextView.setText(responseObject.getName());

        int maxQuantity = Math.round(Float.parseFloat(selectionGroups.get(groupPosition).getMaxQuanity()));

        // The same scaled maximum the seek bars use, so the header and the bar limits agree.
        int maxLimitQuantity = maxQuantity * quantityMultiplier;

        if (inputType.equalsIgnoreCase("group quantity")) {

            // Example: max selections "3", max quantity "2", multiplier 2: this gives "Choose 4
            // from, up to 3 option", with both numbers wrapped in font tags carrying the primary
            // color's int value.
            if (Integer.parseInt(selectionGroups.get(groupPosition).getMaxSelections()) > 0 && maxLimitQuantity > 1) {
                String choose = "Choose " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + maxLimitQuantity + "</font>" + " from, up to " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + selectionGroups.get(groupPosition).getMaxSelections() + "</font>" + " option";
                groupTextView.setText(toSpanned(choose));
            } else {
                // Reached when max selections is 0 or less, or the scaled maximum is 1 or less.
                // Only the exact 1 and 1 pair adds the word "option".
                if (Integer.parseInt(selectionGroups.get(groupPosition).getMaxSelections()) == 1 && maxLimitQuantity == 1) {
                    String choose = "Choose " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + maxLimitQuantity + "</font>" + " option";
                    groupTextView.setText(toSpanned(choose));
                } else {
                    String choose = "Choose " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + maxLimitQuantity + "</font>";
                    groupTextView.setText(toSpanned(choose));
                }
            }
        } else if (inputType.equalsIgnoreCase("checkbox")) {

            // Compares min and max selections as integers. Example: min "1", max "3" gives "Choose
            // from 1 to 3 option"; equal values show only the minimum.
            if (Integer.parseInt(selectionGroups.get(groupPosition).getMinSelections()) != Integer.parseInt(selectionGroups.get(groupPosition).getMaxSelections())) {
                String choose = "Choose from " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + selectionGroups.get(groupPosition).getMinSelections() + "</font>" + " to " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + selectionGroups.get(groupPosition).getMaxSelections() + "</font>" + " option";
                groupTextView.setText(toSpanned(choose));

            } else {
                String choose = "Choose " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + selectionGroups.get(groupPosition).getMinSelections() + "</font>" + "  option";
                groupTextView.setText(toSpanned(choose));

            }

        } else if (inputType.equalsIgnoreCase("dropdown")) {

            // Dropdown groups always read "Choose 1 option", whatever their stored limits.
            String choose = "Choose " + "<font color='" + activity.getResources().getColor(R.color.primary_color) + "'>" + "1" + "</font>" + " option";
            groupTextView.setText(toSpanned(choose));

        }


        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row reports itself selectable; the taps that matter are handled by the listeners
        // inside the row.
        return true;
    }

    /**
     * Counts the sub items whose rounded quantity is above zero; "0.4" rounds to 0 and is skipped,
     * while "0.5" rounds to 1 and counts.
     */
    private int countSelectedItems(int groupPosition) {
        int count = 0;
        for (SubItems subItem : selectionGroups.get(groupPosition).getSubItems()) {
            if (Math.round(Float.parseFloat(subItem.getQuantity())) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Converts the font-tag strings into styled text, using the two-argument fromHtml with legacy
     * mode on API level N and later, and the one-argument form on older levels.
     */
    private static Spanned toSpanned(String value) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(value);
        }
        return result;
    }

    /**
     * Public so a caller can reload the multiplier. Rows and headers read the field each time they
     * bind, so a new value shows on the next redraw. A missing or empty preference leaves the
     * previous value; a non-integer string throws from parseInt.
     */
    public void getItemQuantity() {
        String quantity = preferencesManager.getStringValue("quantity");
        if (quantity != null && !quantity.equals("")) {
            quantityMultiplier = Integer.parseInt(preferencesManager.getStringValue("quantity"));
        }
    }
}
