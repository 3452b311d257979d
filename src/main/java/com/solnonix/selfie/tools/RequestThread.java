/*
 * Thread that runs one request synchronously through Network.sendRequestSync, off the caller's
 * thread. Its fields hold the request arguments until run.
 */
package com.solnonix.selfie.tools;

import android.os.Bundle;

final class RequestThread extends Thread {
	RequestHandler handler;
	String urlStr;
	Http_command command;
	Bundle extra;
	
	RequestThread(RequestHandler h, String path, Http_command cmd, Bundle extra) {
		this.handler = h;
		this.urlStr = path;
		this.command = cmd;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		Network.sendRequestSync(handler, urlStr, command, extra);
	}
}
