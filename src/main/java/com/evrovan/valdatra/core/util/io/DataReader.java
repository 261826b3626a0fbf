/*
 * Reads bytes from a stream or file after passing the stream through the subclass's wrapStream,
 * and can decode them as UTF-8 text. The file and text variants all go through readBytes, so
 * overriding readBytes changes every reader method. Failures show as null: a missing file, a null
 * wrapped stream or empty data.
 */
package com.evrovan.valdatra.core.util.io;

import com.evrovan.valdatra.core.util.FileLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** A utility to read and decode data from streams and files. */
public abstract class DataReader {

	/** Called to wrap the original data stream before decoding/parsing. */
	public abstract InputStream wrapStream(InputStream input);

	/** Reads all bytes from the wrapped stream. */
	public byte[] readBytes(InputStream sourceStream) {
		byte[] data = null;

		if (sourceStream != null) {
			InputStream wrapped = wrapStream(sourceStream);
			if (wrapped != null) {
				data = FileUtils.readStreamBytes(wrapped);
			}
		}

		return data;
	}
	
	public final byte[] readFileBytes(final String path) {
		byte[] bytes = null;
		FileInputStream input = null;
		try {
			File file = new File(path);
			// A missing path returns null without opening a stream.
			if (file.exists()) {
				input = new FileInputStream(file);
				bytes = readBytes(input);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			FileLoader.close((Closeable) null);
		} finally {
			FileLoader.close((Closeable) input);
		}
		return bytes;
	}
	
	public final String readFileText(final String path) {
		byte[] fileData = readFileBytes(path);
		String result = null;
		// Empty content yields null, not an empty string.
		if (fileData != null && fileData.length != 0) {
			try {
				result = new String(fileData, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}
	
	public final String readStreamText(final InputStream stream) {
		// As in readFileText, empty stream content gives null.
		final byte[] streamData = readBytes(stream);
		String result = null;
		if (streamData != null && streamData.length != 0) {
			try {
				result = new String(streamData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
