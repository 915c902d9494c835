/*
 * Receives either a typed result through onGetData or a reason string through onError.
 */
package com.ralvitor.logic;

public interface IDataCallback<T> {

	void onGetData(T data);

	void onError(String reason);
}
