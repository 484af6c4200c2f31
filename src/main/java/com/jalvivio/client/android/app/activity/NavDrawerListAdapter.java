/*
 * Builds navigation drawer rows from a list of NavDrawerItem and a parallel list of array resource
 * names, both indexed by list position. For each position, getView looks up the typed array named
 * at that index, and that array's first entry decides the row type. If the first entry is
 * "section", the row is a header whose subtitle is the second entry. Any other value makes a
 * regular row showing the item's title and, when themed, an icon and a message badge. The theme
 * flags are read once in the constructor, and rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<NavDrawerItem> navDrawerItems;
	public String navDrawerLabel;
	/**
	 * Per-call scratch state: getView overwrites these fields for each row it binds, so they only
	 * hold values from the most recent row.
	 */
	int arrayResId;
	ArrayList<String> arrayNames;
	int lastPosition;
	TypedArray drawerArray = null;
	Boolean hasArray = false;
	private boolean orderTakeoutEnabled = false;
	private boolean design1Enabled = false;
	String currentSection;

	Boolean signedIn = false;
	boolean sectionFontChanged = false;
	/**
	 * Icon size and left margin scale with the width passed to the constructor, and the icon is
	 * always square.
	 */
	private int iconMargin;
	private int iconWidth;
	private int iconHeight;
	
	public NavDrawerListAdapter(Context context, int width,
			ArrayList<NavDrawerItem> navDrawerItems,
			ArrayList<String> arrNames) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
			this.arrayNames = arrNames;
		// For example, width 1080 gives a margin of (int) 39.96 = 39 and an icon size of (int)
		// 80.028 = 80.
		iconMargin=(int) ((double)width *(double)0.037);
		iconWidth=(int) ((double)width *(double)0.0741);
		iconHeight=iconWidth;
		orderTakeoutEnabled = context.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
		design1Enabled = context.getResources().getBoolean(R.bool.is_design1_enabled);
		sectionFontChanged = context.getResources().getBoolean(R.bool.side_drawer_section_font_changed);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Styling is applied only when a row is first inflated; recycled rows keep it, and the
		// theme flags do not change after construction.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);

			holder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
			holder.subtitleText = (TextView) convertView.findViewById(android.R.id.text2);
			holder.tv_batchIcon = (TextView) convertView.findViewById(R.id.tv_batchIcon);
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.drawerMenuIconImageView);
			holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.drawerMenuItemContainerRelativeLayout);
			// The signed-in state is refreshed only when a new row is inflated, not on rebinding.
			signedIn = (AppUtil.sPxAPI != null) ? AppUtil.sPxAPI.isSignedIn() : false;
			if (orderTakeoutEnabled || design1Enabled) {
				holder.containerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_one_side_drawer_background_color));
				holder.subtitleText.setGravity(Gravity.CENTER);
				holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.theme_one_slide_drawer_text_color));
				holder.subtitleText.setAllCaps(design1Enabled ? true : false);
				AppUtil.convertTextViewFont(context, (design1Enabled ? context.getResources().getString(R.string.primary_font) : AppUtil.BEBAS_FONT_TYPE), holder.titleText);
				if (sectionFontChanged) {
					AppUtil.convertTextViewFont(context, AppUtil.BEBAS_FONT_TYPE, holder.subtitleText);
					holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.theme_one_slide_drawer_section_text_color));
				} else {
					AppUtil.convertTextViewFont(context, (design1Enabled ? context.getResources().getString(R.string.secondary_font) : AppUtil.CENTURY_GOTHIC_REGULAR_FONT_TYPE), holder.subtitleText);
					holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.theme_one_slide_drawer_text_color));
				}
			}
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// Icon size and margin are applied on every bind, including for recycled rows.
		if (orderTakeoutEnabled||design1Enabled) {
			RelativeLayout.LayoutParams iconLayoutPArams = (RelativeLayout.LayoutParams) holder.iconImageView.getLayoutParams();
			iconLayoutPArams.width=iconWidth;
			iconLayoutPArams.height=iconHeight;
			iconLayoutPArams.setMargins(iconMargin, 0, 0, 0);
			holder.iconImageView.setLayoutParams(iconLayoutPArams);
		}

		// Reset the text and hide the badge so a recycled row does not keep the previous row's
		// content.
		holder.titleText.setText("");
		holder.subtitleText.setText("");
		holder.tv_batchIcon.setVisibility(View.GONE);
		Resources res = convertView.getResources();
		lastPosition = position + 1;
		try {
			// arrayNames must have an entry for every position counted from navDrawerItems.
			// getIdentifier returns 0 when no array has that name, and the row then stays blank.
			arrayResId = res.getIdentifier(arrayNames.get(position), "array", convertView.getContext().getPackageName());
			hasArray = arrayResId != 0;
		} catch (Resources.NotFoundException e) {
			hasArray = false;
		}

		try {
			if (hasArray) {
				drawerArray = res.obtainTypedArray(arrayResId);
				currentSection = "";
				if (drawerArray != null && drawerArray.length() > 0) {
					String type = drawerArray.getString(0);
					// A header row takes its label from index 1. An array with only one entry
					// throws ArrayIndexOutOfBoundsException, which is caught below.
					if (type.equals("section")) {
						holder.subtitleText.setText(drawerArray.getString(1));
						if (orderTakeoutEnabled || design1Enabled) {
							holder.iconImageView.setBackground(null);
						}
					} else {
						NavDrawerItem navDrawerItem = navDrawerItems.get(position);
						if (orderTakeoutEnabled || design1Enabled) {

							if (!TextUtils.isEmpty(navDrawerItem.getIconName())) {
								Resources resource = context.getResources();
								// Only the last path segment is used, and only when there is more
								// than one segment. For example, "icons/home.png" becomes
								// "home.png" and then the drawable name "home".
								String[] filePathString = navDrawerItem.getIconName().split(File.separator);
								String imagePath = "";
								String imageName = "";
								int pathLength = filePathString.length;
								if (pathLength > 1) {
									imagePath = filePathString[pathLength - 1];
								}
								String[] arrayString = new String[0];
								if (!TextUtils.isEmpty(imagePath)) {
									arrayString = imagePath.split("\\.");
								}
								// The segment needs an extension: "home" without a dot splits into
								// one piece, so imageName stays empty and no drawable matches.
								if (arrayString.length > 1) {
									imageName = arrayString[0]; // Drawable name
								}
								int drawableId = resource.getIdentifier(imageName, "drawable", context.getPackageName());
								// Recycles the bitmap of the ImageView's current image drawable
								// before the new background is set.
								Drawable drawable = holder.iconImageView.getDrawable();
								if (drawable instanceof BitmapDrawable) {
									Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}

								if (type.equals("message")) {
									holder.tv_batchIcon.setVisibility(View.VISIBLE);
									// A count whose decimal string has more than two characters
									// shows the max_message_count string. For example, 7 shows "7"
									// and 125 shows the capped text.
									holder.tv_batchIcon.setText((String.valueOf(DrawerActivity.meassageCount).length() > 2) ? context.getResources().getString(R.string.max_message_count) : "" + DrawerActivity.meassageCount);
								} else
									holder.tv_batchIcon.setVisibility(View.GONE);
								// The icon is set as the background; setBackgroundResource with id
								// 0 removes any background.
								holder.iconImageView.setBackgroundResource(drawableId);
							} else {
								holder.iconImageView.setBackground(null);
							}
						}
						// Every non-section row gets its title, whether or not theming is on.
						holder.titleText.setText(navDrawerItem.getTitle());
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {

			new StringBuilder("ArrayIndexOutOfBound").append(e);
		}
		// The TypedArray must be recycled after use, and this runs even after a caught index
		// error.
		if (hasArray && drawerArray != null) {
			drawerArray.recycle();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return super.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	/**
	 * Caches the child views found at inflation, so rebinding skips findViewById.
	 */
	final class ViewHolder
	{
		RelativeLayout containerLayout;
		TextView titleText;
		TextView subtitleText;
		ImageView iconImageView;
		public TextView tv_batchIcon;
	}

}
