/*
 * Builds a Menu from a menu JSON object, with the current API provider choosing the layout. MM
 * sends a menus array whose entries each carry categories. OPENDINING sends a flat menu array of
 * categories, and any other provider sends categories plus an image path at the top level. Each
 * category object is handed to CategoryJSON together with the store id.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.Menu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuJSON {
    /**
     * storeid is not read here; it is only passed through to CategoryJSON for each category.
     */
    public static Menu fromJSON(JSONObject object, String storeid) {
        final Menu menu = new Menu();
        if (ApiProvider.getInstance().isMMProvider()) {
            JSONArray arr = object.optJSONArray("menus");

            if (arr != null && arr.length() > 0) {
                // Every entry writes into the same Menu, so the id, name and active flag of the
                // last entry are the ones kept; the categories of all entries are gathered.
                List<Category> listObjects = new ArrayList<Category>();
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject itemObj = arr.getJSONObject(i);
                        menu.setIsActive(JSONUtil.optBoolean(itemObj, "isActive"));
                        // JSONUtil.optInt parses the string form, so 12 and "12" both give 12,
                        // while a missing or non-numeric id gives 0.
                        menu.setId(JSONUtil.optInt(itemObj, "id"));
                        menu.setName(JSONUtil.optString(itemObj, "name"));
                         menu.setImagePath(ApiBase.MM_IMAGE_PATH);

                        JSONArray arrayList = itemObj.optJSONArray("categories");
                        if(arrayList != null) {
                            for (int j = 0; j < arrayList.length(); j++) {
                                final JSONObject it = arrayList.optJSONObject(j);
                                // Only categories whose availableOnline is true are kept; a
                                // missing flag reads as false, so such categories are dropped.
                                if (it.optBoolean("availableOnline")) {
                                    listObjects.add(CategoryJSON.fromJSON(arrayList.optJSONObject(j),storeid));
                                }
                            }
                        }
                        menu.setCategories(listObjects);

                    } catch (JSONException e) {
                        // getJSONObject throws when an entry is not a JSON object; that entry is
                        // skipped and the loop goes on with the next one.
                        e.printStackTrace();
                    }
                }
            }
        }else if (ApiProvider.getInstance().isOpenDiningProvider()){
            JSONArray arr = object.optJSONArray("menu");
            List<Category> listObjects = new ArrayList<Category>();
            if(arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    listObjects.add(CategoryJSON.fromJSON(arr.optJSONObject(i),storeid));
                }
            }

            menu.setCategories(listObjects);
            return menu;
        }else{
            // JSONUtil.optString stores null, not an empty string, when imagepath is missing or
            // blank.
            menu.setImagePath(JSONUtil.optString(object, "imagepath"));
            JSONArray arrayList = object.optJSONArray("categories");
            List<Category> listObjects = new ArrayList<Category>();
            if(arrayList != null) {
                for (int j = 0; j < arrayList.length(); j++) {
                    listObjects.add(CategoryJSON.fromJSON(arrayList.optJSONObject(j),storeid));
                }
            }

            menu.setCategories(listObjects);

            return menu;
        }
        // Reached only by the MM branch; when menus is missing or empty the menu comes back with
        // no field set by this method.
        return menu;
    }

}
