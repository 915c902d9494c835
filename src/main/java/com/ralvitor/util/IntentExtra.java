package com.ralvitor.util;

/**
 * Intent extra keys shared by the sending and receiving screens.
 */
public class IntentExtra {
	/** A TrafficExtra: the place to show and route to. */
	public static final String EXTRA_TRAFFIC = "extra_traffic";
}
