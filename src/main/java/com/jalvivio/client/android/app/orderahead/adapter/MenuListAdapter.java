/*
 * Shows menu categories as a grid of square cards, each with a name and an image, and opens a
 * category when its card is tapped. The constructor derives the card and image sizes from the
 * screen width, and each ViewHolder applies them to its card when it is created. onBindViewHolder
 * sets the text and image and attaches a click listener. The listener checks connectivity and the
 * category's products, then either starts MenuItemsActivity or asks the hosting MenuActivity to
 * find the category.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.MenuActivity;
import com.jalvivio.client.android.app.orderahead.activity.MenuItemsActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.io.Serializable;
import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.ViewHolder> {

    private Activity activity;
    private List<Category> categories;

    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Prefix joined to each category's image path; an empty value or the text "null" means no
     * image is loaded.
     */
    String baseImageUrl;

    // modify category width and height
    int categoryWidth;
    int categoryHeight;

    // modify category image width and height
    int categoryImageWidth;
    int categoryImageHeight;

    // layout margins
    int textSideMargin;
    /**
     * Computed in the constructor from the screen width or height, in pixels.
     */
    int contentTopMargin;
    int rowSideMargin;
    int rowBottomMargin;
    int tinyMargin;

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout contentLayout;
        LinearLayout contentImageLayout;
        ImageView contentImageView;
        TextView contentTextView;

        public ViewHolder(View view) {
            super(view);

            // The casts below need contentLayout's parent in menu_grid_items to be a FrameLayout,
            // and the parents of the image and text to be LinearLayouts, or a ClassCastException
            // is thrown.
            contentLayout = view.findViewById(R.id.contentLayout);
            contentImageLayout = view.findViewById(R.id.contentImageLayout);
            contentImageView = view.findViewById(R.id.contentImageView);
            contentTextView = view.findViewById(R.id.contentTextView);

            // getting layout param of root layout
            FrameLayout.LayoutParams paramsContent = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

            // set root layout width and height
            paramsContent.width = categoryWidth;
            paramsContent.height = categoryHeight;

            // set layout param to root layout
            contentLayout.setLayoutParams(paramsContent);

            // set width, height to Image width and height
            LinearLayout.LayoutParams paramsImageContent = (LinearLayout.LayoutParams) contentImageView.getLayoutParams();
            // The image is as wide as the card and about two thirds as tall.
            paramsImageContent.width = categoryImageWidth;
            paramsImageContent.height = categoryImageHeight;
            contentImageView.setLayoutParams(paramsImageContent);

            // set margin to category text
            LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
            paramsText.setMargins(textSideMargin, 0, textSideMargin, 0);
            contentTextView.setLayoutParams(paramsText);

            // Change Title font family
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, contentTextView);
        }
    }

    /**
     * Every size is derived here, before any holder exists; each cast to int rounds the value
     * down.
     */
    public MenuListAdapter(Activity activity, List<Category> categories, int screenWidth, int screenHeight, String baseImageUrl) {
        super();
        this.activity = activity;
        this.categories = categories;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.baseImageUrl = baseImageUrl;

        // define category root layout width and height
        this.categoryWidth = (int) (this.screenWidth * 0.3951);
        // A square card, for example 426 by 426 pixels on a 1080-wide screen.
        this.categoryHeight = this.categoryWidth;

        // define category image height
        int imageHeight = this.categoryWidth / 2;
        this.categoryImageWidth = this.categoryWidth;
        // Integer division at both steps: for example 426 / 2 = 213, then 213 + 213 / 3 = 213 + 71
        // = 284 pixels tall.
        this.categoryImageHeight = imageHeight + imageHeight / 3;

        // define responsive margins
        this.textSideMargin = (int) (this.screenWidth * 0.0123);
        // For a 1080 by 1920 screen these give a text side margin of 13 (above), top 28, row side
        // 26, row bottom 28 and tiny 14 pixels.
        this.contentTopMargin = (int) (this.screenHeight * 0.0149);
        this.rowSideMargin = (int) (this.screenWidth * 0.0247);
        this.rowBottomMargin = (int) (this.screenHeight * 0.0149);
        this.tinyMargin = (int) (this.screenHeight * 0.0075);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_grid_items, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A null category leaves the card's text and image unchanged but still gets a click
        // listener, whose null check then ignores taps on it.
        final Category category = categories.get(position);

        if (category != null) {
            String categoryName = category.getName();
            String categoryImageUrl = category.getImageUrl();

            holder.contentTextView.setText(categoryName);

            // Missing means empty, or the text "null" in any letter case, in either part; the
            // placeholder drawable is shown then.
            if (TextUtils.isEmpty(baseImageUrl) || TextUtils.isEmpty(categoryImageUrl) || baseImageUrl.equalsIgnoreCase("null") || categoryImageUrl.equalsIgnoreCase("null")) {
                holder.contentImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.loading_image));
            } else {
                String imageUrl = baseImageUrl + categoryImageUrl;
                Utils.loadImage(activity, imageUrl, holder.contentImageView);
            }
        }

        // The tag holds the bound position for the listener to read back.
        holder.contentLayout.setTag(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int portion = (int) view.getTag();

                Category category1 = categories.get(portion);
                if (category1 != null) {

                    categories.get(portion).getId();
                    final String categoryName = categories.get(portion).getName();

                    // Nothing opens while offline; a toast tells the user there is no connection
                    // instead.
                    if (Utils.isNetworkAvailable(activity)) {
                        // This check indexes by the captured position while the others use the
                        // tag; both hold the same value from this bind.
                        if (categories.get(position).getProducts() == null || categories.get(position).getProducts().isEmpty()) {
                            Toast.makeText(activity, activity.getString(R.string.sub_menu_not_available_error_message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                            Intent intent = new Intent(activity, MenuItemsActivity.class);
                            // Needs the Category object to be Serializable at runtime, and the
                            // activity to be a MenuActivity for the Store extra, or these casts
                            // throw ClassCastException.
                            intent.putExtra("category", ((Serializable) categories.get(portion)));
                            intent.putExtra("baseImageUrl", baseImageUrl);
                            intent.putExtra("Store", ((MenuActivity) activity).getStore());
                            activity.startActivity(intent);
                        } else {
                            // Open dining keeps the user on this screen and passes the category
                            // name to the host; nothing happens if the host is another activity.
                            if (activity instanceof MenuActivity) {
                                ((MenuActivity) activity).findMenuItem(categoryName);
                            }
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }
}
