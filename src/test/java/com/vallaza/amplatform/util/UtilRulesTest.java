/*
 * Pins down rules of the utility classes: release strings compared part by part as numbers, string
 * helpers, mapping of database type names, validators, strict date parsing and formatting with
 * English month names, file copying through a filter, and running external commands.
 */
package com.vallaza.amplatform.util;

import static org.junit.jupiter.api.Assertions.*;

import com.vallaza.constant.JDBCDBTYPES;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class UtilRulesTest {

	@Test
	void releaseCompareIsNumericPerPart() throws Exception {
		// Each part compares as a number: 10 beats 9 though "1" sorts before "9" as text, 1 loses
		// to 10 in the last part, and a missing part counts as 0, so 8.1 equals 8.1.0.
		assertTrue(AMTypeUtil.releaseCompare("10.2.0", "9.2") > 0);
		assertTrue(AMTypeUtil.releaseCompare("17.0.1", "17.0.10") < 0);
		assertEquals(0, AMTypeUtil.releaseCompare("8.1", "8.1.0"));
		assertThrows(Exception.class, () -> AMTypeUtil.releaseCompare(null, "1"));
	}

	@Test
	void stringAndTypeRules() {
		assertEquals("a + b + c", AMStringUtil.replaceAll("a || b || c", "||", "+"));
		// The second argument is a set of characters, not one string, so both trailing slashes and
		// the space are stripped.
		assertEquals("/opt/app", AMStringUtil.rtrim("/opt/app// ", "/ "));
		assertEquals("MICROSOFT_SQL_SERVER", JDBCDBTYPES.getDBTypeMappedValue("SQLSERVER"));
		assertEquals("POWER_EXCHANGE_ADAPTER", JDBCDBTYPES.getDBTypeMappedValue("POWER_EXCHANGE_ADAPTER"));
		assertTrue(AMTypeValidator.isInteger("-12") && !AMTypeValidator.isInteger("1.5"));
		assertTrue(AMTypeValidator.isFloat("1.5e3") && !AMTypeValidator.isFloat("1,5"));
		assertTrue(AMTypeValidator.isEmailAddress("a.b@example.com") && !AMTypeValidator.isEmailAddress("a@b"));
		assertTrue(AMTypeValidator.isWindowsDirectory("C:\\app\\dir") && !AMTypeValidator.isWindowsDirectory("C:\\a|b"));
		assertTrue(AMTypeValidator.isUnixDirectory("/opt/app") && !AMTypeValidator.isUnixDirectory("C:\\app"));
	}

	@Test
	void datesUseEnglishMonths() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(AMUtil.getDate("05-MAR-2020", "dd-MMM-yyyy"));
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals("05-Mar-2020", AMUtil.getFormattedDate("dd-MMM-yyyy", AMUtil.getSQLDate("05-Mar-2020", "dd-MMM-yyyy")));
		// Parsing is strict: a day past the end of the month throws instead of rolling over into
		// the next month.
		assertThrows(Exception.class, () -> AMUtil.getDate("31-FEB-2020", "dd-MMM-yyyy"));
	}

	@Test
	void filesAndPrograms() throws Exception {
		String tmp = AMIoHelper.makeTmpFileName("Log");
		assertTrue(tmp.startsWith("Log") && tmp.indexOf(File.separatorChar) < 0);
		assertNotEquals(tmp, AMIoHelper.makeTmpFileName("Log"));
		File src = Files.createTempDirectory("src").toFile();
		new File(src, "sub").mkdir();
		Files.write(new File(src, "a.jar").toPath(), new byte[1]);
		Files.write(new File(src, "a.txt").toPath(), new byte[1]);
		Files.write(new File(src, "sub/b.txt").toPath(), new byte[1]);
		File dst = new File(src.getParentFile(), src.getName() + "_dst/x");
		AMIoFileFilter filter = new AMIoFileFilter(new String[] { "*.jar" });
		// With subdirectory filtering off, *.jar is applied to the top directory only, so a.txt is
		// skipped there while sub/b.txt is still copied.
		filter.setSubdirFiltering(false);
		AMIoHelper.copyDir(src.getPath(), dst.getPath(), filter, true);
		assertTrue(new File(dst, "a.jar").exists() && !new File(dst, "a.txt").exists());
		assertTrue(new File(dst, "sub/b.txt").exists(), "no filtering below the top directory");
		assertEquals(1, AMIoHelper.getDirFiles(dst.getPath(), "*.txt", true).length);
		assertTrue(AMIoHelper.delDir(dst.getParent()) && AMIoHelper.delDir(src.getPath()));
		String[] resp = new String[2];
		// The command's exit status, here 3, is returned, and its standard output lands in
		// resp[0].
		assertEquals(3, new AMOsExecute().executeCommand(new String[] { "sh", "-c", "echo hi; exit 3" }, resp, false));
		assertEquals("hi\n", resp[0]);
		// A program that cannot start gives -1 and still fills resp[0].
		assertEquals(-1, new AMOsExecute().executeCommand(new String[] { "/no/such/program" }, resp, false));
		assertNotNull(resp[0]);
	}
}
