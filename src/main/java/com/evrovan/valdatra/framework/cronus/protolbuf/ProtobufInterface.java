/*
 * Converts between plain protobuf bytes and the Enc envelope exchanged with the sync server.
 * encryptProto raw-deflates the input, encrypts it with DataCipher and wraps the result;
 * decryptProto unwraps, decrypts with the key stored in the envelope and inflates. Checked
 * exceptions from either path are rethrown unchanged through sneakyThrow.
 */
package com.evrovan.valdatra.framework.cronus.protolbuf;

import com.google.protobuf.ByteString;
import com.evrovan.valdatra.core.util.crypto.DataCipher;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipException;

public class ProtobufInterface {

	/**
	 * Returns null when DataCipher.decrypt gives null or when inflating raises a ZipException.
	 */
	public static final byte[] decryptProto(byte[] in) {
		try {
			EncCronus.Enc enc;
			Inflater decompresser;
			ByteArrayOutputStream out;
			InflaterOutputStream infos;
			enc = null;
			byte[] ret = null;
			int key;

			enc = EncCronus.Enc.parseFrom(in);

			key = enc.getKey();

			byte[] content = enc.getContent().toByteArray();
			byte[] ret_enc = null;

			ret_enc = DataCipher.decrypt(content, key);
			if (ret_enc != null) {
				out = new ByteArrayOutputStream();
				// With nowrap true the stream is raw deflate data without a zlib header or
				// checksum, matching the Deflater in encryptProto.
				decompresser = new Inflater(true);
				infos = new InflaterOutputStream(out, decompresser);

			} else {
				return ret;
			}
			try {
				infos.write(ret_enc);
				infos.finish();
				ret = out.toByteArray();
				out.flush();
			} catch (ZipException e) {
				System.out.println(e.toString());
			} finally {
				out.close();
				infos.close();
			}

			return ret;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Len records the uncompressed input length, while content holds the compressed, then
	 * encrypted bytes. The key is stored in the envelope for decryptProto. If compressing raises a
	 * ZipException, ret stays null and null is returned without an envelope.
	 */
	public static final byte[] encryptProto(byte[] in, int key) {
		try {
			byte[] ret = null;
			ByteString bytes = null;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Deflater decompresser = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			DeflaterOutputStream infos = new DeflaterOutputStream(out, decompresser);

			try {
				infos.write(in);
				infos.finish();
				ret = out.toByteArray();

			} catch (ZipException e) {
				System.out.println(e.toString());
			} finally {
				infos.close();
				out.close();
			}
			byte[] enc_ret = null;
			if (ret != null) {
				enc_ret = DataCipher.encrypt(ret, key);
				bytes = ByteString.copyFrom(enc_ret);
				EncCronus.Enc.Builder b = EncCronus.Enc
						.newBuilder();
				b.setKey(key);

				b.setLen(in.length);

				b.setContent(bytes);

				ret = b.build().toByteArray();

			} else {
				return ret;
			}

			return ret;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Turns each byte into two lowercase hex digits, zero-padded below 16. Masking with 0xff maps
	 * negative bytes to 0..255, so {0x0A, (byte) 0xFF} gives "0aff".
	 */
	public static String hexDump(byte[] in) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < in.length; i++) {
			if ((in[i] & 0xff) <= 15) {
				ret.append(0);
			}
			ret.append(Integer.toHexString(in[i] & 0xff));
		}
		return ret.toString();
	}

	// Rethrows any throwable unchanged without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
