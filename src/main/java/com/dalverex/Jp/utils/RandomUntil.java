/*
 * Builds a string of n characters, each picked uniformly by SecureRandom from 62 digits and
 * letters. An n of 0 gives an empty string, and a negative n throws.
 */
package com.dalverex.Jp.utils;

import java.security.SecureRandom;

public class RandomUntil {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * n 位随机字符串：数字、大写和小写字母
     */
    public static String getNumLargeSmallLetter(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
