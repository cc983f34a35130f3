/*
 * Feeds CsvParser two quoted records and checks doubled quotes, quoted commas and newlines, empty
 * fields, an out-of-range index and AcceleratorUtil's nullable readers.
 */
package com.vallaza.metastudio.util.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CsvParserTest {

	@Test
	void readsQuotedFieldsAsTheExporterWritesThem() throws Exception {
		CsvParser parser = new CsvParser(new StringReader(
				"\"RULE\",\"\",\"say \"\"hi\"\", ok\",,\"two\nlines\"\n\"CASCADE\",\"7\"\n"));
		assertTrue(parser.next());
		assertEquals("RULE", parser.get(0));
		assertEquals("", parser.get(1));
		assertEquals("say \"hi\", ok", parser.get(2));
		assertEquals("", parser.get(3));
		assertEquals("two\nlines", parser.get(4));
		assertEquals("", parser.get(9));
		// AcceleratorUtil counts fields from 1: position 4 is get(3), the empty field, so it gives
		// null, and position 2 below is get(1), "7".
		assertNull(AcceleratorUtil.getNullableString(parser, 4));
		assertTrue(parser.next());
		assertEquals(Long.valueOf(7), AcceleratorUtil.getNullableLong(parser, 2));
		assertFalse(parser.next());
	}
}
