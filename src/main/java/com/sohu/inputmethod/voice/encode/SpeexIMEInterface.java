/*
 * Wraps a native speech codec and a native preprocessing stage, both loaded from a shared library
 * in the static initializer. The constructor opens the codec with fixed speech and multimedia
 * settings, then opens the preprocessor for the given band, and detroySpeex closes both. Encoding
 * turns 16-bit PCM into encoded bytes and either returns the byte count or writes a file. Decoding
 * reads encoded data in fixed-size chunks, passes each chunk to the multimedia decoder, stores the
 * samples as little-endian bytes and wraps them as WAV. The native calls keep their per-instance
 * state in mNativeContext.
 */
package com.sohu.inputmethod.voice.encode;

import android.util.Log;

import com.evrovan.voice.util.WavWriter;
import com.evrovan.valdatra.core.util.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpeexIMEInterface {

	/***** Speex *******/
	public static final int DEFAULT_SPEECH_REC_MODE = 0;
	public static final int DEFAULT_SPEECH_REC_QUALITY = 4;

	public static final int DEFAULT_MULTIMEDIA_MODE = 1;
	public static final int DEFAULT_MULTIMEDIA_QUALITY = 7;

	public static final int DEFUALT_SPEECH_CHANNAL = 1;
	public static final int DEFUALT_MULTIMEDIA_CHANNAL = 1;

	/***** speexDsp *******/
	public static final int LOW_BAND = 0;
	public static final int HIGH_BAND = 1;
	public static final int DEFAULT_BAND = 1;

	// used by the native library
	private int mNativeContext;

	static {
		// A failed load is only logged, so the class still initializes and any later native call
		// throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("speex_sogou_v42");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.d("speex", "speex opened");
	}

	private static void load() {
		try {
			System.loadLibrary("speex_sogou_v42");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public SpeexIMEInterface(int band) {
		// The codec is always opened with speech mode 0 at quality 4 and multimedia mode 1 at
		// quality 7; the return values of open and dspOpen are not checked.
		open(DEFAULT_SPEECH_REC_QUALITY, DEFAULT_SPEECH_REC_MODE,
				DEFAULT_MULTIMEDIA_QUALITY, DEFAULT_MULTIMEDIA_MODE);
		dspOpen(band);
	}

	/***** Speex Native *******/
	public native int open(int speechEncQuality, int speechEncMode,
			int mediaEncQuality, int mediaEncMode);

	public native void close();

	public native int getEncFrameSizeSpeech();

	public native int getDecFrameSizeSpeech();

	public native int getEncFrameSizeMultimedia();

	public native int getDecFrameSizeMultimedia();

	public native int encodeSpeech(short[] rawDataBuffer, int len,
			byte[] encodedDataBuffer, int b);

	public native int decodeSpeech(byte[] encodedDataBuffer, short[] data,
			int encLen);

	public native int destSize(int encMode, int rawDataLen);

	public native int encodeMultimedia(short[] rawDataBuffer, int len,
			byte[] encodedDataBuffer, int b);

	public native int decodeMultimedia(byte[] encodedDataBuffer,
			short[] rawDataBuffer, int encDataLen);

	/** 返回的是编码后数据的size **/
	public int encodeToRaw(short[] rawData, byte[] encodedData, boolean isSpeex) {
		int rawDataSize = rawData.length;
		int encodedDataSize = 0;
		// Returns the native encoder's byte count written into encodedData, or 0 when the native
		// call throws.
		try {
			if (isSpeex) {
				encodedDataSize = encodeSpeech(rawData, 0, encodedData,
						rawDataSize);
			} else {
				encodedDataSize = encodeMultimedia(rawData, 0, encodedData,
						rawDataSize);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedDataSize;
	}

	public boolean encodeToRaw(ByteArrayOutputStream rawData, String encodedFile,
			boolean isSpeex) {
		boolean ret = false;
		// The whole stream is read as 16-bit samples in native byte order, so 320 bytes become 160
		// samples; with an odd byte count the trailing byte is dropped. encArray has as many bytes
		// as the raw input.
		int rawDataSize = rawData.toByteArray().length;
		byte[] encArray = new byte[rawDataSize];
		short[] rawArray = new short[encArray.length / 2];
		ByteBuffer.wrap(rawData.toByteArray()).order( ByteOrder.nativeOrder() ).asShortBuffer().get( rawArray );
		int encodedDataSize = 0;
		try {
			if (isSpeex) {
				encodedDataSize = encodeSpeech(rawArray, 0, encArray,
						rawDataSize / 2);
			} else {
				encodedDataSize = encodeMultimedia(rawArray, 0, encArray,
						rawDataSize / 2);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A file is written only when encoding produced bytes. An existing file is deleted first,
		// and if that delete fails the method returns false.
		if (encodedDataSize > 0) {
			File targetFile = new File(encodedFile);
			if (!targetFile.exists() || targetFile.delete()) {
				try {
					targetFile.createNewFile();
					BufferedOutputStream fos = new BufferedOutputStream(
							new FileOutputStream(encodedFile));
					fos.write(encArray, 0, encodedDataSize);
					fos.flush();
					fos.close();
					ret = true;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Writes the sample little-endian at byte offset index*2 and returns false when that offset is
	 * past the end; for example, a 4-byte output accepts index 0 and 1 but rejects index 2.
	 */
	public static boolean shortToByte(short input, byte[] output, int index) {
		if (output.length > index * 2) {
			output[index * 2] = Integer.valueOf(0xff & input).byteValue();
			// Shift binds tighter than &, so this takes the high byte, and the mask drops the
			// sign-extended bits.
			output[index * 2 + 1] = Integer.valueOf(0xff & input >> 8)
					.byteValue();
			return true;
		} else
			return false;
	}

	/** 将Speex 数据流解码后写入文件 **/
	public boolean decodeFromRaw(InputStream inputStream, String rawFile) {
		
		// A null stream returns false before any file is touched.
		if(null == inputStream) return false;
		File targetFile = new File(rawFile);
		
		int decFrameSize = getDecFrameSizeMultimedia();
		int encFrameSize = getEncFrameSizeMultimedia();
		
		ByteArrayOutputStream rawbyteStream = new ByteArrayOutputStream();
		try {
			// The target is created empty up front; if the old file cannot be deleted, nothing is
			// written and the method returns false.
			if (!targetFile.exists() || targetFile.delete()) {
				targetFile.createNewFile();
				byte[] encodedRawData = new byte[decFrameSize];
				byte[] tmpRawData = null;
				short[] rawShortData = new short[encFrameSize];
				tmpRawData = new byte[rawShortData.length * 2];
				int decodedNum = 0;
				int byteCount =0;
				while(true){
					
					// A read may return fewer bytes than a full chunk; byteCount tells the decoder
					// how many are valid.
					byteCount = inputStream.read(encodedRawData,0,decFrameSize);
					if(byteCount == -1) break;
					
					decodedNum = decodeMultimedia(encodedRawData, rawShortData,
							byteCount);
					
					for (int i = 0; i < decodedNum; i++) {
						shortToByte(rawShortData[i], tmpRawData, i);
					}
					
					// Only decodedNum samples, at 2 bytes each, are appended, so stale bytes from
					// a longer earlier frame are not copied.
					rawbyteStream.write(tmpRawData, 0, decodedNum * 2);
				}
				// If nothing decodes, the method returns false and the created file stays empty.
				if (rawbyteStream.size() > 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					WavWriter.writeWav(baos, rawbyteStream.toByteArray());
					byte[] wavBytes = baos.toByteArray();
					FileUtils.writeBytes(rawFile, wavBytes);
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception gives false; the finally block still closes both streams, including
			// the caller's input stream.
			return false;
		}finally{
			try {
				rawbyteStream.close();
				if(null != inputStream){
					inputStream.close();
				}
			}catch (IOException e) {
			}
			catch (Exception e) {
			}
		}
		return false;
	}

	/** 将Speex 文件解码为可播放的数据 **/
	public byte[] decodeFromRawAsPlayable(String rawFile) {
		// Reads encoded data from the given path and returns WAV bytes in memory. It returns null
		// when the file is missing or is a directory, when nothing decodes, or when any exception
		// occurs.
		File wavFile = new File(rawFile);
		int decFrameSize = getDecFrameSizeMultimedia();
		int encFrameSize = getEncFrameSizeMultimedia();
		FileInputStream fis = null;
		ByteArrayOutputStream rawbyteStream = null;
		ByteArrayOutputStream wavByteSteam = null;
		try {
			if (wavFile.exists() && !wavFile.isDirectory()) {
				fis = new FileInputStream(wavFile);
				byte[] encodedRawData = new byte[decFrameSize];
				byte[] tmpRawData = null;
				short[] rawShortData = new short[encFrameSize];
				tmpRawData = new byte[rawShortData.length * 2];
				int decodedNum = 0;
				rawbyteStream = new ByteArrayOutputStream();
				wavByteSteam = new ByteArrayOutputStream();
				int byteCount =0;
				while(true){
					byteCount = fis.read(encodedRawData, 0,decFrameSize);
					if(byteCount == -1) break;
					decodedNum = decodeMultimedia(encodedRawData, rawShortData,byteCount);
					
					for (int i = 0; i < decodedNum; i++) {
						shortToByte(rawShortData[i], tmpRawData, i);
					}
					// Only the decoded samples are written, at 2 bytes each, so unused tail bytes
					// from earlier frames are skipped.
					rawbyteStream.write(tmpRawData, 0, decodedNum * 2);
				}

				if (rawbyteStream.size() > 0) {
					// The decoded PCM is wrapped as WAV in memory instead of being written to disk
					// as in decodeFromRaw.
					WavWriter.writeWav(wavByteSteam, rawbyteStream.toByteArray());
					byte[] tmpWavData = null;
					if (wavByteSteam.size() > 0) {
						tmpWavData = wavByteSteam.toByteArray();
					}
					return tmpWavData;
				}
			}
		} catch (Exception ie) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (null != rawbyteStream) {
				try {
					rawbyteStream.close();
				} catch (Exception e) {
				}
			}
			if (null != wavByteSteam) {
				try {
					wavByteSteam.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public void destroy() {
		close();
	}

	public int getDestSize(boolean isSpeex, int rawDataLen) {
		int encodedDataSize = 0;
		try {
			// true passes mode 1 and false passes mode 0 to the native call; the method returns 0
			// if that call throws.
			encodedDataSize = destSize(isSpeex ? 1 : 0, rawDataLen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedDataSize;
	}

	// native speex_dsp

	public native int dspPreprocess(short[] rawDataBufferIn,
			short[] rawDataBufferOut);

	public native int dspOpen(int encMode);

	public native void dspClose();

	public native int dspDestSize(int encMode, int rawDataLen);

	public int getDspDestSize(int encMode, int rawDataLen) {
		int encodedDataSize = 0;
		try {
			// Returns the native result, or 0 if the call throws.
			encodedDataSize = dspDestSize(encMode, rawDataLen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedDataSize;
	}

	public int startSpeexdsp(short[] rawDataBufferIn, short[] rawDataBufferOut) {
		int dspResult = 0;
		try {
			// Returns the native preprocessor's result, or 0 if the call throws.
			dspResult = dspPreprocess(rawDataBufferIn, rawDataBufferOut);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dspResult;
	}

	public void detroySpeex() {
		// The preprocessor is closed before the codec, and each close is guarded separately so a
		// failure in the first does not skip the second.
		try {
			dspClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
