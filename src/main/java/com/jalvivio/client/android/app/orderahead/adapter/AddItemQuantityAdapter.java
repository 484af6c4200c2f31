/*
 * Backs an expandable list in which each OptionGroup is a header and each of its Options is a row
 * with a checkbox, price, calorie text and out-of-stock label. Selection is kept per group in
 * selectedStates, a boolean array indexed by child position that getChildView creates the first
 * time it draws a row of that group. While a group has no recorded child click, its default
 * options are forced to selected on each draw. A row or checkbox click either toggles the stored
 * state through updateChildCheckBoxView, or, for an unchecked option that has modifiers, saves the
 * host activity's form fields and opens SubCategoryActivity. Callers read the result through
 * getUpdatedOptionGroupList, getSelectedItemCount and isAnyItemSelected, which treat a group with
 * no array as having nothing selected.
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
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.SubCategoryActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddItemQuantityAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for fonts, and, when it is an AddItemQuantityActivity, to read and save its form fields
	 * and to start the sub-category screen.
	 */
	private Context context;
	private ArrayList<OptionGroup> optionGroups;

	/**
	 * Key is the group position; the value has one flag per option, sized from the option count
	 * when the group's array is first created.
	 */
	private HashMap<Integer, boolean[]> selectedStates;

	/**
	 * Pixel sizes are derived from the screen size once in the constructor and reapplied to every
	 * row in getChildView.
	 */
	private int checkBoxWidth;
	private int checkBoxHeight;
	private int horizontalMargin;
	private int verticalMargin;
	private int screenWidth;
	private int screenHeight;
	private boolean showCalories, showDescriptions, showImages;

	public AddItemQuantityAdapter(final Context context, final ArrayList<OptionGroup> optionGroups,
			final boolean showCalories, final boolean showDescriptions, final boolean showImages,
			final int screenWidth, final int screenHeight) {
		this.context = context;
		this.optionGroups = optionGroups;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// For a 1080 by 1920 screen: horizontal margin (int) 39.96 = 39, vertical margin (int)
		// 28.608 = 28, and checkbox side (int) 93.312 = 93.
		this.horizontalMargin = (int) (screenWidth * 0.037);
		this.verticalMargin = (int) (screenHeight * 0.0149);
		this.checkBoxWidth = (int) (screenWidth * 0.0864);
		this.checkBoxHeight = this.checkBoxWidth;

		// Starts empty; arrays are added lazily as rows are drawn.
		selectedStates = new HashMap<Integer, boolean[]>();
		this.showCalories = showCalories;
		this.showDescriptions = showDescriptions;
		this.showImages = showImages;
	}

	/**
	 * optionGroups.get throws for a group position out of range.
	 */
	public Option getChild(final int groupPosition, final int childPosition) {
		final OptionGroup optionGroup = optionGroups.get(groupPosition);
		return optionGroup.getOptions().get(childPosition);
	}

	/**
	 * Ids are plain positions, the same scheme getGroupId uses for groups.
	 */
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			View convertView, final ViewGroup parent) {
		final OptionGroup optionGroup = getGroup(groupPosition);
		final Option option = getChild(groupPosition, childPosition);
		// Views are recycled, so every visibility, text and listener below is set on both branches
		// of each case rather than only when inflating.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.add_item_child_list, parent, false);
		}
		final View childView = convertView;

		final TextView subcategoryNameTextView = (TextView) convertView
				.findViewById(R.id.subCategoryNameTextView);
		final TextView subcategoryPriceTextView = (TextView) convertView
				.findViewById(R.id.subCategoryPriceTextView);
		final TextView calTextView = (TextView) convertView.findViewById(R.id.calTextView);
		final TextView outOfStockTextView = (TextView) convertView.findViewById(R.id.outOfStockTextView);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
		final View itemDividerView = (View) convertView.findViewById(R.id.itemDividerView);
		// Layout sizes are reapplied on each bind because a recycled view may come from any row.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
		params.width = checkBoxWidth;
		params.height = checkBoxHeight;
		checkBox.setLayoutParams(params);
		params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		contentLayout.setLayoutParams(params);
		params = (RelativeLayout.LayoutParams) itemDividerView.getLayoutParams();
		params.setMargins(horizontalMargin, 0, horizontalMargin, 0);
		itemDividerView.setLayoutParams(params);
		Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,
				subcategoryNameTextView, subcategoryPriceTextView, outOfStockTextView, calTextView);
		subcategoryNameTextView.setText(option.getName());
		// Only an exact cost of 0.0 hides the price; any other cost shows "+$" followed by
		// Utils.convertToTwoDecimal of it and two trailing spaces.
		if (option.getCost() != 0.0) {
			subcategoryPriceTextView.setVisibility(View.VISIBLE);
			subcategoryPriceTextView.setText("+$" + Utils.convertToTwoDecimal(option.getCost()) + "  ");
		} else {
			subcategoryPriceTextView.setVisibility(View.GONE);
		}

		/* For setting calories value; the literal text "null" counts as absent */
		if (showCalories
				&& ((!TextUtils.isEmpty(option.getBaseCalories()) && !option.getBaseCalories().equalsIgnoreCase("null"))
						|| (!TextUtils.isEmpty(option.getMaxCalories()) && !option.getMaxCalories().equalsIgnoreCase("null")))) {
			// With base "120" and max "300" the text is "Adds 120 - 300 Cal"; with only base "120"
			// set it is "Adds 120 Cal".
			calTextView.setVisibility(View.VISIBLE);
			String calValue = "";
			final String minCalValue = option.getBaseCalories();
			final String maxCalValue = option.getMaxCalories();
			if (minCalValue != null && minCalValue.length() > 0 && maxCalValue != null
					&& maxCalValue.length() > 0) {
				calValue = "Adds " + minCalValue + " - " + maxCalValue + " Cal";
			} else if (minCalValue != null && minCalValue.length() > 0) {
				calValue = "Adds " + minCalValue + " Cal";
			} else if (maxCalValue != null && maxCalValue.length() > 0) {
				calValue = "Adds " + maxCalValue + " Cal";
			}
			calTextView.setText(calValue);
		} else {
			calTextView.setVisibility(View.GONE);
		}

		// Only options whose availability is always get a visible checkbox and click handling;
		// others show the out-of-stock label instead.
		final boolean optionIsAvailable = option.getAvailability().isAlways();
		outOfStockTextView.setVisibility(optionIsAvailable ? View.GONE : View.VISIBLE);
		checkBox.setVisibility(optionIsAvailable ? View.VISIBLE : View.GONE);
		if (optionIsAvailable) {
			// While the group has no recorded child click, a default option is written back as
			// selected on every bind, so defaults stay checked until the user clicks something in
			// that group.
			if (selectedStates.containsKey(groupPosition)) {
				final boolean[] selectedStates = this.selectedStates.get(groupPosition);
				if (getChild(groupPosition, childPosition).isDefault()
						&& !optionGroup.isChildClicked()) {
					selectedStates[childPosition] = true;
					checkBox.setChecked(true);
					checkBox.setTag(true);
				} else {
					checkBox.setChecked(selectedStates[childPosition]);
				}
			} else {
				// First bind of this group: the array is sized to the group's current option
				// count, all false.
				final boolean[] selectedStates = new boolean[getChildrenCount(groupPosition)];
				this.selectedStates.put(groupPosition, selectedStates);
				if (getChild(groupPosition, childPosition).isDefault()
						&& !optionGroup.isChildClicked()) {
					selectedStates[childPosition] = true;
					checkBox.setChecked(true);
					checkBox.setTag(true);
				} else {
					checkBox.setChecked(selectedStates[childPosition]);
				}
			}

			// A mandatory group is always single-select; an empty or "null" maxSelects means
			// multi-select; otherwise "1" gives single-select and any other parsed value, such as
			// "3", gives multi-select.
			final boolean isMultiSelectionEnable;
			final String maxSelects = getGroup(groupPosition).getMaxSelects();
			if (getGroup(groupPosition).isMandatory()) {
				isMultiSelectionEnable = false;
			} else if (TextUtils.isEmpty(maxSelects) || maxSelects.equalsIgnoreCase("null")) {
				isMultiSelectionEnable = true;
			} else {
				isMultiSelectionEnable = Utils.parseInt(maxSelects) == 1 ? false : true;
			}

			// The checkbox and the whole row run the same logic on click.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Marks the group as clicked, which stops the default forcing above on later
					// binds.
					optionGroup.setChildClicked(true);
					if (getChild(groupPosition, childPosition).getModifiers() != null
							&& !getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
						// The row tag holds the checked state from the last bind, set at the end
						// of getChildView, so it is present before any click can arrive.
						if (!(Boolean) childView.getTag()) {
							// The activity's current quantity, recipient and special instruction
							// are stored through its save methods before another screen starts.
							if (context instanceof AddItemQuantityActivity) {
								final AddItemQuantityActivity addItemQuantityActivity = ((AddItemQuantityActivity) context);
								final int quantity = addItemQuantityActivity.getQuantityValue();
								final String recipient = addItemQuantityActivity.getRecipientNameEditText();
								final String specialInstruction = addItemQuantityActivity
										.getSpecialInstructionEditText();
								addItemQuantityActivity.saveQuantity(String.valueOf(quantity));
								addItemQuantityActivity.saveRecipient(recipient);
								addItemQuantityActivity.saveSpecialInstruction(specialInstruction);
							}
							// The modifier list and the full group list go through
							// LargeDataHandler rather than directly into the intent;
							// applyCheckedState first writes checked strings into the shared
							// Option objects, marking the tapped option true.
							final Intent intent = new Intent(context, SubCategoryActivity.class);
							intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(
									getChild(groupPosition, childPosition).getModifiers()));
							intent.putExtra("OptionsGroupPosition", groupPosition);
							intent.putExtra("OptionsGroupChildPosition", childPosition);
							intent.putExtra("OptionsGroupFullList",
									LargeDataHandler.get().setLargeData(applyCheckedState(groupPosition, childPosition)));
							intent.putExtra("MenuName", getChild(groupPosition, childPosition).getName());
							intent.putExtra("isMultiSelectionEnable", isMultiSelectionEnable);
							intent.putExtra("SelectedGroupID", getGroup(groupPosition).getId());
							intent.putExtra("SelectedChildID", getChild(groupPosition, childPosition).getId());
							// The screen is only started when the context is an
							// AddItemQuantityActivity, with request code 1; otherwise the intent
							// is built and dropped.
							if (context instanceof AddItemQuantityActivity) {
								final AddItemQuantityActivity activity = (AddItemQuantityActivity) context;
								intent.putExtra("Store", activity.getStore());
								activity.startActivityForResult(intent, 1);
							}
							// Only the box is unchecked here; selectedStates is left unchanged on
							// this path.
							checkBox.setChecked(false);
						} else {
							// An already checked option with modifiers is toggled off and its item
							// cleared; this path casts the context, so it must be an
							// AddItemQuantityActivity.
							updateChildCheckBoxView(groupPosition, childPosition,
									(Boolean) childView.getTag(), isMultiSelectionEnable);
							((AddItemQuantityActivity) context).clearExistingItem(groupPosition, childPosition);
						}
					} else {
						// Options without modifiers just toggle their stored state and redraw,
						// which re-reads selectedStates into each checkbox.
						updateChildCheckBoxView(groupPosition, childPosition,
								(Boolean) childView.getTag(), isMultiSelectionEnable);
						notifyDataSetChanged();
					}
				}
			});

			// Same steps as the checkbox listener, so tapping anywhere on the row behaves the
			// same.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View clickedView) {
					optionGroup.setChildClicked(true);
					if (getChild(groupPosition, childPosition).getModifiers() != null
							&& !getChild(groupPosition, childPosition).getModifiers().isEmpty()) {
						if (!(Boolean) childView.getTag()) {
							if (context instanceof AddItemQuantityActivity) {
								final AddItemQuantityActivity addItemQuantityActivity = ((AddItemQuantityActivity) context);
								final int quantity = addItemQuantityActivity.getQuantityValue();
								final String recipient = addItemQuantityActivity.getRecipientNameEditText();
								final String specialInstruction = addItemQuantityActivity
										.getSpecialInstructionEditText();
								addItemQuantityActivity.saveQuantity(String.valueOf(quantity));
								addItemQuantityActivity.saveRecipient(recipient);
								addItemQuantityActivity.saveSpecialInstruction(specialInstruction);
							}
							final Intent intent = new Intent(context, SubCategoryActivity.class);
							intent.putExtra("OptionsGroup", LargeDataHandler.get().setLargeData(
									getChild(groupPosition, childPosition).getModifiers()));
							intent.putExtra("OptionsGroupPosition", groupPosition);
							intent.putExtra("OptionsGroupChildPosition", childPosition);
							intent.putExtra("OptionsGroupFullList",
									LargeDataHandler.get().setLargeData(applyCheckedState(groupPosition, childPosition)));
							intent.putExtra("MenuName", getChild(groupPosition, childPosition).getName());
							intent.putExtra("isMultiSelectionEnable", isMultiSelectionEnable);
							intent.putExtra("SelectedGroupID", getGroup(groupPosition).getId());
							intent.putExtra("SelectedChildID", getChild(groupPosition, childPosition).getId());
							if (context instanceof AddItemQuantityActivity) {
								final AddItemQuantityActivity activity = (AddItemQuantityActivity) context;
								intent.putExtra("Store", activity.getStore());
								activity.startActivityForResult(intent, 1);
							}
							checkBox.setChecked(false);
						} else {
							updateChildCheckBoxView(groupPosition, childPosition,
									(Boolean) childView.getTag(), isMultiSelectionEnable);
							((AddItemQuantityActivity) context).clearExistingItem(groupPosition, childPosition);
						}
					} else {
						updateChildCheckBoxView(groupPosition, childPosition,
								(Boolean) childView.getTag(), isMultiSelectionEnable);
						notifyDataSetChanged();
					}
				}
			});
		} else if (!this.selectedStates.containsKey(groupPosition)) {
			final boolean[] selectedStates = new boolean[getChildrenCount(groupPosition)];
			this.selectedStates.put(groupPosition, selectedStates);
		}
		// Records the shown checked state for the click listeners above.
		convertView.setTag(checkBox.isChecked());
		return convertView;
	}

	public int getChildrenCount(final int groupPosition) {
		return optionGroups.get(groupPosition).getOptions().size();
	}

	public OptionGroup getGroup(final int groupPosition) {
		return optionGroups.get(groupPosition);
	}

	public int getGroupCount() {
		final int count = optionGroups.size();
		return count;
	}

	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	/**
	 * Builds a group header showing the group's description in the bold headline font, with the
	 * same margins as the child rows.
	 */
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			final ViewGroup parent) {
		final OptionGroup optionGroup = getGroup(groupPosition);
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.add_item_header_list, parent, false);
		}

		final TextView addItemHeaderTextView = (TextView) convertView
				.findViewById(R.id.addItemHeaderTextView);
		final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		contentLayout.setLayoutParams(params);
		Utils.convertTextViewFont(context, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, addItemHeaderTextView);
		addItemHeaderTextView.setText(optionGroup.getDescription());
		return convertView;
	}

	/**
	 * Counts true flags; a group never drawn has no array and returns 0.
	 */
	public int getSelectedItemCount(final int groupPosition) {
		final boolean[] selectedStates = this.selectedStates.get(groupPosition);
		int selectedChildCount = 0;
		if (selectedStates != null) {
			for (int childPosition = 0; childPosition < selectedStates.length; childPosition++) {
				if (selectedStates[childPosition]) {
					selectedChildCount++;
				}
			}
		}
		return selectedChildCount;
	}

	/**
	 * Writes each flag as the string "true" or "false" into the option's checked field and returns
	 * the same list object, not a copy; groups with no array keep their previous values.
	 */
	public List<OptionGroup> getUpdatedOptionGroupList() {
		for (int groupPosition = 0; groupPosition < optionGroups.size(); groupPosition++) {
			final OptionGroup optionGroup = optionGroups.get(groupPosition);
			final boolean[] selectedStates = this.selectedStates.get(groupPosition);
			if (selectedStates != null) {
				for (int childPosition = 0; childPosition < optionGroup.getOptions().size(); childPosition++) {
					final Option option = optionGroup.getOptions().get(childPosition);
					option.setChecked(selectedStates[childPosition] + "");
				}
			}
		}
		return optionGroups;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returns true at the first selected flag in any group; false when no group has an array.
	 */
	public boolean isAnyItemSelected() {
		for (int groupPosition = 0; groupPosition < optionGroups.size(); groupPosition++) {
			final boolean[] booleans = selectedStates.get(groupPosition);
			if (booleans != null) {
				for (int childPosition = 0; childPosition < booleans.length; childPosition++) {
					if (booleans[childPosition]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same check limited to one group; false when the group has no array.
	 */
	public boolean isAnyItemSelected(final int groupPosition) {
		final boolean[] booleans = selectedStates.get(groupPosition);
		if (booleans != null) {
			for (int childPosition = 0; childPosition < booleans.length; childPosition++) {
				if (booleans[childPosition]) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	/* To refresh the check box view */
	public void updateChildCheckBoxView(final int groupPosition, final int childPosition,
			final boolean currentCheckedState) {
		// Recomputes the single or multi-select mode with the same rules as getChildView.
		final boolean isMultiSelectionEnable;
		final String maxSelects = getGroup(groupPosition).getMaxSelects();
		if (getGroup(groupPosition).isMandatory()) {
			isMultiSelectionEnable = false;
		} else if (TextUtils.isEmpty(maxSelects) || maxSelects.equalsIgnoreCase("null")) {
			isMultiSelectionEnable = true;
		} else {
			isMultiSelectionEnable = Utils.parseInt(maxSelects) == 1 ? false : true;
		}
		boolean[] selectedStates;
		// A checked child is simply cleared; an unchecked one becomes the only selection in
		// single-select mode, so [true, false, false] with child 2 tapped becomes [false, false,
		// true].
		if (currentCheckedState) {
			selectedStates = this.selectedStates.get(groupPosition);
			if (selectedStates != null) {
				selectedStates[childPosition] = false;
			}
		} else {
			if (!isMultiSelectionEnable) {
				clearChildCheckBoxView(groupPosition);
			}
			selectedStates = this.selectedStates.get(groupPosition);
			if (selectedStates != null) {
				selectedStates[childPosition] = true;
			}
		}
		// When the group has no array this maps the position to null, which the reading methods
		// treat as nothing selected.
		this.selectedStates.put(groupPosition, selectedStates);
		notifyDataSetChanged();
	}

	/* Toggles the stored selection of a child; in single selection mode the other children are cleared */
	public void updateChildCheckBoxView(final int groupPosition, final int childPosition,
			final boolean currentCheckedState, final boolean isMultiSelectionEnable) {
		// Unlike the three-argument form, this one takes the mode from the caller, ignores
		// currentCheckedState and does not redraw; the no-modifier click path calls
		// notifyDataSetChanged itself.
		boolean[] selectedStates;
		if (isMultiSelectionEnable) {
			selectedStates = this.selectedStates.get(groupPosition);
			if (selectedStates != null) {
				selectedStates[childPosition] = !selectedStates[childPosition];
			}
			this.selectedStates.put(groupPosition, selectedStates);
		} else {
			selectedStates = this.selectedStates.get(groupPosition);
			if (selectedStates != null) {
				// Single-select: in [true, false, false], tapping child 1 gives [false, true,
				// false], while tapping the checked child 0 gives all false.
				for (int index = 0; index < selectedStates.length; index++) {
					if (index == childPosition) {
						selectedStates[index] = !selectedStates[index];
					} else {
						selectedStates[index] = false;
					}
				}
				this.selectedStates.put(groupPosition, selectedStates);
			}
		}
	}

	/* Clears all stored selections of a group */
	public void clearChildCheckBoxView(final int groupPosition) {
		// Clears in place without redrawing; a group with no array is left alone.
		final boolean[] selectedStates = this.selectedStates.get(groupPosition);
		if (selectedStates != null) {
			for (int index = 0; index < selectedStates.length; index++) {
				selectedStates[index] = false;
			}
		}
	}

	/**
	 * The tapped child is forced to "true" regardless of its stored flag, so the next screen sees
	 * it as selected; groups with no array keep their existing checked values.
	 */
	private ArrayList<OptionGroup> applyCheckedState(final int currentGroupPosition,
			final int currentChildPosition) {
		for (int groupPosition = 0; groupPosition < optionGroups.size(); groupPosition++) {
			final OptionGroup optionGroup = optionGroups.get(groupPosition);
			final boolean[] selectedStates = this.selectedStates.get(groupPosition);
			for (int childPosition = 0; childPosition < optionGroup.getOptions().size(); childPosition++) {
				final Option option = optionGroup.getOptions().get(childPosition);
				if (selectedStates != null) {
					option.setChecked(currentGroupPosition == groupPosition
							&& childPosition == currentChildPosition ? "true" : "" + selectedStates[childPosition]);
				}
			}
		}
		// Returns the shared list that the adapter itself displays, so the changes are visible to
		// every holder of it.
		return optionGroups;
	}
}
