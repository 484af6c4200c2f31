package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Tax;

import org.json.JSONObject;

/**
 * One tax line: OlO {label, tax}; Open Dining active_taxes {id, tax_id, name, rate, amount, type}.
 */
public class TaxJSON {

    public static Tax fromJSON(JSONObject json) {
        Tax tax = new Tax();
        tax.setLabel(json.optString("label"));
        tax.setTax(json.optString("tax"));
        tax.setId(json.optString("id"));
        tax.setTaxId(json.optString("tax_id"));
        tax.setName(json.optString("name"));
        tax.setRate(json.optString("rate"));
        tax.setAmount(json.optString("amount"));
        tax.setOrderType(json.optString("type"));
        return tax;
    }
}
