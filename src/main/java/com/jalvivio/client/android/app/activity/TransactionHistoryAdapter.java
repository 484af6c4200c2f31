/*
 * Binds transaction history rows for a RecyclerView, one row per Transactions entry. Each row
 * shows the transaction type, a date rebuilt as MM/dd/yyyy, and one line per detail with a wallet
 * name and its point amounts. Wallet codes are turned into names through the map given to the
 * constructor. Fonts are loaded from assets again on every bind.
 */
package com.jalvivio.client.android.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.TransactionHistoryDetail;
import com.jalvivio.client.android.api.Transactions;
import com.jalvivio.client.android.app.R;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TransactionHistoryAdapter extends
        RecyclerView.Adapter<TransactionHistoryAdapter.MyViewHolder> {

    TransactionHistory history;
    Context context;
    /**
     * Maps wallet code to display name. A code with no entry appends the text null to the wallets
     * column.
     */
    private Map<Long, String> walletNames;

    TransactionHistoryAdapter(Context context, TransactionHistory history,
                              Map<Long, String> walletNames) {
        this.context = context;
        this.history = history;
        this.walletNames = walletNames;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView transactionTypeView;
        TextView dateView;
        TextView walletsView;
        TextView pointsView;

        public MyViewHolder(View itemView) {
            super(itemView);

            transactionTypeView = itemView.findViewById(R.id.tvTransactionType);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            walletsView = itemView.findViewById(R.id.tvTransactionWallets);
            pointsView = itemView.findViewById(R.id.tvTransactionPoints);
        }

    }

    @Override
    public int getItemCount() {
        return history.getTransactions().size();
    }

    /**
     * The id and the view type both equal the position. Each position therefore has its own view
     * type, and a recycled holder returns only to that same position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_history_item, parent, false);

        return new MyViewHolder(view);
    }

    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Clears the texts first so a reused holder shows nothing stale when fields are not set
        // below.
        holder.transactionTypeView.setText("");
        holder.dateView.setText("");
        holder.walletsView.setText("");
        holder.pointsView.setText("");
        // The primary_font string styles the type column, and the secondary_font string styles the
        // date, wallets and points columns.
        String fontName = context.getResources().getString(R.string.primary_font);
        String fontPath = context.getResources().getString(R.string.secondary_font);
        AssetManager assetManager = context.getResources().getAssets();

        if (!TextUtils.isEmpty(fontName)) {
            try {
                InputStream secondaryFontStream = assetManager.open(fontName);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                    holder.transactionTypeView.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(fontPath)) {
            try {
                InputStream secondaryFontStream = assetManager.open(fontPath);
                if (secondaryFontStream != null) {
                    secondaryFontStream.close();
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    holder.dateView.setTypeface(typeface);
                    holder.pointsView.setTypeface(typeface);
                    holder.walletsView.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rows with an empty detail list hide the wallets and points columns. INVISIBLE keeps
        // their space in the layout.
        if (((Transactions) history.getTransactions().get(position)).getTransactionsList().size() > 0) {

            if (!((Transactions) history.getTransactions().get(position)).getTransactionsList().isEmpty() && ((Transactions) history.getTransactions().get(position)).getTransactionsList() != null) {
                String temp = String.valueOf(((Transactions) history.getTransactions().get(position)).getTransactionsList());
            }

            holder.transactionTypeView.setText(
                    ((Transactions) history.getTransactions().get(position)).getTransactionType());

            // Splits at spaces and keeps the date part before the first one. The dash-separated
            // fields are reordered from [0]-[1]-[2] to [1]/[2]/[0] and then parsed and reformatted
            // with MM/dd/yyyy, so a single-digit month or day gains a leading zero.
            String[] split = ((Transactions) history.getTransactions().get(position)).getDatetime().split(" ");
            String datetoBeChanged = split[0];
            String[] splitdate = datetoBeChanged.split("-");
            String dateToDisplay = splitdate[1] + "/" + splitdate[2] + "/" + splitdate[0];
            Date date = null;
            try {
                date = new SimpleDateFormat("MM/dd/yyyy").parse(dateToDisplay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat Date = new SimpleDateFormat("MM/dd/yyyy");
            String date_display = Date.format(date);

            holder.dateView.setText(date_display);
            StringBuilder builder = new StringBuilder();
            StringBuilder builder_point = new StringBuilder();
            // Each detail adds one wallet line and one points line, both newline-separated, so the
            // two columns stay aligned line for line.
            for (int i = 0; i < ((Transactions) history.getTransactions().get(position)).getTransactionsList().size(); i++) {
                holder.pointsView.setVisibility(View.VISIBLE);
                holder.pointsView.setText("");
                if (builder.length() != 0) {
                    builder.append("\n");
                }
                builder.append(walletNames.get(((TransactionHistoryDetail) ((Transactions) history.getTransactions().get(position)).
                        getTransactionsList().get(i)).getWalletCode()));

                // Both amounts are parsed with Double.valueOf and printed with two decimals in the
                // default locale. For example, accrued 5 with redeemed -2 gives "+5.00 , -2.00",
                // accrued 5 with redeemed 0 gives "+5.00", and accrued 0 with redeemed -3 gives
                // "-3.00".
                double accured = Double.valueOf(((TransactionHistoryDetail) ((Transactions) history.getTransactions().get(position)).
                        getTransactionsList().get(i)).getAccrued());
                double redeemed = Double.valueOf(((TransactionHistoryDetail) ((Transactions) history.getTransactions().get(position)).
                        getTransactionsList().get(i)).getRedeemed());


                if (accured > 0 && redeemed < 0) {
                    if (builder_point.length() != 0) {
                        builder_point.append("\n");
                        builder_point.append("+" + String.valueOf(String.format("%.2f", accured)));
                        builder_point.append(" , ");
                        builder_point.append(String.format("%.2f", redeemed));
                    } else {
                        builder_point.append("+" + String.valueOf(String.format("%.2f", accured)));
                        builder_point.append(" , ");
                        builder_point.append(String.format("%.2f", redeemed));
                    }
                } else if (accured > 0) {
                    if (builder_point.length() != 0) {
                        builder_point.append("\n");
                        builder_point.append("+" + String.format("%.2f", accured));
                    } else {
                        builder_point.append("+" + String.format("%.2f", accured));
                    }
                } else {
                    if (builder_point.length() != 0) {
                        builder_point.append("\n");
                        builder_point.append(String.format("%.2f", redeemed));
                    } else {
                        builder_point.append(String.format("%.2f", redeemed));
                    }
                }
            }

            holder.walletsView.setText(builder.toString());
            holder.pointsView.setText(builder_point.toString());
        }
        else {
            // Only the points column is made visible again during binding, so a holder reused here
            // keeps its wallets column hidden.
            holder.walletsView.setVisibility(View.INVISIBLE);

            holder.pointsView.setVisibility(View.INVISIBLE);
        }
    }


}
