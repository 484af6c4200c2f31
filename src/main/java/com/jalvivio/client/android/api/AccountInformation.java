/*
 * Gathers one account's cards, balances, tier, card template, registration flag and login names
 * into a mutable, serializable bean. It nests other beans: CardInformation for cards, Balance for
 * each kind of balance and AccountFields for profile extras. Nothing is computed or checked here,
 * so every getter returns exactly what was last set, or the Java default when nothing was.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class AccountInformation implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances written with Java serialization readable after
     * recompiling; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8469211385147811239L;

    /**
     * Holds cards beyond the one kept in primaryCard, so the full card set is primaryCard plus
     * this list; the list is stored and returned by reference.
     */
    private List<CardInformation> additionalCards;
    /**
     * A Long, so it stays null when no template was given, unlike the primitive registered flag;
     * cardTemplateLabel is set on its own and nothing ties the two together.
     */
    private Long cardTemplateCode;
    private String cardTemplateLabel;
    private Balance chargeBalance;
    private AccountFields fields;
    /**
     * Point and reward balances are separate lists of the same Balance type, while charge and
     * stored value balances are single Balance objects.
     */
    private List<Balance> pointBalances;
    private CardInformation primaryCard;
    private List<Balance> rewardBalances;
    /**
     * A primitive, so an account whose flag was never set reads false rather than null.
     */
    private boolean registered;
    private Balance storedValueBalance;
    /**
     * tierCode and tierLabel are independent setters; setting one leaves the other as it was.
     */
    private Long tierCode;
    private String tierLabel;
    private String username;
    private String usernameGuestPBM;

    public List<CardInformation> getAdditionalCards() {
        return this.additionalCards;
    }

    public Long getCardTemplateCode() {
        return this.cardTemplateCode;
    }

    public String getCardTemplateLabel() {
        return this.cardTemplateLabel;
    }

    public Balance getChargeBalance() {
        return this.chargeBalance;
    }

    public AccountFields getFields() {
        return this.fields;
    }

    public List<Balance> getPointBalances() {
        return this.pointBalances;
    }

    public CardInformation getPrimaryCard() {
        return this.primaryCard;
    }

    public List<Balance> getRewardBalances() {
        return this.rewardBalances;
    }

    public Balance getStoredValueBalance() {
        return this.storedValueBalance;
    }

    public Long getTierCode() {
        return this.tierCode;
    }

    public String getTierLabel() {
        return this.tierLabel;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUsernameGuestPBM() {
        return this.usernameGuestPBM;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void setAdditionalCards(List<CardInformation> additionalCards) {
        this.additionalCards = additionalCards;
    }

    public void setCardTemplateCode(Long cardTemplateCode) {
        this.cardTemplateCode = cardTemplateCode;
    }

    public void setCardTemplateLabel(String cardTemplateLabel) {
        this.cardTemplateLabel = cardTemplateLabel;
    }

    public void setChargeBalance(Balance chargeBalance) {
        this.chargeBalance = chargeBalance;
    }

    public void setFields(AccountFields fields) {
        this.fields = fields;
    }

    public void setPointBalances(List<Balance> pointBalances) {
        this.pointBalances = pointBalances;
    }

    public void setPrimaryCard(CardInformation primaryCard) {
        this.primaryCard = primaryCard;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setRewardBalances(List<Balance> rewardBalances) {
        this.rewardBalances = rewardBalances;
    }

    public void setStoredValueBalance(Balance storedValueBalance) {
        this.storedValueBalance = storedValueBalance;
    }

    public void setTierCode(Long tierCode) {
        this.tierCode = tierCode;
    }

    public void setTierLabel(String tierLabel) {
        this.tierLabel = tierLabel;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsernameGuestPBM(String usernameGuestPBM) {
        this.usernameGuestPBM = usernameGuestPBM;
    }

}
