package com.Valvifen.Siren.telecom;

import java.security.MessageDigest;

/**
 * Digest used for the MAC of a bestpay (翼支付) order.
 */
public class CryptTool {

    /**
     * MD5 of the UTF-8 bytes of src, as 32 upper-case hex digits.
     */
    public static String md5Digest(String src) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(src.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
