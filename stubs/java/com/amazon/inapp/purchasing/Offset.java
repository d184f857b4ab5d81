package com.amazon.inapp.purchasing;

/** Stand-in for Amazon IAP's Offset: where purchase updates go on from. */
public final class Offset {
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) { return new Offset(value); }

	@Override
	public String toString() { return value; }
}
