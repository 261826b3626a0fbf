package com.evrovan.valdatra.framework.telephony.bloom;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One Bloom filter of the number-tag file, read at an offset of the decrypted data. A 40-byte
 * header (big-endian): the entry's size in bytes with the header (int), the number of bits (int),
 * the number of hashes (int), an ignored flag (int, 1: numbers in this filter get no tag), then the
 * tag in UTF-8, zero-padded to 24 bytes; the bit array follows. Bit i of hash k of a number is
 * (h1 + k * h2) mod bits, h1 and h2 the first two big-endian ints of the MD5 of the number's text.
 */
public class BloomEntry {
    private final int size;
    private final int bitCount;
    private final int hashCount;
    private final boolean ignored;
    private final String tag;
    private final byte[] bits;

    public BloomEntry(byte[] source, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(source, offset, source.length - offset);
        size = buffer.getInt();
        bitCount = buffer.getInt();
        hashCount = buffer.getInt();
        ignored = buffer.getInt() == 1;
        byte[] tagBytes = new byte[24];
        buffer.get(tagBytes);
        int length = 0;
        while (length < tagBytes.length && tagBytes[length] != 0) {
            length++;
        }
        tag = new String(tagBytes, 0, length, Charset.forName("UTF-8"));
        bits = new byte[(bitCount + 7) / 8];
        buffer.get(bits);
    }

    public int getSize() {
        return size;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public String getTag() {
        return tag;
    }

    public boolean mightContain(String number) {
        if (bitCount <= 0) {
            return false;
        }
        ByteBuffer digest;
        try {
            digest = ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(number.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        long h1 = digest.getInt() & 0xffffffffL;
        long h2 = digest.getInt() & 0xffffffffL;
        for (int k = 0; k < hashCount; k++) {
            int bit = (int) ((h1 + k * h2) % bitCount);
            if ((bits[bit >> 3] & (1 << (bit & 7))) == 0) {
                return false;
            }
        }
        return true;
    }
}
