/*
 * A serializable bag of one user's profile values: address and contact details, names, two dates,
 * email-verified and opt-in flags, password data, username and six free-form custom slots. Every
 * field starts null, and each getter returns exactly what its paired setter last stored, with no
 * checks or copying. setCustomQuestion picks one of the six custom slots by number, so a caller
 * can fill them in a loop. Dates use java.sql.Date, a subclass of java.util.Date, and the flags
 * use boxed Boolean, so null stays distinct from false.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.sql.Date;

public class UserFields implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized under the old id fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3756789285972482467L;
	private String address1;
	private String address2;
	/**
	 * Stored and returned by reference, so a caller who mutates the Date afterwards changes this
	 * object's value too.
	 */
	private Date anniversaryDate;
	private String city;
	private String companyName;
	private String country;
	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private Date dateOfBirth;
	private String email;
	/**
	 * Boxed so that null can mean "not set"; unboxing a null value into a boolean throws
	 * NullPointerException.
	 */
	private Boolean emailVerified;
	private String fax;
	private String firstName;
	private String lastName;
	private String mobilePhone;
	/**
	 * Boxed like emailVerified, so it holds true, false or null.
	 */
	private Boolean optIn;
	private String password;
	private String passwordHintAnswer;
	private String passwordHintQuestion;
	private String phone;
	private String postalCode;
	private String salutation;
	private String stateProvince;
	private String username;

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public Date getAnniversaryDate() {
		return anniversaryDate;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountry() {
		return country;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getCustom6() {
		return custom6;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * May return null, not just true or false; compare with Boolean.TRUE.equals(...) rather than
	 * unboxing.
	 */
	public Boolean getEmailVerified() {
		return emailVerified;
	}

	public String getFax() {
		return fax;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public Boolean getOptIn() {
		return optIn;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordHintAnswer() {
		return passwordHintAnswer;
	}

	public String getPasswordHintQuestion() {
		return passwordHintQuestion;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getSalutation() {
		return salutation;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public String getUsername() {
		return username;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAnniversaryDate(Date anniversaryDate) {
		this.anniversaryDate = anniversaryDate;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}

	/**
	 * Routes the value to custom1 through custom6 by the 1-based slot number, using the matching
	 * setter. For example, setCustomQuestion("Blue", 3) stores "Blue" in custom3, exactly as
	 * setCustom3("Blue") would. Any other number, such as 0, 7 or a negative, matches no case and
	 * the value is silently dropped.
	 */
	public void setCustomQuestion(String customQuestion, int num) {
		// There is no default branch, so an out-of-range num leaves every custom slot unchanged
		// and throws nothing.
		switch (num) {
		case 1:
			setCustom1(customQuestion);
			break;
		case 2:
			setCustom2(customQuestion);
			break;
		case 3:
			setCustom3(customQuestion);
			break;
		case 4:
			setCustom4(customQuestion);
			break;
		case 5:
			setCustom5(customQuestion);
			break;
		case 6:
			setCustom6(customQuestion);
			break;
		}
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailVerified(Boolean emailVerified) {
		this.emailVerified = emailVerified;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setOptIn(Boolean optIn) {
		this.optIn = optIn;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordHintAnswer(String passwordHintAnswer) {
		this.passwordHintAnswer = passwordHintAnswer;
	}

	public void setPasswordHintQuestion(String passwordHintQuestion) {
		this.passwordHintQuestion = passwordHintQuestion;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
