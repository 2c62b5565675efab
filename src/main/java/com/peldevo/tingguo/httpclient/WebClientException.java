package com.peldevo.tingguo.httpclient;

import org.apache.http.HttpException;

public class WebClientException extends HttpException {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 when built from another exception. getMessage reports only this code.
	 */
	private int statusCode = -1;

	public WebClientException(int statusCode) {
		super("Invalid statuscode:" + String.valueOf(statusCode));
		this.statusCode = statusCode;
	}

	public WebClientException(Exception ex) {
		super(ex.getMessage());
	}

	@Override
	public String getMessage(){
		return "Invalid statuscode:" + String.valueOf(statusCode);
	}
	
}
