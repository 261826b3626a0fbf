/*
 * Moves bytes between streams and whole files through NIO FileChannels, copying with 8192-byte
 * buffers. The String methods wrap the byte methods using the platform default charset. The file
 * methods print and swallow IOExceptions, whereas copyStream lets them reach the caller.
 */
package com.lormetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils2 {

    /**
     * Nothing happens when either stream is null.
     */
    public static void copyStream(FileInputStream in, OutputStream out) throws IOException {
        if (in != null && out != null) {
            FileChannel inChannel = in.getChannel();
            // A FileOutputStream target is copied channel to channel, and both channels are closed
            // afterwards, which also closes both streams; any other stream is written from the
            // backing array and left open for the caller.
            if (out instanceof FileOutputStream) {
                FileChannel outChannel = ((FileOutputStream) out).getChannel();
                ByteBuffer bb = ByteBuffer.wrap(new byte[8192]);
                int readLength;
                while ((readLength = inChannel.read(bb)) != -1) {
                    bb.flip(); // 设置结束，并从头读起
                    outChannel.write(bb);
                    bb.clear(); // 清空缓冲，与flip配合使用
                    Logger2.log("NIOUtils", Logger2.enabled ? "readLength = " + readLength : "");
                }
                Logger2.log("NIOUtils", Logger2.enabled ? "final readLength = " + readLength : "");
                // force(true) pushes both content and metadata to the storage device before the
                // channels are closed.
                outChannel.force(true);
                inChannel.close();
                outChannel.close();
            } else {
                byte[] buffer = new byte[8192];
                ByteBuffer bb = ByteBuffer.wrap(buffer);
                int bytesRead;
                while ((bytesRead = inChannel.read(bb)) != -1) {
                    // Reading through the wrapped buffer fills the same array from index 0,
                    // because clear resets the position on each pass, so the first bytesRead
                    // entries hold the new data.
                    out.write(buffer, 0, bytesRead);
                    bb.clear(); // 清空缓冲
                    Logger2.log("NIOUtils", Logger2.enabled ? "readbytes = " + bytesRead : "");
                }
                Logger2.log("NIOUtils", Logger2.enabled ? "final readbytes = " + bytesRead : "");
                inChannel.close();
            }
        }
    }

    public static void writeString(String data, File file) {
        if (data != null) {
            writeBytes(data.getBytes(), file);
        }
    }

    public static void writeBytes(byte[] data, File file) {
        if (data != null && file != null) {
            FileOutputStream out = null;
            FileChannel fc = null;
            try {
                // Opening the stream creates the file or truncates an existing one, so old content
                // is replaced rather than appended to.
                out = new FileOutputStream(file);
                fc = out.getChannel();
                fc.write(ByteBuffer.wrap(data));
                fc.force(true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
    }

    public static String readString(File file) {
        byte[] data = readBytes(file);
        // A null file or a read error gives an empty string rather than null.
        return data != null ? new String(data) : "";
    }

    public static byte[] readBytes(File file) {
        byte[] data = null;
        if (file != null) {
            FileInputStream in = null;
            FileChannel channel = null;
            try {
                in = new FileInputStream(file);
                channel = in.getChannel();
                // The array is sized from the length reported at this moment, and the loop stops
                // when it is full or at end of file; if the file turns out shorter, the tail stays
                // zero, and bytes added later are not read.
                byte[] content = new byte[(int) file.length()];
                ByteBuffer bb = ByteBuffer.wrap(content);
                while (channel.read(bb) != -1 && bb.position() != bb.limit()) {
                }
                // only a completely read file is returned; a read error yields null
                data = content;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
        return data;
    }
}
