/*
 * Serializable per-wallet line of a transaction: the wallet code plus the amounts accrued and
 * redeemed, both kept as strings.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class TransactionHistoryDetail implements Serializable {

    private static final long serialVersionUID = 2872580509283638971L;

    /**
     * Boxed Long, so a line with no wallet code reads back null rather than 0.
     */
    private Long walletCode;
    private String accrued;
    private String redeemed;

    public Long getWalletCode() {
        return walletCode;
    }

    public void setWalletCode(Long walletCode) {
        this.walletCode = walletCode;
    }

    public String getAccrued() {
        return accrued;
    }

    public void setAccrued(String accrued) {
        this.accrued = accrued;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }
}
