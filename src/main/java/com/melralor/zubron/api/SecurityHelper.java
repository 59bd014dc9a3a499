/*
 * Encrypts text with AES-128, keyed by the first 16 bytes of the key's SHA-256 hash, and returns
 * the ciphertext as single-line Base64.
 */
package com.melralor.zubron.api;

import android.util.Base64;

import com.melralor.zubron.exception.MooSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the SHA-256 of the given key; the result is Base64 without line breaks.
 */
public final class SecurityHelper {

    private SecurityHelper() {
    }

    public static String encrypt(String text, String key) throws MooSecurityException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
            // Padding rounds up to whole 16-byte blocks: a 20-byte UTF-8 text gives 32 bytes,
            // which is 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Algorithm and key failures reach callers as MooSecurityException.
            throw new MooSecurityException("Cannot sign the token", e);
        }
    }
}
