package com.vallaza.metastudio.util.secure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows that SecureExportAcceleratorToCSV writes: comma-separated fields, optionally in
 * double quotes, with a doubled quote standing for one quote. A quoted field may hold commas and
 * line breaks.
 */
public class CsvParser {

	private final BufferedReader reader;
	private List<String> fields = new ArrayList<String>();

	public CsvParser(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	/**
	 * Reads the next row; false at the end of the input.
	 */
	public boolean next() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return false;
		}
		fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; ; i++) {
			if (i == line.length()) {
				if (!quoted) {
					break;
				}
				// the quoted field goes on in the next line
				String more = reader.readLine();
				if (more == null) {
					break;
				}
				field.append('\n');
				line = more;
				i = -1;
				continue;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return true;
	}

	/**
	 * The 0-based field of the current row; "" for a field the row does not have.
	 */
	public String get(int index) {
		return index < fields.size() ? fields.get(index) : "";
	}

	public void close() throws IOException {
		reader.close();
	}
}
