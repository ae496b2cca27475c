/*
 * encrypt draws a fresh nonce for every call, so the same text gives a different result each time;
 * decrypt reads the nonce back from the first 12 bytes and checks the GCM tag over the rest. Both
 * build their cipher through cipher(), which turns the key text into the AES key.
 */
package com.ixberix.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密。AES-GCM with a key derived from the given text; the result is Base64 of the random
 * nonce followed by the cipher text. decrypt throws on any text that encrypt did not make with
 * the same key, so callers can tell a stored plain value from an encrypted one.
 */
public class AESEncryptor {

	private static final int NONCE = 12;

	public static String encrypt(String key, String plain) throws Exception {
		byte[] nonce = new byte[NONCE];
		new SecureRandom().nextBytes(nonce);
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, nonce);
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] all = new byte[NONCE + body.length];
		System.arraycopy(nonce, 0, all, 0, NONCE);
		System.arraycopy(body, 0, all, NONCE, body.length);
		return java.util.Base64.getEncoder().encodeToString(all);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		// Text that is not Base64 already throws IllegalArgumentException here.
		byte[] all = java.util.Base64.getDecoder().decode(encrypted);
		// Nothing follows the nonce; input shorter than nonce plus 16-byte tag still fails later,
		// in doFinal.
		if (all.length <= NONCE) {
			throw new IllegalArgumentException("not encrypted");
		}
		byte[] nonce = new byte[NONCE];
		System.arraycopy(all, 0, nonce, 0, NONCE);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, nonce);
		return new String(cipher.doFinal(all, NONCE, all.length - NONCE), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] nonce) throws Exception {
		// SHA-256 of the UTF-8 key; only its first 16 bytes are used, giving AES-128.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A 128-bit tag makes the cipher text 16 bytes longer than the plain text.
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, nonce));
		return cipher;
	}
}
