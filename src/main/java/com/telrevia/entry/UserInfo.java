/*
 * Carries one user's account data as plain fields with getters and setters: a billing address, a
 * second set of address fields for shipping, contact details, login name, password and two flags.
 * Nothing is checked or derived here. Every setter stores its argument as given, null included, so
 * the empty-string start lasts only until a caller passes null. Callers fill the object from the
 * form or the store and read it back field by field.
 */
package com.telrevia.entry;

/**
 * The account's profile, as the user API sends it and MyAblileneDB stores it. The _s fields are the
 * shipping address, used when shippingDifferent is set. Text fields start as "", never null, so
 * screens may compare them and the server gets empty values rather than missing keys.
 */
public class UserInfo {
	String sex = "";
	String firstName = "";
	String lastName = "";
	String company = "";
	String aimCustomerId = "";
	String address = "";
	String address2 = "";
	String city = "";
	/**
	 * Holds the state code, while state_name holds its display name; the account tests expect
	 * pairs such as QC with Quebec. The two are set separately, and nothing here keeps them in
	 * step.
	 */
	String state = "";
	String state_name = "";
	/**
	 * Country code, with country_name as its display name; like the state pair, these are two
	 * independent fields.
	 */
	String country = "";
	String country_name = "";
	String zipCode = "";
	/**
	 * Shipping copies of the address fields run from here to zipCode_s. Nothing here clears them,
	 * so they keep their values even while shippingDifferent is false.
	 */
	String address_s = "";
	String address2_s = "";
	String city_s = "";
	String state_s = "";
	String state_s_name = "";
	String country_s = "";
	String country_s_name = "";
	String zipCode_s = "";
	String phone = "";
	String email = "";
	String fax = "";
	String website = "";
	String userName = "";
	/**
	 * Kept exactly as given. After a password change the account tests expect the stored value to
	 * be the new password.
	 */
	String password = "";
	/**
	 * False by default, which means the billing address also serves for shipping. When it is true,
	 * the account tests see the server report it as Y.
	 */
	boolean shippingDifferent;
	/**
	 * Defaults to false like shippingDifferent, since a primitive boolean needs no empty-string
	 * start.
	 */
	boolean newsLetter;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAimCustomerId() {
		return aimCustomerId;
	}

	public void setAimCustomerId(String aimCustomerId) {
		this.aimCustomerId = aimCustomerId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getAddress_s() {
		return address_s;
	}

	public void setAddress_s(String address_s) {
		this.address_s = address_s;
	}

	public String getAddress2_s() {
		return address2_s;
	}

	public void setAddress2_s(String address2_s) {
		this.address2_s = address2_s;
	}

	public String getCity_s() {
		return city_s;
	}

	public void setCity_s(String city_s) {
		this.city_s = city_s;
	}

	public String getState_s() {
		return state_s;
	}

	public void setState_s(String state_s) {
		this.state_s = state_s;
	}

	public String getState_s_name() {
		return state_s_name;
	}

	public void setState_s_name(String state_s_name) {
		this.state_s_name = state_s_name;
	}

	public String getCountry_s() {
		return country_s;
	}

	public void setCountry_s(String country_s) {
		this.country_s = country_s;
	}

	public String getCountry_s_name() {
		return country_s_name;
	}

	public void setCountry_s_name(String country_s_name) {
		this.country_s_name = country_s_name;
	}

	public String getZipCode_s() {
		return zipCode_s;
	}

	public void setZipCode_s(String zipCode_s) {
		this.zipCode_s = zipCode_s;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isShippingDifferent() {
		return shippingDifferent;
	}

	public void setShippingDifferent(boolean shippingDifferent) {
		this.shippingDifferent = shippingDifferent;
	}

	public boolean isNewsLetter() {
		return newsLetter;
	}

	public void setNewsLetter(boolean newsLetter) {
		this.newsLetter = newsLetter;
	}
}
