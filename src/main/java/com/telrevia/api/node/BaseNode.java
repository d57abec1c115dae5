/*
 * Models a catalog node's shared fields and their JSON form. The JSON constructor reads each key
 * leniently, and toJSON writes the same keys. Subclasses extend toJSON by calling super.toJSON
 * first, so toString yields text that their constructors read back.
 */
package com.telrevia.api.node;

import com.telrevia.api.Type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a catalog reply. A node travels between screens as its JSON text: toString() gives
 * it, and new BaseNode(new JSONObject(text)) reads it back.
 */
public class BaseNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A node built with no data has id -1, an empty title, type NONE and no URL or image.
	 */
	private int mId = -1;
	private String mTitle = "";
	private Type mType = Type.NONE;
	private String mUrl;
	private String mImage;

	public BaseNode() {
	}

	public BaseNode(JSONObject obj) {
		// optInt falls back to -1 and optString to "" for a missing key. Type.getType turns an
		// unknown type into NONE.
		mId = obj.optInt("id", -1);
		mTitle = obj.optString("title");
		mType = Type.getType(obj.optString("type"));
		mUrl = opt(obj, "url");
		mImage = opt(obj, "image");
	}

	/** The text under key, or null when the key is missing. */
	protected static String opt(JSONObject obj, String key) {
		// isNull is true both for a missing key and for JSON null, so both give null rather than
		// optString's "".
		return obj.isNull(key) ? null : obj.optString(key);
	}

	/** Puts this node's fields into obj; subclasses add theirs. */
	protected void toJSON(JSONObject obj) throws JSONException {
		obj.put("id", mId);
		obj.put("title", mTitle);
		obj.put("type", mType.toString());
		// Putting a null value removes the key. A null URL or image is therefore left out of the
		// text and reads back as null through opt.
		obj.put("url", mUrl);
		obj.put("image", mImage);
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			toJSON(obj);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return obj.toString();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}
}
