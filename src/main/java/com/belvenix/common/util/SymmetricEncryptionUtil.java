/*
 * Encrypts and decrypts strings with AES-GCM under a key derived on each call from configuration.
 * encrypt outputs the IV followed by ciphertext and tag, and decrypt expects exactly that layout,
 * so both sides must resolve the same passphrase. Any failure, including a tag mismatch from
 * altered text or a different key, becomes BusinessException.
 */
package com.belvenix.common.util;

import com.belvenix.core.exception.BusinessException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * 对称加密（AES-128/GCM）。密文为 Base64URL（无填充）文本，可直接拼入 URL。
 * <p>
 * 密钥取自系统属性 {@value #KEY_PROPERTY}，其次环境变量 SYMMETRIC_ENCRYPTION_KEY；
 * 都未设置时使用内置的默认口令。口令经 SHA-256 摘要后取前 16 字节作 AES 密钥。
 */
public final class SymmetricEncryptionUtil {

    public static final String KEY_PROPERTY = "symmetric.encryption.key";

    private static final String DEFAULT_PASSPHRASE = "belvenix-order-qrcode";

    /**
     * The standard 12-byte GCM nonce; decrypt reads this many leading bytes back as the IV.
     */
    private static final int IV_LENGTH = 12;

    /**
     * doFinal appends a 128-bit authentication tag, so the output is 16 bytes longer than the
     * plaintext.
     */
    private static final int TAG_BITS = 128;

    /**
     * One shared generator supplies a fresh IV for each message, because GCM needs a unique IV for
     * every encryption under the same key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private SymmetricEncryptionUtil() {
    }

    /**
     * 加密文本：随机 12 字节 IV + 密文，整体 Base64URL 编码。
     */
    public static String encrypt(String plainText) {
        if (plainText == null) {
            // Null passes through as null, unlike decrypt.
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            // Ciphertext plus the 16-byte tag: e.g. 5 plaintext bytes give 21 bytes, then 33 with
            // the IV, encoded as 44 Base64URL characters.
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
            buffer.put(iv).put(encrypted);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer.array());
        } catch (Exception e) {
            throw new BusinessException("加密失败", e);
        }
    }

    /**
     * 解密 encrypt 得到的文本：前 12 字节为 IV，其余为密文。
     */
    public static String decrypt(String cipherText) {
        try {
            // Null or malformed input throws here and is reported as 解密失败, like any other failure.
            byte[] data = Base64.getUrlDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // doFinal checks the tag before returning plaintext, so a changed byte or a different
            // key throws instead of returning garbage.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BusinessException("解密失败", e);
        }
    }

    /**
     * Read again on every call, so a changed property takes effect at once, but text encrypted
     * under the previous passphrase will no longer decrypt.
     */
    private static SecretKeySpec key() throws Exception {
        String passphrase = System.getProperty(KEY_PROPERTY);
        if (passphrase == null || passphrase.isEmpty()) {
            passphrase = System.getenv("SYMMETRIC_ENCRYPTION_KEY");
        }
        if (passphrase == null || passphrase.isEmpty()) {
            passphrase = DEFAULT_PASSPHRASE;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[16];
        System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
        return new SecretKeySpec(keyBytes, "AES");
    }
}
