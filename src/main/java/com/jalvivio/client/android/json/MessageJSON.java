package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJSON {

    /**
     * Reads one entry of a myMessages reply; "date" is "yyyy-MM-dd HH:mm:ss Z". A plain message's
     * contextType stays "" (not null): the inbox compares it and opens links only when empty.
     */
    public static Message fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Message message = new Message();
        message.setCode(json.optLong("code"));
        message.setMessage(JSONUtil.optString(json, "message"));
        message.setContextType(json.optString("contextType").trim());
        message.setContextCode(JSONUtil.optString(json, "contextCode"));
        message.setPullImageLink(JSONUtil.optString(json, "pullImageLink"));
        String date = JSONUtil.optString(json, "date");
        if (date != null) {
            try {
                message.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(date));
            } catch (ParseException e) {
                message.setDate(null);
            }
        }
        return message;
    }
}
