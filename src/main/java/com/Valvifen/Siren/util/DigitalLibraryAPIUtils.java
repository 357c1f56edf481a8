package com.Valvifen.Siren.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API requests for the "YIRUYI" Authorization header (see AuthorizationHeader).
 */
public class DigitalLibraryAPIUtils {

	/** The secret issued with the app's client id; the server holds the same one. */
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * The client signature of one request: HMAC-SHA1, keyed with the client secret, over the
	 * lines
	 *
	 * <pre>
	 * METHOD
	 * path
	 * content type ("" when null)
	 * MD5 of the UTF-8 body in lower-case hex ("" body included)
	 * client id
	 * </pre>
	 *
	 * joined by "\n", returned as 40 lower-case hex digits. The same request always gives the same
	 * signature, and hex holds neither ':' nor ' ', which the header uses as separators.
	 */
	public static String calculateClientToken(String method, String apiPath, String contentType,
			String body, String clientId) {
		StringBuilder sb = new StringBuilder();
		sb.append(method == null ? "" : method.toUpperCase()).append('\n');
		sb.append(apiPath == null ? "" : apiPath).append('\n');
		sb.append(contentType == null ? "" : contentType).append('\n');
		sb.append(hex(md5(utf8(body == null ? "" : body)))).append('\n');
		sb.append(clientId == null ? "" : clientId);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(utf8(CLIENT_SECRET), "HmacSHA1"));
			return hex(mac.doFinal(utf8(sb.toString())));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("HmacSHA1 is not available", e);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("Bad client secret", e);
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16));
			hex.append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
