/*
 * Binds each entry of a list of transaction lines to one RecyclerView row. An entry can hold a
 * menu item, combo, discount, tender or service charge, and the first non-null of these, tested in
 * that order, decides how the row is filled. The adapter inflates one shared row layout with six
 * text views. The view holder sets their margins once from the screen size passed to the adapter,
 * and onBindViewHolder fills text, colours and visibility. Menu items and combos join several
 * modifiers or inner items into one multi-line string per column, so names and prices line up line
 * by line, and every price string is parsed with Double.parseDouble and shown as the currency-sign
 * resource followed by two decimals.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.api.ComboItem;
import com.jalvivio.client.android.api.DiscountAndServiceChargeItem;
import com.jalvivio.client.android.api.DiscountItem;
import com.jalvivio.client.android.api.Items;
import com.jalvivio.client.android.api.MenuItem;
import com.jalvivio.client.android.api.Modifiers;
import com.jalvivio.client.android.api.ServiceChargeItem;
import com.jalvivio.client.android.api.TenderItem;
import com.jalvivio.client.android.app.R;

import java.util.List;
import java.util.Locale;

/**
 * All rows use the same layout, and the fields below are set once in the constructor and only read
 * afterwards.
 */
public class PBMTransactionDetailAdapter extends RecyclerView.Adapter<PBMTransactionDetailAdapter.MyViewHolder> {

    /**
     * Used on every bind to read the currency-sign string and the colour resources.
     */
    private Context context;
    /**
     * Backing list, held by reference as passed; its size is the row count and each row reads its
     * entry with get(position).
     */
    private List<Items> items;
    /**
     * Applied to all six text views of a row on each bind, so every row uses the same font.
     */
    private Typeface typeface;
    /**
     * Screen size read only by the view holder constructor to scale margins; see the worked
     * numbers there.
     */
    private int screenWidth, screenHeight;

    /**
     * Stores its arguments as they are; nothing is inflated or computed until RecyclerView asks
     * for holders.
     */
    public PBMTransactionDetailAdapter(Context context, List<Items> items, Typeface typeface, int screenWidth, int screenHeight) {
        this.context = context;
        this.items = items;
        this.typeface = typeface;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's screenWidth and
     * screenHeight directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The item name and amount form the top line; below them sit a modifier name column with
         * its price column and a discount name column with its price column.
         */
        private TextView itemName, modifierName, amount, modifierAmount, discountName, discountPrice;

        /**
         * Looks up the six views and sets their margins once per holder, so margins are not
         * recomputed on each bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.tvItemName);
            modifierName = itemView.findViewById(R.id.tvModifierName);
            amount = itemView.findViewById(R.id.tvAmount);
            modifierAmount = itemView.findViewById(R.id.tvModifiAmount);
            discountName = itemView.findViewById(R.id.tvDiscountName);
            discountPrice = itemView.findViewById(R.id.tvDiscountPrice);

            // Margins are fractions of the screen size, truncated by the int cast; a width of 1080
            // gives 1080 × 0.0153 = 16.52, so leftMargin is 16.
            int leftMargin = (int) (screenWidth * 0.0153);
            // A height of 1920 gives 1920 × 0.0089 = 17.09, so this is 17 and the item name and
            // amount get 34 above and below.
            int itemNameMarginTop = (int) (screenHeight * 0.0089);

            // The cast needs each of these views to sit directly in a RelativeLayout in the row
            // layout, or it throws ClassCastException. setMargins takes left, top, right, bottom,
            // so with the numbers above the item name gets 16, 34, 64, 34.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemName.getLayoutParams();
            layoutParams.setMargins(leftMargin, 2 * itemNameMarginTop, 4 * leftMargin, 2 * itemNameMarginTop);
            itemName.setLayoutParams(layoutParams);

            // The modifier and discount columns get twice the left indent and no top margin, so
            // they sit indented directly under the line above them.
            RelativeLayout.LayoutParams modifireLayoutParams = (RelativeLayout.LayoutParams) modifierName.getLayoutParams();
            modifireLayoutParams.setMargins(2 * leftMargin, 0, 4 * leftMargin, 2 * itemNameMarginTop);
            modifierName.setLayoutParams(modifireLayoutParams);

            RelativeLayout.LayoutParams amountLayoutParams = (RelativeLayout.LayoutParams) amount.getLayoutParams();
            amountLayoutParams.setMargins(2 * leftMargin, 2 * itemNameMarginTop, 4 * leftMargin, 2 * itemNameMarginTop);
            amount.setLayoutParams(amountLayoutParams);

            RelativeLayout.LayoutParams modifiamountLayoutParams = (RelativeLayout.LayoutParams) modifierAmount.getLayoutParams();
            modifiamountLayoutParams.setMargins(2 * leftMargin, 0, 4 * leftMargin, 2 * itemNameMarginTop);
            modifierAmount.setLayoutParams(modifiamountLayoutParams);

            RelativeLayout.LayoutParams discountNameLayoutParams = (RelativeLayout.LayoutParams) discountName.getLayoutParams();
            discountNameLayoutParams.setMargins(2 * leftMargin, 0, 4 * leftMargin, 2 * itemNameMarginTop);
            discountName.setLayoutParams(discountNameLayoutParams);

            RelativeLayout.LayoutParams discountPriceLayoutParams = (RelativeLayout.LayoutParams) discountPrice.getLayoutParams();
            discountPriceLayoutParams.setMargins(2 * leftMargin, 0, 4 * leftMargin, 2 * itemNameMarginTop);
            discountPrice.setLayoutParams(discountPriceLayoutParams);

        }
    }

    /**
     * Calls size on the list, so the list given to the constructor must be non-null once
     * RecyclerView lays out.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row's id is just its position, so ids shift when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a pooled holder back to the
     * same position. Values a bind leaves untouched therefore come from an earlier bind at that
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * viewType is ignored; every type inflates the same row layout.
     */
    @Override
    @NonNull
    public PBMTransactionDetailAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the view the parent's kind of layout
        // params and leaves adding the view to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pbm_transaction_detail_list_item, parent, false);
        return new PBMTransactionDetailAdapter.MyViewHolder(itemView);
    }

    /**
     * Fills a holder from the entry at position and handles only the first non-null kind. An entry
     * with none of the five kinds keeps whatever the holder already shows, apart from the
     * typeface.
     */
    @Override
    public void onBindViewHolder(@NonNull PBMTransactionDetailAdapter.MyViewHolder holder, int position) {

        // The typeface is set before any branch, so all six views use it whatever kind the entry
        // is.
        holder.itemName.setTypeface(typeface);
        holder.modifierName.setTypeface(typeface);
        holder.amount.setTypeface(typeface);
        holder.modifierAmount.setTypeface(typeface);
        holder.discountName.setTypeface(typeface);
        holder.discountPrice.setTypeface(typeface);

        // Every branch below reads items.get(position), so position must lie within the list.
        if (items != null) {
            // A menu item writes its name and price to the top line. It then fills the modifier
            // columns from its modifiers and the discount columns from its discounts, and clears
            // each pair of columns when its list is null.
            if ((items.get(position)).getMenuItem() != null) {
                MenuItem menuItem = (items.get(position)).getMenuItem();
                // A price of zero or more makes the name and amount visible. A price string that
                // is not a number makes parseDouble throw, so the bind fails.
                if (Double.parseDouble(menuItem.getMenuItemParams().getPrice()) >= 0) {
                    holder.amount.setVisibility(View.VISIBLE);
                    holder.itemName.setVisibility(View.VISIBLE);
                    holder.itemName.setText(menuItem.getMenuItemParams().getName());
                    // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale,
                    // and "%.2f" rounds to two places, so "3.456" shows as the currency sign
                    // followed by 3.46.
                    String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuItem.getMenuItemParams().getPrice()))));
                    holder.amount.setText(priceFormat);
                    // Names containing "Px Loyalty Accr" get the low-contrast colour, and at a
                    // price of exactly 0.0 their amount is hidden with INVISIBLE, which keeps its
                    // space. Any other name gets the secondary colour.
                    if ((menuItem.getMenuItemParams().getName()).contains("Px Loyalty Accr")) {
                        holder.itemName.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                        if ((Double.parseDouble(menuItem.getMenuItemParams().getPrice())) == 0.0) {
                            holder.amount.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.itemName.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
                    }
                } else {
                    // A negative price still shows name and amount, with the minus kept, such as
                    // -2.00, but this branch sets neither the name's visibility nor its colour.
                    holder.amount.setVisibility(View.VISIBLE);
                    holder.itemName.setText(menuItem.getMenuItemParams().getName());
                    String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuItem.getMenuItemParams().getPrice()))));
                    holder.amount.setText(priceFormat);
                }
                // Modifiers are joined into two parallel strings with one line per modifier, and
                // both views are rewritten after each modifier, so they always show the list up to
                // the current one.
                if (menuItem.getMenuItemParams().getItemModifiers() != null) {
                    List<Modifiers> modifierItems = menuItem.getMenuItemParams().getItemModifiers();
                    String modifierNames = "";
                    String modifierPrices = "";

                    // Visibility and colour are set anew for each modifier, so the last modifier
                    // that matches a branch decides how both columns look. A modifier with a
                    // negative price matches neither branch and is left out of both columns.
                    for (int i = 0; i < modifierItems.size(); i++) {
                        if (Double.parseDouble(modifierItems.get(i).getPrice()) > 0) {
                            holder.modifierName.setVisibility(View.VISIBLE);
                            holder.modifierAmount.setVisibility(View.VISIBLE);

                            // The first name starts the string and later names follow a newline,
                            // so modifiers "Cheese" and "Bacon" give "Cheese\nBacon".
                            if (modifierNames.equals("")) {
                                modifierNames = modifierItems.get(i).getName();
                            } else {
                                modifierNames += "\n" + modifierItems.get(i).getName();
                            }

                            // With prices "1" and "0.5", the price column becomes the currency
                            // sign with 1.00, then a newline, then the currency sign with 0.50.
                            if (modifierPrices.equals("")) {
                                modifierPrices = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                            } else {
                                modifierPrices = modifierPrices + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                            }
                            holder.modifierName.setText(modifierNames);
                            holder.modifierAmount.setText(modifierPrices);

                            // A name that starts with "PI-" and ends with "**" hides the price
                            // column with INVISIBLE and draws the names in the low-contrast
                            // colour. Any other name shows the prices and uses the secondary
                            // colour.
                            if ((modifierItems.get(i).getName()).startsWith("PI-") && (modifierItems.get(i).getName()).endsWith("**")) {
                                holder.modifierAmount.setVisibility(View.INVISIBLE);
                                holder.modifierName.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                                holder.modifierName.setText(modifierNames);
                            } else {
                                holder.modifierAmount.setVisibility(View.VISIBLE);
                                holder.modifierName.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
                            }
                        } else if (Double.parseDouble(modifierItems.get(i).getPrice()) == 0) {
                            // A zero-price modifier shows its name but sets the price column to
                            // GONE; the test below makes it VISIBLE again unless the name has the
                            // "PI-" and "**" form.
                            holder.modifierName.setVisibility(View.VISIBLE);
                            holder.modifierAmount.setVisibility(View.GONE);

                            if (modifierNames.equals("")) {
                                modifierNames = modifierItems.get(i).getName();
                            } else {
                                modifierNames += "\n" + modifierItems.get(i).getName();
                            }

                            // A zero-price modifier adds a blank line to the price column, so the
                            // price lines keep step with the name lines.
                            if (modifierPrices.equals("")) {
                                modifierPrices = " ";
                            } else {
                                modifierPrices = modifierPrices + "\n ";
                            }
                            holder.modifierName.setText(modifierNames);
                            holder.modifierAmount.setText(modifierPrices);

                            if ((modifierItems.get(i).getName()).startsWith("PI-") && (modifierItems.get(i).getName()).endsWith("**")) {
                                holder.modifierAmount.setVisibility(View.INVISIBLE);
                                holder.modifierName.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                                holder.modifierName.setText(modifierNames);
                                // Such names are also set to size 12, which TextView.setTextSize
                                // reads as scaled pixels.
                                holder.modifierName.setTextSize(12);
                            } else {
                                holder.modifierAmount.setVisibility(View.VISIBLE);
                                holder.modifierName.setText(modifierNames);
                                holder.modifierName.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
                            }
                        }
                    }
                } else {
                    // With no modifier list, both modifier columns are hidden with GONE and
                    // emptied, so they take no space in the row.
                    holder.modifierName.setVisibility(View.GONE);
                    holder.modifierAmount.setVisibility(View.GONE);
                    holder.modifierName.setText("");
                    holder.modifierAmount.setText("");
                }
                // Discounts are gathered into their own pair of columns in the same line-by-line
                // way, all in the primary colour.
                if (menuItem.getMenuItemParams().getDiscount() != null) {
                    List<DiscountAndServiceChargeItem> menuDiscountItems = menuItem.getMenuItemParams().getDiscount();
                    String discountName = "";
                    String discountPrice = "";

                    for (int i = 0; i < menuDiscountItems.size(); i++) {
                        // The three branches cover prices above, equal to and below zero, and each
                        // adds a name line and a formatted price line. Only the sign decides
                        // whether the price column shows, and a "NaN" price matches no branch and
                        // is skipped.
                        if (Double.parseDouble(menuDiscountItems.get(i).getPrice()) > 0) {
                            holder.discountName.setVisibility(View.VISIBLE);
                            holder.discountPrice.setVisibility(View.VISIBLE);
                            if (discountName.equals("")) {
                                discountName = menuDiscountItems.get(i).getName();
                            } else {
                                discountName += "\n" + menuDiscountItems.get(i).getName();
                            }

                            if (discountPrice.equals("")) {
                                discountPrice = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            } else {
                                discountPrice = discountPrice + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            }
                            holder.discountName.setText(discountName);
                            holder.discountPrice.setText(discountPrice);
                            holder.discountName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountPrice.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                        } else if (Double.parseDouble(menuDiscountItems.get(i).getPrice()) == 0) {
                            // A zero discount still adds a formatted 0.00 line but sets the price
                            // column to GONE. A later nonzero discount makes the column VISIBLE
                            // again, and the 0.00 line then shows among the others.
                            holder.discountName.setVisibility(View.VISIBLE);
                            holder.discountPrice.setVisibility(View.GONE);

                            if (discountName.equals("")) {
                                discountName = menuDiscountItems.get(i).getName();
                            } else {
                                discountName += "\n" + menuDiscountItems.get(i).getName();
                            }

                            if (discountPrice.equals("")) {
                                discountPrice = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            } else {
                                discountPrice = discountPrice + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            }
                            holder.discountName.setText(discountName);
                            holder.discountPrice.setText(discountPrice);
                            holder.discountName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountPrice.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                        } else if (Double.parseDouble(menuDiscountItems.get(i).getPrice()) < 0) {
                            // A negative discount such as "-1.25" shows as the currency sign
                            // followed by -1.25.
                            holder.discountName.setVisibility(View.VISIBLE);
                            holder.discountPrice.setVisibility(View.VISIBLE);
                            if (discountName.equals("")) {
                                discountName = menuDiscountItems.get(i).getName();
                            } else {
                                discountName += "\n" + menuDiscountItems.get(i).getName();
                            }

                            if (discountPrice.equals("")) {
                                discountPrice = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            } else {
                                discountPrice = discountPrice + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(menuDiscountItems.get(i).getPrice()))));
                            }
                            holder.discountName.setText(discountName);
                            holder.discountPrice.setText(discountPrice);
                            holder.discountName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountPrice.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                        }
                    }
                } else {
                    // With no discount list, both discount columns are hidden with GONE and
                    // emptied.
                    holder.discountName.setVisibility(View.GONE);
                    holder.discountPrice.setVisibility(View.GONE);
                    holder.discountName.setText("");
                    holder.discountPrice.setText("");
                }

            } else if ((items.get(position)).getComboItem() != null) {
                // This branch sets no visibility or colour on the name and amount and leaves the
                // discount columns alone. Those views keep what the layout or an earlier bind at
                // this position gave them.
                ComboItem comboItem = (items.get(position)).getComboItem();
                // The combo's own name and price are written first. The loop below adds each inner
                // menu item's name on its own line under it in itemName, and writes modifiers into
                // the modifier views.
                if (comboItem.getComboItemParams() != null) {
                    holder.itemName.setText(comboItem.getComboItemParams().getName());
                    String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(comboItem.getComboItemParams().getPrice()))));
                    holder.amount.setText(priceFormat);
                }

                // With inner items "Burger" and "Fries" in a combo named "Meal", the name view
                // ends up as "Meal\nBurger\nFries" beside the combo's price.
                if (comboItem.getComboMenuItem() != null) {
                    List<MenuItem> menuItems = comboItem.getComboMenuItem();
                    // Starting from the combo's name keeps it on the first line; without combo
                    // params, the first inner item's name takes that place.
                    String comboNames = comboItem.getComboItemParams() != null ? comboItem.getComboItemParams().getName() : "";
                    // The modifier columns gather the modifiers of every inner menu item.
                    String modifierNames = "";
                    String modifierPrices = "";

                    for (int j = 0; j < menuItems.size(); j++) {
                        MenuItem menuItem = menuItems.get(j);
                        // Each inner item adds one line, and the name view is rewritten on every
                        // pass, so it ends holding all names.
                        comboNames = comboNames.equals("") ? menuItem.getMenuItemParams().getName() : comboNames + "\n" + menuItem.getMenuItemParams().getName();

                        // The inner item's price is parsed only to choose a branch, so a
                        // non-numeric inner price still throws even though it is never shown.
                        if (Double.parseDouble((menuItem.getMenuItemParams().getPrice())) >= 0) {

                            holder.itemName.setText(comboNames);
                            // Both branches pair the inner item names with the combo's price, not
                            // the inner item's own price.
                            if (comboItem.getComboItemParams() != null) {
                                String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(comboItem.getComboItemParams().getPrice()))));
                                holder.amount.setText(priceFormat);
                            }

                        } else {
                            holder.itemName.setText(comboNames);
                            if (comboItem.getComboItemParams() != null) {
                                String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(comboItem.getComboItemParams().getPrice()))));
                                holder.amount.setText(priceFormat);
                            }

                        }
                        // The modifier strings carry over from one inner item to the next, so the
                        // modifiers of all inner items stack in one column in item order.
                        if (menuItem.getMenuItemParams().getItemModifiers() != null) {
                            List<Modifiers> modifierItems = menuItem.getMenuItemParams().getItemModifiers();
                            for (int i = 0; i < modifierItems.size(); i++) {
                                if (Double.parseDouble(modifierItems.get(i).getPrice()) > 0) {
                                    holder.modifierName.setVisibility(View.VISIBLE);
                                    holder.modifierAmount.setVisibility(View.VISIBLE);
                                    if (modifierNames.equals("")) {
                                        modifierNames = modifierItems.get(i).getName();
                                    } else {
                                        modifierNames += "\n" + modifierItems.get(i).getName();
                                    }

                                    if (modifierPrices.equals("")) {
                                        modifierPrices = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                                    } else {
                                        modifierPrices = modifierPrices + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                                    }
                                    // Inside a combo, modifier names and prices are written into
                                    // the modifier views.
                                    holder.modifierName.setText(modifierNames);
                                    holder.modifierAmount.setText(modifierPrices);


                                } else if (Double.parseDouble(modifierItems.get(i).getPrice()) == 0) {
                                    // A zero-price modifier hides the price column only while no
                                    // price line has been written yet. After that it leaves
                                    // visibility as it is and adds a blank price line to keep both
                                    // columns aligned.
                                    holder.modifierName.setVisibility(View.VISIBLE);
                                    if (modifierPrices.equals("")) {
                                        holder.modifierAmount.setVisibility(View.GONE);
                                    }
                                    if (modifierNames.equals("")) {
                                        modifierNames = modifierItems.get(i).getName();
                                    } else {
                                        modifierNames += "\n" + modifierItems.get(i).getName();
                                    }

                                    if (modifierPrices.equals("")) {
                                        modifierPrices = " ";
                                    } else {
                                        modifierPrices = modifierPrices + "\n ";
                                    }
                                    holder.modifierName.setText(modifierNames);
                                    holder.modifierAmount.setText(modifierPrices);
                                } else if (Double.parseDouble(modifierItems.get(i).getPrice()) < 0) {
                                    // Only negative-price modifiers set a colour, the primary one;
                                    // the positive and zero branches keep whatever colour the
                                    // views already have.
                                    holder.modifierName.setVisibility(View.VISIBLE);
                                    holder.modifierAmount.setVisibility(View.VISIBLE);
                                    if (modifierNames.equals("")) {
                                        modifierNames = modifierItems.get(i).getName();
                                    } else {
                                        modifierNames += "\n" + modifierItems.get(i).getName();
                                    }

                                    if (modifierPrices.equals("")) {
                                        modifierPrices = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                                    } else {
                                        modifierPrices = modifierPrices + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(modifierItems.get(i).getPrice()))));
                                    }
                                    holder.modifierName.setText(modifierNames);
                                    holder.modifierAmount.setText(modifierPrices);
                                    holder.modifierName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                                    holder.modifierAmount.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                                }

                            }
                        } else if (modifierNames.equals("")) {
                            // An inner item without modifiers clears the columns only while
                            // nothing has been gathered, so modifiers already added by earlier
                            // inner items stay shown.
                            holder.modifierName.setVisibility(View.GONE);
                            holder.modifierAmount.setVisibility(View.GONE);
                            holder.modifierName.setText("");
                            holder.modifierAmount.setText("");
                        }
                    }
                }

            } else if ((items.get(position)).getDiscountItem() != null) {
                // Discount, tender and service-charge rows show one line only, so the modifier
                // columns are hidden and emptied first.
                holder.modifierName.setVisibility(View.GONE);
                holder.modifierAmount.setVisibility(View.GONE);
                holder.modifierName.setText("");
                holder.modifierAmount.setText("");
                DiscountItem discountItem = (items.get(position)).getDiscountItem();
                // Name and price come from the nested object returned by getDiscountItem, and both
                // name and amount are drawn in the primary colour.
                holder.itemName.setText(discountItem.getDiscountItem().getName());
                holder.itemName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(discountItem.getDiscountItem().getPrice()))));
                holder.amount.setText(priceFormat);
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            } else if ((items.get(position)).getTenderItem() != null) {
                // Unlike the discount and service-charge branches, this one also forces the name
                // and amount visible.
                holder.modifierName.setVisibility(View.GONE);
                holder.modifierAmount.setVisibility(View.GONE);
                holder.modifierName.setText("");
                holder.modifierAmount.setText("");
                holder.itemName.setVisibility(View.VISIBLE);
                holder.amount.setVisibility(View.VISIBLE);
                TenderItem tenderItem = items.get(position).getTenderItem();
                holder.itemName.setText(tenderItem.getName());
                // A tender shows its amount field rather than a price, formatted the same way, so
                // "12" shows as the currency sign followed by 12.00.
                String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(tenderItem.getAmount()))));
                holder.amount.setText(priceFormat);
                holder.itemName.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            } else if ((items.get(position)).getServiceChargeItem() != null) {
                // Service charges set no colour and no visibility, so the name and amount keep
                // what the layout or an earlier bind at this position gave them.
                holder.modifierName.setVisibility(View.GONE);
                holder.modifierAmount.setVisibility(View.GONE);
                holder.modifierName.setText("");
                holder.modifierAmount.setText("");
                ServiceChargeItem serviceChargeItem = (items.get(position)).getServiceChargeItem();
                holder.itemName.setText(serviceChargeItem.getServiceChargeItem().getName());
                String priceFormat = context.getResources().getString(R.string.pbm_currency_sign) + String.format(Locale.ENGLISH, "%.2f", ((Double.parseDouble(serviceChargeItem.getServiceChargeItem().getPrice()))));
                holder.amount.setText(priceFormat);
            }
        }
    }
}
