/*
 * Shows basket products as RecyclerView rows in one of two layouts, chosen by the provider flags
 * read at construction. One is a bordered card with a separate quantity label and edit and delete
 * icons; the other is a plain row with a divider and a single delete icon. The constructor turns
 * the screen size into pixel paddings and icon sizes. Each new holder applies those sizes and the
 * layout visibility, and each bind fills the text and routes icon clicks back to the hosting
 * basket screen. The view fields sit on the adapter rather than the holder, so the holder
 * constructor and every bind reassign them before use.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for basket rows. There are two layouts: for the MM provider, a bordered card with
 * catering quantity, edit and delete icons; otherwise, a plain row with a single delete icon. The
 * view fields belong to the adapter and are filled by each newly created holder and again by each bind.
 */
public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.MyViewHolder> {
    public static final String TAG = "Jalvivio";
    /**
     * Screen dimensions in pixels as passed by the caller; every padding and icon size below is a
     * truncated fraction of one of them.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    private Activity activity;
    private LayoutInflater inflater = null;
    private List<BasketProduct> products;
    /**
     * Index of the final row, on which the divider is hidden; it is recomputed on every bind
     * because the list is kept by reference and can change size after construction.
     */
    private int lastPosition = 0;
    /**
     * When false, no delete or edit icon is shown and onBindViewHolder attaches no click listener.
     */
    private boolean showDeleteIcons;
    /**
     * Simple class name of the hosting screen; it is compared with OrderPlacedActivity to decide
     * whether the recipient is put in front of the description.
     */
    private String activityName = "";

    public static final String BASKET_ADAPTER_PRODUCT = "basketadapterproduct";
    /**
     * Views of the row currently being created or bound. All rows share them, so they only point
     * at the right row right after the holder constructor or onBindViewHolder reassigns them.
     */
    LinearLayout contentLayout;
    RelativeLayout detailsLayout;
    RelativeLayout deleteImageLayout, cateringDeleteIconLayout;
    View deleteItemEmptyView;

    ImageView deleteItemImageView, cateringDeleteItemImageView, cateringEditItemImageView;

    TextView itemNameTextView, itemPriceTextView, itemDescriptionTextView, specialInstructionTextView, cateringItemPriceTextView,
            cateringItemQuantityTextView;
    /**
     * Read once from ApiProvider in the constructor, so later provider changes don't reach rows
     * built by this adapter.
     */
    private boolean isMMProvider, isOpenDiningProvider;
    int verticalPadding, horizontalPadding, largeIconSize, largeIconSizeCopy, iconWidth, iconHeight, iconMargin;

    /**
     * The product list is stored as given, not copied, so the item count and last position follow
     * the caller's list.
     */
    public BasketAdapter(Activity activity, List<BasketProduct> products, boolean showDeleteIcons, int screenWidth, int screenHeight, String activityName) {
        this.activity = activity;
        this.products = products;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.activityName = activityName;
        this.showDeleteIcons = showDeleteIcons;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For an empty list this is -1, which matches no position.
        lastPosition = this.products.size() - 1;
        isMMProvider = ApiProvider.getInstance().isMMProvider();
        isOpenDiningProvider = ApiProvider.getInstance().isOpenDiningProvider();
        // With a 1080x1920 screen: verticalPadding = (int)28.6 = 28, horizontalPadding = 39,
        // largeIconSize = 106, iconWidth = iconHeight = 66 and iconMargin = 39.
        verticalPadding = (int) (this.screenHeight * .0149);
        horizontalPadding = (int) (this.screenWidth * .037);
        largeIconSize = (int) (this.screenWidth * .0988);
        largeIconSizeCopy = largeIconSize;
        iconWidth = (int) (this.screenWidth * .0617);
        iconHeight = iconWidth;
        iconMargin = (int) (this.screenWidth * .037);
    }

    @Override
    public BasketAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; the provider-specific look is applied afterwards in
        // the holder constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basket_list_items, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so a row's id changes when items before it are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only hands a
        // recycled holder back to the same position and never reuses one row's holder for another.
        return position;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Applies everything that doesn't depend on the product: sizes, margins, visibility by
     * provider and showDeleteIcons, and fonts. It depends on the size fields the adapter
     * constructor has already set.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemDividerTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // These lookups must come first: the margin code below works through the shared
            // fields, so it only touches this new row once they point at its views.
            contentLayout = (LinearLayout) itemView.findViewById(R.id.contentLayout);
            detailsLayout = (RelativeLayout) itemView.findViewById(R.id.detailsLayout);
            cateringItemQuantityTextView = (TextView) itemView.findViewById(R.id.cateringItemQuantityTextView);

            deleteImageLayout = (RelativeLayout) itemView.findViewById(R.id.deleteImageLayout);
            cateringDeleteIconLayout = (RelativeLayout) itemView.findViewById(R.id.cateringDeleteIconLayout);

            cateringDeleteItemImageView = (ImageView) itemView.findViewById(R.id.cateringDeleteItemImageView);

            deleteItemEmptyView = itemView.findViewById(R.id.deleteItemEmptyView);
            deleteItemImageView = (ImageView) itemView.findViewById(R.id.deleteItemImageView);

            itemNameTextView = (TextView) itemView.findViewById(R.id.itemNameTextView);
            itemPriceTextView = (TextView) itemView.findViewById(R.id.itemPriceTextView);
            itemDescriptionTextView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
            specialInstructionTextView = (TextView) itemView.findViewById(R.id.specialInstructionTextView);
            cateringItemPriceTextView = (TextView) itemView.findViewById(R.id.cateringItemPriceTextView);
            itemDividerTextView = (TextView) itemView.findViewById(R.id.itemDividerTextView);
            cateringEditItemImageView = (ImageView) itemView.findViewById(R.id.cateringEditItemImageView);

            //set delete item icon parameters and margins
            RelativeLayout.LayoutParams deleteImageParams = (RelativeLayout.LayoutParams) deleteItemImageView.getLayoutParams();
            // The plain delete icon is a square of iconWidth with iconMargin on each side, e.g.
            // 66x66 px with 39 px margins on a 1080 px wide screen.
            deleteImageParams.setMargins(iconMargin, 0, iconMargin, 0);
            deleteImageParams.width = iconWidth;
            deleteImageParams.height = iconHeight;
            deleteItemImageView.setLayoutParams(deleteImageParams);
            LinearLayout.LayoutParams linearDividerParams = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();
            linearDividerParams.setMargins(0, 0, iconMargin, iconMargin);
            itemDividerTextView.setLayoutParams(linearDividerParams);
            RelativeLayout.LayoutParams specialTextViewParams = (RelativeLayout.LayoutParams) specialInstructionTextView.getLayoutParams();
            // Pulls the special instructions up by 5 raw pixels toward the description, a fixed
            // amount that does not scale with screen size or density.
            specialTextViewParams.setMargins(0, -5, 0, 0);
            specialInstructionTextView.setLayoutParams(specialTextViewParams);

            RelativeLayout.LayoutParams priceParam = (RelativeLayout.LayoutParams) cateringItemPriceTextView.getLayoutParams();
            priceParam.setMargins(iconMargin, 0, iconMargin, 0);
            cateringItemPriceTextView.setLayoutParams(priceParam);
            LinearLayout.LayoutParams imageLinearLayoutParams = (LinearLayout.LayoutParams) deleteImageLayout.getLayoutParams();
            imageLinearLayoutParams.setMargins(0, verticalPadding, 0, verticalPadding);
            deleteImageLayout.setLayoutParams(imageLinearLayoutParams);

            // Card layout: the border, the separate quantity and price labels and the catering
            // edit and delete icons replace the divider, the special instructions and the plain
            // delete icon.
            if (isMMProvider) {
                // Background color border
                contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.basket_item_border));
                specialInstructionTextView.setVisibility(View.GONE);
                itemDividerTextView.setVisibility(View.GONE);
                deleteItemImageView.setVisibility(View.GONE);

                cateringDeleteIconLayout.setVisibility(View.VISIBLE);
                if (showDeleteIcons) {
                    cateringDeleteItemImageView.setVisibility(View.VISIBLE);
                    cateringEditItemImageView.setVisibility(View.VISIBLE);
                } else {
                    cateringDeleteItemImageView.setVisibility(View.GONE);
                    cateringEditItemImageView.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams detailLinearParams = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
                // The details start half an icon width in, 33 px with 66 px icons.
                detailLinearParams.setMargins(iconWidth / 2, verticalPadding, 0, verticalPadding);
                detailsLayout.setLayoutParams(detailLinearParams);
                RelativeLayout.LayoutParams itemDescriptionParams = (RelativeLayout.LayoutParams) itemDescriptionTextView.getLayoutParams();
                itemDescriptionParams.setMargins(horizontalPadding, 0, horizontalPadding, 0);
                itemDescriptionTextView.setLayoutParams(itemDescriptionParams);
                LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

                // With icons the card is inset on both sides; without them it spans the full width
                // and keeps only the vertical spacing.
                if (showDeleteIcons) {
                    contentLayoutParams.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                } else {
                    contentLayoutParams.setMargins(0, verticalPadding, 0, verticalPadding);
                }

                contentLayout.setLayoutParams(contentLayoutParams);
                RelativeLayout.LayoutParams editMarginParams = (RelativeLayout.LayoutParams) cateringEditItemImageView.getLayoutParams();
                editMarginParams.setMargins(iconMargin, iconMargin, iconMargin, 0);
                editMarginParams.width = iconWidth;
                editMarginParams.height = iconHeight;
                cateringEditItemImageView.setLayoutParams(editMarginParams);
                RelativeLayout.LayoutParams deleteParam = (RelativeLayout.LayoutParams) cateringDeleteItemImageView.getLayoutParams();
                deleteParam.setMargins(iconMargin, iconMargin, iconMargin, 0);
                deleteParam.width = iconWidth;
                deleteParam.height = iconHeight;
                cateringDeleteItemImageView.setLayoutParams(deleteParam);
                // In the card, the quantity, name and catering price are bold; the plain row sets
                // the name to the regular font instead.
                Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, cateringItemQuantityTextView, itemNameTextView, cateringItemPriceTextView);
            } else {
                // Plain row layout: no catering icons, a padded divider, no background, and the
                // special instructions always shown.
                cateringDeleteIconLayout.setVisibility(View.GONE);
                if (showDeleteIcons) {
                    LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The left margin is two icon widths (132 px with 66 px icons), leaving room
                    // for the delete icon beside the content.
                    contentLayoutParams.setMargins(iconWidth * 2, verticalPadding, horizontalPadding, verticalPadding);
                    contentLayout.setLayoutParams(contentLayoutParams);
                }
                LinearLayout.LayoutParams linearLayodivider = (LinearLayout.LayoutParams) itemDividerTextView.getLayoutParams();
                linearLayodivider.setMargins(horizontalPadding, 0, horizontalPadding, 0);
                itemDividerTextView.setLayoutParams(linearLayodivider);
                contentLayout.setBackground(null);
                specialInstructionTextView.setVisibility(View.VISIBLE);
                if (showDeleteIcons) {
                    deleteItemImageView.setVisibility(View.VISIBLE);
                } else {
                    deleteItemImageView.setVisibility(View.GONE);
                }
                Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, itemNameTextView);
            }
            // Regular font for the price, description and special instructions in both layouts;
            // the name keeps the font its branch chose because it isn't in this list.
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE,
                    itemPriceTextView, itemDescriptionTextView, specialInstructionTextView);
        }
    }

    /**
     * Fills one row. It rebuilds the description from the choices, rounds and formats the price,
     * and picks the text layout by provider. When icons are shown, it also wires the click
     * handlers with the row position.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BasketProduct basketProduct = products.get(position);
        View itemView = holder.itemView;
        // The shared view fields are re-pointed at this row's views before any text is set;
        // otherwise they would still refer to the most recently created holder.
        itemNameTextView = (TextView) itemView.findViewById(R.id.itemNameTextView);
        itemPriceTextView = (TextView) itemView.findViewById(R.id.itemPriceTextView);
        itemDescriptionTextView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
        specialInstructionTextView = (TextView) itemView.findViewById(R.id.specialInstructionTextView);
        cateringItemPriceTextView = (TextView) itemView.findViewById(R.id.cateringItemPriceTextView);
        cateringItemQuantityTextView = (TextView) itemView.findViewById(R.id.cateringItemQuantityTextView);
        deleteItemImageView = (ImageView) itemView.findViewById(R.id.deleteItemImageView);
        cateringDeleteItemImageView = (ImageView) itemView.findViewById(R.id.cateringDeleteItemImageView);
        cateringEditItemImageView = (ImageView) itemView.findViewById(R.id.cateringEditItemImageView);
        lastPosition = products.size() - 1;
        if (basketProduct != null) {

            String productName = basketProduct.getName();
            String productCost = basketProduct.getTotalCost();
            long productQuantity = basketProduct.getQuantity();
            String productSpecialInstruction = basketProduct.getSpecialInstructions();
            String recipientName = basketProduct.getRecipient();

            List<Choice> choices = basketProduct.getChoices();
            String itemDescription = "";

            // Choice names are joined with ", ". For the MM provider a quantity above 1 is put in
            // front, so choices Rice (2) and Salsa (1) give "2 Rice, Salsa"; a non-numeric
            // quantity makes Integer.parseInt throw NumberFormatException.
            if (choices != null && choices.size() > 0) {
                for (int J = 0; J < choices.size(); J++) {
                    Choice choice = choices.get(J);
                    String choiceName = choice.getName();
                    String choiceQuantity = choice.getQuantity();
                    if (isMMProvider && choiceQuantity != null && !choiceQuantity.isEmpty()) {
                        if (Integer.parseInt(choiceQuantity) > 1) {
                            choiceName = choiceQuantity + " " + choiceName;
                        }
                    }
                    if (J == 0) {
                        itemDescription += choiceName;
                    } else {
                        itemDescription += ", " + choiceName;
                    }
                }
            }

            if (itemDescription != null && itemDescription.length() > 0) {
                // Outside the order-placed screen, a non-empty recipient is put in front with a
                // comma and no space: recipient R and description D give "R,D".
                if (!activityName.equalsIgnoreCase(OrderPlacedActivity.class.getSimpleName())) {
                    String descriptionWithRecipient = itemDescription;
                    if (!TextUtils.isEmpty(recipientName)) {
                        descriptionWithRecipient = recipientName + "," + itemDescription;
                    }

                    itemDescriptionTextView.setText(descriptionWithRecipient);
                } else {
                    itemDescriptionTextView.setText(itemDescription);
                }
                itemDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                itemDescriptionTextView.setVisibility(View.GONE);
            }

            // Locale.US guarantees a '.' decimal separator, so the formatted string can be read
            // back by Double.parseDouble whatever the device locale.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            double totalValue = 0.0;
            if (productCost != null && productCost.length() > 0) {
                // The round trip through the format rounds the cost to two decimals: "7.499"
                // becomes "7.50" and then 7.5. A null or empty cost leaves 0.0, which hides the
                // price, and a non-numeric cost throws NumberFormatException.
                totalValue = Double.parseDouble(df.format(Double.parseDouble(productCost)));
            }

            // There are three text layouts. Non-MM providers, and MM without open dining, show
            // "quantity x name" with the item price. MM with open dining moves the quantity to its
            // own label and multiplies the price by the quantity.
            if (!isMMProvider) {
                itemNameTextView.setText(productQuantity + " x " + productName);
                if (totalValue > 0) {
                    // When there is no description, the recipient is appended to the price
                    // instead, e.g. "$7.50,R"; with a description, the recipient was already put
                    // in front of it.
                    itemPriceTextView.setText("$" + df.format(Double.parseDouble(productCost)) +
                            (((itemDescription == null || itemDescription.length() == 0) && !TextUtils.isEmpty(recipientName)) ? ("," + recipientName) : ""));
                    itemPriceTextView.setVisibility(View.VISIBLE);
                } else {
                    itemPriceTextView.setVisibility(View.GONE);
                }
                cateringItemPriceTextView.setVisibility(View.GONE);
            } else if (!isOpenDiningProvider) {
                itemNameTextView.setText(productQuantity + " x " + productName);
                if (totalValue > 0) {
                    itemPriceTextView.setText("$" + df.format(Double.parseDouble(productCost)) +
                            (((itemDescription == null || itemDescription.length() == 0) && !TextUtils.isEmpty(recipientName)) ? ("," + recipientName) : ""));
                    itemPriceTextView.setVisibility(View.VISIBLE);
                } else {
                    itemPriceTextView.setVisibility(View.GONE);
                }
                // This overwrites the recipient-prefixed text set above, so in this branch the
                // description shows only the choices.
                itemDescriptionTextView.setText(itemDescription);
                if (productSpecialInstruction != null && !productSpecialInstruction.isEmpty()) {
                    specialInstructionTextView.setText(productSpecialInstruction);
                }
            } else {
                cateringItemQuantityTextView.setText(productQuantity + " x ");
                itemNameTextView.setText(productName);
                if (totalValue > 0) {
                    // The shown price is the rounded cost times the quantity: a quantity of 3 with
                    // cost "4.5" shows $13.50.
                    double totalCost = productQuantity * totalValue;
                    cateringItemPriceTextView.setText("$" + df.format(totalCost));
                    cateringItemPriceTextView.setVisibility(View.VISIBLE);
                } else {
                    cateringItemPriceTextView.setVisibility(View.GONE);
                }
                itemPriceTextView.setVisibility(View.GONE);
                int nameLength = itemNameTextView.getText().length();
                // With no description and a name under 100 characters, both lower labels become
                // INVISIBLE and still take space; otherwise the special instructions are removed
                // from the layout.
                if (itemDescriptionTextView.getText().length() == 0 && nameLength < 100) {
                    itemDescriptionTextView.setVisibility(View.INVISIBLE);
                    specialInstructionTextView.setVisibility(View.INVISIBLE);
                } else {
                    specialInstructionTextView.setVisibility(View.GONE);
                }
            }

            // Runs for every provider; a null or empty instruction leaves whatever text the view
            // already had.
            if (productSpecialInstruction != null && !productSpecialInstruction.isEmpty()) {
                specialInstructionTextView.setText(productSpecialInstruction);
            }
        }

        // Listeners are attached only when icons are shown, and each icon's tag holds the bound
        // position.
        if (showDeleteIcons) {
            deleteItemImageView.setTag(position);
            deleteItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read back from the tag. With is_open_dining_enabled set in
                    // resources, the item is deleted by its item id; otherwise
                    // makeDeleteItemAlertPopup is called with the position.
                    int position = (Integer) v.getTag();
                    // Clicks do nothing unless the hosting activity is a BasketActivity.
                    if (activity instanceof BasketActivity) {
                        if (activity.getResources().getBoolean(R.bool.is_open_dining_enabled)) {
                            ((BasketActivity) activity).makeDeleteItemOpenDining(products.get(position).getItemId());
                        } else {
                            ((BasketActivity) activity).makeDeleteItemAlertPopup(position);
                        }

                    }
                }
            });
            cateringDeleteItemImageView.setTag(position);
            // This handler and the edit one use the position captured at bind time rather than the
            // tag.
            cateringDeleteItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof BasketActivity) {
                        ((BasketActivity) activity).makeDeleteItemAlertPopup(position);
                    }
                }
            });
            cateringEditItemImageView.setTag(position);
            // Edit passes the product's id, cast to int, together with the position to
            // callMenuAPIForEdit.
            cateringEditItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof BasketActivity) {
                        ((BasketActivity) activity).callMenuAPIForEdit((int) products.get(position).getId(), position);
                    }
                }
            });
        }
        // The divider shows only between plain rows: it is hidden on the last row and in the card
        // layout, so with 3 products only rows 0 and 1 get one.
        holder.itemDividerTextView.setVisibility((lastPosition != position && !isMMProvider) ? View.VISIBLE : View.GONE);
    }

}
