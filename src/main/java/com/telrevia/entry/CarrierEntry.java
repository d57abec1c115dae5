/*
 * Holds a carrier's id, name and shipping options, filled through setters or parsed from a JSON
 * object whose "shippings" array becomes a list of ShippingEntry items.
 */
package com.telrevia.entry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarrierEntry  {
	String carrierId ="";
	String carrierName="";
	ArrayList<ShippingEntry> shippings;
	public CarrierEntry(){}
	/**
	 * optString returns an empty string for a missing key, so id and name are never null after
	 * this constructor.
	 */
	public CarrierEntry(JSONObject obj){
		try {
			carrierId =obj.optString("carrierid");
			carrierName=obj.optString("carriername");
		} catch (Exception e) {}
		try {
			JSONArray jArr =obj.getJSONArray("shippings");
			ArrayList<ShippingEntry> shippings =new ArrayList<ShippingEntry>();
			for(int i=0;i<jArr.length();i++){
				JSONObject jShipping =jArr.getJSONObject(i);
				ShippingEntry entry=new ShippingEntry();
				try {
					// getString throws when a key is missing, so an item lacking shippingid,
					// shippingname or value is skipped. The "value" key is used as the cost.
					entry.setShippingId(jShipping.getString("shippingid"));
					entry.setShippingName(jShipping.getString("shippingname"));
					entry.setShippingCost(jShipping.getString("value"));
					shippings.add(entry);
				} catch (Exception e) { }
			}
			// The list is assigned only after the loop ends, so a missing "shippings" array or a
			// non-object element leaves shippings null.
			this.shippings =shippings;
		} catch (Exception e) {
			
		}
	}
	public ArrayList<ShippingEntry> getShippings() {
		return shippings;
	}
	public void setShippings(ArrayList<ShippingEntry> shippings) {
		this.shippings = shippings;
	}
	public String getCarrierId() {
		return carrierId;
	}
	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}
	public String getCarrierName() {
		return carrierName;
	}
	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}
	
}
