package com.telrevia.api.parser;

import com.telrevia.api.Type;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * java base parser is the parent of all parsers. This allows some base things to
 * be override to parse certain response types.
 */

public class BaseParser implements Serializable {
		
	private static final long serialVersionUID = 1L;

	/**
	 * the default value to set for -1 for overall count
	 */
	public static final int DEFAULT_COUNT = -1;
	
	private final String KEY_TYPE = "type";
	
	private final String KEY_RESULT_COUNT = "count";
	
	private final String KEY_RESULTS = "results";
	
	private final String mData;
	
	private final JSONObject mObject;
		
	private final Type mType;
	
	private final int mDataCount;
	
	private final JSONArray mResults;
	
	/**
	 * base parser. Only received raw data and errors if it can't parse this.
	 * @param data raw response
	 * @throws Exception 
	 */
	public BaseParser(String data) throws Exception {
		// A null input is rejected before parsing. The keys "type", "count" and "results" must all
		// be present with those JSON kinds, or the org.json getters throw and no parser is built.
		if(data == null) {
			throw new Exception("Parse Error!");
		}
		mData = data;
		mObject = new JSONObject(mData);
		mType = Type.getType(mObject.getString(KEY_TYPE));		
		mDataCount = mObject.getInt(KEY_RESULT_COUNT);
		mResults = mObject.getJSONArray(KEY_RESULTS);		
	}
	
	protected JSONObject getJSONObject() {
		return mObject;
	}

	protected JSONArray getResults() {
		return mResults;
	}
	
	/**
	 * is this data valid?
	 * @return true|false
	 */
	public boolean isValid() {
		// A response can parse and still be invalid. For example, a "count" of -1 ({@value
		// #DEFAULT_COUNT}) makes this false even though type and results were read.
		return mData != null && mDataCount != DEFAULT_COUNT && mType != null && mObject != null;
	}
	
	/**
	 * get the type for this result. There are several types
	 * that may be returned.
	 * @return type
	 */
	public Type getType() {
		return mType;
	}
	
	/**
	 * get the count for the overall array list. That is the overall number of 
	 * items in this list. Don't compare this with array.size() because
	 * this array may not contain the total amount of items as a response
	 * may be paginated.
	 * @return count or {@value #DEFAULT_COUNT} if not set or error parsing.
	 */
	public int getCount() {
		return mDataCount;
	}
	
	/**
	 * get the full string this parser has passed
	 * @return valid data
	 */
	@Override
	public String toString() {
		return mData;
	}
	
}
