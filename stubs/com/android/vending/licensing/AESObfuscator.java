/*
 * Stand-in for AESObfuscator of Android's License Verification Library, which no registry serves.
 * It holds only what CallLimitSettings calls: the text is encrypted with AES under a key derived
 * (PBKDF2) from the salt, the application id and the device id, with a fixed IV so the same input
 * always gives the same Base64 text.
 */
package com.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
	private static final byte[] IV = new byte[16];
	private final Cipher encryptor;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			SecretKeySpec key = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String obfuscate(String original) {
		try {
			return Base64.getEncoder().encodeToString(encryptor.doFinal(original.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
