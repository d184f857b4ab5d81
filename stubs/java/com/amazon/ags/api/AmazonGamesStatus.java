package com.amazon.ags.api;

/** Stand-in for GameCircle's AmazonGamesStatus: the service's state. */
public enum AmazonGamesStatus {
	SERVICE_CONNECTED, SERVICE_NOT_OPTED_IN, CANNOT_BIND, CANNOT_AUTHORIZE, SERVICE_DISCONNECTED
}
