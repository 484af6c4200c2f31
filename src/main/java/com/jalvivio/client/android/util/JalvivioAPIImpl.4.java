package com.jalvivio.client.android.util;

import android.content.Context;
import android.location.Location;
import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.CheckWithRewards;
import com.jalvivio.client.android.api.NeedSomethingItems;
import com.jalvivio.client.android.api.PaymentConfig;
import com.jalvivio.client.android.api.JalvivioAPI;
import com.jalvivio.client.android.api.Program;
import com.jalvivio.client.android.api.RegionDefinitions;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.api.exception.PxException;
import com.jalvivio.client.android.api.exception.PxInsufficientAuthInfoException;
import com.jalvivio.client.android.api.exception.PxInsufficientTokenScopeException;
import com.jalvivio.client.android.api.exception.PxInvalidInputsException;
import com.jalvivio.client.android.api.exception.PxInvalidTokenException;
import com.jalvivio.client.android.database.CheckinShortCardNumber;
import com.jalvivio.client.android.database.FingerPrintAuthetication;
import com.jalvivio.client.android.database.PxDatabase;
import com.jalvivio.client.android.json.CheckWithRewardsJSON;
import com.jalvivio.client.android.json.JSONUtil;
import com.jalvivio.client.android.json.LocationJSON;
import com.jalvivio.client.android.json.NeedSomethingItemsJSON;
import com.jalvivio.client.android.json.OpenCheckJSON;
import com.jalvivio.client.android.json.PaymentConfigJSON;
import com.jalvivio.client.android.json.ProgramJSON;
import com.jalvivio.client.android.json.RegionDefinitionsJSON;
import com.jalvivio.client.android.rest.RestClient;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link com.jalvivio.client.android.api.JalvivioAPI}
 */
public class JalvivioAPIImpl implements JalvivioAPI 
{

	private final String url;
	private final String version;
	private final String merchantId;
	private final String clientId;
	private final String clientSecret;

	private TokenInfo tokenInfo;
	private TokenInfo firstTokenInfo;

	private Date tokenDate;
	
    /**
     * Orders check-in codes by closing time, earliest first. A pair where either closing time is
     * null compares as equal.
     */
    public class ListComparator implements Comparator<CheckinShortCardNumber>
    {

	      @Override
	      public int compare(CheckinShortCardNumber object1, CheckinShortCardNumber object2) 
	      {
			  if(object1.getClosingTime() != null && object2.getClosingTime() != null){
				Date date1 = object1.getClosingTime();
				Date date2 = object2.getClosingTime();
				  if (date1.compareTo(date2) < 0) {
					  return -1;
				  } else if (date1.compareTo(date2) > 0) {
					  return 1;
				  } else {
					  return 0;
				  }
			  }else{
				return 0;
			}

	      }

	}

	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * Returns null until token info has been set.
	 */
	public String getRefreshToken() {
		if (tokenInfo != null) {
			return tokenInfo.getRefreshToken();
		}
		return null;
	}

	@Override
	public List<Store> getFavStores(Context context,String custId) throws PxException {
		JSONObject json = null;
		try {
			json = RestClient.getFavStoresRestClient(context,url, merchantId, version,custId);

			JSONArray locations = json.optJSONArray("locations");
			if (locations != null) {
				// An empty "locations" array returns null, the same as a missing array, so callers
				// never receive an empty list.
				if (locations.length() == 0) {
					return null;
				}
				List<Store> storeList = new ArrayList<Store>();
				for (int i = 0; i < locations.length(); i++) {
					storeList.add(LocationJSON.fromJSON(locations
							.getJSONObject(i)));
				}
				return storeList;
			}
		} catch (JSONException e) {
			// json is still null when RestClient itself threw, so response text is attached only
			// when parsing a fetched response fails.
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (IOException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		} catch (PxInvalidTokenException e) {
			throw new PxException(e.getMessage(), json != null ? json.toString() : null);
		}
		// Reached when the response has no "locations" array.
		return null;
	}

	//get favorite store
	@Override
	public Store getFavoriteStore(Context context,double deviceLledvistLattitutude, double deviceLledvistLongitute,String locationId) throws IOException, PxException {
		JSONObject jsonObjStoreDetail = null;
		// If the response is null, this empty Store is returned rather than null.
		Store store = new Store();
		try {
			try {
				// After an invalid token, the access token is refreshed and the request is retried
				// once. A second failure is wrapped in a PxException.
				jsonObjStoreDetail = RestClient.getFavoriteStore(context,url,version,merchantId,locationId);
			} catch (PxInvalidTokenException e) {
				try {
					refreshAccessToken(context,getCardNumber());
					jsonObjStoreDetail = RestClient.getFavoriteStore(context,url,version,merchantId,locationId);
				} catch (PxException ex) {
					throw ex;
				} catch (PxInsufficientTokenScopeException ex) {
					throw new PxException(ex.getMessage(),ex.getResponse() == null ? null : ex.getResponse());
				} catch (Exception e1) {
					throw new PxException(e1.getMessage(),null);
				}
			} catch (PxException e) {
				throw e;
			} catch (PxInsufficientTokenScopeException e) {
				throw new PxException(e.getMessage(),e.getResponse() == null ? null : e.getResponse());
			} catch (Exception e) {
				throw new PxException(e.getMessage(),null);
			}

			if (jsonObjStoreDetail != null) {
				store = LocationJSON.fromJSON(jsonObjStoreDetail);
				// A zero device latitude or longitude is treated as having no device position, so
				// no distance is set on the store.
				if (deviceLledvistLattitutude != 0 && deviceLledvistLongitute != 0) {
					if (store.getLatitude() != null && store.getLongitude() != null) {
						Location locationA = new Location("point A");
						locationA.setLatitude(deviceLledvistLattitutude);
						locationA.setLongitude(deviceLledvistLongitute);
						Location locationB = new Location("point B");
						locationB.setLatitude(store.getLatitude());
						locationB.setLongitude(store.getLongitude());

						// meters to miles
						double distance = locationA.distanceTo(locationB);
						// The factor is miles per meter. For example, 1609.344 m × 0.000621371192
						// ≈ 1.0 mile.
						store.setDistance(distance * 0.000621371192);
					}
				}
			}

		} catch (JSONException e) {
			throw new PxException(e.getMessage(), jsonObjStoreDetail != null ? jsonObjStoreDetail.toString() : null);
		}
		return store;
	}


	@Override
	public FingerPrintAuthetication getFingerprintAutheticate(Context context) {
		PxDatabase db = new PxDatabase(context);
		FingerPrintAuthetication fingerprint = new FingerPrintAuthetication();
		fingerprint = db.getOneFingerprintCode();
		// The database is closed on both the null and non-null paths before returning.
		if(fingerprint==null) {
			db.close();
			return null;
		} else {
			db.close();
			return fingerprint;
		}		
	}

	@Override
	public String getLastRegCardnumber() {
		// Reads from firstTokenInfo, not tokenInfo. Returns null when it is unset.
		if (firstTokenInfo != null) {
			return firstTokenInfo.getPrintedCardNumber();
		}
		return null;
	}

	@Override
	public JSONObject getMyMessages(Context context,String cardId) throws PxException {
		JSONObject responseObj = null;
		try {
			responseObj = RestClient.getMyMessages(context,url, version, merchantId,cardId,getAccessToken(),clientId,clientSecret); 
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());

				// getAccessToken() is read again after the refresh so that the retry carries the
				// new token and not the one that was rejected.
				responseObj = RestClient.getMyMessages(context,url, version, merchantId,cardId,getAccessToken(),clientId,clientSecret); 

			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
		} catch (Exception e) {
			throw new PxException(e.getMessage(),null);
		}
		return responseObj;
	}
	
	
	@Override
	public CheckinShortCardNumber getOneCheckinCode(Context context) {
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		List<CheckinShortCardNumber> checkinCodeArray = new ArrayList<CheckinShortCardNumber>();
		// The list is read into memory before the database is closed below, so closing first does
		// not affect it.
		checkinCodeArray = db.getOneCheckinCode(getCardNumber());
		db.close();
		if(checkinCodeArray!=null) {
			// latest closing time last
			Collections.sort(checkinCodeArray, new ListComparator());
			if(checkinCodeArray.size()!= 0 && checkinCodeArray.size()>0) {
			// After the ascending sort, the last entry is the one with the latest closing time.
			return checkinCodeArray.get(checkinCodeArray.size()-1);
			} else {
				return null;
			}
		}
		return null;
	}
	
	@Override
	public CheckinShortCardNumber getOneCheckinCode(Context context, String accId) {
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		checkin = db.getOneCheckinCode(getCardNumber(), accId);
		// The database is closed on both the null and non-null paths before returning.
		if(checkin==null) {
			db.close();
			return null;
		} else {
			db.close();
			return checkin;
		}
		
	}
	
	@Override
	public CheckinShortCardNumber getOneCheckinCodeBranded(Context context) {
		PxDatabase db = new PxDatabase(context);
		CheckinShortCardNumber checkin = new CheckinShortCardNumber();
		List<CheckinShortCardNumber> checkinCodeArray = new ArrayList<CheckinShortCardNumber>();
		checkinCodeArray = db.getOneCheckinCode(getCardNumber());
		db.close();
		if(checkinCodeArray!=null) {
			if(checkinCodeArray.size()!= 0 && checkinCodeArray.size()>0) {
				// Unlike getOneCheckinCode(Context), this list is not sorted, so the last entry
				// follows the database's row order.
				checkin = checkinCodeArray.get(checkinCodeArray.size()-1);
				return checkin;
			} else {
				return null;
			}
		}
		return null;
	}
	
	@Override
	public Check getOpenCheckDetails(Context context, String checkId, String storeId)
			throws IOException, PxException {
		JSONObject json= null;
		try {
			json = RestClient.getOpenCheckDetails(context, getUrl(),
					getVersion(), getMerchantId(), getCardNumber(), checkId,
					storeId,getClientId(),getClientSecret(),getAccessToken());
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				json = RestClient.getOpenCheckDetails(context, getUrl(),
						getVersion(), getMerchantId(), getCardNumber(),
						checkId, storeId,getClientId(),getClientSecret(),getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
			e.printStackTrace();
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}	
		try {
			// Only a "success" result is parsed. Any other result returns null rather than
			// throwing.
			if (json.optString("result").equals("success")) {
				return OpenCheckJSON.fromJSON(json.getJSONObject("check"));
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<NeedSomethingItems> getOrderItems(Context context,String categoryId,String orderableItemsRequest,String accountId)
			throws IOException, PxException, PxInvalidTokenException,
			PxInsufficientTokenScopeException, PxInsufficientAuthInfoException,
			PxInvalidInputsException {
		List<NeedSomethingItems> orderableCategoriesList = null;
		JSONObject json = null;
		try {
			try {
				json = RestClient.getOrderableItemsByCategory(context, url, version,  merchantId,
						getCardNumber(), getAccessToken(), clientId, clientSecret, categoryId,orderableItemsRequest,accountId);
				new StringBuilder().append(json);
			} catch (PxInsufficientTokenScopeException e) {
				e.printStackTrace();
			}		

			if (json.optString("result").equals("success")) {
				JSONArray orderableCategoriesArray = json
						.optJSONArray("orderableCategories");
				new StringBuilder().append(orderableCategoriesArray.toString());
				orderableCategoriesList = new ArrayList<NeedSomethingItems>();
				if (orderableCategoriesArray != null) {
					for (int i = 0; i < orderableCategoriesArray.length(); i++) {
						orderableCategoriesList.add(NeedSomethingItemsJSON
								.fromJSON(orderableCategoriesArray
										.optJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any errorCode in the response raises a PxException, even if items were already
		// collected.
		String errorCode = JSONUtil.optString(json, "errorCode");
		if (errorCode != null) {

			// Codes are matched by substring and replaced with user-facing text. The replacement
			// texts contain no underscores, so once a code is replaced, no later check matches.
			// Codes not listed here are thrown as the raw errorCode.
			if (errorCode.contains("server_error")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("invalid_merchant")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("not_available_for_merchant")) {
				errorCode = "An error has occurred. Please ask your server for assistance.";
			}
			if (errorCode.contains("no_orderable_items_for_request")) {
				errorCode = "We're sorry, this item is not able to be ordered yet. Please ask your server for this item.";
			}
			if (errorCode.contains("invalid_store")) {
				errorCode = "The Pay By Mobile feature is only available at participating locations.";
			}
			if (errorCode.contains("not_available_at_location")) {
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location.";
			}
			if (errorCode.contains("not_checked_in")) {
				errorCode = "We're sorry, your check is not ready to be viewed. Plese make sure you've checked in at the correct location";
			}
			if (errorCode.contains("check_not_associated_with_checkin")) {
				errorCode = "We're sorry, we your check in not ready to be viewed. Please ask your server to enter your check-in code to Pay by Mobile.";
			}

			throw new PxException(errorCode, json.toString());
		} 
		// Returns null when the result is not "success" and no errorCode is present.
		return orderableCategoriesList;
	}
	
	
	
	@Override
	public PaymentConfig getPaymentConfig(Context context, String locationId) throws PxException {

		JSONObject paymentConfigObj = null;
		try {
			paymentConfigObj = RestClient.getPaymentConfig(context, url, version, merchantId, locationId,getAccessToken(), clientId, clientSecret); 
		} catch (PxException e) {
			// A PxException from the request is rewrapped without its response text.
			throw new PxException(e.getMessage(),null);
		} catch (IOException e) {
			throw new PxException(e.getMessage(),null);
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(),null);
		} catch (PxInvalidTokenException e) {
			// On an invalid token, the access token is refreshed and the request retried once. Any
			// failure on the retry becomes a PxException.
			try {
				refreshAccessToken(context,getCardNumber());
				paymentConfigObj = RestClient.getPaymentConfig(context, url, version, merchantId, locationId,getAccessToken(), clientId, clientSecret);
			} catch (Exception e1) {
				throw new PxException(e1.getMessage(),null);
			}
		}

		try {
			// getString throws a JSONException when "result" is missing, and that exception ends
			// up as a PxException carrying the response text.
			if (paymentConfigObj.getString("result").equals("success")) {
				try {
					return PaymentConfigJSON.fromJSON(paymentConfigObj.getJSONObject("config"));
				} catch (JSONException e) {
					throw new PxException(e.getMessage(),paymentConfigObj == null ? null : paymentConfigObj.toString());
				}
			} else if (paymentConfigObj.getString("result").equals("failure")) {
				// A "failure" result surfaces the server's errorMessage together with the full
				// response.
				throw new PxException(paymentConfigObj.getString("errorMessage"),paymentConfigObj.toString());
			}
		} catch (JSONException e) {
			throw new PxException(e.getMessage(),paymentConfigObj == null ? null : paymentConfigObj.toString());
		}
		// Reached for any result other than "success" or "failure".
		return null;
	}
	
	@Override
	public Program getSaleConfigForAccount(Context context,String accountId) throws IOException, PxException, PxInvalidTokenException, PxInsufficientTokenScopeException, JSONException {
		Program orderPrgm = new Program();
		JSONObject saleConfig = null;
		try {
			try {
				saleConfig = RestClient.getSaleConfigForAccount(context,getUrl(), getVersion(), 
						getMerchantId(), getClientId(), getClientSecret(), getAccessToken(),getCardNumber());
			} catch (PxException e) {
				e.printStackTrace();
			}
		} catch (PxInvalidTokenException e) {
			// This refresh sits outside the inner try, so exceptions it throws propagate to the
			// caller unwrapped.
			refreshAccessToken(context, getCardNumber());
			try {
				saleConfig = RestClient.getSaleConfigForAccount(context,getUrl(), getVersion(), 
						getMerchantId(), getClientId(), getClientSecret(), getAccessToken(),getCardNumber());
			} catch (PxException e1) {
				e1.printStackTrace();
			} catch (PxInvalidTokenException e1) {
				e1.printStackTrace();
			}
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}

		// Any result other than "success" throws. optString yields an empty string when
		// errorMessage is absent.
		if (saleConfig.optString("result").equals("success")) {
			 orderPrgm = ProgramJSON.fromJSON(	saleConfig.optJSONObject("program"),context,accountId);
		}else{
			String errorCode = saleConfig.optString("errorMessage");
			throw new PxException(errorCode,saleConfig == null ? null : saleConfig.toString());
		}
		return orderPrgm;
	}
	
	//Region Definitions
	@Override
	public RegionDefinitions getRegionDefinitions(Context context) throws IOException, PxException, PxInvalidTokenException {
		JSONObject responseObj = null;
		try {
			responseObj = RestClient.getRegionDefinitions(
					context,
					getUrl(),
					getVersion(), 
					getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
			// Parsing is done inside the try so that a JSONException is reported together with the
			// response text.
			return RegionDefinitionsJSON.fromJSON(responseObj);
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context, getCardNumber());
				// The retry re-reads getAccessToken() so that it uses the refreshed token.
				responseObj = RestClient.getRegionDefinitions(context,getUrl(),getVersion(), getMerchantId(), getCardNumber(), getAccessToken(), getClientId(), getClientSecret());
				return RegionDefinitionsJSON.fromJSON(responseObj);
			} catch (PxInsufficientTokenScopeException e1) {
				throw new PxException(e.getMessage(),null);
			} catch (JSONException e1) {
				throw new PxException(e1.getMessage(),responseObj.toString());
			}
		} catch (PxInsufficientTokenScopeException e) {
			throw new PxException(e.getMessage(),null);
		} catch (JSONException e) {
			throw new PxException(e.getMessage(),responseObj.toString());
		}
	}	

	//OpenCheck AvailableRewards
	@Override
	public JSONObject getOpenCheckWithAvailableRewardsBranded(Context context, String checkId, String storeId)throws IOException, PxException {
		JSONObject openChecksAvailableRwds= null;
		try {
			openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			// This variant returns the raw JSON without checking "result", so callers must inspect
			// it themselves.
			return openChecksAvailableRwds;

		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			e.printStackTrace();
			// Returns whatever the retry produced, which is null if the retry threw.
			return openChecksAvailableRwds;
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}
		return null;
	}



	@Override
	public CheckWithRewards getOpenCheckWithAvailableRewards(Context context,String checkId, String storeId)throws IOException, PxException {
		JSONObject openChecksAvailableRwds= null;
		try {
			openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
		} catch (PxInvalidTokenException e) {
			try {
				refreshAccessToken(context,getCardNumber());
				openChecksAvailableRwds = RestClient.getOpenCheckWithAvailableRewards(context, getUrl(),getVersion(), getMerchantId(), getCardNumber(), checkId,storeId, getClientId(),getClientSecret(), getAccessToken());
			} catch (PxInsufficientTokenScopeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e.printStackTrace();
			}
			e.printStackTrace();
		} catch (PxInsufficientTokenScopeException e) {
			e.printStackTrace();
		}

		try {
			// A result other than "success" returns null instead of throwing.
			if (openChecksAvailableRwds.optString("result").equals("success")) {
				return CheckWithRewardsJSON.fromJSON(openChecksAvailableRwds);
			} else {
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
