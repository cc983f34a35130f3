package com.vallaza.amplatform.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs an external program and waits for it.
 */
public class AMOsExecute {

	/**
	 * @param cmd program and arguments
	 * @param response [0] receives the standard output, [1] the error output (never null)
	 * @param console also copy the output to the console
	 * @return exit code of the program, -1 if it could not be run
	 */
	public int executeCommand(String[] cmd, String[] response, boolean console) {
		response[0] = "";
		if (response.length > 1)
			response[1] = "";
		try {
			Process p = new ProcessBuilder(cmd).start();
			p.getOutputStream().close();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			Thread t = new Thread(() -> pump(p.getErrorStream(), err, console ? System.err : null));
			t.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pump(p.getInputStream(), out, console ? System.out : null);
			int rc = p.waitFor();
			t.join();
			response[0] = out.toString();
			if (response.length > 1)
				response[1] = err.toString();
			return rc;
		} catch (Exception e) {
			if (response.length > 1)
				response[1] = e.toString();
			return -1;
		}
	}

	private static void pump(InputStream in, ByteArrayOutputStream buf, OutputStream echo) {
		byte[] b = new byte[4096];
		try {
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
				if (echo != null) {
					echo.write(b, 0, n);
					echo.flush();
				}
			}
		} catch (IOException e) {
			// stream closed with the process
		}
	}
}
