package com.dordetia.jsoa.sip.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * RFC 2617 digest response with MD5: HA1 = MD5(user:realm:password), HA2 = MD5(method:uri),
 * response = MD5(HA1:nonce:HA2), or MD5(HA1:nonce:nc:cnonce:auth:HA2) when a client nonce is
 * given (qop=auth, nonce count 00000001).
 */
public class DigestCalculator {
	/** The qop and nonce count a client-nonce response is computed with, for the header that carries it. */
	public static final String QOP = "auth";
	public static final String NONCE_COUNT = "00000001";

	private String response;
	private String clientNonce;

	public void calculate(String realm, String user, String uri, String nonce, String password,
			String method, String cnonce, String algorithm) throws NoSuchAlgorithmException {
		if (algorithm != null && !"MD5".equalsIgnoreCase(algorithm)) {
			throw new NoSuchAlgorithmException(algorithm);
		}
		clientNonce = cnonce;
		String ha1 = md5(user + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		if (cnonce == null) {
			response = md5(ha1 + ":" + nonce + ":" + ha2);
		} else {
			response = md5(ha1 + ":" + nonce + ":" + NONCE_COUNT + ":" + cnonce + ":" + QOP + ":" + ha2);
		}
	}

	public String getResponse() {
		return response;
	}

	public String getClientNonce() {
		return clientNonce;
	}

	private static String md5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
