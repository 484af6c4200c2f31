package com.jalvivio.client.android.database;

import java.io.Serializable;

/**
 * Serializable holder for the SSO tokens, card number and device id. Only singleSSOToken is
 * private; the other fields can also be set without the setters.
 */
public class FingerPrintAuthetication implements Serializable {
	/**
	 * Changing this value makes copies serialized under the current value unreadable.
	 */
	private static final long serialVersionUID = -5273008303255369373L;
	private String singleSSOToken;
	public String thirdPartySSOToken, refershToken, cardNum, deviceId;

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * @return the cardNum
	 */
	public String getCardNum() {
		return cardNum;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the refershToken
	 */
	public String getRefershToken() {
		return refershToken;
	}

	/**
	 * @return the singleSSOToken
	 */
	public String getSingleSSOToken() {
		return singleSSOToken;
	}

	/**
	 * @return the thirdPartySSOToken
	 */
	public String getThirdPartySSOToken() {
		return thirdPartySSOToken;
	}

	/**
	 * @param cardNum
	 *            the cardNum to set
	 */
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param refershToken
	 *            the refershToken to set
	 */
	public void setRefershToken(String refershToken) {
		this.refershToken = refershToken;
	}

	/**
	 * @param singleSSOToken
	 *            the singleSSOToken to set
	 */
	public void setSingleSSOToken(String singleSSOToken) {
		this.singleSSOToken = singleSSOToken;
	}

	/**
	 * @param thirdPartySSOToken
	 *            the thirdPartySSOToken to set
	 */
	public void setThirdPartySSOToken(String thirdPartySSOToken) {
		this.thirdPartySSOToken = thirdPartySSOToken;
	}

}
