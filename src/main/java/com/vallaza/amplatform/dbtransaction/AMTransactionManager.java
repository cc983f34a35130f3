package com.vallaza.amplatform.dbtransaction;

import org.objectweb.jotm.Jotm;
import org.objectweb.transaction.jta.TMService;

/**
 * Creates the JTA transaction manager (JOTM) for XA connections.
 */
public class AMTransactionManager {
	private AMTransactionManager() {
	}

	public static AMTransactionManager newInstance() {
		return new AMTransactionManager();
	}

	/** A local JOTM transaction manager, not bound to a registry. */
	public TMService createTM() throws Exception {
		return new Jotm(true, false);
	}
}
