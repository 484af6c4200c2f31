/*
 * Converts a user's profile fields to and from JSON. toJSON writes every set field, and putOpt
 * leaves out each key whose value is null. The two dates are written as day-only text by format.
 * fromJSON reads the fields back, but the key sets differ. Only toJSON writes password and
 * passwordHintAnswer, and only fromJSON reads emailVerified.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.UserFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFieldsJSON {

    /**
     * Day-only pattern used by format: a date of 5 March 1990 is written as "1990-03-05", with no
     * time part.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * A null UserFields gives null, not an empty object.
     */
    public static JSONObject toJSON(UserFields fields) throws JSONException {
        if (fields == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.putOpt("username", fields.getUsername());
        // The password and the hint answer are sent here but never read back by fromJSON.
        json.putOpt("password", fields.getPassword());
        json.putOpt("email", fields.getEmail());
        json.putOpt("firstName", fields.getFirstName());
        json.putOpt("lastName", fields.getLastName());
        json.putOpt("phone", fields.getPhone());
        json.putOpt("mobilePhone", fields.getMobilePhone());
        json.putOpt("fax", fields.getFax());
        json.putOpt("address1", fields.getAddress1());
        json.putOpt("address2", fields.getAddress2());
        json.putOpt("city", fields.getCity());
        json.putOpt("stateProvince", fields.getStateProvince());
        json.putOpt("postalCode", fields.getPostalCode());
        json.putOpt("country", fields.getCountry());
        json.putOpt("companyName", fields.getCompanyName());
        json.putOpt("salutation", fields.getSalutation());
        // format gives null for a missing date, so putOpt leaves the key out.
        json.putOpt("dateOfBirth", format(fields.getDateOfBirth()));
        json.putOpt("anniversaryDate", format(fields.getAnniversaryDate()));
        json.putOpt("optIn", fields.getOptIn());
        json.putOpt("passwordHintQuestion", fields.getPasswordHintQuestion());
        json.putOpt("passwordHintAnswer", fields.getPasswordHintAnswer());
        json.putOpt("custom1", fields.getCustom1());
        json.putOpt("custom2", fields.getCustom2());
        json.putOpt("custom3", fields.getCustom3());
        json.putOpt("custom4", fields.getCustom4());
        json.putOpt("custom5", fields.getCustom5());
        json.putOpt("custom6", fields.getCustom6());
        return json;
    }

    /**
     * Builds UserFields from JSON. A null object gives null.
     */
    public static UserFields fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        UserFields fields = new UserFields();
        fields.setUsername(JSONUtil.optString(json, "username"));
        fields.setEmail(JSONUtil.optString(json, "email"));
        // emailVerified is only read. toJSON never writes it back.
        fields.setEmailVerified(JSONUtil.optBoolean(json, "emailVerified"));
        fields.setFirstName(JSONUtil.optString(json, "firstName"));
        fields.setLastName(JSONUtil.optString(json, "lastName"));
        fields.setPhone(JSONUtil.optString(json, "phone"));
        fields.setMobilePhone(JSONUtil.optString(json, "mobilePhone"));
        fields.setFax(JSONUtil.optString(json, "fax"));
        fields.setAddress1(JSONUtil.optString(json, "address1"));
        fields.setAddress2(JSONUtil.optString(json, "address2"));
        fields.setCity(JSONUtil.optString(json, "city"));
        fields.setStateProvince(JSONUtil.optString(json, "stateProvince"));
        fields.setPostalCode(JSONUtil.optString(json, "postalCode"));
        fields.setCountry(JSONUtil.optString(json, "country"));
        fields.setCompanyName(JSONUtil.optString(json, "companyName"));
        fields.setSalutation(JSONUtil.optString(json, "salutation"));
        // Both dates are read through JSONUtil.optDate, not parsed here with DATE_FORMAT.
        fields.setDateOfBirth(JSONUtil.optDate(json, "dateOfBirth"));
        fields.setAnniversaryDate(JSONUtil.optDate(json, "anniversaryDate"));
        fields.setOptIn(JSONUtil.optBoolean(json, "optIn"));
        // Only the hint question is read back. password and passwordHintAnswer are never set from
        // JSON.
        fields.setPasswordHintQuestion(JSONUtil.optString(json, "passwordHintQuestion"));
        fields.setCustom1(JSONUtil.optString(json, "custom1"));
        fields.setCustom2(JSONUtil.optString(json, "custom2"));
        fields.setCustom3(JSONUtil.optString(json, "custom3"));
        fields.setCustom4(JSONUtil.optString(json, "custom4"));
        fields.setCustom5(JSONUtil.optString(json, "custom5"));
        fields.setCustom6(JSONUtil.optString(json, "custom6"));
        return fields;
    }

    /**
     * Formats a date as text with DATE_FORMAT, or gives null for null.
     */
    private static String format(Date date) {
        // A new SimpleDateFormat for each call means no instance is shared, since the class is not
        // thread-safe. Locale.US keeps the digits ASCII. The default time zone decides the day.
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }
}
