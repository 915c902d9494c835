package com.ralvitor.server;

/** One request type of the backend stand-in: answers the body that goes inside {@code <NAME_v_3_0>}. */
public interface Endpoint {
	String answer(Call call) throws Fail;
}
