/*
 * Turns a geocoding JSON response into a GeoCodingCitySearchStatus holding a status string and a
 * location. A response whose status is "OK" yields that status plus coordinates read from its
 * results; any other status, or any failure while parsing, yields "ZERO_RESULTS" with a null
 * location.
 */
package com.jalvivio.client.android.json;

import android.content.Context;
import android.location.Location;

import com.jalvivio.client.android.api.GeoCodingCitySearchStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class handled parsing of Json data for the City and Zip Code search
 */
public class CitySearchDataParser {
    private Context context;
    public CitySearchDataParser(Context context) {
        this.context=context;
    }

	/**
	 * @param jsonString
	 * @return location of the city
	 */
    public GeoCodingCitySearchStatus getCityLocation(String jsonString) {
        String status=null;
        JSONObject root;
        String resultLat=null,resultLng=null;
        GeoCodingCitySearchStatus geoCodingCitySearchStatus=new GeoCodingCitySearchStatus();
        // One Location instance is reused for every result, so each pass overwrites the
        // coordinates and the returned object holds those of the last result; for results [A, B]
        // it carries B's lat and lng.
        Location location=new Location("");
        Location nullLocation=null;
        try {
            root = new JSONObject(jsonString);
            status = root.getString("status");
            if (status.equals("OK")) {
                JSONArray results = root.getJSONArray("results");
                if(results!=null){
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);
                        JSONObject geometry = c.getJSONObject("geometry");
                        // Extracting data from particular node
                        JSONObject geometryObj = geometry.getJSONObject("location");
                        resultLat = geometryObj.getString("lat");
                        resultLng = geometryObj.getString("lng");
                        location.setLatitude(Double.parseDouble(resultLat));
                        location.setLongitude(Double.parseDouble(resultLng));
                        geoCodingCitySearchStatus.setCityLocation(location);
                        geoCodingCitySearchStatus.setCitySearchStatus(status);
                    }
                    // An empty results array skips the loop, so the object comes back with neither
                    // status nor location set.
                    return geoCodingCitySearchStatus;
                }else{
                    geoCodingCitySearchStatus.setCitySearchStatus("ZERO_RESULTS");
                }
            }else{
                geoCodingCitySearchStatus.setCitySearchStatus("ZERO_RESULTS");
            }
            geoCodingCitySearchStatus.setCityLocation(nullLocation);
        } catch (Exception e) {
            // Malformed JSON, a missing key or a non-numeric lat or lng all end up here and are
            // reported the same way as a search with no match.
            e.printStackTrace();
            geoCodingCitySearchStatus.setCitySearchStatus("ZERO_RESULTS");
            geoCodingCitySearchStatus.setCityLocation(nullLocation);
        }
        return geoCodingCitySearchStatus;
    }
}
