/*
 * Holds a single digest string in a public field.
 */
package com.ralvitor.http.info;

public class UnionRsaSignInfo {
	public String digest;
}
