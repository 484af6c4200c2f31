/*
 * Draws each entry of an open check as one row with a name and an amount, plus optional stacked
 * modifier lines and discount lines. For each entry, onBindViewHolder uses the first non-null of
 * its menu item, combo item, discount, tender or service charge, in that order. The holder
 * constructor scales the margins once from the screen size. Each bind then sets the texts, colors
 * and visibilities. Sub-entries are built as newline-joined strings, so line k of a name view
 * lines up with line k of the matching amount view.
 */
package com.jalvivio.client.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class PBMOpenCheckAdapter extends RecyclerView.Adapter<PBMOpenCheckAdapter.MyViewHolder> {

    /**
     * Used on every bind to look up the currency sign string and the color resources.
     */
    private Context context;
    /**
     * bodyTypeface is set on all six text views at the start of each bind.
     */
    private Typeface headerTypeface, bodyTypeface;
    /**
     * Read only by the holder constructor, which turns them into margin units, so they must be set
     * before the first row is created.
     */
    private int screenWidth, screenHeight;

    /**
     * Public and read directly by getItemCount and onBindViewHolder, so a caller that changes it
     * needs the usual notify calls before rows reflect the change.
     */
    public List<Items> itemList;

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public PBMOpenCheckAdapter(Context context, List<Items> itemList, Typeface headerTypeface, Typeface bodyTypeface,
                               int screenWidth, int screenHeight ) {

        this.context = context;
        this.itemList = itemList;
        this.headerTypeface = headerTypeface;
        this.bodyTypeface = bodyTypeface;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Ids equal positions, so an entry's id shifts when entries before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every position its own view type, so a recycled holder is only
     * rebound at the same position it was created for, and styling left from a bind never reaches
     * a different entry.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the six text views of one row and sets their margins once, when the row is created;
     * binding later changes only texts, colors, visibility and, for tenders, layout rules.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView itemNameView, modifierNameView, amountView;
        private TextView modifierAmountView;
        private TextView discountNameView, discountPriceView;

        public MyViewHolder(View view) {
            super(view);

            // Get reference view
            itemNameView = view.findViewById(R.id.tvItemName);
            modifierNameView = view.findViewById(R.id.tvModifierName);
            amountView = view.findViewById(R.id.tvAmount);
            modifierAmountView = view.findViewById(R.id.tvModifiAmount);
            discountNameView = view.findViewById(R.id.tvDiscountName);
            discountPriceView = view.findViewById(R.id.tvDiscountPrice);

            // Margin units are fixed fractions of the screen size truncated to int, e.g. width
            // 1080 gives (int) 16.524 = 16 and height 1920 gives (int) 17.088 = 17.
            int horizontal = (int) (screenWidth * 0.0153);
            int vertical = (int) (screenHeight * 0.0089);

            // Set margins scaled to the screen size
            RelativeLayout.LayoutParams itemNameLayoutParams = (RelativeLayout.LayoutParams)itemNameView.getLayoutParams();
            // The item name gets one horizontal unit on each side and two vertical units above and
            // below.
            itemNameLayoutParams.setMargins(horizontal, vertical*2, horizontal, vertical*2);
            itemNameView.setLayoutParams(itemNameLayoutParams);

            RelativeLayout.LayoutParams modifierNameLayoutParams = (RelativeLayout.LayoutParams)modifierNameView.getLayoutParams();
            // Modifier names get no top margin and twice the left margin of the item name.
            modifierNameLayoutParams.setMargins(horizontal*2, 0, horizontal, vertical*2);
            modifierNameView.setLayoutParams(modifierNameLayoutParams);

            RelativeLayout.LayoutParams amountLayoutParams = (RelativeLayout.LayoutParams)amountView.getLayoutParams();
            // Amount views keep four horizontal units on the right, the same right inset used by
            // the modifier and discount amount views below.
            amountLayoutParams.setMargins(horizontal, vertical*2, horizontal*4, vertical*2);
            amountView.setLayoutParams(amountLayoutParams);

            RelativeLayout.LayoutParams modAmountLayoutParams = (RelativeLayout.LayoutParams)modifierAmountView.getLayoutParams();
            modAmountLayoutParams.setMargins(horizontal, 0, horizontal*4, vertical*2);
            modifierAmountView.setLayoutParams(modAmountLayoutParams);

            RelativeLayout.LayoutParams discountNameLayoutParams = (RelativeLayout.LayoutParams)discountNameView.getLayoutParams();
            discountNameLayoutParams.setMargins(horizontal*2, 0, horizontal, vertical*2);
            discountNameView.setLayoutParams(discountNameLayoutParams);

            RelativeLayout.LayoutParams discountPriceLayoutParams = (RelativeLayout.LayoutParams)discountPriceView.getLayoutParams();
            discountPriceLayoutParams.setMargins(horizontal, 0, horizontal*4, vertical*2);
            discountPriceView.setLayoutParams(discountPriceLayoutParams);



            if(modifierNameView == null && TextUtils.isEmpty((CharSequence) modifierNameView) || modifierAmountView == null && TextUtils.isEmpty((CharSequence) modifierNameView) )
            {
                RelativeLayout.LayoutParams itemNameViewLayoutParams = (RelativeLayout.LayoutParams)itemNameView.getLayoutParams();
                itemNameViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                itemNameViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                itemNameView.setLayoutParams(itemNameViewLayoutParams);

                RelativeLayout.LayoutParams amountViewLayoutParams = (RelativeLayout.LayoutParams)amountView.getLayoutParams();
                amountViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                amountViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                amountView.setLayoutParams(amountViewLayoutParams);
            }

        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself; viewType is not
        // used, since every type shares this layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_pbm_open_check_list_items, parent, false);

        return new MyViewHolder(itemView);
    }




    @Override
    public int getItemCount() {

        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Typefaces are reapplied on each bind before any branch runs, so every entry kind uses
        // the same body font.
        holder.itemNameView.setTypeface(bodyTypeface);
        holder.modifierNameView.setTypeface(bodyTypeface);
        holder.amountView.setTypeface(bodyTypeface);
        holder.discountNameView.setTypeface(bodyTypeface);
        holder.discountPriceView.setTypeface(bodyTypeface);
        holder.modifierAmountView.setTypeface(bodyTypeface);

        if (itemList != null) {
            // Only the first non-null kind is drawn; an entry that has none of the five leaves the
            // row as inflated.
            if(itemList.get(position).getMenuItem() != null) {

                MenuItem menuItem = itemList.get(position).getMenuItem();
                // Prices are strings parsed on each use; a null or non-numeric price throws during
                // binding. A price below zero takes the else branch, which shows the name and
                // amount the same way but skips the loyalty styling.
                if (Double.parseDouble(menuItem.getMenuItemParams().getPrice()) >= 0) {
                    holder.amountView.setVisibility(View.VISIBLE);
                    holder.itemNameView.setVisibility(View.VISIBLE);
                    holder.itemNameView.setText(menuItem.getMenuItemParams().getName());
                    holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + menuItem.getMenuItemParams().getPrice());

                    // Item names containing this text are drawn in the low-contrast color.
                    if(menuItem.getMenuItemParams().getName().contains("Px Loyalty Accr"))
                    {
                        holder.itemNameView.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                        if(Double.parseDouble(menuItem.getMenuItemParams().getPrice()) == 0){
                            // INVISIBLE keeps the amount's space in the layout, so the name does
                            // not shift when a zero loyalty amount is hidden.
                            holder.amountView.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        holder.amountView.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    holder.itemNameView.setVisibility(View.VISIBLE);
                    holder.amountView.setVisibility(View.VISIBLE);
                    holder.itemNameView.setText(menuItem.getMenuItemParams().getName());
                    holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + menuItem.getMenuItemParams().getPrice());
                }


                // modifierNames and modifierAmounts get one line per modifier, joined by "\n". Line
                // k of the name view belongs to line k of the amount view.
                String modifierNames = "";
                String modifierAmounts = "";
                // A null list hides and clears both modifier views. An empty list adds no lines
                // and does not touch them.
                if (menuItem.getMenuItemParams().getItemModifiers() != null) {


                    List<Modifiers> itemModifier = menuItem.getMenuItemParams().getItemModifiers();
                    // Every qualifying modifier rewrites both views, so the visibility and color
                    // left after the loop are those set for the last modifier that reached a
                    // branch. A negative or NaN price matches neither branch and adds no line.
                    for (int i = 0; i < itemModifier.size(); i++) {

                        // Example with sign "$": modifiers A "1.50", B "0", C "0.75" give names
                        // "A\nB\nC" and amounts "$1.50\n  \n$0.75".
                        if (Double.parseDouble(itemModifier.get(i).getPrice()) > 0) {

                            if (modifierNames.equals("")) {
                                modifierNames = itemModifier.get(i).getName();
                            } else {
                                modifierNames = modifierNames + "\n" + itemModifier.get(i).getName();
                            }

                            if (modifierAmounts.equals("")) {
                                modifierAmounts = context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(i).getPrice();
                            } else {
                                modifierAmounts = modifierAmounts + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(i).getPrice();
                            }

                            holder.modifierNameView.setText(modifierNames);
                            holder.modifierAmountView.setText(modifierAmounts);
                            holder.modifierNameView.setVisibility(View.VISIBLE);
                            holder.modifierAmountView.setVisibility(View.VISIBLE);

                            // A name that starts with "PI-" and ends with "**" hides the whole
                            // amount view, not just its own line, and dims the names.
                            if (((itemModifier.get(i).getName().startsWith("PI-")) && (itemModifier.get(i).getName().endsWith("**")))) {
                                holder.modifierAmountView.setVisibility(View.INVISIBLE);
                                holder.modifierNameView.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                                holder.modifierNameView.setText(modifierNames);
                            } else {
                                holder.modifierNameView.setText(modifierNames);
                                holder.modifierNameView.setVisibility(View.VISIBLE);
                                holder.modifierAmountView.setText(modifierAmounts);
                                holder.modifierAmountView.setVisibility(View.VISIBLE);
                                holder.modifierNameView.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
                            }
                        }
                        else if (Double.parseDouble(itemModifier.get(i).getPrice()) == 0) {

                            // A zero-priced modifier still gets a name line. Its amount view is
                            // set to GONE here, but the else branch below shows it again unless
                            // the name has the "PI-"/"**" form.
                            holder.modifierNameView.setVisibility(View.VISIBLE);
                            holder.modifierAmountView.setVisibility(View.GONE);
                            if (modifierNames.equals("")) {
                                modifierNames = itemModifier.get(i).getName();
                            } else {
                                modifierNames = modifierNames + "\n" + itemModifier.get(i).getName();
                            }

                            if(modifierAmounts.equals("")){
                                // The concatenation yields two spaces, a blank amount line that
                                // keeps the line counts of both views equal.
                                modifierAmounts = TextUtils.concat("", " ","", " ").toString();
                            }else {
                                modifierAmounts = TextUtils.concat(modifierAmounts, "\n", " ", " ").toString();
                            }

                            holder.modifierNameView.setText(modifierNames);
                            holder.modifierAmountView.setText(modifierAmounts);

                            if (((itemModifier.get(i).getName().startsWith("PI-")) && (itemModifier.get(i).getName().endsWith("**")))) {
                                holder.modifierAmountView.setVisibility(View.INVISIBLE);
                                holder.modifierNameView.setTextColor(ContextCompat.getColor(context, R.color.low_contrast_color));
                                holder.modifierNameView.setText(modifierNames);
                            } else {
                                holder.modifierAmountView.setText(modifierAmounts);
                                holder.modifierNameView.setText(modifierNames);
                                holder.modifierAmountView.setVisibility(View.VISIBLE);
                                holder.modifierNameView.setVisibility(View.VISIBLE);
                                holder.modifierNameView.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
                            }
                        }
                    }
                }
                else{
                    // Clearing the text as well as hiding it keeps the views empty if they are
                    // shown again later.
                    holder.modifierNameView.setVisibility(View.GONE);
                    holder.modifierAmountView.setVisibility(View.GONE);
                    holder.modifierNameView.setText("");
                    holder.modifierAmountView.setText("");
                }

                // discountNames and discountPrices collect their lines the same way as modifiers.
                String discountNames = "";
                String discountPrices = "";
                // Discount lines are collected like modifier lines. Positive and negative prices
                // take the same steps, and a zero price adds a blank amount line and hides the
                // price view.
                if(menuItem.getMenuItemParams().getDiscount() != null){

                    List<DiscountAndServiceChargeItem> itemDiscount = menuItem.getMenuItemParams().getDiscount();
                    for(int i=0; i < itemDiscount.size(); i++) {

                        // Example: discounts "2.00" then "0" give prices "2.00\n  ", shown as
                        // "$2.00\n  ". The price view ends GONE because the zero discount was
                        // processed last.
                        if (Double.parseDouble(itemDiscount.get(i).getPrice()) > 0) {

                            holder.discountNameView.setVisibility(View.VISIBLE);
                            holder.discountPriceView.setVisibility(View.VISIBLE);
                            if (discountNames.equals("")) {
                                discountNames = itemDiscount.get(i).getName();
                            } else {
                                discountNames = discountNames + "\n" + itemDiscount.get(i).getName();

                            }

                            if(discountPrices.equals("")){
                                discountPrices = itemDiscount.get(i).getPrice();
                            }else {
                                discountPrices = discountPrices + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + itemDiscount.get(i).getPrice();
                            }

                            holder.discountNameView.setText(discountNames);
                            // The currency sign goes in front of the joined block for the first
                            // line, and later priced lines carry their own: "$1.00\n$2.00".
                            holder.discountPriceView.setText(context.getResources().getString(R.string.pbm_currency_sign) + discountPrices);
                            holder.discountPriceView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

                        } else if (Double.parseDouble(itemDiscount.get(i).getPrice()) == 0) {
                            holder.discountNameView.setVisibility(View.VISIBLE);
                            holder.discountPriceView.setVisibility(View.GONE);
                            if (discountNames.equals("")) {
                                discountNames = itemDiscount.get(i).getName();
                            } else {
                                discountNames = discountNames + "\n" + itemDiscount.get(i).getName();

                            }

                            if(discountPrices.equals("")){
                                // A blank first line still gets the currency sign added in front
                                // on display, so the first line reads as the sign alone.
                                discountPrices = TextUtils.concat("", " ","", " ").toString();
                            }else {
                                discountPrices = TextUtils.concat(discountPrices, "\n", " ", " ").toString();
                            }
                            holder.discountNameView.setText(discountNames);
                            holder.discountPriceView.setText(context.getResources().getString(R.string.pbm_currency_sign) + discountPrices);
                            holder.discountNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountPriceView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

                        } else if (Double.parseDouble(itemDiscount.get(i).getPrice()) < 0) {
                            holder.discountNameView.setVisibility(View.VISIBLE);
                            holder.discountPriceView.setVisibility(View.VISIBLE);
                            if (discountNames.equals("")) {
                                discountNames = itemDiscount.get(i).getName();
                            } else {
                                discountNames = discountNames + "\n" + itemDiscount.get(i).getName();

                            }

                            if(discountPrices.equals("")){
                                discountPrices = itemDiscount.get(i).getPrice();
                            }else {
                                discountPrices = discountPrices + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + itemDiscount.get(i).getPrice();
                            }

                            holder.discountNameView.setText(discountNames);
                            holder.discountPriceView.setText(context.getResources().getString(R.string.pbm_currency_sign) + discountPrices);
                            holder.discountPriceView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                            holder.discountNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

                        }

                    }

                }
                else{
                    // No discount list hides and clears both discount views.
                    holder.discountNameView.setVisibility(View.GONE);
                    holder.discountPriceView.setVisibility(View.GONE);
                    holder.discountNameView.setText("");
                    holder.discountPriceView.setText("");
                }


            }
            else if(itemList.get(position).getComboItem() != null) {

                // A combo's name and price come from its own params when present. Otherwise its
                // component menu items may fill the amount, with the last qualifying component
                // winning.
                ComboItem comboItem = itemList.get(position).getComboItem();
                if(comboItem.getComboItemParams() != null)
                {
                    holder.itemNameView.setText(comboItem.getComboItemParams().getName());
                    holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + comboItem.getComboItemParams().getPrice());
                    holder.itemNameView.setVisibility(View.VISIBLE);
                    holder.amountView.setVisibility(View.VISIBLE);
                }

                //Load items from Combo_menu
                if (comboItem.getComboMenuItem() != null) {

                    List<MenuItem> comboMenuList = comboItem.getComboMenuItem();

                    // Each combo menu item writes into the same row views. A component price fills
                    // the amount only when the combo has no params of its own, and the modifiers
                    // of all menu items are joined into one block.
                    String modifierNames = "";
                    String modifierAmounts = "";
                    for(int i=0; i<comboMenuList.size(); i++)
                    {
                        MenuItem menuItem = comboMenuList.get(i);
                        // A component price of zero or more only matters when the combo has no
                        // params of its own.
                        if (Double.parseDouble(menuItem.getMenuItemParams().getPrice()) >= 0) {
                            if (comboItem.getComboItemParams() == null) {
                                holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + menuItem.getMenuItemParams().getPrice());
                            }

                        } else {
                            // A negative component price replaces the row's name and amount even
                            // when the combo has its own params.
                            holder.itemNameView.setText(menuItem.getMenuItemParams().getName());
                            holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + menuItem.getMenuItemParams().getPrice());
                            holder.itemNameView.setVisibility(View.VISIBLE);
                        }
                        // Forced visible for every component, even one that set no amount text, so
                        // the amount view can show an empty or earlier value.
                        holder.amountView.setVisibility(View.VISIBLE);

                        if (menuItem.getMenuItemParams().getItemModifiers() != null) {

                            List<Modifiers> itemModifier = menuItem.getMenuItemParams().getItemModifiers();
                            for (int j = 0; j < itemModifier.size(); j++) {

                                // Combo modifiers are not checked for the "PI-"/"**" form, so all
                                // of them use the layout's default colors.
                                if (Double.parseDouble(itemModifier.get(j).getPrice()) > 0) {

                                    holder.modifierNameView.setVisibility(View.VISIBLE);
                                    holder.modifierAmountView.setVisibility(View.VISIBLE);
                                    if (modifierNames.equals("")) {
                                        modifierNames = itemModifier.get(j).getName();
                                    } else {
                                        modifierNames = modifierNames + "\n" + itemModifier.get(j).getName();
                                    }

                                    // As in the plain menu item path, each priced line carries its
                                    // own currency sign.
                                    if (modifierAmounts.equals("")) {
                                        modifierAmounts = context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(j).getPrice();
                                    } else {
                                        modifierAmounts = modifierAmounts + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(j).getPrice();
                                    }

                                    holder.modifierNameView.setText(modifierNames);
                                    holder.modifierAmountView.setText(modifierAmounts);

                                } else if (Double.parseDouble(itemModifier.get(j).getPrice()) == 0) {

                                    // A zero-priced combo modifier adds a name line and a blank
                                    // amount line, and leaves earlier amounts shown.
                                    holder.modifierNameView.setVisibility(View.VISIBLE);
                                    // The amount view is hidden only while no amount line exists,
                                    // so earlier priced lines stay visible.
                                    if (modifierAmounts.equals("")) {
                                        holder.modifierAmountView.setVisibility(View.GONE);
                                    }
                                    if (modifierNames.equals("")) {
                                        modifierNames = itemModifier.get(j).getName();
                                    } else {
                                        modifierNames = modifierNames + "\n" + itemModifier.get(j).getName();
                                    }

                                    if (modifierAmounts.equals("")) {
                                        modifierAmounts = TextUtils.concat("", " ","", " ").toString();
                                    } else {
                                        modifierAmounts = TextUtils.concat(modifierAmounts, "\n", " ", " ").toString();
                                    }

                                    // The amount text is not reset here, so a trailing blank line
                                    // only appears once a later priced modifier sets the amount
                                    // text again.
                                    holder.modifierNameView.setText(modifierNames);


                                } else if (Double.parseDouble(itemModifier.get(j).getPrice()) < 0) {

                                    holder.modifierNameView.setVisibility(View.VISIBLE);
                                    holder.modifierAmountView.setVisibility(View.VISIBLE);
                                    if (modifierNames.equals("")) {
                                        modifierNames = itemModifier.get(j).getName();
                                    } else {
                                        modifierNames = modifierNames + "\n" + itemModifier.get(j).getName();
                                    }

                                    if (modifierAmounts.equals("")) {
                                        modifierAmounts = context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(j).getPrice();
                                    } else {
                                        modifierAmounts = modifierAmounts + "\n" + context.getResources().getString(R.string.pbm_currency_sign) + itemModifier.get(j).getPrice();
                                    }

                                    holder.modifierNameView.setText(modifierNames);
                                    holder.modifierAmountView.setText(modifierAmounts);
                                }
                            }
                        }
                        else if (modifierNames.equals("")) {
                            // Reached only when this component has no modifier list and no earlier
                            // component has added names.
                            holder.modifierNameView.setVisibility(View.GONE);
                            holder.modifierAmountView.setVisibility(View.GONE);
                            holder.modifierNameView.setText("");
                            holder.modifierAmountView.setText("");

                        }


                    }
                }
                }

            else if(itemList.get(position).getDiscountItem() != null) {
                // Discount, tender and service-charge rows have no modifier lines, so those views
                // are hidden and cleared first.
                holder.modifierNameView.setVisibility(View.GONE);
                holder.modifierAmountView.setVisibility(View.GONE);
                holder.modifierNameView.setText("");
                holder.modifierAmountView.setText("");

                DiscountItem discountItem = itemList.get(position).getDiscountItem();
                holder.itemNameView.setText(discountItem.getDiscountItem().getName());
                // Discount rows use the primary color for both the name and the amount.
                holder.itemNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + discountItem.getDiscountItem().getPrice());
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                holder.itemNameView.setVisibility(View.VISIBLE);
                holder.amountView.setVisibility(View.VISIBLE);

            }
            else if(itemList.get(position).getTenderItem() != null) {
                holder.modifierNameView.setVisibility(View.GONE);
                holder.modifierAmountView.setVisibility(View.GONE);
                holder.modifierNameView.setText("");
                holder.modifierAmountView.setText("");
                holder.itemNameView.setVisibility(View.VISIBLE);
                holder.amountView.setVisibility(View.VISIBLE);

                TenderItem tenderItem = itemList.get(position).getTenderItem();
                holder.itemNameView.setText(tenderItem.getName());
                holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + tenderItem.getAmount());
                holder.itemNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

                RelativeLayout.LayoutParams itemNameViewLayoutParams = (RelativeLayout.LayoutParams)holder.itemNameView.getLayoutParams();
                // Tender rows center the name and amount vertically at the two ends of the row.
                // The rules are added to the holder's own layout params and stay set across
                // rebinds.
                itemNameViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                itemNameViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                holder.itemNameView.setLayoutParams(itemNameViewLayoutParams);

                RelativeLayout.LayoutParams amountViewLayoutParams = (RelativeLayout.LayoutParams)holder.amountView.getLayoutParams();
                amountViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                amountViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                holder.amountView.setLayoutParams(amountViewLayoutParams);

            }
            else if(itemList.get(position).getServiceChargeItem() != null) {
                // Service-charge rows set only texts and visibility and keep the colors from the
                // layout.
                holder.modifierNameView.setVisibility(View.GONE);
                holder.modifierAmountView.setVisibility(View.GONE);
                holder.modifierNameView.setText("");
                holder.modifierAmountView.setText("");

                ServiceChargeItem serviceChargeItem = itemList.get(position).getServiceChargeItem();
                holder.itemNameView.setText(serviceChargeItem.getServiceChargeItem().getName());
                holder.amountView.setText(context.getResources().getString(R.string.pbm_currency_sign) + serviceChargeItem.getServiceChargeItem().getPrice());
                holder.itemNameView.setVisibility(View.VISIBLE);
                holder.amountView.setVisibility(View.VISIBLE);

            }
        }

    }
}
