/*
 * Binds each SavedCreditCardResponsePaymentMethod in the given list to a row from
 * R.layout.card_settings_item, showing the last four digits, holder name and expiry, and a brand
 * image chosen from the card type. One listener object must implement both AfterEditCall and
 * AfterDeleteCall, and it is stored in two fields. A delete passes through a confirmation dialog
 * and then DeleteSavedCardTask on a background thread. The adapter never removes a row itself: the
 * list changes only when the listener reloads it.
 */
package com.jalvivio.client.android.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.AfterDeleteCall;
import com.jalvivio.client.android.app.common.AfterEditCall;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.util.List;

/**
 * The saved credit cards of the card settings screen: each row shows the card and offers edit,
 * which the screen handles, and delete, which asks first, deletes the card on the server and then
 * has the screen reload the list.
 */
public class CardSettingsAdapter extends RecyclerView.Adapter<CardSettingsAdapter.CardViewHolder> {

    private final Activity activity;
    private final AfterEditCall editListener;
    private final AfterDeleteCall deleteListener;
    private final List<SavedCreditCardResponsePaymentMethod> savedCards;
    private final Typeface primaryTypeface;
    private final Typeface secondaryTypeface;

    /**
     * The intersection bound on L makes the caller pass a single object that handles both edit and
     * delete.
     */
    public <L extends AfterEditCall & AfterDeleteCall> CardSettingsAdapter(Activity activity, L listener,
            List<SavedCreditCardResponsePaymentMethod> savedCards, int screenWidth, int screenHeight,
            Typeface primaryTypeface, Typeface secondaryTypeface) {
        this.activity = activity;
        this.editListener = listener;
        this.deleteListener = listener;
        // The list is kept by reference, not copied, so binding and getItemCount read whatever the
        // caller's list holds at that moment.
        this.savedCards = savedCards;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.card_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        // Final copies let the click listeners capture this row's position and card as they were
        // at bind time.
        final int cardPosition = position;
        final SavedCreditCardResponsePaymentMethod card = savedCards.get(position);
        // Only the last four digits appear, for example "**** 1234".
        holder.numberView.setText("**** " + card.getLastFour());
        // Two spaces separate the holder name from month/year, and the values appear exactly as
        // the getters return them, with no padding.
        holder.detailsView.setText(card.getCardHolderName() + "  " + card.getExpirationMonth() + "/" + card.getExpirationYear());
        holder.numberView.setTypeface(primaryTypeface);
        holder.detailsView.setTypeface(secondaryTypeface);
        holder.cardImage.setBackgroundResource(cardImage(card.getCardType()));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editListener.afterEditCall(cardPosition, card);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialogModal.newInstance(activity, "", activity.getString(R.string.delete_card_txt), "YES", "NO",
                        CustomDialogModal.DialogType.ALERTDELETE, new DialogClickListner() {
                            @Override
                            public void onClick(int buttonId, Dialog dialog, String text) {
                                // Both buttons close the dialog, and only confirm_yes_btn goes on
                                // to delete.
                                dialog.dismiss();
                                if (buttonId == R.id.confirm_yes_btn) {
                                    // A new task is made for each confirmation, because an
                                    // AsyncTask instance can run only once.
                                    new DeleteSavedCardTask(card).execute();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        return savedCards.size();
    }

    /**
     * Matches the type text exactly against five brands; any other value, including null or
     * "VISA", falls back to the Visa image.
     */
    private static int cardImage(String cardType) {
        if ("MASTERCARD".equals(cardType)) {
            return R.drawable.mastercard;
        } else if ("AMEX".equals(cardType)) {
            return R.drawable.americanexpress;
        } else if ("DISCOVER".equals(cardType)) {
            return R.drawable.discover;
        } else if ("DINERS_CLUB".equals(cardType)) {
            return R.drawable.dinersclub;
        } else if ("JCB".equals(cardType)) {
            return R.drawable.jcb;
        }
        return R.drawable.visa;
    }

    /** Deletes one saved card on the server, then has the screen reload its list. */
    private final class DeleteSavedCardTask extends AsyncTask<Void, Void, Object> {
        private final SavedCreditCardResponsePaymentMethod card;

        DeleteSavedCardTask(SavedCreditCardResponsePaymentMethod card) {
            this.card = card;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Runs on a background thread, and the API result is passed on unchanged; only its
                // type is checked afterwards.
                return AppUtil.sPxAPI.deleteSavedCreditCard(activity, card.getLastFour(), card.getSavedCardCode());
            } catch (PxException e) {
                // Returns the exception instead of throwing it, so onPostExecute, on the main
                // thread, can show its message.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // On failure, shows a toast and leaves the list as it was; any other result, null
            // included, counts as success and triggers the listener's reload.
            if (result instanceof PxException) {
                AppUtil.showToast(activity, ((PxException) result).getMessage(), true);
            } else {
                deleteListener.deleteCall();
            }
        }
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the view tree
     * again.
     */
    static final class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView cardImage;
        final TextView numberView;
        final TextView detailsView;
        final Button editButton;
        final Button deleteButton;

        CardViewHolder(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.saved_card_image);
            numberView = itemView.findViewById(R.id.saved_card_number);
            detailsView = itemView.findViewById(R.id.saved_card_details);
            editButton = itemView.findViewById(R.id.saved_card_edit);
            deleteButton = itemView.findViewById(R.id.saved_card_delete);
        }
    }
}
