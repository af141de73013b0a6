/*
 * Encrypts and decrypts strings with a key derived from a text seed, so encrypt and decrypt must
 * use the same seed to round-trip. Plain text is converted to and from bytes as UTF-8.
 */
package com.melvenix.managerhome.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密：密钥取seed的SHA-256前16字节，密文以Base64文本保存
 */
public class AESEncryptor {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		// Throws if the text is not Base64 without line breaks, or if the decrypted padding does
		// not check out.
		byte[] result = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
		return new String(result, "UTF-8");
	}

	/**
	 * A SHA-256 digest is 32 bytes. Offset 0 with length 16 takes its first half as a 128-bit AES
	 * key, so a seed of any length yields a key of valid size.
	 */
	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
