/*
 * Computes hex MD5 digests and builds random strings from a character set.
 */
package com.dalmero.game.basic.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MD5 {

    private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * @return 32 位小写十六进制的 MD5 值
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0..255, so %02x gives two digits: -1 becomes
                // "ff" and 10 becomes "0a"; the 16 digest bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 由字母和数字组成的随机字符串
     */
    public static String getRandomString(int length) {
        return getRandomString(LETTERS_AND_DIGITS, length);
    }

    /**
     * @return 从 source 中随机取字符组成的字符串
     */
    public static String getRandomString(String source, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently. A length of 0 or less returns "", and an
            // empty source makes nextInt throw IllegalArgumentException.
            builder.append(source.charAt(RANDOM.nextInt(source.length())));
        }
        return builder.toString();
    }
}
