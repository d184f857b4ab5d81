package com.amazon.inapp.purchasing;

/** Stand-in for Amazon IAP's GetUserIdResponse: the Appstore's answer to a user id request. */
public final class GetUserIdResponse extends Response {
	public enum GetUserIdRequestStatus { SUCCESSFUL }

	public GetUserIdRequestStatus getUserIdRequestStatus() { return GetUserIdRequestStatus.SUCCESSFUL; }

	void deliver(BasePurchasingObserver o) { o.onGetUserIdResponse(this); }
}
