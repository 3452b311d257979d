/*
 * Runnable that reports a failure to a RequestHandler as status -1, with no content and no
 * response.
 */
package com.solnonix.selfie.tools;

final class ErrorResultRunnable implements Runnable {
	
	final RequestHandler handler;
	
	ErrorResultRunnable(RequestHandler h) {
		handler = h;
	}

	@Override
	public void run() {
		handler.onResult(-1, null, null);
	}
}
