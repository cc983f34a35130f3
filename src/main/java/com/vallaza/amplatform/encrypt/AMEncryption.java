package com.vallaza.amplatform.encrypt;

/**
 * Static form of Encryptor for values kept outside the repository (the connection profile file).
 * restrictedAccess encrypts, unrestrictedAccess decrypts.
 */
public class AMEncryption {
	private AMEncryption() {
	}

	public static String restrictedAccess(String clearText) throws Exception {
		return new Encryptor(null).encrypt(clearText);
	}

	public static String unrestrictedAccess(String encrypted) throws Exception {
		return new Encryptor(null).decrypt(encrypted);
	}
}
