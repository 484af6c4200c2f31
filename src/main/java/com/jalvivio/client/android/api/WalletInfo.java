/*
 * A serializable description of a wallet: a numeric code, a name and a scale value kept as text,
 * with plain getters and setters.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class WalletInfo implements Serializable {
	private static final long serialVersionUID = 573491429426350579L;
	private String scale;
	/**
	 * Boxed Long, so null marks a wallet with no code; unboxing it to long throws
	 * NullPointerException.
	 */
	private Long walletCode;
	private String walletName; 
	
	public String getScale() {
		return scale;
	}
	public Long getWalletCode() {
		return walletCode;
	}
	public String getWalletName() {
		return walletName;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public void setWalletCode(Long walletCode) {
		this.walletCode = walletCode;
	}
	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}
	
}
