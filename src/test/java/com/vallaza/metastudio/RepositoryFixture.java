package com.vallaza.metastudio;

import java.net.ServerSocket;
import java.nio.file.Files;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.metastudio.db.ConnectionManager;
import com.vallaza.metastudio.db.ConnectionManager.ParameterAndConnection;
import com.vallaza.metastudio.db.ConnectionParams;
import com.vallaza.metastudio.db.DatabaseConnection;
import com.vallaza.metastudio.model.GenericProduct;
import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.am.User;
import com.vallaza.stubs.oracle.RepositoryServer;

/**
 * Test helper: one repository stand-in per test run (H2 behind the Oracle-URL driver, on a free
 * port, files in a temp folder), joined the way ChangeHome joins it: home and ID connection on
 * the same pair, user ADMIN logged in, the archive model loaded.
 */
public final class RepositoryFixture {

	private static AMConnection home;
	private static ConnectionParams params;

	private RepositoryFixture() {
	}

	public static synchronized AMConnection home() throws Exception {
		if (home == null) {
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			RepositoryServer.main(new String[] { "-port", "" + port, "-baseDir",
					Files.createTempDirectory("repo").toString() });
			params = new ConnectionParams("Oracle 11g", "ORACLE", "11g", "4", "localhost",
					"" + port, "REPO", "AMHOME", "amhome", null, "ADMIN", "admin", "test");
			home = DatabaseConnection.makeConnection(params);
		}
		// Other tests in the same run may have pointed the program at their own database.
		if (DatabaseConnection.getAmHomeConn() != home) {
			User user = User.validateLogin(home.getConnection(), "ADMIN", "admin");
			User.loadAccessibleObjects();
			ParameterAndConnection pair = new ParameterAndConnection("test", params, home);
			ConnectionManager.getConnectionManager().setNewHomeConnection(pair, user);
			ConnectionManager.getConnectionManager().setNewIdConnection(pair);
			Model model = Model.createInstance(new GenericProduct(3L, "ARC", "Archive"));
			Model.setUser(user);
			model.loadDependents();
		}
		return home;
	}

	/** The parameters of the repository connection (user AMHOME, application user ADMIN). */
	public static ConnectionParams params() throws Exception {
		home();
		return params;
	}

	/** First column of the first row of a query on the home repository. */
	public static Object queryValue(String sql, Object... params) throws Exception {
		try (java.sql.PreparedStatement ps = home().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}
}
