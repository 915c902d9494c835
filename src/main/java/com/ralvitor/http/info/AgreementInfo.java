/*
 * Plain holder for one parsed reply field, the agreement text.
 */
package com.ralvitor.http.info;

public class AgreementInfo {
	public String agreement;
}
