/*
 * Shows a RecyclerView list of saved payment cards for the tip screen, one row per entry in cards,
 * each labelled with the capitalised name and the tail of the card string. Row margins and icon
 * size are derived once in the constructor from the screen size passed in, and each ViewHolder
 * applies them to its views when it is created. Tapping a row toggles its payment icon, but only
 * when there is more than one card.
 */
package com.jalvivio.client.android.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TipPaymentAdapter extends RecyclerView.Adapter<TipPaymentAdapter.ViewHolder> {
    private String name, displayName;
    private ArrayList<String> cards;
    private Activity activity;
    private Typeface secondaryTypeface;
    private int verticalMargin = 0;
    private int horizontalMargin = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int screenHeight, screenWidth;

    // Callers pass the screen height before the width.
    public TipPaymentAdapter(Activity act, ArrayList<String> data, String nick, int height, int width) {
        activity = act;
        cards = data;
        name = nick;
        screenWidth = width;
        screenHeight = height;

        // Sizes scale with the screen and are truncated by the int cast; for example width 1080
        // and height 1920 give verticalMargin 7 (7.56), horizontalMargin 46 (46.08) and a square
        // icon of 118 px (118.46).
        verticalMargin = (int) (screenWidth * 0.007);
        horizontalMargin = (int) (screenHeight * 0.024);
        imageWidth = (int) (screenHeight * 0.0617);
        imageHeight = imageWidth;

        // A missing or unreadable secondary font leaves secondaryTypeface null rather than failing
        // construction.
        String secondaryFont = this.activity.getResources().getString(R.string.secondary_font);
        try {
            if (!TextUtils.isEmpty(secondaryFont)) {
                secondaryTypeface = Typeface.createFromAsset(this.activity.getAssets(), secondaryFont);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Returning the position as the view type gives every row its own type, so RecyclerView reuses
    // a holder only for the same position it was created for.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The name is shown with only its first letter upper case, so "ABC" becomes "Abc"; with a
        // null name displayName keeps whatever value it already had.
        if (name != null) {
            displayName = name.toLowerCase();
            displayName = displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
        }
        // The label keeps a card string of exactly 3 characters whole, shows only the last four
        // characters of longer ones ("ABCDEFGH" gives "EFGH"), and appends null for shorter
        // strings.
        holder.nameTextView.setText(activity.getString(R.string.tip_card_text) + " " + displayName + " " +
                activity.getString(R.string.tip_card_x_text) + (cards.get(position).length() == 3 ? cards.get(position) :
                cards.get(position).length() > 3 ? cards.get(position).substring(cards.get(position).length() - 4) : null));

        AppUtil.ellipsizeTextWatcher(holder.nameTextView, null, null, 37);
        holder.nameTextView.setTypeface(secondaryTypeface);
        holder.contentLayout.setTag(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle only flips the icon's visibility on this holder's view and stores
                // nothing in cards; with a single card the click does nothing.
                if (cards.size() > 1) {
                    if (holder.paymentImageView.getVisibility() == View.VISIBLE) {
                        holder.paymentImageView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.paymentImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.tip_payment_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private TextView nameTextView;
        private ImageView paymentImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            paymentImageView = (ImageView) itemView.findViewById(R.id.paymentImageView);

            // The cast requires contentLayout's layout params to be LinearLayout params, or it
            // throws ClassCastException; the margins used here were computed by the outer
            // adapter's constructor, whose fields this inner class reads.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.setMargins(0, verticalMargin, horizontalMargin, verticalMargin);
            contentLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) paymentImageView.getLayoutParams();
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
            paymentImageView.setLayoutParams(imageParams);
        }
    }
}
