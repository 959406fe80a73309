package com.zalvilix.lib.core;

/**
 * Callback of an asynchronous request. Both methods are called on the main thread.
 */
public interface AsyncRequest {

	/**
	 * @param key  the tag the caller queued the request with
	 * @param data the answer; a byte[] body for WebRequest
	 */
	void RequestComplete(Object key, Object data);

	/**
	 * @param key       the tag the caller queued the request with
	 * @param errorCode the HTTP status, -1 when there was no answer, 0 when offline
	 * @param message   a description, may be null
	 */
	void RequestError(Object key, int errorCode, String message);
}
