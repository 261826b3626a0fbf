/*
 * Holds decoded filter entries that map phone numbers to tags. They come from an updated file in
 * app storage or, when that file is absent, from a bundled asset. Loading reads the whole stream,
 * decrypts it and parses the entries back to back under the write lock, while lookups scan the
 * entries under the read lock.
 */
package com.evrovan.valdatra.framework.telephony.bloom;

import android.content.Context;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.CipherCodec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BloomFilterStore {

    /**
     * Public so the updater can write a downloaded filter under the same name that hasUpdatedFile
     * and loadFromFiles read.
     */
    public static String updatedCipherFileName = "updata_bloom_cipher";

    private static String cipherAssetName = "bloom.cipher";

    private List<BloomEntry> entries;

    private ReadWriteLock lock;

    private Context context;

    public BloomFilterStore() {
        entries = new ArrayList<BloomEntry>();
        lock = new ReentrantReadWriteLock();
        context = ServiceLocator.getInstance().getContext();
    }

    /**
     * Entries are cleared first, so a failed load leaves no entries rather than mixing old and new
     * filters.
     */
    public void reload() {
        entries.clear();
        if (hasUpdatedFile()) {
            loadFromFiles();
        } else {
            loadFromAssets();
        }
    }

    public void loadFromAssets() {

        try {
            InputStream inputStream = context.getAssets().open(cipherAssetName);
            load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFromFiles() {
        try {
            InputStream inputStream = ServiceLocator.getInstance().getContext().openFileInput(updatedCipherFileName);
            load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load(InputStream inputStream) throws IOException {
        lock.writeLock().lock();
        try {
            int length = inputStream.available();
            byte[] bytes = new byte[length];
            inputStream.read(bytes, 0, length);
            byte[] source = decrypt(bytes);
            // Null here means the key derivation threw, so no entries are added.
            if(source == null){
                return;
            }
            // the decrypted data holds several filters back to back
            length = source.length;
            // Each entry starts at the count of bytes already consumed, source.length - length,
            // and the remaining count drops by that entry's size. The do-while always parses at
            // least one entry and stops once 40 or fewer bytes remain. Example: 1000 bytes with
            // entry sizes 600 and 380 gives offsets 0 and 600, then 20 bytes left, so two entries.
            do{
                BloomEntry entry = new BloomEntry(source, source.length - length);
                entries.add(entry);
                length -= entry.getSize();
            }while(length > 40);

        } finally {
            lock.writeLock().unlock();
        }
    }

    private byte[] decrypt(byte[] bytes) {
        // The first 8 bytes are the salt and the rest is the cipher text; the key is derived from
        // that salt with 10000 iterations.
        int totalLen = bytes.length;
        byte[] salt = new byte[8];
        byte[] cipherText = new byte[totalLen - 8];

        System.arraycopy(bytes, 0, salt, 0, 8);
        System.arraycopy(bytes, 8, cipherText, 0, totalLen - 8);

        try {
            byte[] rawKey = CipherCodec.deriveKey("", salt, 10000);
            CipherCodec codec = new CipherCodec(rawKey);
            byte[] plainText = codec.decrypt(cipherText);
            return plainText;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first entry that might contain the number decides. Its tag is returned unless it is
     * marked ignored, in which case the scan stops and null is returned without checking later
     * entries.
     */
    public String lookup(String number) {
        lock.readLock().lock();
        try {
            for(BloomEntry entry : entries){
                if(entry.mightContain(number)){
                    if(!entry.isIgnored()){
                        return entry.getTag();
                    }
                    break;
                }
            }
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean hasUpdatedFile() {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + updatedCipherFileName;
        File file = new File(path);
        return file.exists();
    }
}
