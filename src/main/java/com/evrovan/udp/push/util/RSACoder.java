/*
 * Encrypts and decrypts with RSA using keys given as encoded bytes: public keys in X.509 form and
 * private keys in PKCS#8 form. encryptByPublicKey cuts the input into blocks, encrypts each one
 * and joins their Base64 texts with SEPARATOR. decryptByPrivateKey splits such a string at
 * SEPARATOR, decrypts each piece and rebuilds the text. decryptByPublicKey decrypts one raw block.
 * The static block fills PUBLIC_KEY when the class loads, and encryptData reads it to size the
 * blocks; caught failures are printed only when Constants.DEBUG is set and give a null or empty
 * result.
 */
package com.evrovan.udp.push.util;

import com.evrovan.udp.push.common.Constants;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACoder {
    //非对称密钥算法  
    public static final String KEY_ALGORITHM = "RSA";  
      
  
    /**
     * Placed between Base64 blocks by encryptData and split on by decryptData.
     */
    public static final String SEPARATOR = "|";  
      
    public static byte[] PUBLIC_KEY = null;  
      
   
    public static byte[] PRIVATE_KEY = null;  
      
    static {
        // Runs once at class load, so PUBLIC_KEY is set before encryptData reads its length.
        PUBLIC_KEY = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+ObI0NLgTWRCCu4iVH55PL9zQQpKC3voALqAetsr1AjSi6cK5JamAUd0nz0J/ucylaKbvt9P1I1JjHrMoyIYIpt7DOgj4AKGaeWDkWeadk3Zzupj8luJzWZSvWZtPkT/A7CcQmIBzfmf3CPsgoHx7Nb+b6EUKLUc3HbxWqQ7Q6wIDAQAB");
    }  
 

      
    public static String encryptByPublicKey(byte[] data, byte[] key){
    	// Null or empty input gives null rather than an empty string; an exception while parsing
    	// the key or setting up the cipher also leaves null.
    	if (data == null || data.length == 0 || key == null) {  
            return null;  
        }
        
        String encryptData = null;  
        try {  
            //取得公钥  
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);  
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);  
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);  
            //对数据加密  
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);  
            encryptData = encryptData(cipher, data);  
        } catch (NoSuchAlgorithmException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        } catch (InvalidKeyException e) {  
            if (Constants.DEBUG) e.printStackTrace();   
        } catch (InvalidKeySpecException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        } catch (NoSuchPaddingException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        }
		return encryptData;  
    }  
  

    // Encrypts the data in blocks and joins the Base64 results with SEPARATOR
    private static String encryptData(Cipher cipher, byte[] data){  
        String encrString="";  
        try {
            int i = 0;  
            int total = data.length;  
            // Block size comes from the length of the static PUBLIC_KEY, not from the key passed
            // to encryptByPublicKey; for example, a 150-byte key gives blocks of 100 bytes.
            int treatedSize=PUBLIC_KEY.length*2/3;  
            int totalCount=total/treatedSize;  
            // Input shorter than one block is encrypted whole and returned without any SEPARATOR.
            if(total<treatedSize){  
                return Base64.encode(cipher.doFinal(data));
            }  
            int length = treatedSize;  
            while (i <= totalCount){  
                // With 100-byte blocks, 250 bytes gives totalCount 2 and blocks of 100, 100 and
                // 50. With 200 bytes the third pass computes a length of 0, so the loop stops
                // after two blocks.
                if (treatedSize * (i + 1) > total) {  
                    length = total - treatedSize * i;  
                    if(length==0){  
                        break;  
                    }  
                }
                byte[] dest = new byte[length];  
                for (int j=0;j<length;j++){  
                    dest[j]=data[i*treatedSize+j];  
                }  
                byte[] eData = cipher.doFinal(dest);
                encrString += (Base64.encode(eData) + SEPARATOR);  
                i++;  
            }  
        } catch (IllegalBlockSizeException e) {
            if (Constants.DEBUG) e.printStackTrace();
        } catch (BadPaddingException e) {
            if (Constants.DEBUG) e.printStackTrace();
        }  
        // Drops the trailing SEPARATOR; if a block fails to encrypt, the blocks joined before it
        // are still returned.
        return (encrString.equals("")) ? "" : encrString.substring(0, encrString.length() - 1);  
    }  
  
    public static String decryptByPrivateKey(String encryptedData, byte[] key){
    	String dataStr = null;  
        if (encryptedData == null || key == null) {  
            return null;  
        }  
             
        try {  
            //取得私钥  
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);  
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);  
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            //对数据解密  
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);  
            dataStr = decryptData(cipher, encryptedData);  
        } catch (NoSuchAlgorithmException e) {  
            if (Constants.DEBUG) e.printStackTrace();    
        } catch (InvalidKeyException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        } catch (InvalidKeySpecException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        } catch (NoSuchPaddingException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        }  
        return dataStr;  
    }  
      
 

    private static String decryptData(Cipher cipher, String encrypedDataStr){  
        // split takes a regular expression, so the pipe is escaped to match it literally.
        String[] encrypeds=encrypedDataStr.split("\\"+SEPARATOR);  
        String uncryptedStr="";  
        // Sized to the encoded text length, which bounds the total decrypted bytes because each
        // block's plain text is shorter than its Base64 form.
        ByteBuffer bb = ByteBuffer.allocate(encrypedDataStr.length());  
        byte[] result=null;  
        int size=0;  
        try {  
            for(int i=0;i<encrypeds.length;i++){  
                result=cipher.doFinal(Base64.decode(encrypeds[i]));  
                size+=result.length;  
                bb.put(result);  
                result=null;  
            }
            // Rewinds so the bytes written above can be read back from the start.
            bb.position(0);
            byte[] barray=new byte[size];  
            bb.get(barray, 0, size);
            // Decodes with the platform default charset; an exception in any block leaves the
            // result empty, because this append runs only after the loop finishes.
            uncryptedStr += new String(barray);    
        } catch (IllegalBlockSizeException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        } catch (BadPaddingException e) {  
            if (Constants.DEBUG) e.printStackTrace();
        }
		return uncryptedStr;  
    } 

	public static byte[] decryptByPublicKey(byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		
		byte[] clearData = null;
		
		try{
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			X509EncodedKeySpec  x509KeySpec = new X509EncodedKeySpec(key);
			PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
			
			// Uses the provider's default transformation for RSA and a single doFinal, so data
			// must fit in one block; there is no splitting as in decryptData.
			Cipher c = Cipher.getInstance(keyFactory.getAlgorithm());
			c.init(Cipher.DECRYPT_MODE, publicKey);
			
			clearData = c.doFinal(data);
			
			
		}catch (NoSuchAlgorithmException e) {
            if (Constants.DEBUG) e.printStackTrace();
		}catch (InvalidKeyException e) {
            if (Constants.DEBUG) e.printStackTrace();
		}catch (InvalidKeySpecException e) {
            if (Constants.DEBUG) e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			if (Constants.DEBUG) e.printStackTrace();
		} catch (BadPaddingException e) {
			if (Constants.DEBUG) e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			if (Constants.DEBUG) e.printStackTrace();
		}
		
		// Null if any of the caught exceptions occurred.
		return clearData;
	}
      
  
}
