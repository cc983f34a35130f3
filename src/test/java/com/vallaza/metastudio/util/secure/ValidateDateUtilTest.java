package com.vallaza.metastudio.util.secure;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/** Import Custom Data Set of dates: each line is checked against the chosen date format. */
class ValidateDateUtilTest {

	@Test
	void monthZeroIsRefused() throws Exception {
		ValidateDateUtil.validateDate("15/03/2020", "dd/MM/yyyy");
		assertThrows(ParseException.class, () -> ValidateDateUtil.validateDate("15/00/2020", "dd/MM/yyyy"));
		assertThrows(ParseException.class, () -> ValidateDateUtil.validateDate("00/15/2020", "MM/dd/yyyy"));
	}
}
