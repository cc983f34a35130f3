/*
 * Defines the four supported sampling modes, each paired with a display label. get maps a label
 * back to its constant without regard to case, and getAvailableSamplingTypes lists all four.
 * toString returns the label, so a constant shown as text reads as that label.
 */
package com.vallaza.metastudio.util;

import java.util.ArrayList;
import java.util.List;

public enum MISSamplingType {

	AUTO_RANDOM ("Auto Random"),
	FIRST_N ("First N Rows"),
	MANUAL_RANDOM ("Manual Random"),
	NO_SAMPLING ("No Sampling")
;
	private String samplingType;
	
	MISSamplingType(String samplingType) {
		this.samplingType=samplingType;
	}
	
	public String getSamplingType() {
		return this.samplingType;
	}
	/**
	 * Compares the input with each label in turn, ignoring case; for example "first n rows" gives
	 * FIRST_N. Null or unknown text gives null, so callers must handle a null result.
	 */
	public static MISSamplingType get(String samplingType) {
		if (AUTO_RANDOM.samplingType.equalsIgnoreCase (samplingType))
				return AUTO_RANDOM;
		else if (FIRST_N.samplingType.equalsIgnoreCase (samplingType))
			return FIRST_N;
		else if (MANUAL_RANDOM.samplingType.equalsIgnoreCase (samplingType))
			return MANUAL_RANDOM;
		else if (NO_SAMPLING.samplingType.equalsIgnoreCase (samplingType))
			return NO_SAMPLING;
		else
			return null;
	}
	
	/**
	 * Builds a new list on every call, in declaration order, so a caller can change it without
	 * affecting other callers.
	 */
	public static List<MISSamplingType> getAvailableSamplingTypes() {
		List<MISSamplingType> samplingTypes = new ArrayList<MISSamplingType>();
		samplingTypes.add (AUTO_RANDOM);
		samplingTypes.add (FIRST_N);
		samplingTypes.add (MANUAL_RANDOM);
		samplingTypes.add (NO_SAMPLING);
		return samplingTypes;
	}
	
	public String toString() {
		return getSamplingType();
	}
	

}
