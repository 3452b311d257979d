/*
 * Callback base for network requests: onContent receives the raw response, and onResult receives
 * the status code, body and response.
 */
package com.solnonix.selfie.tools;

import org.apache.http.HttpResponse;

public abstract class RequestHandler {
	
	public final boolean handleContent;
	
	public RequestHandler(boolean doHandleContent) {
		this.handleContent = doHandleContent;
	}
	
	public abstract void onContent(HttpResponse response);
	
	public abstract void onResult(int statusCode, byte []content, HttpResponse response);
}
