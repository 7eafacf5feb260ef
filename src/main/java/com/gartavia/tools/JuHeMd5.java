/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as lower-case hex, two
 * characters per byte, which gives 32 characters.
 */
package com.gartavia.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JuHeMd5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5JuHeLowerCase(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
