/*
 * Stand-in for the old Alipay SDK's pay call (com.alipay.android.app.sdk.AliPay). No Alipay app
 * or server is reached: pay() records the signed order string in ORDERS (static, oldest first)
 * and answers at once, in the SDK's own form resultStatus={..};memo={..};result={..}. The answer
 * is unpaid: 6001 (the user left the payment) for a signed order, 4000 (payment failed) for an
 * order string without a sign. Only a test's own call to setNextResultPaidForTest(true) makes the
 * next signed order answer 9000 (paid), with the order and success="true" as its result.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AliPay {

	/** Every order string handed to pay(), oldest first. */
	public static final List<String> ORDERS = Collections.synchronizedList(new ArrayList<String>());

	private static boolean sNextPaid;

	private final Activity mActivity;

	/** The handler is where the SDK posts its progress; the stand-in has none to post. */
	public AliPay(Activity activity, Handler handler) {
		mActivity = activity;
	}

	/** Blocks in the real SDK until the payment ends; here it answers at once. */
	public String pay(String orderInfo) {
		ORDERS.add(orderInfo);
		boolean paid = takeNextPaid();
		if (mActivity == null || orderInfo == null || !orderInfo.contains("sign=")) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** For tests only: whether the next pay() answers paid. */
	public static synchronized void setNextResultPaidForTest(boolean paid) {
		sNextPaid = paid;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
	}
}
