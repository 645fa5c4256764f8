/*
 * Encrypts a string with AES-GCM and stores it Base64-encoded under the given name in a private
 * preferences file; any failure is logged and nothing is written.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values kept in the app's preferences, each encrypted (AES-GCM) under the key that its name
 * gives.
 */
public final class SecurePrefs {
	static final String PREFS = "secure_prefs";

	public static void put(Context context, String name, String value, String keyName) {
		try {
			// A fresh random 12-byte IV on each call, so equal values store differently.
			final byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(keyName), new GCMParameterSpec(128, iv));
			final byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
			// Stored layout is IV then ciphertext plus its 16-byte tag: a 5-byte value gives 33
			// bytes, or 44 Base64 characters.
			final byte[] data = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(sealed, 0, data, iv.length, sealed.length);
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(name, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
		} catch (Exception e) {
			AppLog.error("SecurePrefs.put " + name, e);
		}
	}

	static SecretKeySpec key(String keyName) throws Exception {
		// AES-128 key from the first 16 bytes of the name's SHA-256 digest, so equal names give
		// equal keys.
		final byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes("UTF-8"));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
