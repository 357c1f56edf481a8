/*
 * Holds mutable merchant credentials for the payment SDK, filled at runtime by Telecom.
 */
package com.Valvifen.Siren.telecom;

public class TelConstant {

    public static String MERCHANTID = "";
    public static String MERCHANTPWD = "";
    public static String KEY = "";
}
