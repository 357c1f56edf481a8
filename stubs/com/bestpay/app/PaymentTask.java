/*
 * Stand-in for the Bestpay (翼支付) SDK's pay call (com.bestpay.app.PaymentTask). No Bestpay app or
 * server is reached: pay() records each request in PAYMENTS (static, oldest first) with its
 * outcome as the SDK would return it to the activity: Activity.RESULT_CANCELED (unpaid), or
 * RESULT_FIRST_USER (rejected) when a required field (MERCHANTID, ORDERSEQ, ORDERAMOUNT, MAC) is
 * missing. Only a test's own call to setNextResultPaidForTest(true) makes the next complete
 * request come out Activity.RESULT_OK (paid). The app's Telecom reads no outcome.
 */
package com.bestpay.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class PaymentTask {

	/** One request as handed over, with its outcome. */
	public static class Payment {
		public final Hashtable<String, String> params;
		public final int resultCode;

		Payment(Hashtable<String, String> params, int resultCode) {
			this.params = params;
			this.resultCode = resultCode;
		}
	}

	/** Every pay() request, oldest first. */
	public static final List<Payment> PAYMENTS = Collections.synchronizedList(new ArrayList<Payment>());

	private static final String[] REQUIRED = {"MERCHANTID", "ORDERSEQ", "ORDERAMOUNT", "MAC"};

	private static boolean sNextPaid;

	private final Activity mActivity;

	public PaymentTask(Activity activity) {
		mActivity = activity;
	}

	public void pay(Hashtable<String, String> params) {
		boolean paid = takeNextPaid();
		int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		if (mActivity == null || params == null) {
			resultCode = Activity.RESULT_FIRST_USER;
		} else {
			for (String key : REQUIRED) {
				String value = params.get(key);
				if (value == null || value.length() == 0) {
					resultCode = Activity.RESULT_FIRST_USER;
				}
			}
		}
		PAYMENTS.add(new Payment(params == null ? null : new Hashtable<String, String>(params), resultCode));
	}

	/** For tests only: whether the next complete request comes out paid. */
	public static synchronized void setNextResultPaidForTest(boolean paid) {
		sNextPaid = paid;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
	}
}
