package com.vallaza.amplatform.util;

/**
 * Type helpers.
 */
public class AMTypeUtil {
	private AMTypeUtil() {
	}

	/**
	 * Compares dotted release numbers part by part ("10.2.0" &gt; "9.2"), numerically where both parts
	 * are numbers; a missing part counts as 0. Sign as in compareTo.
	 */
	public static int releaseCompare(String a, String b) throws Exception {
		if (a == null || b == null)
			throw new Exception("releaseCompare: release is null");
		String[] pa = a.trim().split("[.]");
		String[] pb = b.trim().split("[.]");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+"))
				c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
			else
				c = x.compareTo(y);
			if (c != 0)
				return c < 0 ? -1 : 1;
		}
		return 0;
	}
}
