/*
 * Returns default values for named parameters as strings and caches each answer in a static map
 * shared by all callers. A parameter is matched against the known names ignoring case. Unknown
 * names, and null, get an empty string.
 */
package com.vallaza.metastudio.util;

import com.valmeto.ilm.mis.ide95.ILMStringConstants;

import java.util.HashMap;
import java.util.Map;

public class MISParameterFiller {
	private static Map<String, String> parameters = new HashMap<String, String>();

	public static String getDefaultValue(String parameter) {
		// The key is stored exactly as passed, so different case spellings of one name are cached
		// as separate entries with the same value.
		if (!parameters.containsKey(parameter)) {
			if (ILMStringConstants.IDE_SAMPLING_VALUE.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "100");
			} else if (ILMStringConstants.IDE_HIT_RATIO.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "90");
			} else if (ILMStringConstants.IDE_MAXIMUM_ROWS.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "1000");
			} else if (ILMStringConstants.IDE_MAX_KEY_COLUMNS.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "3");
			} else if (ILMStringConstants.IDE_MAX_KEYS_RETURNED.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "500");
			} else if (ILMStringConstants.IDE_MAX_PATTERNS.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "10");
			} else if (ILMStringConstants.IDE_MAX_PATTERN_FREQUENCY.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "100");
			} else if (ILMStringConstants.IDE_MIN_CONFIDENCE_PERCENT.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "99");
			} else if (ILMStringConstants.IDE_MIN_CONF_PERCENT.equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "95");
			} else if ("IDE_MAX_VIOLATION_ROWS".equalsIgnoreCase(parameter)) {
				parameters.put(parameter, "0");
			} else {
				parameters.put(parameter, "");
			}
		}
		return parameters.get(parameter);
	}
}
