/*
 * Holds one server reply. The setters turn null into "", so status and message stay non-null after
 * any call, while data accepts null as given.
 */
package com.telrevia.common;

/**
 * A server reply: status and message stay "" until a reply sets them, so callers can compare them
 * without a null check. data is whatever the request produced (a UserInfo, a list, the "results"
 * text).
 */
public class ResponseEntry {
	private String status = "";
	private String message = "";
	private Object data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = (status == null ? "" : status);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = (message == null ? "" : message);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
