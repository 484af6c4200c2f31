/*
 * Shows a list of perk items, one row per item from the perks_item layout, with each row's text
 * taken from the item's label. A font asset named in a string resource is applied to the label
 * only when that name is non-empty and a boolean resource is on. Row selection is kept in a
 * SparseBooleanArray. selectView, toggleSelection and removeSelection change it, and like remove
 * they call notifyDataSetChanged so the list redraws.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.io.InputStream;
import java.util.List;

public class PerksListViewAdapter extends ArrayAdapter<PerksItem> {

	Context context;
	LayoutInflater inflater;
	/**
	 * Holds the same list object that was handed to the superclass, so removing through remove
	 * also changes what ArrayAdapter counts and shows.
	 */
	List<PerksItem> perksList;
	/**
	 * Only true values are stored, because selectView deletes a position when it is deselected, so
	 * the key set is exactly the selected positions.
	 */
	private SparseBooleanArray selection;
	String title;

	public PerksListViewAdapter(Context context, int resourceId,
			List<PerksItem> objects, String title) {

		super(context, resourceId, objects);
		selection = new SparseBooleanArray();
		this.context = context;
		perksList = objects;
		this.title = title;
		inflater = LayoutInflater.from(context);
	}

	/* private view holder class */
	private final class ViewHolder {

	}

	public List<PerksItem> getPerksList() {
		return perksList;
	}

	public int getSelectedCount() {
		// Since false is never stored, the size is the number of selected rows.
		return selection.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return selection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; the tagged holder has no fields,
		// so every call looks up the label again.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.perks_item, null);
			convertView.setTag(holder);
		} else {
			convertView.getTag();
		}
		final AssetManager am = getContext().getResources().getAssets();
		final String secondaryFont = getContext().getResources().getString(
				R.string.secondary_font);
		TextView perkLabel = (TextView) convertView
				.findViewById(R.id.perkLabel);
		boolean findFeatureEnabled = getContext().getResources().getBoolean(
				R.bool.is_Signin_refresh_enabled);
		// When the font name is empty or the flag is off, the label keeps the layout's default
		// typeface.
		if (!TextUtils.isEmpty(secondaryFont) && findFeatureEnabled) {
			try {
				// Opening the asset first checks that the font file is present; a missing file
				// throws, and the catch still sets the label without the font.
				InputStream fontStream = am.open(secondaryFont);
				if (fontStream != null) {
					fontStream.close();
					Typeface secondaryTypeface = Typeface.createFromAsset(
							getContext().getAssets(), secondaryFont);

					perkLabel.setText(perksList.get(position).getLabel());
					perkLabel.setTypeface(secondaryTypeface);
				}
			} catch (Exception e) {
				e.printStackTrace();
				perkLabel.setText(perksList.get(position).getLabel());
			}
		} else {
			perkLabel.setText(perksList.get(position).getLabel());
		}

		return convertView;
	}

	@Override
	public void remove(PerksItem object) {
		perksList.remove(object);
		notifyDataSetChanged();
	}

	public void removeSelection() {
		// The array is replaced, not cleared, so an array taken earlier from getSelectedIds keeps
		// its old entries.
		selection = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		if (value)
			selection.put(position, value);
		else
			selection.delete(position);
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// get returns false for a position that is not stored, so an unselected row becomes
		// selected and a selected row is removed.
		selectView(position, !selection.get(position));
	}

}
