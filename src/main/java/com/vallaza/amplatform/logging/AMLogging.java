package com.vallaza.amplatform.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A named logger writing to log files and/or the console. info, warn, error and fatal are always
 * written; debug only when the level is above 0. A logger without writers discards its messages.
 * Loggers are obtained through AMLogManager.
 */
public class AMLogging {
	private final String loggerName;
	private final List<PrintWriter> writers = new ArrayList<PrintWriter>();
	private final List<String> files = new ArrayList<String>();
	private int level = 0;

	AMLogging(String name) {
		loggerName = name;
	}

	public String getLoggerName() {
		return loggerName;
	}

	/** Appends the messages to the given file (once per file). */
	public synchronized void addLogFileWriter(String path) {
		if (path == null || files.contains(path))
			return;
		try {
			writers.add(new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"), true));
			files.add(path);
		} catch (IOException e) {
			System.err.println("AMLogging: cannot open log file " + path + ": " + e.getMessage());
		}
	}

	/** Also writes the messages to the console. */
	public synchronized void addConsoleWriter() {
		if (!files.contains(null)) {
			writers.add(new PrintWriter(System.out, true));
			files.add(null);
		}
	}

	/** Debug verbosity 0 (no debug output) to 5. */
	public void setLevel(int level) throws Exception {
		if (level < 0 || level > 5)
			throw new Exception("Invalid log level " + level + " (0..5)");
		this.level = level;
	}

	public void debug(Object msg) {
		if (level > 0)
			write("DEBUG", msg, null);
	}

	public void info(Object msg) {
		write("INFO", msg, null);
	}

	public void warn(Object msg) {
		write("WARN", msg, null);
	}

	public void error(Object msg) {
		write("ERROR", msg, null);
	}

	public void error(Object msg, Throwable t) {
		write("ERROR", msg, t);
	}

	public void fatal(Object msg) {
		write("FATAL", msg, null);
	}

	/** Flushes and closes the writers; the console is only flushed. */
	public synchronized void shutdown() {
		for (int i = 0; i < writers.size(); i++) {
			writers.get(i).flush();
			if (files.get(i) != null)
				writers.get(i).close();
		}
		writers.clear();
		files.clear();
	}

	private synchronized void write(String lvl, Object msg, Throwable t) {
		if (writers.isEmpty())
			return;
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()))
				.append(' ').append(lvl).append(" [").append(loggerName).append("] ").append(msg);
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(System.lineSeparator()).append(sw);
		}
		for (PrintWriter w : writers)
			w.println(sb);
	}
}
