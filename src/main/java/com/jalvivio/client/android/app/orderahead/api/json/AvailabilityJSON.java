/*
 * Builds an Availability from one JSON object, reading startdate, now, description, always and
 * enddate through JSONUtil and passing them to the constructor in that order.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Availability;

import org.json.JSONObject;

public class AvailabilityJSON {
	
	public static Availability fromJSON(JSONObject json){

		Availability availability = new Availability(JSONUtil.optString(json, "startdate"), 
				JSONUtil.optBoolean(json, "now"), 
				JSONUtil.optString(json, "description"), 
				JSONUtil.optBoolean(json, "always"), 
				JSONUtil.optString(json, "enddate"));

		
		return availability;
	}
	
}
