/*
 * Decrypts a byte array with AES in CBC mode with PKCS5 padding, using a zero IV and a key built
 * straight from the characters of a secret string; decrypt runs toBytes, deriveKey and decryptAes
 * in that order.
 */
package app.device;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Keeps only the low 8 bits of each char, so 'A' gives 0x41 and U+00E9 gives 0xe9 (stored as
     * -23); the key length in bytes equals the string length in chars.
     */
    public static byte[] toBytes(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            bytes[i] = (byte) s.charAt(i);
        }
        return bytes;
    }

    public static byte[] decrypt(String secret, byte[] src) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptAes(deriveKey(toBytes(secret)), src);
    }

    private static byte[] deriveKey(byte[] password) {
        // No hashing or stretching is applied, so the key has the same byte values as the secret,
        // and AES accepts it only at 16, 24 or 32 bytes; other lengths fail at init with
        // InvalidKeyException.
        return new SecretKeySpec(password, "AES").getEncoded();
    }

    private static byte[] decryptAes(byte[] aesKey, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // All-zero IV of one block
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // A wrong key usually shows up here as BadPaddingException, because the padding in the
        // last block no longer checks out.
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
}
