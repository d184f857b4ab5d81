package com.amazon.ags.api;

/** Stand-in for GameCircle's AGResponseCallback: receives a request's answer. */
public interface AGResponseCallback<T> {
	void onComplete(T result);
}
