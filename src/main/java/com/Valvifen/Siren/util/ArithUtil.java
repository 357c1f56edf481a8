package com.Valvifen.Siren.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices and ratios. Each double goes through its decimal string
 * (BigDecimal.valueOf), so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
 */
public class ArithUtil {

	/** Decimal places kept by div. */
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return mulBigDecimal(v1, v2).doubleValue();
	}

	/**
	 * The exact product as a BigDecimal, for sums that go on in BigDecimal (cart totals).
	 */
	public static BigDecimal mulBigDecimal(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2));
	}

	/**
	 * The exact product rounded half-up to cents, as a price.
	 */
	public static double mulBigDouble(double v1, double v2) {
		return mulBigDecimal(v1, v2).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * v1 / v2 rounded half-up to 10 decimal places. Division by zero throws ArithmeticException.
	 */
	public static double div(double v1, double v2) {
		return BigDecimal.valueOf(v1)
				.divide(BigDecimal.valueOf(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * Two decimal places, rounded half-up: 9.9 gives "9.90", 0.125 gives "0.13".
	 */
	public static String doubleToString(double num) {
		return BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
