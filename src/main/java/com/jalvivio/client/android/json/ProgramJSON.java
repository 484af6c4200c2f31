/*
 * Builds a Program whose only content is its list of reward items. Each entry of the "itemConfig"
 * array is converted by RewardItemConfigJSON.fromJSON, in array order, and is given the same
 * context and image base URL. A null object gives null.
 */
package com.jalvivio.client.android.json;

import android.content.Context;

import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.RewardItemConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramJSON {

    /**
     * Reads the reward items of a sale program; their images are fetched from imageBaseUrl.
     */
    public static Program fromJSON(JSONObject json, Context context, String imageBaseUrl) throws JSONException {
        if (json == null) {
            return null;
        }
        Program program = new Program();
        List<RewardItemConfig> items = new ArrayList<RewardItemConfig>();
        JSONArray array = json.optJSONArray("itemConfig");
        // When "itemConfig" is absent or is not an array, the loop runs zero times and the program
        // still gets an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws JSONException if an entry is not an object, and that ends the
            // whole read.
            items.add(RewardItemConfigJSON.fromJSON(array.getJSONObject(i), context, imageBaseUrl));
        }
        program.setItemConfig(items);
        return program;
    }
}
