package com.peldevo.tingguo.httpclient;

import org.apache.http.HttpException;

public class WebClientException extends HttpException {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 when built from another exception, whose message and cause are kept; getMessage
	 * then reports that message, otherwise this code.
	 */
	private int statusCode = -1;

	public WebClientException(int statusCode) {
		super("Invalid statuscode:" + String.valueOf(statusCode));
		this.statusCode = statusCode;
	}

	public WebClientException(Exception ex) {
		super(ex.getMessage(), ex);
	}

	@Override
	public String getMessage(){
		return statusCode == -1 ? super.getMessage() : "Invalid statuscode:" + String.valueOf(statusCode);
	}
	
}
