/*
 * Builds a TransactionHistory from two independent arrays. Each entry of "transactions" goes
 * through TransactionsJSON.fromJSON, and each entry of "walletInfo" goes through
 * WalletInfoJSON.fromJSON, both in array order. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.TransactionHistory;
import com.jalvivio.client.android.api.Transactions;
import com.jalvivio.client.android.api.WalletInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryJSON {

    public static TransactionHistory fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TransactionHistory result = new TransactionHistory();
        JSONArray transactions = json.optJSONArray("transactions");
        // A missing "transactions" array skips its setter without stopping the "walletInfo" read
        // below.
        if (transactions != null) {
            List<Transactions> list = new ArrayList<Transactions>();
            for (int i = 0; i < transactions.length(); i++) {
                list.add(TransactionsJSON.fromJSON(transactions.getJSONObject(i)));
            }
            result.setTransactions(list);
        }
        JSONArray wallets = json.optJSONArray("walletInfo");
        // Wallet entries are read separately from the transactions; nothing here links a detail's
        // wallet code to a wallet.
        if (wallets != null) {
            List<WalletInfo> list = new ArrayList<WalletInfo>();
            for (int i = 0; i < wallets.length(); i++) {
                list.add(WalletInfoJSON.fromJSON(wallets.getJSONObject(i)));
            }
            result.setWalletInfo(list);
        }
        return result;
    }
}
