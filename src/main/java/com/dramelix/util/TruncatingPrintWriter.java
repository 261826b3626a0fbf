package com.dramelix.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that lets through at most maxChars characters and drops the rest, so that a long
 * stack trace gives a short log line.
 */
public class TruncatingPrintWriter extends PrintWriter {
	private final int maxChars;
	private int written;

	public TruncatingPrintWriter(Writer out, boolean autoFlush, int maxChars) {
		super(out, autoFlush);
		this.maxChars = maxChars;
	}

	@Override
	public void write(char[] buf, int off, int len) {
		int n = Math.min(len, maxChars - written);
		if (n > 0) {
			super.write(buf, off, n);
			written += n;
		}
	}

	@Override
	public void write(String s, int off, int len) {
		int n = Math.min(len, maxChars - written);
		if (n > 0) {
			super.write(s, off, n);
			written += n;
		}
	}

	@Override
	public void write(int c) {
		if (written < maxChars) {
			super.write(c);
			written++;
		}
	}
}
