/*
 * Checks Encryptor round trips. The same input gives the same upper-case hex each time, even from
 * an instance made without the UTF-8 argument. Decrypt accepts that hex in lower case, different
 * inputs give different text, and input that was never produced by encrypt is rejected. The two
 * AMEncryption access methods undo each other.
 */
package com.vallaza.amplatform.encrypt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EncryptorTest {

	@Test
	void passwordRoundTripIsStableText() throws Exception {
		Encryptor enc = new Encryptor(null, "UTF-8");
		String e = enc.encrypt("s3cr€t,key:1");
		assertEquals(e, new Encryptor(null).encrypt("s3cr€t,key:1"), "same text each time, as the login compares");
		assertTrue(e.matches("[0-9A-F]+"));
		assertEquals("s3cr€t,key:1", enc.decrypt(e.toLowerCase()));
		assertNotEquals(e, enc.encrypt("s3cr€t,key:2"));
		assertEquals("pw", AMEncryption.unrestrictedAccess(AMEncryption.restrictedAccess("pw")));
	}

	@Test
	void foreignTextIsRejected() {
		assertThrows(Exception.class, () -> new Encryptor(null).decrypt("ABC"));
		assertThrows(Exception.class, () -> new Encryptor(null).decrypt("00112233445566778899AABBCCDDEEFF"));
	}
}
