package com.ralvitor.logic;

import com.ralvitor.http.IHttpCallback;

/**
 * Hands the result of a one-task request on to an IDataCallback.
 */
public class SingleTaskHttp implements IHttpCallback {
	private IDataCallback callback;

	public SingleTaskHttp(IDataCallback callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onGetData(Object[] data) {
		// Only the first result is passed on; the raw callback type takes it unchecked.
		callback.onGetData(data[0]);
	}

	@Override
	public void onError(String reason) {
		callback.onError(reason);
	}
}
