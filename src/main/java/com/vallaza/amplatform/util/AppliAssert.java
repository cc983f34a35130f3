package com.vallaza.amplatform.util;

/**
 * Assertion of required values.
 */
public class AppliAssert {
	private AppliAssert() {
	}

	/** Throws IllegalArgumentException when the object is null. */
	public static void ASSERT(Object obj) {
		if (obj == null)
			throw new IllegalArgumentException("AppliAssert: required value is null");
	}
}
