/*
 * Computes MD5 digests as lowercase hex strings; byte arrays and file paths are both turned into
 * streams and fed through md5OfStream, which returns null for a missing file, a null stream or any
 * read or digest failure.
 */
package com.evrovan.valdatra.core.util.codec;

import com.evrovan.valdatra.core.util.FileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class HashUtil {

 	public static String md5(final byte[] bytes) {
 		return md5OfStream(FileLoader.toStream(bytes));
 	}

 	public static String md5OfFile(final String filePath) {
 		String result = null;

 		try {
 			result = md5OfStream(new FileInputStream(new File(filePath)));
 		} catch (FileNotFoundException e) {
 		}

 		return result;
 	}

 	public static String md5OfStream(InputStream file) {
 		String md5 = null;

 		if (file != null) {
 			try {
 				final MessageDigest digest = MessageDigest.getInstance("MD5");

 				final int BUFFER_SIZE = 16384;
 				byte[] buffer = new byte[BUFFER_SIZE];
 				int read;

 				// Reads in 16 KB chunks until read returns -1 at end of stream.
 				while ( (read = file.read(buffer)) > 0 )
 					digest.update(buffer, 0, read);

 				byte[] md5sum = digest.digest();
 				md5 = toHex(md5sum);
 			} catch(Exception e) {
 			} finally {
 				// The stream is closed here even when the caller passed it in.
 				FileLoader.close(file);
 			}
 		}	

 		return md5;
 	}

 	private static String toHex(byte[] array) {		
 		if (array == null)
 			return null;
 		
 		final StringBuilder result = new StringBuilder(128);
 		
 		int hHex = 0;
 		int dec = 0;
 		for ( int i = 0; i < array.length; i++ ) {
 			// Each byte gives two hex digits, high nibble first; the mask undoes sign extension,
 			// so byte 0xAF (-81) gives 10 then 15, appended as 97 ('a') and 10 - 10 + 97 + 5 =
 			// 'f'.
 			hHex = array[i] >> 4 & 0xf;
 			dec = array[i] & 0xf;
 			if ( hHex > 9 )
 				result.append( (char ) (hHex - 10 + 97) );
 			else
 				result.append( (char ) (hHex + 48) );
 			if ( dec > 9 )
 				result.append( (char ) (dec - 10 + 97) );
 			else
 				result.append( (char ) (dec + 48) );
 		}
 		
 		return result.toString();
 	}
}
