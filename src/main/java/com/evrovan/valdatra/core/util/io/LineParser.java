/*
 * Splits text into lines and each line into fields at the separator (tab by default), calling the
 * callback for lines with at least lineCount fields and passing only the first lineCount. One argv
 * array is reused for every line, so callbacks must copy it.
 */
package com.evrovan.valdatra.core.util.io;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * A lightweight parser for separator-delimited text, one record per line.
 */
public class LineParser {

	/** Implement to handle the fields of one line. */
	public static interface LineCallback {
		void onLines(final String[] lines);
	}

	private char separator;
	private int lineCount;

	public LineParser(int lineCount) {
		this('\t', lineCount);
	}

	public LineParser(char separator, int lineCount) {
		this.separator = separator;
		this.lineCount = lineCount;
	}

	private void splitLines(String text, LineCallback callback) {
		// A final newline makes sure the last line is handed on through the '\n' branch.
		if (!text.endsWith("\n")) {
			text += "\n";
		}

		final int length = text.length();
		final String[] argv = new String[lineCount];
		int lastItemPos = 0, currentArgc = 0;

		for (int i = 0; i < length; i++) {
			final char ch = text.charAt(i);

			if (ch != separator && ch != '\n') {
				continue;
			}

			// Empty lines give no fields, but after the first field empty pieces count, so with
			// lineCount 3 the line a\t\tb yields a, an empty string, and b.
			if (currentArgc < lineCount && (lastItemPos < i || currentArgc > 0 || ch == separator)) {
				int offset = 0;
				// Drops a trailing carriage return so CRLF text parses like LF.
				if (lastItemPos < i && text.charAt(i - 1) == '\r') {
					offset = -1;
				}
				argv[currentArgc++] = text.substring(lastItemPos, i + offset);
				lastItemPos = i + 1;
			}

			if (ch == '\n') {
				if (currentArgc == lineCount) {
					try {
						callback.onLines(argv);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				currentArgc = 0;
				lastItemPos = i + 1;
			}
		}
	}

	public void parseStream(final InputStream input, DataReader reader, LineCallback callback) {
		String result = reader.readStreamText(input);
		if (!TextUtils.isEmpty(result)) {
			splitLines(result, callback);
		}
	}
}
