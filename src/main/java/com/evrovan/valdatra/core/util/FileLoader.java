package com.evrovan.valdatra.core.util;

import com.evrovan.valdatra.core.util.codec.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams of the program's data files. A data file that the program downloaded is stored encoded;
 * openStream gives its decoded content, or null when it can't
 * be read, so that the caller falls back to the bundled asset.
 */
public final class FileLoader {

	private FileLoader() {
	}

	public static InputStream openStream(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return new Serializer().openEncodedStream(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	/** The rest of stream, which is then closed; null when reading fails. */
	public static byte[] readAll(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = stream.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			close(stream);
		}
	}

	public static InputStream toStream(byte[] data) {
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/** Closes c if there is one, ignoring any error. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

}
