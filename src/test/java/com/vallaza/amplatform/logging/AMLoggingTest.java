/*
 * Checks that AMLogManager hands out one AMLogging per name until removeLogger drops it, and that
 * the logger writes its added file with the level, the logger name and stack traces.
 */
package com.vallaza.amplatform.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AMLoggingTest {

	@Test
	void namedLoggerKeepsItsWritersAndWritesItsFile() throws Exception {
		File f = File.createTempFile("amlog", ".log");
		f.deleteOnExit();
		AMLogging log = AMLogManager.createLogger("TestInstaller");
		log.addLogFileWriter(f.getPath());
		AMLogging again = AMLogManager.createLogger("TestInstaller");
		assertSame(log, again);
		assertSame(log, AMLogManager.getLogger("TestInstaller"));
		again.info("step one");
		// Debug lines appear only after the level is raised; 5 is accepted, and 6 is refused at
		// the end.
		again.debug("hidden at level 0");
		again.setLevel(5);
		again.debug("shown at level 5");
		again.error("failed", new IllegalStateException("boom"));
		AMLogManager.removeLogger("TestInstaller");
		assertFalse(AMLogManager.exists("TestInstaller"));
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(text.contains("INFO [TestInstaller] step one"));
		assertFalse(text.contains("hidden"));
		assertTrue(text.contains("shown at level 5"));
		assertTrue(text.contains("java.lang.IllegalStateException: boom"));
		// log still refers to the removed logger, and its level range check still applies.
		assertThrows(Exception.class, () -> log.setLevel(6));
	}
}
