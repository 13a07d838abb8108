/*
 * Static helpers that encrypt and decrypt with AES/ECB/PKCS5Padding, using the key string's bytes
 * directly as the AES key. None of them throws. Null input, a key whose length is not a multiple
 * of 16, or any exception from the cipher or the charset all yield null, so callers must
 * null-check. jdkAES_Encrypt returns Base64 text and pairs with the String jdkAES_Decrypt. The
 * Encrypt2 variants return raw bytes and pair with the byte[] decrypt methods.
 */
package com.pelsara.jyeducation8.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String jdkAES_Decrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            // This check counts characters, not bytes. A 48-character key passes it, but
            // Cipher.init rejects key lengths other than 16, 24 or 32 bytes, so that key ends in
            // the catch and the method returns null.
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            // NO_WRAP matches jdkAES_Encrypt, which produces Base64 with no line breaks.
            byte[] bt = Base64.decode(content, Base64.NO_WRAP);
            byte[] decbbdt = cipher.doFinal(bt);

            // Decoded with the default charset, which is UTF-8 on Android.
            return new String(decbbdt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String jdkAES_Decrypt(byte[] content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            byte[] decbbdt = cipher.doFinal(content);

            return new String(decbbdt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] jdkAES_Decrypt2(byte[] content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            byte[] decbbdt = cipher.doFinal(content);

            return decbbdt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String jdkAES_Encrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            // PKCS5 padding always adds 1 to 16 bytes. A 5-byte input gives 16 bytes of ciphertext
            // (24 Base64 characters), and a 16-byte input gives 32 bytes (44 characters).
            byte[] encbdt = cipher.doFinal(content.getBytes());

            return Base64.encodeToString(encbdt, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] jdkAES_Encrypt2(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            byte[] encbdt = cipher.doFinal(content.getBytes());

            return encbdt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] jdkAES_Encrypt2(String content, String charset, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            if (key.length() % 16 != 0) {
                return null;
            }
            byte[] keyBytes = key.getBytes();
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            // An unknown or null charset name throws here, and the method then returns null.
            byte[] encbdt = cipher.doFinal(content.getBytes(charset));

            return encbdt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
