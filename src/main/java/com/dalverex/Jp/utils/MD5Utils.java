/*
 * Signs a value by hashing it with the key appended, as MD5 over UTF-8 bytes, and returns the
 * 16-byte digest as 32 lowercase hex characters.
 */
package com.dalverex.Jp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * 签名：value 与 key 拼接后取 MD5，小写十六进制
     */
    public static String createSign(String value, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((value + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so a byte of -1 prints as ff, always with two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
