/*
 * Merchant identifiers and RSA keys, blank until AlipayPay fills them from the server response.
 */
package com.alipay.android;

public final class Keys {
	
	// 商户PID
	public static String DEFAULT_PARTNER = "";
	// 商户收款账号
	public static String DEFAULT_SELLER = "";
	// 商户私钥
	public static String PRIVATE = "";
	// 支付宝公钥
	public static String PUBLIC = "";
}
