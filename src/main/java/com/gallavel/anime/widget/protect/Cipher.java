/*
 * Provides static AES helpers: encrypt turns a string into Base64 ciphertext using AES in CBC mode
 * with PKCS5 padding, decrypt reverses it, and getBase36 hashes input with SHA-256 and writes the
 * digest in base 36. Both cipher methods force the key to exactly 16 characters before use. They
 * catch every exception and return null instead, so callers must check for null.
 */
package com.gallavel.anime.widget.protect;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cipher {

    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
    private static int CIPHER_KEY_LEN = 16;

    /**
     * The key is padded with '0' or cut to 16 characters: "abc" becomes "abc0000000000000", and a
     * 20-character key keeps only its first 16, so keys that differ only after character 16 give
     * the same result. ISO-8859-1 gives one byte per character, which makes a 16-byte AES key. The
     * IV must also encode to 16 bytes, or init throws and null is returned. The plaintext is
     * encoded with the platform default charset.
     */
    public static String encrypt(String key, String initIV, String src) {
        try {
            if (key.length() < CIPHER_KEY_LEN) {
                int numPad = CIPHER_KEY_LEN - key.length();
                for (int i = 0; i < numPad; i++) {
                    key += "0"; //0 pad to len 16 bytes
                }
            } else if (key.length() > CIPHER_KEY_LEN) {
                key = key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
            }

            IvParameterSpec iv = new IvParameterSpec(initIV.getBytes("ISO-8859-1"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_NAME);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(src.getBytes());

            // NO_WRAP keeps the Base64 text on one line without inserted newlines.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Normalizes the key the same way as encrypt, so the same key and IV round-trip. Only the text
     * before the first ':' is Base64-decoded, and input without ':' is decoded whole. Bad Base64,
     * a wrong key or IV, or bad padding all end in null. The plaintext bytes are turned back into
     * a string with the platform default charset.
     */
    public static String decrypt(String key, String initIV, String encrypted) {
        try {
            if (key.length() < CIPHER_KEY_LEN) {
                int numPad = CIPHER_KEY_LEN - key.length();
                for (int i = 0; i < numPad; i++) {
                    key += "0"; //0 pad to len 16 bytes
                }
            } else if (key.length() > CIPHER_KEY_LEN) {
                key = key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
            }

            String[] parts = encrypted.split(":");
            IvParameterSpec iv = new IvParameterSpec(initIV.getBytes("ISO-8859-1"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER_NAME);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(Base64.decode(parts[0], Base64.NO_WRAP));

            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Treats the 32-byte SHA-256 digest of the UTF-8 input as a positive BigInteger (signum 1) and
     * writes it in base 36. Leading zero digits drop out, so the result varies in length, up to 50
     * characters.
     */
    public static String getBase36(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            BigInteger number = new BigInteger(1, hash);
            return number.toString(36);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
