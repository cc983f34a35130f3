package com.vallaza.amplatform.encrypt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of passwords: AES (JDK), deterministic, so that the same password always
 * gives the same text (the login compares encrypted texts). The result is upper-case hex, which
 * can be stored as text anywhere (no ',' or ':').
 */
public class Encryptor {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String KEY_SEED = "com.vallaza.amplatform.encrypt";

	private final Charset charset;

	public Encryptor(Connection conn) {
		this(conn, null);
	}

	/** @param encoding character set of the clear text (null = UTF-8) */
	public Encryptor(Connection conn, String encoding) {
		charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
	}

	public String encrypt(String clearText) throws Exception {
		if (clearText == null)
			return null;
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(clearText.getBytes(charset));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out)
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	public String decrypt(String encrypted) throws Exception {
		if (encrypted == null)
			return null;
		if (encrypted.length() % 2 != 0)
			throw new IllegalArgumentException("Not an encrypted text");
		byte[] in = new byte[encrypted.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), charset);
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}
}
