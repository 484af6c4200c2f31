/*
 * Turns one menu entry into a Product, with the keys chosen by the current provider. Name and
 * description are read the same way for all providers, and the rest splits into three branches.
 * The isMMProvider() branch builds a tree of GroupItems, each with SelectionGroups parsed by
 * SelectionGroupJSON and with nested variant items parsed recursively. The isOpenDiningProvider()
 * branch keeps a string id and plain image strings. Every other provider gets numeric ids,
 * calories, quantity and hour limits, and one image picked by service type.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import android.text.TextUtils;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.GroupItems;
import com.jalvivio.client.android.app.orderahead.api.model.Image;
import com.jalvivio.client.android.app.orderahead.api.model.Product;
import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One product of a menu category. Monkey Media sends groups {id, name, description, sequence,
 * image, items:[...]}; Open Dining menu items {id, name, description, price, images:[url]}; OlO
 * products {id, chainproductid, name, description, cost, basecalories, maxcalories,
 * imagefilename, minimumquantity, maximumquantity, images:[{groupname, filename}]}, where the
 * image of the group named serviceType is taken, else the last one.
 */
public class ProductJSON {

    public static Product fromJSON(JSONObject json, String serviceType) {
        Product product = new Product();
        product.setName(json.optString("name"));
        product.setDescription(json.optString("description"));
        // This branch sets no cost on the product; the prices are kept on each GroupItems as a
        // minimum and a maximum.
        if (ApiProvider.isMMProvider()) {
            product.setId(json.optLong("id"));
            product.setSequence(json.optInt("sequence"));
            product.setAlias(json.optString("alias"));
            product.setAbbreviation(json.optString("abbreviation"));
            product.setActive(json.optBoolean("isActive"));
            product.setImageFileName(json.optString("image"));
            List<GroupItems> itemList = new ArrayList<>();
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                itemList.add(groupItemFromJSON(items.optJSONObject(i)));
            }
            product.setItemList(itemList);
        } else if (ApiProvider.isOpenDiningProvider()) {
            // This provider's id goes to odId as text, not to the numeric id.
            product.setOdId(json.optString("id"));
            product.setCost(json.optDouble("price", 0));
            List<String> images = new ArrayList<>();
            JSONArray array = json.optJSONArray("images");
            // Here "images" is an array of plain strings, copied in order.
            for (int i = 0; array != null && i < array.length(); i++) {
                images.add(array.optString(i));
            }
            product.setImages(images);
        } else {
            product.setId(json.optLong("id"));
            product.setChainProductId(json.optLong("chainproductid"));
            product.setCost(json.optDouble("cost", 0));
            product.setBaseCalories(json.optString("basecalories"));
            product.setMaxCalories(json.optString("maxcalories"));
            product.setCaloriesSeparator(json.optString("caloriesseparator"));
            product.setDisplayId(json.optString("displayid"));
            product.setImageFileName(json.optString("imagefilename"));
            product.setMinimumQuantity(json.optLong("minimumquantity"));
            product.setMaximumQuantity(json.optLong("maximumquantity"));
            product.setStartHour(json.optLong("starthour"));
            product.setEndHour(json.optLong("endhour"));
            List<Image> imageList = new ArrayList<>();
            JSONArray array = json.optJSONArray("images");
            // Picks one image: the first whose group name matches serviceType, ignoring case, or
            // else the last in the array. With groups [mobile, Takeout, desktop] and serviceType
            // "takeout", the second is taken. With serviceType empty or null nothing matches, and
            // the third is kept.
            if (array != null && array.length() > 0) {
                // The last element is parsed first as the fallback, so it is parsed a second time
                // when the loop reaches it.
                Image chosen = ImageJSON.fromJSON(array.optJSONObject(array.length() - 1));
                for (int i = 0; i < array.length(); i++) {
                    Image image = ImageJSON.fromJSON(array.optJSONObject(i));
                    if (!TextUtils.isEmpty(serviceType) && serviceType.equalsIgnoreCase(image.getGroupName())) {
                        chosen = image;
                        break;
                    }
                }
                imageList.add(chosen);
                // imageList holds at most one entry, and its file name also becomes the URL
                // suffix. A missing or empty images array leaves the list empty and the suffix
                // unset.
                product.setImageUrlSuffix(chosen.getFileName());
            }
            product.setImageList(imageList);
        }
        return product;
    }

    /**
     * Reads one item: prices default to 0 when absent, and the method calls itself for each entry
     * of "items", so variants can nest to any depth.
     */
    private static GroupItems groupItemFromJSON(JSONObject json) {
        GroupItems item = new GroupItems();
        item.setId(json.optString("id"));
        item.setName(json.optString("name"));
        item.setDescription(json.optString("description"));
        item.setFrontEndDescription(json.optString("frontEndDescription"));
        item.setImage(json.optString("image"));
        item.setSequence(json.optInt("sequence"));
        item.setMinimumPrice(json.optDouble("minimumPrice", 0));
        item.setMaximumPrice(json.optDouble("maximumPrice", 0));
        item.setCalorieDefault(json.optString("calorieDefault"));
        item.setAvailableOnline(json.optBoolean("availableOnline"));
        item.setTaxable(json.optBoolean("taxable"));
        List<SelectionGroup> selectionGroups = new ArrayList<>();
        JSONArray array = json.optJSONArray("selectionGroups");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each selection group, with its sub-items, is handed to SelectionGroupJSON.
            selectionGroups.add(SelectionGroupJSON.fromJSON(array.optJSONObject(i)));
        }
        item.setSelectionGroups(selectionGroups);
        // A catering item's variants ("items") are items of the same shape.
        List<GroupItems> variants = new ArrayList<>();
        array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            variants.add(groupItemFromJSON(array.optJSONObject(i)));
        }
        item.setItems(variants);
        return item;
    }
}
