/*
 * Runs the metadata import against a local application server and checks the request the server
 * records. A setup step starts the server on a free port and points EDM_URL at it, and a teardown
 * step stops it. One test fills in every parameter the INFORMATICA adapter lists, then checks the
 * job id, the request's header lines, the encrypted password and the table list. The other checks
 * that an unknown adapter returns job id 0 and writes no job folder.
 */
package com.valmeto.ilm.mis.ide95;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.encrypt.Encryptor;
import com.vallaza.metastudio.MetaStudio;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.gui.actions.MetadataImporterAction;
import com.vallaza.stubs.appserver.AppServer;

/** The profiling wizard's submission: parameters named by the catalogue, sent to the server, job id read back. */
class ProfilingSubmissionTest {

	@TempDir
	Path dir;

	private AppServer server;

	@BeforeEach
	void start() throws Exception {
		int port;
		// Port 0 asks the OS for a free port; the socket is closed again so that AppServer can
		// bind to that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new AppServer(port, dir.toFile());
		server.start();
		MetaStudio.EDM_URL = "http://127.0.0.1:" + port + "/app/jsp/RunEdm.jsp";
		// An unnamed in-memory H2 URL gives a private empty database.
		DatabaseConnection.setAmHomeConn(new AMConnection(DriverManager.getConnection("jdbc:h2:mem:")));
	}

	@AfterEach
	void stop() {
		server.stop();
		// Clearing the URL keeps later tests from posting to the stopped server.
		MetaStudio.EDM_URL = "";
	}

	@Test
	void connectionParametersAreSentAndTheJobIdReadBack() throws Exception {
		List<String> parameters = ILMProfilingFactory.getService().getAvailableProfilingAdapters()
				.get(ILMAdapterVariants.INFORMATICA.name());
		Map<String, String> values = new HashMap<String, String>();
		for (String parameter : parameters) {
			// Only the password gets a known value, so the next checks can find its encrypted
			// form.
			values.put(parameter, parameter.equals(ILMStringConstants.IDE_SOURCE_PWD) ? "tiger" : "v");
		}
		int jobId = MetadataImporterAction.importMetadata(-5, "HR 1.0", ILMAdapterVariants.INFORMATICA.name(), values,
				Arrays.asList("EMP", "DEPT"));

		assertEquals(1, jobId);
		// The server stores each request under jobs/<jobId>-profileData.htm, and the first job
		// gets id 1.
		String request = Files.readString(dir.resolve("jobs/1-profileData.htm/request.txt"));
		assertTrue(request.contains("PFV_ID=-5\nPFV_NAME=HR 1.0\nADAPTER_NAME=INFORMATICA\n"), request);
		assertTrue(request.contains("IDE_SOURCE_PWD=" + new Encryptor(null).encrypt("tiger")), request);
		// The plain password must never appear in the recorded request.
		assertFalse(request.contains("tiger"), request);
		// The table list is sent in braces, separated by a comma and a space.
		assertTrue(request.contains("INCLUDE_TABLES={EMP, DEPT}"), request);
	}

	@Test
	void aRefusedJobGivesNoJobId() throws Exception {
		assertEquals(0, MetadataImporterAction.importMetadata(-5, "HR 1.0", "NO_SUCH_ADAPTER",
				new HashMap<String, String>(), Arrays.asList()));
		assertFalse(Files.exists(dir.resolve("jobs")));
	}
}
