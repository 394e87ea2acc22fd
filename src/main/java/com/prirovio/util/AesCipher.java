/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Both directions use the
 * first 32 bytes of the key decoded from AppConfig.encryptionKey and the IV
 * AppConfig.encryptionIv. Ciphertext is passed as Base64 text, and either method logs any failure
 * and returns null.
 */
package com.prirovio.util;

import android.util.Base64;

import com.prirovio.config.AppConfig;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * AES
 */
public class AesCipher {

    /**
     * Decoded once when the class is loaded; only its first 32 bytes are used, giving a 256-bit
     * AES key.
     */
    public static byte[] key = Base64.decode(AppConfig.encryptionKey, Base64.NO_PADDING);

    public static String encrypt(String plainText) {
        String encrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOfRange(key, 0, 32), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(AppConfig.encryptionIv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // getBytes uses the platform default charset, and decrypt builds its String with the
            // same default, so a round trip holds on one platform.
            byte[] encryptedVal = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT inserts line breaks into long output; the decode in decrypt accepts
            // them.
            encrypted = Base64.encodeToString(encryptedVal, Base64.DEFAULT);
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }

        return encrypted;
    }

    public static String decrypt(String encrypted) {
        String decrypted = null;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(AppConfig.encryptionIv);
            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOfRange(key, 0, 32), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] decodedEncryptedVal = Base64.decode(encrypted, Base64.DEFAULT);
            // A key, IV or input mismatch that breaks the padding makes doFinal throw, which the
            // catch turns into a null result.
            decrypted = new String(cipher.doFinal(decodedEncryptedVal));

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }

        return decrypted;
    }
}
