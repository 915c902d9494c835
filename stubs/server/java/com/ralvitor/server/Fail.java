package com.ralvitor.server;

/** An error the backend stand-in reports in the reply head, as the client shows it. */
public class Fail extends Exception {
	public Fail(String message) {
		super(message);
	}
}
