package com.ralvitor.http;

/**
 * Called from a worker thread with one parsed object per task, in the order of the tasks.
 */
public interface IHttpCallback {

	/**
	 * data[i] is the parsed reply of the i-th task sent.
	 */
	void onGetData(Object[] data);

	void onError(String reason);
}
