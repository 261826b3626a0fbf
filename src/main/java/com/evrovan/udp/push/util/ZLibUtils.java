/*
 * Compresses and decompresses byte arrays and streams in zlib format using java.util.zip's
 * Deflater and Inflater. The byte-array methods return their input unchanged when anything fails,
 * so a caller cannot tell failure from success by the result alone. The stream methods leave the
 * caller's streams open, so closing them stays the caller's job. A null array or stream returns
 * null.
 */
package com.evrovan.udp.push.util;

import com.evrovan.udp.push.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * @类名是称：ZLibUtils<br>
 * @描述信息：   数据/输出流压缩/解压缩类
 */
public class ZLibUtils {
    /**
     * 压缩数据 <br>
     * 
     * @param data
     *            待压缩数据
     * @return byte[] 压缩后的数据(压缩失败时返回原数据)
     */
    public static byte[] compress(byte[] data) {
        byte[] output = data;

        if (data != null) {
            Deflater compresser = new Deflater();
            compresser.reset();
            compresser.setInput(data);
            // finish() must come before the loop. Without it, finished() never becomes true and
            // deflate keeps returning 0, so the loop would not end.
            compresser.finish();

            // The input length is only the starting capacity; the stream grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

            try {
                byte[] buf = new byte[1024];
                while (!compresser.finished()) {
                    int count = compresser.deflate(buf);
                    bos.write(buf, 0, count);
                }
                output = bos.toByteArray();
            } catch (Exception e) {
                if(Constants.DEBUG) e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    if(Constants.DEBUG) e.printStackTrace();
                }
            }
            // end() frees the Deflater's native memory. It runs after the catch, so a failed
            // compression releases it too.
            compresser.end();
        }
        return output;
    }

    /**
     * 向指定的输出流中写入数据 <br>
     * 
     * @param data 待压缩的数据
     * @param os   输出流
     */
    public static void compress(byte[] data, OutputStream os) {
        if (data != null && os != null) {
            // finish() writes the zlib trailer without closing os, so the caller can keep writing
            // to it and still has to close it.
            DeflaterOutputStream dos = new DeflaterOutputStream(os);
            
            try {
                dos.write(data, 0, data.length);          
                dos.finish();
                dos.flush();
            } catch (IOException e) {
                if(Constants.DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     * 解压缩数据 <br>
     * 
     * @param data 待解压缩的数据
     * @return byte[] 解压缩后的数据(解压缩失败时返回原数据)
     */
    public static byte[] decompress(byte[] data) {
        byte[] output = data;

        if (data != null) {
            Inflater decompresser = new Inflater();
            decompresser.reset();
            decompresser.setInput(data);

            // Compressed data usually expands, so this capacity is only a starting point.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
            try {
                byte[] buf = new byte[1024];
                // Input that is truncated, or that needs a preset dictionary, makes inflate return
                // 0 without reaching finished(); that case throws and returns the original bytes,
                // as does corrupt data.
                while (!decompresser.finished()) {
                    int count = decompresser.inflate(buf);
                    if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        throw new DataFormatException("incomplete compressed data");
                    }
                    bos.write(buf, 0, count);
                }
                output = bos.toByteArray();
            } catch (Exception e) {
                if(Constants.DEBUG) e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    if(Constants.DEBUG) e.printStackTrace();
                }
            }
            // end() releases the Inflater's native memory on both the success and the failure
            // path.
            decompresser.end();
        }
        return output;
    }

    /**
     * 从输入流中读取数据并解压缩 <br>
     * @param in   数据输入流
     * @return byte[] 解压缩后的数据
     */
    public static byte[] decompress(InputStream in) {
        // For a null stream this returns null. On a read error it returns whatever was inflated
        // before the error, which may be empty, rather than the raw input.
        byte[] output = null;
        
        if (in != null) {
            InflaterInputStream iis = new InflaterInputStream(in);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

            try {
                byte[] buf = new byte[1024];
                // 每次读取的长度为上一次实际读取的字节数
                int count = 1024;
                while ((count = iis.read(buf, 0, count)) > 0) {
                    bos.write(buf, 0, count);
                }
            } catch (IOException e) {
                if(Constants.DEBUG) e.printStackTrace();
            }
            
            output = bos.toByteArray();
        }
        return output;
    }   

    public static void main(String[] args) {
        
    }
}
