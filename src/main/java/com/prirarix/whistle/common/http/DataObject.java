/*
 * isOk is true only for status 0; msg and data are passed through unchanged.
 */
package com.prirarix.whistle.common.http;

/**
 * The school service's answer: {"status": 0 when it went well, "msg": ..., "data": ...}.
 */
public class DataObject<T> {

	private int status;
	private String msg;
	private T data;

	/**
	 * Package-private, so only this package builds one from a status and message; data stays null
	 * this way.
	 */
	DataObject(int status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	public boolean isOk() {
		return status == 0;
	}

	public T getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
