package com.solnonix.selfie.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP requests on Apache HttpClient, run on their own thread, with the status reported to
 * the handler on the main thread.
 */
public class Network {
	public static final String TAG = Network.class.getName();

	/**
	 * Path the body of a 200 response is written to instead of being handed over as content.
	 */
	public static final String EXTRA_FILE_TO_SAVE = "extra_file_to_save";
	/**
	 * Only one request per url runs at a time; a second one while it runs is not sent.
	 */
	public static final String EXTRA_SINGLETONE_REQUEST_ID = "extra_singletone_request_id";
	/**
	 * With EXTRA_SINGLETONE_REQUEST_ID, the handler of a request that is not sent gets the result of
	 * the running one; without it, that handler is never called.
	 */
	public static final String EXTRA_ATTACH_SINGLETONE_HANDLER = "extra_attach_singletone_handler";

	/**
	 * Handlers waiting on each running single-instance request, keyed by url.
	 */
	static final HashMap<String, List<RequestHandler>> running = new HashMap<>();

	public static void sendRequestAsync(RequestHandler handler, String url, Http_command command, Bundle extra) {
		if (extra != null && extra.getBoolean(EXTRA_SINGLETONE_REQUEST_ID)) {
			synchronized (running) {
				List<RequestHandler> handlers = running.get(url);
				if (handlers != null) {
					if (extra.getBoolean(EXTRA_ATTACH_SINGLETONE_HANDLER))
						handlers.add(handler);
					return;
				}
				handlers = new ArrayList<>();
				handlers.add(handler);
				running.put(url, handlers);
			}
		}
		new RequestThread(handler, url, command, extra).start();
	}

	/**
	 * Blocks until the response is read. A handler with handleContent set gets the body as content
	 * (or in EXTRA_FILE_TO_SAVE); otherwise it reads the response itself in onContent, on this
	 * thread. Any failure is reported through ErrorResultRunnable.
	 */
	static void sendRequestSync(RequestHandler handler, String url, Http_command command, Bundle extra) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		try {
			HttpRequestBase request;
			switch (command) {
				case POST:
					request = new HttpPost(url);
					break;
				case DELETE:
					request = new HttpDelete(url);
					break;
				case PUT:
					request = new HttpPut(url);
					break;
				default:
					request = new HttpGet(url);
					break;
			}
			DefaultHttpClient client = new DefaultHttpClient();
			client.setRedirectHandler(new RedirectHandler());
			final HttpResponse response = client.execute(request);
			final int status = response.getStatusLine().getStatusCode();
			byte[] content = null;
			HttpEntity entity = response.getEntity();
			String fileToSave = extra == null ? null : extra.getString(EXTRA_FILE_TO_SAVE);
			if (!handler.handleContent) {
				handler.onContent(response);
			} else if (entity != null && status == 200 && fileToSave != null) {
				FileOutputStream out = new FileOutputStream(fileToSave);
				entity.writeTo(out);
				out.close();
			} else if (entity != null) {
				content = EntityUtils.toByteArray(entity);
			}
			client.getConnectionManager().shutdown();

			final byte[] result = content;
			for (final RequestHandler h : handlersOf(handler, url, extra)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						h.onResult(status, result, response);
					}
				});
			}
		} catch (Throwable t) {
			Log.e(TAG, "request failed: " + url, t);
			for (RequestHandler h : handlersOf(handler, url, extra))
				mainHandler.post(new ErrorResultRunnable(h));
		}
	}

	static List<RequestHandler> handlersOf(RequestHandler handler, String url, Bundle extra) {
		if (extra == null || !extra.getBoolean(EXTRA_SINGLETONE_REQUEST_ID))
			return Collections.singletonList(handler);
		synchronized (running) {
			return running.remove(url);
		}
	}
}
