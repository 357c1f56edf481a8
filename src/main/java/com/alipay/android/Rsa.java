package com.alipay.android;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of the order string sent to Alipay (sign_type "RSA": SHA1withRSA).
 */
public class Rsa {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Signs content (UTF-8) with privateKey, the Base64 text of a PKCS#8 RSA key, and returns the
	 * signature in Base64 without line breaks. An empty or malformed key throws, so the caller's
	 * catch ends the payment.
	 */
	public static String sign(String content, String privateKey)
			throws GeneralSecurityException {
		byte[] keyBytes;
		try {
			keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("private key is not Base64", e);
		}
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

		Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
		signature.initSign(priKey);
		try {
			signature.update(content.getBytes(DEFAULT_CHARSET));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
