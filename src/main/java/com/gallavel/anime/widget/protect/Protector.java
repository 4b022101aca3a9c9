/*
 * Holds app-wide key, IV, host and prefix strings read from the native library, and sends
 * encryption, decryption and token building through Cipher with them. init must run first: until
 * then the fields are null, so encrypt, decrypt and generateToken return null because Cipher
 * catches the failure, and getHost returns null. The wall variants use their own fixed key and IV
 * and do not depend on init.
 */
package com.gallavel.anime.widget.protect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gallavel.anime.widget.util.LogDebug;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Protector {

    private static String TAG = "Protector";

    static {
        System.loadLibrary("native-lib");
    }

    private static String key;
    private static String iv;
    private static String host;
    private static String pre;

    public static void init() {
        key = a();
        iv = b();
        host = c();
        pre = d();
        LogDebug.d(TAG, key + " " + iv + " " + host + " " + pre);
    }

    public static String getHost() {
        return host;
    }

    public static String decrypt(String encrypted) {
        return Cipher.decrypt(key, iv, encrypted);
    }

    public static String encrypt(String origin) {
        return Cipher.encrypt(key, iv, origin);
    }

    public static String decryptWall(String encrypted) {
        return Cipher.decrypt("YOUR_KEY_HERE_16", "YOUR_IV_HERE_16B", encrypted);
    }

    public static String encryptWall(String origin) {
        return Cipher.encrypt("YOUR_KEY_HERE_16", "YOUR_IV_HERE_16B", origin);
    }

    /**
     * The plaintext is pre followed by 14 digits for year, month, day, hour, minute and second
     * from the device clock and default time zone. The resulting token changes every second.
     */
    public static String generateToken() {
        String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String plain = pre + today;
        return Cipher.encrypt(key, iv, plain);
    }

    /**
     * Returns the hashCode of the first signing signature. It returns -1 if the package lookup
     * fails or the signature array is empty or null, although a real hash can also be -1.
     */
    public static int getSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            int h = packageInfo.signatures[0].hashCode();
            return h;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Computes the same digest as Cipher.getBase36, with UTF-8 looked up by name.
     */
    public static String getBase36(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            BigInteger number = new BigInteger(1, hash);
            return number.toString(36);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static native String a();

    private static native String b();

    private static native String c();

    private static native String d();

    private static native String e();
}
