/*
 * Builds a RewardItemConfig from a reward item JSON object, copying its text fields, price data,
 * styles and on-card reward settings. Image paths are joined to the fullUrl prefix and their
 * bitmaps are fetched through RestClient during parsing, so the call returns only after those
 * fetches.
 */
package com.jalvivio.client.android.json;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvivio.client.android.api.RewardItemConfig;
import com.jalvivio.client.android.api.Style;
import com.jalvivio.client.android.rest.RestClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardItemConfigJSON {
	
	/**
	 * Returns null without fetching when the key is null; otherwise returns the result of
	 * RestClient.fetchBitMapImage, whose exceptions pass to the caller.
	 */
	private static Bitmap loadImageBitmap(Context context, String imageUrlKey)
			throws MalformedURLException, IOException {
		Bitmap imageBitmap = null;
		if (imageUrlKey != null) {
			imageBitmap = RestClient.fetchBitMapImage(context, imageUrlKey);
		}
		return imageBitmap;
	}

	public static RewardItemConfig fromJSON(JSONObject json, Context context,String fullUrl) {
		RewardItemConfig config = new RewardItemConfig();
		config.setItemType(JSONUtil.optString(json, "itemType"));
		config.setCode(JSONUtil.optString(json, "code"));
		config.setExpirationDays(JSONUtil.optString(json, "expirationDays"));
		config.setLabel(JSONUtil.optString(json, "label"));
		config.setDescription(JSONUtil.optString(json, "description"));

		// A failed thumbnail load is printed and leaves the thumbnail unset, and parsing carries
		// on.
		if (JSONUtil.optString(json, "thumbnailImageUrl") != null) {
			try {
				config.setImgThumbnailBitMap(loadImageBitmap(context, fullUrl + JSONUtil.optString(json,"thumbnailImageUrl")));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (JSONUtil.optString(json, "imageUrl") != null) {
			try {
				// The full image URL is stored before the fetch, so it is kept even when loading
				// the bitmap fails; for fullUrl "base/" and imageUrl "a.png" both use
				// "base/a.png".
				config.setImageUrl(fullUrl + JSONUtil.optString(json, "imageUrl"));
				config.setImgImage(loadImageBitmap(context, fullUrl + JSONUtil.optString(json, "imageUrl")));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	config.setPrice(JSONUtil.optString(json, "price"));
		// Booleans are set only when the key is present, so an absent flag leaves the config's own
		// default instead of false.
		if(JSONUtil.optBoolean(json, "customerPriceEnabled") !=null){
			config.setCustomerPriceEnabled(JSONUtil.optBoolean(json, "customerPriceEnabled"));
		}
		config.setPriceRangeLow(JSONUtil.optString(json, "priceRangeLow"));
		config.setPriceRangeHigh(JSONUtil
				.optString(json, "priceRangeHigh"));
		config.setInitialPrice(JSONUtil.optString(json, "initialPrice"));
		JSONArray priceList = json.optJSONArray("priceList");
		List<String> priceArrayList = new ArrayList<String>();
		// Each price is stored as text in array order, and a missing priceList still sets an empty
		// list rather than null.
		if (priceList != null && priceList.length() > 0) {
			for (int i = 0; i < priceList.length(); i++) {
				String price = priceList.optString(i);
				priceArrayList.add(price);
			}
		}

		config.setPriceList(priceArrayList);
		JSONArray styleList = json.optJSONArray("styles");
		List<Style> styles = new ArrayList<Style>();
		if (styleList != null && styleList.length() > 0) {
			for (int i = 0; i < styleList.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed on to StylesJSON as it is.
				JSONObject styleJSON = styleList.optJSONObject(i);
				Style style = StylesJSON.fromJSON(styleJSON);
				styles.add(style);
			}
		}
		config.setStyles(styles);
		config.setOnCardRewardWalletCode(JSONUtil.optString(json,
				"onCardRewardWalletCode"));
		config.setOnCardRewardAmount(JSONUtil.optString(json,
				"onCardRewardAmount"));
		if(JSONUtil.optBoolean(json, "onCardRewardGiftable") !=null){
			config.setOnCardRewardGiftable(JSONUtil.optBoolean(json,
					"onCardRewardGiftable"));
		}
		
		return config;
	}
}
