/*
 * Plain mutable holder. A new instance has messId 0, errorCode 0 and null data until its setters
 * run, and nothing checks the values set.
 */
package com.telrevia.common;

/**
 * A request to ServerDataController and its reply. messId picks the web service call (see
 * DefMessage) and routes the reply; errorCode holds the HTTP status, or Def.ERROR_CODE_FAIL.
 */
public class WebserviceMess {
	private int messId;
	private int errorCode;
	private Object data;

	public int getMessId() {
		return messId;
	}

	public void setMessId(int messId) {
		this.messId = messId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
