/*
 * Binds a two-level list of option groups and their options, where each option row has a checkbox.
 * Each group's selections are kept in a boolean array in checkedStates, stored under the group's
 * position. Arrays are created lazily the first time a row of the group is bound, and while
 * applyDefaults stays true, options flagged as default are forced on. A tap either toggles the
 * selection, following the group's single-select rule, or, for an option with modifier groups,
 * starts SubCategoryActivity for a result with those modifiers and the whole option tree.
 * updateChildCheckBoxView and clearChildCheckBoxView change selections from outside, and
 * getUpdatedOptionGroupList, isAnyItemSelected and getSelectedItemCount read them back.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.SubCategoryActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubCategoryExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<OptionGroup> selectedGroups;
    private List<OptionGroup> optionGroups;
    /**
     * Starts true so that rows bound before any selection change show their default options as
     * checked. toggleChildSelection and updateChildCheckBoxView set it false for the whole
     * adapter, and after that default flags no longer override stored state in any group.
     */
    private boolean applyDefaults = true;
    /**
     * Pixel sizes worked out once in the constructor from the screen size passed in, then applied
     * to every row that getChildView and getGroupView bind.
     */
    private int screenWidth, screenHeight, horizontalMargin, verticalMargin, checkBoxWidth, checkBoxHeight;

    /**
     * Maps a group position to one flag per option of that group, indexed by child position. The
     * array length is fixed at the group's option count when the array is created, so an option
     * added later has no slot.
     */
    private HashMap<Integer, boolean[]> checkedStates;
    /**
     * When false, getChildView hides the calorie line for every option whatever its data.
     */
    private boolean showCalories;

    public SubCategoryExpandableListAdapter(Context ctx, List<OptionGroup> optionGroups, boolean showCalories, int width, int height) {
        context = ctx;
        selectedGroups = new ArrayList<>();
        this.optionGroups = optionGroups;
        this.screenWidth = width;
        this.screenHeight = height;
        // Fractions of the screen, truncated by the int cast. For a 1080 by 1920 screen,
        // horizontalMargin is 39 (from 39.96), verticalMargin is 28 (from 28.6) and the checkbox
        // side is 93 (from 93.3).
        horizontalMargin = (int) (0.037 * (double) screenWidth);
        verticalMargin = (int) (0.0149 * (double) screenHeight);
        checkBoxWidth = (int) (0.0864 * (double) screenWidth);
        checkBoxHeight = checkBoxWidth;
        checkedStates = new HashMap<>();
        applyDefaults = true;
        this.showCalories = showCalories;
    }

    /**
     * Turns a maxSelects string into an int, printing the stack trace and returning -1 for
     * anything Integer.parseInt rejects. Callers only compare the result with 1, so -1 counts as
     * allowing several selections.
     */
    private static int parseIntSafely(String string) {

        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public Option getChild(int groupPosition, int childPosition) {
        return optionGroups.get(groupPosition).getOptions().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one option row: sizes and fonts, availability, price and calories, then, for available
     * options, the checkbox state from checkedStates and two click listeners. The checked state at
     * the end of binding is stored as the row's tag, and the listeners read that tag as the state
     * before the user's tap.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Option child = getChild(groupPosition, childPosition);
        View rowView = convertView;
        // Inflation happens only for a new row; a recycled row is reset field by field below.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            rowView = mInflater.inflate(R.layout.sub_category_screen, parent, false);
        }

        TextView subCategoryNameTextView = (TextView) rowView.findViewById(R.id.subCategoryNameTextView);
        TextView subCategoryPriceTextView = (TextView) rowView.findViewById(R.id.subCategoryPriceTextView);
        TextView calTextView = (TextView) rowView.findViewById(R.id.calTextView);
        TextView outOfStockTextView = (TextView) rowView.findViewById(R.id.outOfStockTextView);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);

        RelativeLayout contentLayout = (RelativeLayout) rowView.findViewById(R.id.contentLayout);
        View subCategoryItemDividerView = (View) rowView.findViewById(R.id.subCategoryItemDividerView);

        // Layout params are changed in place and set back, so the checkbox is a square of
        // checkBoxWidth pixels and the content and divider get the screen-derived margins.
        RelativeLayout.LayoutParams checkBoxParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        checkBoxParams.width = checkBoxWidth;
        checkBoxParams.height = checkBoxHeight;
        checkBox.setLayoutParams(checkBoxParams);

        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        contentLayout.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams subCategoryItemDividerViewParams = (RelativeLayout.LayoutParams) subCategoryItemDividerView.getLayoutParams();
        subCategoryItemDividerViewParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        subCategoryItemDividerView.setLayoutParams(subCategoryItemDividerViewParams);

        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, subCategoryNameTextView, outOfStockTextView);
        subCategoryNameTextView.setText(child.getName());

        // Only options whose availability reports always are selectable; the others show the
        // out-of-stock label and no checkbox.
        final boolean IS_AVAILABLE = child.getAvailability().isAlways();

        outOfStockTextView.setVisibility(IS_AVAILABLE ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(IS_AVAILABLE ? View.VISIBLE : View.GONE);

        // A zero or negative cost hides the price line entirely.
        if (child.getCost() > 0) {
            subCategoryPriceTextView.setVisibility(View.VISIBLE);
            subCategoryPriceTextView.setText("+$" + Utils.convertToTwoDecimal(child.getCost()) + "  ");
        } else {
            subCategoryPriceTextView.setVisibility(View.GONE);
        }

        // Calories appear only when enabled and when base or max calories is non-empty and not the
        // literal text null. With base 120, separator '-' and max 300 the line reads 'Adds 120 -
        // 300Cal'; with only max 300 it reads 'Adds 300Cal'.
        if (showCalories && ((!TextUtils.isEmpty(child.getBaseCalories()) && !child.getBaseCalories().equalsIgnoreCase("null")) || (!TextUtils.isEmpty(child.getMaxCalories()) && !child.getMaxCalories().equalsIgnoreCase("null")))) {
            calTextView.setVisibility(View.VISIBLE);

            calTextView.setText("Adds " + (child.getBaseCalories() != null && !child.getBaseCalories().equalsIgnoreCase("null") ? child.getBaseCalories() + " " + child.getCaloriesSeparator() + " " : "") + (child.getMaxCalories() != null && !child.getMaxCalories().equalsIgnoreCase("null") ? child.getMaxCalories() + "Cal" : ""));

        } else {
            calTextView.setVisibility(View.GONE);
        }
		if (IS_AVAILABLE) {
			// The group's array already exists. While applyDefaults is on, a default option is
			// forced on in the model as well as on screen; otherwise the stored flag is shown.
			if (checkedStates.containsKey(groupPosition)) {
				boolean[] currentModel = checkedStates.get(groupPosition);
				if (applyDefaults && getChild(groupPosition, childPosition).isDefault()) {
					currentModel[childPosition] = true;
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(currentModel[childPosition]);
				}
			} else {
				// The first row bound for this group creates the array, sized to the group's
				// option count. Only this row's default flag is applied here; the group's other
				// defaults are applied as their rows bind through the branch above, as long as
				// applyDefaults is still true.
				boolean state[] = new boolean[getChildrenCount(groupPosition)];
				checkedStates.put(groupPosition, state);
				if (!getChild(groupPosition, childPosition).isDefault()) {
					checkBox.setChecked(false);
				} else {
					state[childPosition] = true;
					checkBox.setChecked(true);
				}
			}

		// Captured so that both listeners read the tag of this same row.
		final View rowView1 = rowView;
		 // Mandatory groups are always single-select. Otherwise a missing, empty or 'null'
		 // maxSelects, or any value other than 1, allows several selections: '1' gives
		 // single-select, while '3' or 'abc' (parsed as -1) gives multi-select.
		 final boolean multiSelectionAllowed = getGroup(groupPosition).isMandatory() ? false :
                TextUtils.isEmpty(getGroup(groupPosition).getMaxSelects()) || getGroup(groupPosition).getMaxSelects().equalsIgnoreCase("null") || parseIntSafely(getGroup(groupPosition).getMaxSelects()) != 1;

		// A checkbox tap has already flipped the box when this runs, so isChecked shows the new
		// state while the row tag still holds the state from binding. What happens next depends on
		// whether the option has modifier groups and on that tag.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()){
					// Without modifiers, the tap only toggles the model. toggleChildSelection then
					// refreshes the list, which rebinds the checkbox from checkedStates.
					if (getChild(groupPosition, childPosition).getModifiers() == null || getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
						if ((boolean) rowView1.getTag()) {//checked
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
						} else {
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
						}
					} else {
						// A previously checked option with modifiers is unchecked, and the host is
						// asked, by group id and option id, to clear what was chosen for it. This
						// requires the context to be a SubCategoryActivity.
						if ((boolean) rowView1.getTag()) {//checked
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
							((SubCategoryActivity) context).clearExistingItem(getGroup(groupPosition).getId(), getChild(groupPosition, childPosition).getId());
						} else {
							new StringBuilder().append(" The list size is: ").append(getChild(groupPosition, childPosition).getModifiers().size());
							// An unchecked option with modifiers opens SubCategoryActivity for
							// those modifier groups, with request code 1. The modifier list and
							// the full option tree go through LargeDataHandler.setLargeData, and
							// its return value is what the extras carry.
							Intent intent = new Intent(context, SubCategoryActivity.class);

							intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(getChild(groupPosition, childPosition).getModifiers()));
							intent.putExtra("OptionsGroupPosition", groupPosition);
							intent.putExtra("OptionsGroupChildPosition", childPosition);
							// getFullOptionGroupList writes this option as checked in the tree it
							// returns, so the next screen receives it as chosen.
							intent.putExtra("OptionsGroupFullList", LargeDataHandler.get().setLargeData(getFullOptionGroupList(groupPosition, childPosition)));
							intent.putExtra("isMultiSelectionEnable", multiSelectionAllowed);
							intent.putExtra(("SelectedGroupID"), getGroup(groupPosition).getId());
							intent.putExtra(("SelectedChildID"), getChild(groupPosition, childPosition).getId());
							// Store and MenuName are added, and the activity is started, only when
							// the context is a SubCategoryActivity.
							if (context instanceof SubCategoryActivity) {
								intent.putExtra(("Store"), ((SubCategoryActivity) context).getStore());
								intent.putExtra(("MenuName"), getChild(groupPosition, childPosition).getName());
								((SubCategoryActivity) context).startActivityForResult(intent, 1);
							}
							// The box is put back to unchecked without touching checkedStates. The
							// option reads as selected only once its flag is set from outside, for
							// example through updateChildCheckBoxView.
							checkBox.setChecked(false);
						}


					}

				}else {
					// The box was just unchecked. The same choice between toggling, clearing and
					// opening the modifier screen follows, driven by modifiers and the bound tag
					// rather than by the new checkbox state.
					if (getChild(groupPosition, childPosition).getModifiers() == null || getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
						if ((boolean) rowView1.getTag()) {//checked
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
						} else {
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
						}
					} else {
						if ((boolean) rowView1.getTag()) {//checked
							toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
							((SubCategoryActivity) context).clearExistingItem(getGroup(groupPosition).getId(), getChild(groupPosition, childPosition).getId());
						} else {
							new StringBuilder().append(" The list size is: ").append(getChild(groupPosition, childPosition).getModifiers().size());
							Intent intent = new Intent(context, SubCategoryActivity.class);

							intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(getChild(groupPosition, childPosition).getModifiers()));
							intent.putExtra("OptionsGroupPosition", groupPosition);
							intent.putExtra("OptionsGroupChildPosition", childPosition);
							intent.putExtra("OptionsGroupFullList", LargeDataHandler.get().setLargeData(getFullOptionGroupList(groupPosition, childPosition)));
							intent.putExtra("isMultiSelectionEnable", multiSelectionAllowed);
							intent.putExtra(("SelectedGroupID"), getGroup(groupPosition).getId());
							intent.putExtra(("SelectedChildID"), getChild(groupPosition, childPosition).getId());
							if (context instanceof SubCategoryActivity) {
								intent.putExtra(("Store"), ((SubCategoryActivity) context).getStore());
								intent.putExtra(("MenuName"), getChild(groupPosition, childPosition).getName());
								((SubCategoryActivity) context).startActivityForResult(intent, 1);
							}
							checkBox.setChecked(false);
						}


					}

				}
			}
		});
		// A tap on the row itself does not flip the checkbox, so isChecked here still matches the
		// bound state. The handling mirrors the checkbox listener and is chosen by modifiers and
		// the row tag.
		rowView.setOnClickListener(new View.OnClickListener() {


			@Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        new StringBuilder().append(checkBox.isChecked());
                        if (getChild(groupPosition, childPosition).getModifiers() == null || getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
                            if ((boolean) rowView1.getTag()) {//checked
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                            } else {
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                            }
                        } else {
                            // Was checked at bind time: unselect the option in the model and have
                            // the host clear its modifier choices.
                            if ((boolean) rowView1.getTag()) {//checked
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                                ((SubCategoryActivity) context).clearExistingItem(getGroup(groupPosition).getId(), getChild(groupPosition, childPosition).getId());
                            } else {
                                new StringBuilder().append(" The list size is: ").append(getChild(groupPosition, childPosition).getModifiers().size());
                                Intent intent = new Intent(context, SubCategoryActivity.class);

                                intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(getChild(groupPosition, childPosition).getModifiers()));
                                intent.putExtra("OptionsGroupPosition", groupPosition);
                                intent.putExtra("OptionsGroupChildPosition", childPosition);
                                intent.putExtra("OptionsGroupFullList", LargeDataHandler.get().setLargeData(getFullOptionGroupList(groupPosition, childPosition)));
                                intent.putExtra("isMultiSelectionEnable", multiSelectionAllowed);
                                intent.putExtra(("SelectedGroupID"), getGroup(groupPosition).getId());
                                intent.putExtra(("SelectedChildID"), getChild(groupPosition, childPosition).getId());
                                if (context instanceof SubCategoryActivity) {
                                    intent.putExtra(("Store"), ((SubCategoryActivity) context).getStore());
                                    intent.putExtra(("MenuName"), getChild(groupPosition, childPosition).getName());
                                    ((SubCategoryActivity) context).startActivityForResult(intent, 1);
                                }
                                // As with a checkbox tap, the model is left unchanged until the
                                // flag is set from outside.
                                checkBox.setChecked(false);
                            }


                        }

                    } else {
                        if (getChild(groupPosition, childPosition).getModifiers() == null || getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
                            if ((boolean) rowView1.getTag()) {//checked
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                            } else {
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                            }
                        } else {
                            // Same handling for a row whose checkbox reads unchecked: toggle,
                            // clear or open the modifier screen.
                            if ((boolean) rowView1.getTag()) {//checked
                                toggleChildSelection(groupPosition, childPosition, multiSelectionAllowed);
                                ((SubCategoryActivity) context).clearExistingItem(getGroup(groupPosition).getId(), getChild(groupPosition, childPosition).getId());
                            } else {
                                new StringBuilder().append(" The list size is: ").append(getChild(groupPosition, childPosition).getModifiers().size());
                                Intent intent = new Intent(context, SubCategoryActivity.class);

                                intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(getChild(groupPosition, childPosition).getModifiers()));
                                intent.putExtra("OptionsGroupPosition", groupPosition);
                                intent.putExtra("OptionsGroupChildPosition", childPosition);
                                intent.putExtra("OptionsGroupFullList", LargeDataHandler.get().setLargeData(getFullOptionGroupList(groupPosition, childPosition)));
                                intent.putExtra("isMultiSelectionEnable", multiSelectionAllowed);
                                intent.putExtra(("SelectedGroupID"), getGroup(groupPosition).getId());
                                intent.putExtra(("SelectedChildID"), getChild(groupPosition, childPosition).getId());
                                if (context instanceof SubCategoryActivity) {
                                    intent.putExtra(("Store"), ((SubCategoryActivity) context).getStore());
                                    intent.putExtra(("MenuName"), getChild(groupPosition, childPosition).getName());
                                    ((SubCategoryActivity) context).startActivityForResult(intent, 1);
                                }
                                checkBox.setChecked(false);
                            }


                        }

                    }
                    new StringBuilder().append(checkBox.isChecked());

                }
            });


		} else {
			// Binding an unavailable option creates an all-false array for the group if it has none.
			if (!checkedStates.containsKey(groupPosition)) {
				boolean state[] = new boolean[getChildrenCount(groupPosition)];
				checkedStates.put(groupPosition, state);
			}
		}
		// Records the checked state as the row tag; the click listeners set above read it to tell
		// whether the option was selected before a tap.
		rowView.setTag(checkBox.isChecked());


		return rowView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This same count sizes each group's array in checkedStates.
        return optionGroups.get(groupPosition).getOptions().size();
    }

    @Override
    public OptionGroup getGroup(int groupPosition) {
        return optionGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return optionGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group headers show the group's description in the bold font, with the same content margins
     * as option rows; the expanded state does not change the header.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        OptionGroup group = getGroup(groupPosition);
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            rowView = mInflater.inflate(R.layout.sub_category_header_screen, parent, false);

        }

        TextView subCategoryNameTextView = (TextView) rowView.findViewById(R.id.subCategoryNameTextView);

        RelativeLayout contentLayout = (RelativeLayout) rowView.findViewById(R.id.contentLayout);

        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        contentLayout.setLayoutParams(contentLayoutParams);

        Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, subCategoryNameTextView);
        subCategoryNameTextView.setText(group.getDescription());

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are simply their positions, as returned by getGroupId and
        // getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clears applyDefaults so defaults stop overriding user choices. In single-select mode the
     * clicked flag flips, and other options are cleared.
     */
    private void toggleChildSelection(int groupPosition, int childPosition,
                                      boolean isMultiSelectionEnable) {
        applyDefaults = false;
        if (!isMultiSelectionEnable) {
            boolean[] currentModel = checkedStates.get(groupPosition);

            if (currentModel != null) {
                // Single-select example: [true, false, true] with child 1 becomes [false, true,
                // false]. Tapping the checked child 0 in [true, false] gives [false, false], so a
                // single-select choice can be cleared.
                for (int i = 0; i < currentModel.length; i++) {

                    if (i == childPosition) {
                        currentModel[i] = !currentModel[i];
                    } else {
                        currentModel[i] = false;
                    }
                }
                checkedStates.put(groupPosition, currentModel);
            }
        } else {
            boolean[] currentModel = checkedStates.get(groupPosition);
            if (currentModel != null) {
                // Multi-select flips only the tapped flag, so [true, false] with child 1 becomes
                // [true, true].
                currentModel[childPosition] = !currentModel[childPosition];
            }
            checkedStates.put(groupPosition, currentModel);
        }

        // Rebinding the visible rows makes checkboxes and row tags follow the updated arrays.
        notifyDataSetChanged();

    }

    /**
     * Sets every flag of the group to false without refreshing the list, so visible checkboxes
     * change only at the next rebind. updateChildCheckBoxView triggers that rebind right after
     * calling it.
     */
    public void clearChildCheckBoxView(int groupPosition) {
        boolean[] currentModel = checkedStates.get(groupPosition);
        if (currentModel != null) {
            for (int i = 0; i < currentModel.length; i++) {
                currentModel[i] = false;

            }
        }
    }

    /**
     * Applies an outcome from outside the list. A true modifierFlag unchecks the option; a false
     * one checks it, first clearing the group when it is single-select. Either way applyDefaults
     * is turned off and the list is refreshed. A group with no array yet, because none of its rows
     * was bound, gets no flag set.
     */
    public void updateChildCheckBoxView(int groupPosition, int childPosition, boolean modifierFlag) {
        applyDefaults = false;
        boolean[] currentModel;
        // Same single-select rule as in getChildView, recomputed from the group.
        boolean multiSelectionAllowed = getGroup(groupPosition).isMandatory() ? false :
                TextUtils.isEmpty(getGroup(groupPosition).getMaxSelects()) || getGroup(groupPosition).getMaxSelects().equalsIgnoreCase("null") || parseIntSafely(getGroup(groupPosition).getMaxSelects()) != 1;

        if (modifierFlag) {
            currentModel = checkedStates.get(groupPosition);
            if (currentModel != null) {
                currentModel[childPosition] = false;
            }
        } else {
            if (!multiSelectionAllowed)
                clearChildCheckBoxView(groupPosition);
            currentModel = checkedStates.get(groupPosition);
            if (currentModel != null) {
                currentModel[childPosition] = true;
            }
        }

        checkedStates.put(groupPosition, currentModel);
        notifyDataSetChanged();
    }

    /**
     * True when any flag of the group is set; false for a group with no array, meaning one whose
     * rows were never bound.
     */
    public boolean isAnyItemSelected(int groupPosition) {
        boolean[] currentModel = checkedStates.get(groupPosition);
        boolean selected = false;
        if (currentModel != null) {
            for (int i = 0; i < currentModel.length; i++) {

                if (currentModel[i])
                    selected = true;
            }
        }
        return selected;
    }

    /**
     * Scans groups in order and returns true at the first checked option anywhere. Groups never
     * bound count as empty, so the result is false when no row has been bound.
     */
    public boolean isAnyItemSelected() {
        boolean currentModel[];
        boolean selected = false;
        for (int j = 0; j < optionGroups.size(); j++) {

            currentModel = checkedStates.get(j);
            if (currentModel != null) {
                for (int i = 0; i < currentModel.length; i++) {
                    selected = false;
                    if (currentModel[i])
                        return true;
                }
            }
        }
        return selected;
    }

    /**
     * Writes each group's flags into its options as the text 'true' or 'false' and returns the
     * same list instance. Options of groups without an array keep whatever checked text they had.
     */
    public List<OptionGroup> getUpdatedOptionGroupList() {
        for (int j = 0; j < optionGroups.size(); j++) {
            OptionGroup group = optionGroups.get(j);
            boolean currentModel[] = checkedStates.get(j);
            if (currentModel != null) {
                for (int childPos = 0; childPos < group.getOptions().size(); childPos++) {
                    Option childOption = group.getOptions().get(childPos);

                    childOption.setChecked("" + currentModel[childPos]);
                }
            }
        }
        return optionGroups;
    }

	/**
	 * Syncs checked text into this adapter's options as getUpdatedOptionGroupList does, except
	 * that the option being opened is written as 'true' whatever its flag. It then takes the
	 * host's pre-option list, splices this adapter's groups into it and returns that list. The
	 * context must be a SubCategoryActivity.
	 */
	private List<OptionGroup> getFullOptionGroupList(int groupPosition, int childPosition) {


		for (int j = 0; j < optionGroups.size(); j++) {
            OptionGroup group = optionGroups.get(j);
            boolean currentModel[] = checkedStates.get(j);
            if (currentModel != null) {
                for (int childPos = 0; childPos < group.getOptions().size(); childPos++) {
                    Option childOption = group.getOptions().get(childPos);

                    String checked;
                    if (groupPosition == j && childPos == childPosition) {
                        new StringBuilder(" Option name: ").append(childOption.getName()).append(" ,id: ").append(childOption.getId());
                        checked = "true";
                    } else {
                        checked = "" + currentModel[childPos];
                    }
                    childOption.setChecked(checked);


                }
            }
        }
		List<OptionGroup> preOptionGroupList = ((SubCategoryActivity) context).getPreOptionGroupList();
		replaceModifierGroups(preOptionGroupList);
		return preOptionGroupList;
    }

	/**
	 * Searches the tree for an option whose modifier groups include one with the id of this
	 * adapter's first group, and replaces that option's modifier list with optionGroups. Within
	 * one level the first match ends that call. If nothing matches, each option's modifiers are
	 * searched recursively. optionGroups must hold at least one group once an option with
	 * modifiers is reached.
	 */
	private List<OptionGroup> replaceModifierGroups(List<OptionGroup> preOptionGroupList) {

		for (int optionG = 0; optionG < preOptionGroupList.size(); optionG++) {
			List<Option> options = preOptionGroupList.get(optionG).getOptions();
			for (int optionP = 0; optionP < options.size(); optionP++) {
				Option option = options.get(optionP);

				if (option.getModifiers() != null && !option.getModifiers().isEmpty()) {
					for (int innerM = 0; innerM < option.getModifiers().size(); innerM++) {
						OptionGroup optionGroup = option.getModifiers().get(innerM);
						if (optionGroup.getId() == optionGroups.get(0).getId()) {
							option.setModifiers(optionGroups);
							return preOptionGroupList;
						}
					}
				}
			}
		}
		for (int optionG = 0; optionG < preOptionGroupList.size(); optionG++) {
			List<Option> options = preOptionGroupList.get(optionG).getOptions();
			for (int optionP = 0; optionP < options.size(); optionP++) {
				Option option = options.get(optionP);

				if (option.getModifiers() != null && !option.getModifiers().isEmpty()) {
					// The return value is not used, so the loop goes on into every option's
					// subtree rather than stopping after the first.
					replaceModifierGroups(option.getModifiers());

				}
			}
		}
		return preOptionGroupList;
	}

    //Get the total selected items in a particular group Position
    public int getSelectedItemCount(int groupPosition) {
        boolean currentModel[] = checkedStates.get(groupPosition);
        int total_selected_items = 0;
        if (currentModel != null) {
            // For [true, false, true] the count is 2; a group with no array counts 0.
            for (int i = 0; i < currentModel.length; i++) {
                if (currentModel[i])
                    total_selected_items++;
            }
        }
        return total_selected_items;
    }
}
