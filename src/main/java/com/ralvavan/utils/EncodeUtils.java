/*
 * Hashes a string or byte array with MD5 and returns the digest as lowercase hex, two characters
 * per byte.
 */
package com.ralvavan.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {

    public final static String md5(final String s) {
        // getBytes uses the platform default charset, so the same text can hash differently where
        // that charset differs.
        return md5(s.getBytes());
    }

    public final static String md5(final byte[] b) {
        String md5 = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(b);
            byte[] digest = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking maps a signed byte to 0–255, e.g. -1 becomes 255 giving "ff", while 10
                // gives "a", which the loop pads to "0a".
                String hex = Integer.toHexString(0xFF & digest[i]);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            new StringBuilder("Error when create MD5 password : ").append(e.getMessage());
        }
        return md5;
    }

}
