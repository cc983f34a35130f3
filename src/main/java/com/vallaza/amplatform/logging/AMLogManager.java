package com.vallaza.amplatform.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the named loggers. createLogger and getLogger both return the existing logger of a
 * name (with its writers) or create it.
 */
public class AMLogManager {
	private static final Map<String, AMLogging> loggers = new HashMap<String, AMLogging>();

	private AMLogManager() {
	}

	public static synchronized AMLogging createLogger(String name) {
		AMLogging log = loggers.get(name);
		if (log == null) {
			log = new AMLogging(name);
			loggers.put(name, log);
		}
		return log;
	}

	public static AMLogging getLogger(String name) {
		return createLogger(name);
	}

	public static synchronized boolean exists(String name) {
		return loggers.containsKey(name);
	}

	/** Closes the writers of the logger and forgets it. */
	public static synchronized void removeLogger(String name) {
		AMLogging log = loggers.remove(name);
		if (log != null)
			log.shutdown();
	}
}
