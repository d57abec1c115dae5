/*
 * Turns a JSON array of country objects into CountryEntry objects, each with a name, a code and a
 * list of StateEntry objects. Parsing is lenient: a missing or malformed field is skipped
 * silently, and a null array gives an empty list.
 */
package com.telrevia.common;

import com.telrevia.entry.CountryEntry;
import com.telrevia.entry.StateEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	public static ArrayList<CountryEntry> parseCountry(JSONArray jArray){
		ArrayList<CountryEntry> result=new ArrayList<CountryEntry>();
		if(jArray!=null){
			for (int i = 0; i < jArray.length(); i++) {
				CountryEntry country=new CountryEntry();		
				ArrayList<StateEntry> states= new ArrayList<StateEntry>();
				// If this lookup fails, countryObj stays null and each later access throws and is
				// swallowed. An empty CountryEntry is still added, so the result always holds one
				// entry per array element.
				JSONObject countryObj = null;
				try {
					countryObj = jArray.getJSONObject(i);
				} catch (Exception e) {}
				try {
					String name=countryObj.getString("country_name");
					country.setCountryName(name);
				} catch (Exception e) {}
				try {
					String code=countryObj.getString("country_code");
					country.setCountryCode(code);
				} catch (Exception e) {}					
				try {
					JSONArray stateArr=countryObj.getJSONArray("states");
					for (int j = 0; j < stateArr.length(); j++) {
						JSONObject stateObj = stateArr.getJSONObject(j);
						StateEntry state=new StateEntry();
						// Code and name share one try, so a state that lacks state_code also loses
						// its name, yet it is still added to the list.
						try {
							state.setStateCode(stateObj.getString("state_code"));
							state.setStateName(stateObj.getString("state_name"));
						} catch (Exception e) {}
						states.add(state);
					}
					// If the states key is absent, or any element of it is not an object, the
					// exception skips this call, and the states parsed so far are dropped for this
					// country.
					country.setStates(states);
				} catch (Exception e) {}
				result.add(country);
			}	
		}
		
		return result;
	}
}
