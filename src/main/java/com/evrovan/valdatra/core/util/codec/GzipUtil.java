/*
 * Compresses a byte array into gzip format in memory, returning null for null input or when
 * writing fails.
 */
package com.evrovan.valdatra.core.util.codec;

import com.evrovan.valdatra.core.util.FileLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

final class GzipUtil {
	public static byte[] gzip(final byte[] data) {
		byte[] gzipData = null;
		
		if (data != null) {
			ByteArrayOutputStream output = null;
			try {
				output = new ByteArrayOutputStream();    
				BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(output));    
				out.write(data);
				out.flush();
				// close finishes the gzip stream and writes its trailer, so the buffer is read
				// only after it.
				out.close();
				gzipData = output.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileLoader.close(output);
			}
		}
		
		return gzipData;
	}
}
