/*
 * Calls TrialPane.mask for each masking family (random, sequential, skew, date, nullify, shuffle,
 * substitute, credit card and character mask) and checks the outputs against each generator's
 * bounds or formulas. Every call goes through the local mask helper. The helper fixes the two
 * column arguments and passes a Random seeded with 7, so each run draws the same values. The
 * sample input includes a null so the tests can show how each family handles missing values.
 */
package com.vallaza.metastudio.gui.dialog.secure;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.metastudio.model.secure.TrialPaneDataSets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.jupiter.api.Test;

class TrialPaneTest {

	/**
	 * The third value is null so the tests can check how each family treats a missing value.
	 */
	private static final List<String> NUMBERS = Arrays.asList("100", "200", null, "400");

	private static List<String> mask(String type, String option, List<String> originals, String... params) throws Exception {
		return TrialPane.mask(type, option, Arrays.asList(params), originals, "NUMBER", "SALARY", new Random(7));
	}

	@Test
	void randomAndSequentialNumbersFollowTheGeneratorFormulas() throws Exception {
		for (String v : mask("Randomize", "Random Integer", NUMBERS, "5", "10")) {
			int i = Integer.parseInt(v);
			assertTrue(i >= 5 && i <= 10, v);
		}
		for (String v : mask("Randomize", "Random Numeric", NUMBERS, "1.5", "2.5")) {
			double d = Double.parseDouble(v);
			assertTrue(d >= 1.5 && d <= 2.5, v);
		}
		// The parameters are the start and the step, one step per row: 1000, 1005, 1010, 1015. The
		// null row still receives its place in the sequence.
		assertEquals(Arrays.asList("1000", "1005", "1010", "1015"), mask("Sequential", "Sequential Integer", NUMBERS, "1000", "5"));
		List<String> unique = mask("Randomize", "Unique Random", NUMBERS, "1", "4");
		// Four rows drawn from the range 1 to 4 must give four distinct strings.
		assertEquals(4, new HashSet<String>(unique).size());
		// Passing only one bound where two are expected must be rejected.
		assertThrows(IllegalArgumentException.class, () -> mask("Randomize", "Random Integer", NUMBERS, "5"));
	}

	@Test
	void skewKeepsNullsAndStaysWithinThePercentage() throws Exception {
		List<String> skewed = mask("Skew", "Skew Integer", NUMBERS, "10");
		assertNull(skewed.get(2));
		for (int i : new int[] { 0, 1, 3 }) {
			double x = Double.parseDouble(NUMBERS.get(i));
			double y = Double.parseDouble(skewed.get(i));
			// The allowed gap is the 10% skew plus half a unit for rounding; for 100 that is 10.5.
			assertTrue(Math.abs(y - x) <= x * 0.1 + 0.5, skewed.get(i));
			assertEquals(0, new BigDecimal(skewed.get(i)).scale());
		}
	}

	@Test
	void datesUseTheOptionFormat() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		// The first parameter is a sample date that gives the format; the other two are the range,
		// all parsed with dd-MMM-yyyy.
		List<String> dates = mask("Randomize", "Random Date", NUMBERS, "14-Mar-2006", "01-Jan-2020", "31-Jan-2020");
		for (String d : dates) {
			long t = f.parse(d).getTime();
			assertTrue(t >= f.parse("01-Jan-2020").getTime() && t <= f.parse("31-Jan-2020").getTime(), d);
		}
		// The first parameter is the format sample, then the start date and a step of 7 days, so
		// 03.14.2006 advances a week for each row.
		assertEquals(Arrays.asList("03.14.2006", "03.21.2006", "03.28.2006", "04.04.2006"),
				mask("Sequential", "Sequential Date", NUMBERS, "03.14.2006", "03.14.2006", "7"));
		List<String> skewed = mask("Skew", "Skew Date", Arrays.asList("10-Jun-2010"), "14-Mar-2006", "3");
		long shift = Math.abs(f.parse(skewed.get(0)).getTime() - f.parse("10-Jun-2010").getTime());
		// A skew of 3 means the result may be at most 3 days, in milliseconds, from the original
		// date.
		assertTrue(shift <= 3L * 24 * 3600 * 1000, skewed.get(0));
		// A sample date is turned into a Java pattern, while a value that is already a pattern
		// comes back unchanged.
		assertEquals("EEEE, MMMM dd, yyyy", TrialPane.getJavaDateFormatPattern("Tuesday, March 14, 2006"));
		assertEquals("yyyy/MM/dd", TrialPane.getJavaDateFormatPattern("yyyy/MM/dd"));
	}

	@Test
	void otherFamilies() throws Exception {
		assertEquals(Arrays.asList(null, null, null, null), mask("Nullify", "Nullify", NUMBERS));
		List<String> shuffled = mask("Shuffle", "Shuffle", NUMBERS);
		assertEquals(new HashSet<String>(NUMBERS), new HashSet<String>(shuffled));
		for (String v : mask("Substitute", "Town List", NUMBERS, "ignored")) {
			assertTrue(TrialPaneDataSets.townDS.contains(v), v);
		}
		// The SQL expression is applied to each row, so 100 becomes 101, and the null row stays
		// null.
		assertEquals(Arrays.asList("101", "201", null, "401"), mask("Substitute", "Custom SQL", NUMBERS, "SALARY + 1"));
		for (String cc : mask("Randomize", "Random Credit Card Numbers", NUMBERS, "4000000000000000", "4999999999999999")) {
			assertEquals(16, cc.length());
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				int d = cc.charAt(15 - i) - '0';
				// Luhn check: counting from the rightmost digit, every second digit is doubled and
				// has 9 subtracted when the result is above 9, so 7 becomes 14 and then 5. The
				// total must be a multiple of 10.
				sum += i % 2 == 0 ? d : (2 * d > 9 ? 2 * d - 9 : 2 * d);
			}
			assertEquals(0, sum % 10, cc);
		}
		// This mask parameter must be rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> mask("Character Mask", "Character Mask", NUMBERS, "%3Uc"));
	}

	@Test
	void creditCardsStayAtOrAboveAStartRangeNotEndingInZero() throws Exception {
		for (String cc : mask("Randomize", "Random Credit Card Numbers", NUMBERS, "4000000000000005", "4000000000000015"))
			assertTrue(new java.math.BigInteger(cc).compareTo(new java.math.BigInteger("4000000000000005")) >= 0, cc);
	}
}
