package com.pridefen.ads.utils.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The ad server protocol's encoding of its answers: Base64 of the UTF-8 text XOR-ed, byte by byte,
 * with the key's UTF-8 bytes, repeated.
 */
public final class StringTransform {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** Decodes an answer encoded with key. */
	public static String transform(String data, String key) {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		byte[] keyBytes = key.getBytes(UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= keyBytes[i % keyBytes.length];
		}
		return new String(bytes, UTF_8);
	}
}
