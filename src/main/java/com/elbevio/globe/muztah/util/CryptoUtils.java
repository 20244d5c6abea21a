package com.elbevio.globe.muztah.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords for the account web service: AES/ECB/PKCS5Padding with a 16-byte key made
 * from the key text's UTF-8 bytes (cut, or padded with zero bytes), the result Base64-encoded on
 * one line. The service decrypts the same way.
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt( String key, String text ) throws GeneralSecurityException {
		// A new Cipher per call, so calls from several threads share no cipher state.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Arrays.copyOf cuts the key bytes to 16 or pads them with zero bytes, e.g. a 20-byte key
		// keeps its first 16.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES"));
		// NO_WRAP keeps the text on one line with no line breaks inside the field.
		return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
	}

}
