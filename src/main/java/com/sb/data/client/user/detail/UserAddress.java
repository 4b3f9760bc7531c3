/*
 * Holds a postal address and phone number as seven plain strings, each with a getter and setter
 * and no checks, so any field may be null or empty. The getters carry matching JSON and
 * web-service field names, and the class-level WebServiceValue names the wrapping element.
 */
package com.sb.data.client.user.detail;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Postal address and phone number, used as a user's contact info and as a billing address.
 */
@LegacyType("com.sb.data.client.user.detail.UserAddress")
@WebServiceValue("address")
public class UserAddress implements Serializable, IsSerializable, WebServiceObject {
	/**
	 * Java serialization accepts streams written by other builds of this class only while this
	 * value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String street1;
	private String street2;
	private String city;
	private String state;
	private String zip;
	private String country;
	private String phone;

	/**
	 * The getters give a name but no level, so each field takes WebServiceValue's SUMMARY default;
	 * the setters carry no annotations.
	 */
	@JsonProperty("street1")
	@WebServiceValue("street1")
	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	@JsonProperty("street2")
	@WebServiceValue("street2")
	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	@JsonProperty("city")
	@WebServiceValue("city")
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@JsonProperty("state")
	@WebServiceValue("state")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@JsonProperty("zip")
	@WebServiceValue("zip")
	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	@JsonProperty("country")
	@WebServiceValue("country")
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@JsonProperty("phone")
	@WebServiceValue("phone")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
