package com.amazon.ags.api;

/** Stand-in for GameCircle's RequestResponse: a request's answer, an error or not. */
public class RequestResponse {
	private final boolean error;

	public RequestResponse(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}
}
