/*
 * Feeds a list of ListItem objects to a list view, one row per item, showing only each item's
 * title in the text1 view of the drawer row layout. getView inflates a row only when no recycled
 * view is supplied, and uses the item's position as its id.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ListItem> items;

	public ListAdapter(Context context, ArrayList<ListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// A recycled row is reused as is; only its title text is replaced.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.mail_drawer_list_item, null);
		}

		TextView txtTitle = (TextView) view.findViewById(android.R.id.text1);

		txtTitle.setText(items.get(position).getTitle());

		return view;
	}
}
