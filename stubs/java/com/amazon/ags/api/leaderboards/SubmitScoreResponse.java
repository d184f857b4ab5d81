package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

/** Stand-in for GameCircle's SubmitScoreResponse: the answer to a submitted score. */
public class SubmitScoreResponse extends RequestResponse {
	public SubmitScoreResponse(boolean error) {
		super(error);
	}
}
