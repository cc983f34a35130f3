/*
 * Reads environment variables, one by name or all of them copied into a Properties object.
 */
package com.vallaza.amplatform.util;

import java.util.Map;
import java.util.Properties;

/**
 * Environment variables.
 */
public class AMEnvVar {
	private AMEnvVar() {
	}

	/** Value of the variable, or null. */
	public static String getenv(String name) {
		// A null name returns null here instead of reaching System.getenv, which throws on null.
		return name == null ? null : System.getenv(name);
	}

	public static Properties getEnvVariables() {
		Properties p = new Properties();
		for (Map.Entry<String, String> e : System.getenv().entrySet())
			p.setProperty(e.getKey(), e.getValue());
		return p;
	}
}
