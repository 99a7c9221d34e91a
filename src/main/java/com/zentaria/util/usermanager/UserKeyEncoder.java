package com.zentaria.util.usermanager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of a user id: the first 16 bytes of its SHA-256 digest as 32 hex digits, so
 * that every input gives the same length.
 */
public enum UserKeyEncoder {
    INSTANCE;

    public char[] encode(char[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(new String(input).getBytes(StandardCharsets.UTF_8));
            char[] result = new char[32];
            for (int i = 0; i < 16; i++) {
                result[2 * i] = Character.forDigit((digest[i] >> 4) & 15, 16);
                result[2 * i + 1] = Character.forDigit(digest[i] & 15, 16);
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
