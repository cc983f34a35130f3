/*
 * Stand-in (stubs/) for the platform's application server: the web console that launches the
 * studio through Java Web Start and the job pages the studio submits server jobs to. That host is
 * not rebuilt; this small HTTP server on loopback takes the same requests and runs no job.
 * Usage: java -cp <class path> com.vallaza.stubs.appserver.AppServer -port N (8080) -dir FOLDER (./appserver)
 * - GET /studio.jnlp: the studio's JNLP (WEB_UI launch) with every jar of FOLDER/lib; its 21
 *   arguments come from FOLDER/studio.properties, keys appUser, appPassword, dbType, dbRelease,
 *   driverType, dbHost, dbPort, dbName, dbUser, dbPassword, schema, archiveMode, jdbcUrl, driver,
 *   language, country, fileEncoding (defaults: the repository stand-in at localhost:1521, database
 *   REPO, DB user AMHOME/amhome, application user ADMIN/admin); the passwords go out encrypted with
 *   the project's Encryptor, and EDM_URL is this server's /jsp/RunEdm.jsp;
 * - POST .../getPassword.jsp (encryptedPassword=...): the password decrypted with that Encryptor;
 * - the job pages (MainTestImport.jsp, testExporting.htm, testMining.htm, profileData.htm,
 *   indexColumns.htm, testRetrAutoEnt.htm, copyEntity.htm): each request is kept in
 *   FOLDER/jobs/<job number>-<page>/ (request.txt with the parameters, passwords masked, and the
 *   uploaded files) and answered "JOBID:<job number>"; a request lacking a parameter the studio
 *   always sends, or naming a profiling adapter the catalogue lacks, is refused with an
 *   "ERROR: ..." line instead, as a page of the server would answer;
 * - anything else under / is served from FOLDER (the jars).
 */
package com.vallaza.stubs.appserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallaza.amplatform.encrypt.Encryptor;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;

public class AppServer {

	/** Job page name to the parameters the studio always sends with it. */
	private static final Map<String, List<String>> JOB_PAGES = new LinkedHashMap<String, List<String>>();
	static {
		JOB_PAGES.put("MainTestImport.jsp", Arrays.asList("IMPORT_SINGLE_COMMIT", "IMPORT_PROCEED_ON_ERROR"));
		JOB_PAGES.put("testExporting.htm", Arrays.asList("EXPORT_PFVID", "SUBMIT_OPTION", "FILE_NAME"));
		JOB_PAGES.put("testMining.htm", Arrays.asList("MINING_URL", "PFVID", "SCHEMAS", "DBTYPE"));
		JOB_PAGES.put("profileData.htm", Arrays.asList("PFV_ID", "ADAPTER_NAME", "ADAPTER_PARAMS"));
		JOB_PAGES.put("indexColumns.htm", Arrays.asList("action", "pfvId"));
		JOB_PAGES.put("testRetrAutoEnt.htm", Arrays.asList("PFV_ID", "ENTITY_PREFIX"));
		JOB_PAGES.put("copyEntity.htm", Arrays.asList("ENTITY_PREFIX", "DEST_PFV_ID", "CURR_PFV_ID"));
	}

	private final File dir;
	private final int port;
	private final AtomicInteger lastJob = new AtomicInteger();
	private HttpServer server;

	public AppServer(int port, File dir) {
		this.port = port;
		this.dir = dir;
		File[] done = new File(dir, "jobs").listFiles();
		for (int i = 0; done != null && i < done.length; i++) {
			String name = done[i].getName();
			if (name.matches("\\d+-.*")) {
				lastJob.set(Math.max(lastJob.get(), Integer.parseInt(name.substring(0, name.indexOf('-')))));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		File dir = new File("appserver");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("-port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			} else if ("-dir".equals(args[i])) {
				dir = new File(args[i + 1]);
			}
		}
		new AppServer(port, dir).start();
		System.out.println("Application server stand-in on http://127.0.0.1:" + port + "/ (JNLP: /studio.jnlp), folder " + dir.getAbsolutePath());
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1);
			if ("studio.jnlp".equals(page)) {
				reply(exchange, 200, "application/x-java-jnlp-file", jnlp());
			} else if ("getPassword.jsp".equals(page)) {
				String encrypted = parameters(exchange).get("encryptedPassword");
				reply(exchange, 200, "text/plain", new Encryptor(null).decrypt(encrypted));
			} else if (JOB_PAGES.containsKey(page)) {
				job(exchange, page);
			} else {
				File file = new File(dir, path).getCanonicalFile();
				if (!file.isFile() || !file.getPath().startsWith(dir.getCanonicalPath())) {
					reply(exchange, 404, "text/plain", "Not found: " + path);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
				if ("HEAD".equals(exchange.getRequestMethod())) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(exchange, 500, "text/plain", "ERROR: " + e);
			} catch (IOException alreadyAnswered) {
				// the reply had started; the client sees it cut off
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Keeps the request under a new job number and answers with that number, or refuses a request
	 * that lacks a parameter the studio always sends.
	 */
	private void job(HttpExchange exchange, String page) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Map<String, String> params = parameters(exchange, files);
		for (String required : JOB_PAGES.get(page)) {
			if (params.get(required) == null) {
				reply(exchange, 200, "text/plain", "ERROR: " + page + " needs the parameter " + required);
				return;
			}
		}
		if ("profileData.htm".equals(page) && ILMAdapterVariants.getAdapterByName(params.get("ADAPTER_NAME")) == null) {
			reply(exchange, 200, "text/plain", "ERROR: unknown profiling adapter " + params.get("ADAPTER_NAME"));
			return;
		}
		int jobId = lastJob.incrementAndGet();
		File jobDir = new File(dir, "jobs/" + jobId + "-" + page);
		jobDir.mkdirs();
		StringBuilder record = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n");
		for (Map.Entry<String, String> param : params.entrySet()) {
			String name = param.getKey().toUpperCase();
			boolean secret = name.contains("PASSWORD") || name.contains("PWD");
			record.append(param.getKey()).append('=').append(secret ? "****" : param.getValue()).append('\n');
		}
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			Files.write(new File(jobDir, new File(file.getKey()).getName()).toPath(), file.getValue());
			record.append("file ").append(file.getKey()).append(" (").append(file.getValue().length).append(" bytes)\n");
		}
		Files.write(new File(jobDir, "request.txt").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("Job " + jobId + ": " + page + " kept in " + jobDir);
		reply(exchange, 200, "text/plain", "JOBID:" + jobId);
	}

	private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
		return parameters(exchange, new HashMap<String, byte[]>());
	}

	/**
	 * The query string, then the body: URL-encoded form fields, or multipart parts (files go to
	 * the given map under their file names).
	 */
	private static Map<String, String> parameters(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decodeForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void decodeMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length();
			if (text.startsWith("--", headersStart)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(headersStart, headersEnd);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				files.put(fileName, content);
				params.put(name, fileName);
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
	}

	private static String headerValue(String headers, String key) {
		int at = headers.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	/**
	 * The arguments MetaStudio.initJNLPHomeParams reads, by position.
	 */
	private String jnlp() throws Exception {
		Properties settings = new Properties();
		File file = new File(dir, "studio.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		String codebase = "http://127.0.0.1:" + port + "/";
		String host = settings.getProperty("dbHost", "localhost");
		String dbPort = settings.getProperty("dbPort", "1521");
		String dbName = settings.getProperty("dbName", "REPO");
		Encryptor encryptor = new Encryptor(null);
		String[] args = {
				"EDM", "WEB_UI", settings.getProperty("fileEncoding", "UTF-8"),
				settings.getProperty("appUser", "ADMIN"),
				encryptor.encrypt(settings.getProperty("appPassword", "admin")),
				settings.getProperty("dbType", "ORACLE"), settings.getProperty("dbType", "ORACLE"),
				settings.getProperty("dbRelease", "11g"), settings.getProperty("driverType", "4"),
				host, dbPort, dbName,
				settings.getProperty("dbUser", "AMHOME"),
				encryptor.encrypt(settings.getProperty("dbPassword", "amhome")),
				settings.getProperty("schema", ""),
				settings.getProperty("archiveMode", "archive"),
				codebase + "jsp/RunEdm.jsp",
				settings.getProperty("jdbcUrl", "jdbc:oracle:thin:@" + host + ":" + dbPort + ":" + dbName),
				settings.getProperty("language", "en"), settings.getProperty("country", "US"),
				settings.getProperty("driver", "oracle.jdbc.OracleDriver") };
		StringBuilder jnlp = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		jnlp.append("<jnlp spec=\"1.0+\" codebase=\"").append(codebase).append("\" href=\"studio.jnlp\">\n");
		jnlp.append("  <information><title>MetaStudio</title><vendor>application server stand-in</vendor></information>\n");
		jnlp.append("  <security><all-permissions/></security>\n");
		jnlp.append("  <resources>\n    <j2se version=\"1.8+\"/>\n");
		File[] jars = new File(dir, "lib").listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				if (jar.getName().endsWith(".jar")) {
					jnlp.append("    <jar href=\"lib/").append(jar.getName()).append("\"/>\n");
				}
			}
		}
		jnlp.append("  </resources>\n");
		jnlp.append("  <application-desc main-class=\"com.vallaza.metastudio.MetaStudio\">\n");
		for (String arg : args) {
			jnlp.append("    <argument>").append(xml(arg)).append("</argument>\n");
		}
		jnlp.append("  </application-desc>\n</jnlp>\n");
		return jnlp.toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
