/*
 * Builds a Category and its products from one JSON object, using a layout chosen by the current
 * API provider. MM nests products under "groups", and OpenDining treats the object itself as a
 * single product. Any other provider lists products under "products" and also picks one image URL.
 * Each product is built by ProductJSON with the service type passed through, and the default
 * branch also uses that service type to select the image.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import android.text.TextUtils;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Category;
import com.jalvivio.client.android.app.orderahead.api.model.Image;
import com.jalvivio.client.android.app.orderahead.api.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryJSON {
    public static Category fromJSON(JSONObject json, String serviceType) {

        Category category = new Category();

        ApiProvider.getInstance();
        if (ApiProvider.isMMProvider()) {

            // MM categories carry a numeric id and an image URL as a plain string. A missing
            // groups array leaves an empty product list.
            category.setId(json.optLong("id"));
            category.setName(json.optString("name"));
            category.setAbbreviation(json.optString("abbreviation"));
            category.setActive(json.optBoolean("isActive"));
            category.setAvailableOnline(json.optBoolean("availableOnline"));
            category.setAlias(json.optString("alias"));
            category.setSequence(json.optInt("sequence"));
            category.setImageUrl(json.optString("image"));

            JSONArray mGroups = json.optJSONArray("groups");

            List<Product> mProducts = new ArrayList<>();
            if (mGroups != null) {
                for (int i = 0; i < mGroups.length(); i++) {
                    Product product = ProductJSON.fromJSON(mGroups.optJSONObject(i), serviceType);
                    mProducts.add(product);
                }
            }
            category.setProducts(mProducts);

        } else {
            ApiProvider.getInstance();
            if (ApiProvider.isOpenDiningProvider()) {

                // OpenDining ids are kept as strings in odId, and the name comes from "category".
                // The same object is then parsed again as the category's only product.
                category.setOdId(json.optString("id"));
                category.setName(json.optString("category"));
                category.setDescription(json.optString("description"));
                List<Product> mProducts = new ArrayList<>();
                mProducts.add(ProductJSON.fromJSON(json, serviceType));
                category.setProducts(mProducts);

            } else {

                category.setId(json.optLong("id"));
                category.setName(json.optString("name"));
                category.setDescription(json.optString("description"));

                JSONArray mPArr = json.optJSONArray("products");
                JSONArray mImages = json.optJSONArray("images");

                List<Image> mImagesList = new ArrayList<>();
                // imageUrl stays empty when there is no images array. Img holds the match from the
                // loop below and is separate from the loop's own img.
                String imageUrl = "";
                Image Img = null;
                if (mImages != null) {
                    // prefer the image of the requested service type, else fall back to the last one
                    for (int i = 0; i < mImages.length(); i++) {
                        Image img = ImageJSON.fromJSON(mImages.optJSONObject(i));
                        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(img.getGroupName()) && img.getGroupName().equalsIgnoreCase(serviceType)) {
                            Img = img;
                            break;
                        }
                    }
                    // Example: images grouped "pickup" then "delivery". A serviceType of
                    // "Delivery" matches the second image, ignoring case. A serviceType of
                    // "catering", or an empty one, matches neither, so the last image, "delivery",
                    // is used. The list only ever holds this one image, so get(0) below reads it.
                    mImagesList.add((Img != null) ? Img : ImageJSON.fromJSON(mImages.optJSONObject(mImages.length() - 1)));

                    imageUrl = mImagesList.get(0).getFileName();
                }
                category.setImageUrl(imageUrl);
                List<Product> mProducts = new ArrayList<>();
                if (mPArr != null) {
                    for (int i = 0; i < mPArr.length(); i++) {
                        mProducts.add(ProductJSON.fromJSON(mPArr.optJSONObject(i), serviceType));
                    }
                }
                category.setProducts(mProducts);
            }
        }

        return category;
    }
}
